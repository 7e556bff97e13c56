/*
 * Binds a member item layout with a ConstraintLayout root. bind looks up seven required children
 * in a fixed order, binds the layout_cert include through LayoutCertBinding, and throws with the
 * resource name of the first id that is absent. The fields are final and set only by the private
 * constructor, so the binding reflects the views present when bind ran.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class MemberItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EzmTextureView ezmTextureView;

  @NonNull
  public final AppCompatImageView ivAudioState;

  @NonNull
  public final TextCircleImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivScreenLevelState;

  /**
   * Holds the binding for the layout_cert include rather than the bare view, so the include's own
   * children are reachable through it.
   */
  @NonNull
  public final LayoutCertBinding certLayout;

  @NonNull
  public final LinearLayout llName;

  @NonNull
  public final TextView tvName;

  private MemberItemBinding2(@NonNull ConstraintLayout rootView,
      @NonNull EzmTextureView ezmTextureView, @NonNull AppCompatImageView ivAudioState,
      @NonNull TextCircleImageView ivAvatar, @NonNull AppCompatImageView ivScreenLevelState,
      @NonNull LayoutCertBinding certLayout, @NonNull LinearLayout llName,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ezmTextureView = ezmTextureView;
    this.ivAudioState = ivAudioState;
    this.ivAvatar = ivAvatar;
    this.ivScreenLevelState = ivScreenLevelState;
    this.certLayout = certLayout;
    this.llName = llName;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberItemBinding2 bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it still holds the id that failed, which the
    // code after the block reports.
    int id;
    missingId: {
      id = R.id.ezmTextureView;
      EzmTextureView ezmTextureView = ViewBindings.findChildViewById(rootView, id);
      if (ezmTextureView == null) {
        break missingId;
      }

      id = R.id.ivAudioState;
      AppCompatImageView ivAudioState = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioState == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivScreenLevelState;
      AppCompatImageView ivScreenLevelState = ViewBindings.findChildViewById(rootView, id);
      if (ivScreenLevelState == null) {
        break missingId;
      }

      id = R.id.layout_cert;
      View layoutCert = ViewBindings.findChildViewById(rootView, id);
      if (layoutCert == null) {
        break missingId;
      }
      // The include root is checked for null first. A missing include is reported under
      // layout_cert before LayoutCertBinding ever sees it.
      LayoutCertBinding binding_layoutCert = LayoutCertBinding.bind(layoutCert);

      id = R.id.llName;
      LinearLayout llName = ViewBindings.findChildViewById(rootView, id);
      if (llName == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup succeeded, so a root of another type fails
      // with ClassCastException.
      return new MemberItemBinding2((ConstraintLayout) rootView, ezmTextureView, ivAudioState,
          ivAvatar, ivScreenLevelState, binding_layoutCert, llName, tvName);
    }
    // Runs only after a break, and getResourceName gives the full name, such as package:id/tvName,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
