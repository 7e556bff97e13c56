/*
 * Binds a preview item layout with a FrameLayout root, resolving a texture view, audio and video
 * state icons, a portrait image and two text views into final fields. bind is the only way to
 * build an instance; the private constructor just stores the views it is given.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.EzmTextureView;

public final class PreviewItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final EzmTextureView textureView;

  public final AppCompatImageView audioStateIcon;

  public final ImageView portraitImage;

  public final AppCompatImageView videoStateIcon;

  public final AppCompatTextView flowText;

  public final TextView nicknameText;

  /**
   * The parameters are named after the layout IDs, while the fields use longer names, e.g.
   * ivAudioState is stored as audioStateIcon and tvFlow as flowText.
   */
  private PreviewItemBinding(FrameLayout rootView,
      EzmTextureView ezmTextureView, AppCompatImageView ivAudioState,
      ImageView ivPortrait, AppCompatImageView ivVideoState,
      AppCompatTextView tvFlow, TextView tvNickname) {
    this.rootView = rootView;
    this.textureView = ezmTextureView;
    this.audioStateIcon = ivAudioState;
    this.portraitImage = ivPortrait;
    this.videoStateIcon = ivVideoState;
    this.flowText = tvFlow;
    this.nicknameText = tvNickname;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PreviewItemBinding bind(View rootView) {
    int id;
    // Lookups run in a fixed order and id always holds the ID last tried, so the first missing
    // view is the one named in the exception; later views are not checked.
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

      id = R.id.ivPortrait;
      ImageView ivPortrait = ViewBindings.findChildViewById(rootView, id);
      if (ivPortrait == null) {
        break missingId;
      }

      id = R.id.ivVideoState;
      AppCompatImageView ivVideoState = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoState == null) {
        break missingId;
      }

      id = R.id.tvFlow;
      AppCompatTextView tvFlow = ViewBindings.findChildViewById(rootView, id);
      if (tvFlow == null) {
        break missingId;
      }

      id = R.id.tvNickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout, or the cast throws.
      return new PreviewItemBinding((FrameLayout) rootView, ezmTextureView, ivAudioState,
          ivPortrait, ivVideoState, tvFlow, tvNickname);
    }
    // getResourceName turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
