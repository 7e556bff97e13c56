/*
 * Holds typed references to the views of a single-video layout whose root is a FrameLayout. bind
 * looks up eight child views by resource ID in a fixed order and builds the binding only when all
 * of them are found. getRoot returns the root that was passed in.
 */
package com.pellalio.vcs;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.BlurringView;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.ui.widget.camera2.AutoFitSurfaceView;

public final class SingleVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AutoFitSurfaceView innerVideoView;

  @NonNull
  public final BlurringView singleBlurringView;

  @NonNull
  public final FrameLayout singleBottomView;

  @NonNull
  public final TextCircleImageView singleCimZoom;

  @NonNull
  public final ImageView singleIvBackground;

  @NonNull
  public final GLSurfaceView singleSuicideSurfaceView;

  @NonNull
  public final EzmTextureView singleTextureView;

  @NonNull
  public final TextView singleTvNickname;

  /**
   * Private, so bind is the only way to build one, and every field is then non-null.
   */
  private SingleVideoBinding(@NonNull FrameLayout rootView,
      @NonNull AutoFitSurfaceView innerVideoView, @NonNull BlurringView singleBlurringView,
      @NonNull FrameLayout singleBottomView, @NonNull TextCircleImageView singleCimZoom,
      @NonNull ImageView singleIvBackground, @NonNull GLSurfaceView singleSuicideSurfaceView,
      @NonNull EzmTextureView singleTextureView, @NonNull TextView singleTvNickname) {
    this.rootView = rootView;
    this.innerVideoView = innerVideoView;
    this.singleBlurringView = singleBlurringView;
    this.singleBottomView = singleBottomView;
    this.singleCimZoom = singleCimZoom;
    this.singleIvBackground = singleIvBackground;
    this.singleSuicideSurfaceView = singleSuicideSurfaceView;
    this.singleTextureView = singleTextureView;
    this.singleTvNickname = singleTvNickname;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that was given to bind.
    return rootView;
  }

  @NonNull
  public static SingleVideoBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the return with id still holding the
    // missing ID. For example, a layout without tvSingleNickname passes the first seven checks and
    // leaves the block with id set to R.id.tvSingleNickname.
    missingId: {
      id = R.id.afView;
      // findChildViewById searches beneath rootView, so each view must sit inside the root and
      // cannot be the root itself.
      AutoFitSurfaceView innerVideoView = ViewBindings.findChildViewById(rootView, id);
      if (innerVideoView == null) {
        break missingId;
      }

      id = R.id.blurringViewSingle;
      BlurringView singleBlurringView = ViewBindings.findChildViewById(rootView, id);
      if (singleBlurringView == null) {
        break missingId;
      }

      id = R.id.flSingleBottom;
      FrameLayout singleBottomView = ViewBindings.findChildViewById(rootView, id);
      if (singleBottomView == null) {
        break missingId;
      }

      id = R.id.ivSingleAvatar;
      TextCircleImageView singleCimZoom = ViewBindings.findChildViewById(rootView, id);
      if (singleCimZoom == null) {
        break missingId;
      }

      id = R.id.ivSingleBackground;
      ImageView singleIvBackground = ViewBindings.findChildViewById(rootView, id);
      if (singleIvBackground == null) {
        break missingId;
      }

      id = R.id.surfaceViewSingleFU;
      GLSurfaceView singleSuicideSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (singleSuicideSurfaceView == null) {
        break missingId;
      }

      id = R.id.textureViewSingle;
      EzmTextureView singleTextureView = ViewBindings.findChildViewById(rootView, id);
      if (singleTextureView == null) {
        break missingId;
      }

      id = R.id.tvSingleNickname;
      TextView singleTvNickname = ViewBindings.findChildViewById(rootView, id);
      if (singleTvNickname == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout; any other root type fails here with a
      // ClassCastException.
      return new SingleVideoBinding((FrameLayout) rootView, innerVideoView, singleBlurringView,
          singleBottomView, singleCimZoom, singleIvBackground, singleSuicideSurfaceView,
          singleTextureView, singleTvNickname);
    }
    // Reached only after a break; the resource name of the missing ID goes into the exception
    // message so the absent view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
