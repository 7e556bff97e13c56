/*
 * Binds a ConstraintLayout layout with six required children: three buttons, a LinearLayout, a
 * state TextView and a LoadingTextView tip. bind checks them in field order and either builds the
 * instance or throws a NullPointerException naming the first missing id. The private constructor
 * only stores what bind found.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

/**
 * Vb底部视频发起者视图绑定。
 *
 */
public final class SingleVideoCreatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cameraButton;

  @NonNull
  public final Button cameraFlipButton;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final LinearLayout cameraLayout;

  @NonNull
  public final TextView cameraStateText;

  /**
   * Typed as LoadingTextView, so a view of another class under this id fails with
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final LoadingTextView tipText;

  private SingleVideoCreatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cameraButton, @NonNull Button cameraFlipButton,
      @NonNull Button hangUpButton, @NonNull LinearLayout cameraLayout,
      @NonNull TextView cameraStateText, @NonNull LoadingTextView tipText) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.cameraFlipButton = cameraFlipButton;
    this.hangUpButton = hangUpButton;
    this.cameraLayout = cameraLayout;
    this.cameraStateText = cameraStateText;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleVideoCreatorBinding bind(@NonNull View rootView) {
    // Remembers the last id tried; the code after the block reads it only when a lookup failed.
    int id;
    // Reaching the return means every lookup found a view; any null jumps straight past it.
    missingId: {
      id = R.id.btnSingleBottomVideoCreatorCamera;
      Button cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomVideoCreatorCameraFlip;
      Button cameraFlipButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraFlipButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomVideoCreatorHangUp;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.llSingleBottomVideoCreatorCamera;
      LinearLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomVideoCreatorCameraState;
      TextView cameraStateText = ViewBindings.findChildViewById(rootView, id);
      if (cameraStateText == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomVideoCreatorTip;
      LoadingTextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new SingleVideoCreatorBinding((ConstraintLayout) rootView, cameraButton,
          cameraFlipButton, hangUpButton, cameraLayout, cameraStateText, tipText);
    }
    // Example: if tvSingleBottomVideoCreatorCameraState is missing, the fifth lookup breaks, and
    // getResourceName turns its id into the text appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
