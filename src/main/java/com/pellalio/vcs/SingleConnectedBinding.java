/*
 * Binds a layout whose FrameLayout root holds seven directly typed children and one child that is
 * itself bound as a nested SingleConnectedCardBinding. bind looks the children up in a fixed order
 * and stops at the first absent one, reporting it by resource name in a NullPointerException.
 * Otherwise it stores all nine references in final fields of a new instance.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.BlurringView;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

/**
 * Vb单人通话接通视图绑定。
 *
 */
public final class SingleConnectedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final TextCircleImageView avatarView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final LinearLayout avatarLayout;

  @NonNull
  public final EzmTextureView textureView;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final BlurringView coverView;

  /**
   * Wraps the viewSingleConnectedSW child rather than holding that view itself; the child's own
   * views are reached through this binding.
   */
  @NonNull
  public final SingleConnectedCardBinding switchBinding;

  private SingleConnectedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottomLayout, @NonNull TextCircleImageView avatarView,
      @NonNull ImageView backgroundView, @NonNull LinearLayout avatarLayout,
      @NonNull EzmTextureView textureView, @NonNull TextView nicknameText,
      @NonNull BlurringView coverView, @NonNull SingleConnectedCardBinding switchBinding) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.avatarView = avatarView;
    this.backgroundView = backgroundView;
    this.avatarLayout = avatarLayout;
    this.textureView = textureView;
    this.nicknameText = nicknameText;
    this.coverView = coverView;
    this.switchBinding = switchBinding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleConnectedBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still holds the id that failed.
    int id;
    missingId: {
      id = R.id.flSingleConnectedBottom;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.ivSingleConnectedAvatar;
      TextCircleImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.ivSingleConnectedBackground;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.llSingleConnectedAvatar;
      LinearLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.textureViewSingleConnected;
      EzmTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.tvSingleConnectedNickname;
      TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.viewSingleConnectedCover;
      BlurringView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      // Unlike the lookups above, this one yields a plain View, which is then handed to the nested
      // binding.
      id = R.id.viewSingleConnectedSW;
      View viewSingleConnectedSW = ViewBindings.findChildViewById(rootView, id);
      if (viewSingleConnectedSW == null) {
        break missingId;
      }
      // The nested bind resolves the views inside viewSingleConnectedSW; it runs only after all
      // seven direct lookups above have succeeded.
      SingleConnectedCardBinding switchBinding = SingleConnectedCardBinding.bind(viewSingleConnectedSW);

      // The FrameLayout cast depends on the root's type; a root of another type throws
      // ClassCastException here.
      return new SingleConnectedBinding((FrameLayout) rootView, bottomLayout, avatarView,
          backgroundView, avatarLayout, textureView, nicknameText, coverView, switchBinding);
    }
    // Example: with textureViewSingleConnected absent, four lookups succeed, the fifth breaks, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
