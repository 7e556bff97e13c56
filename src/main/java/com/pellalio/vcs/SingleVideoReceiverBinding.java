/*
 * Binds a ConstraintLayout layout with nine required children: four buttons, two LinearLayouts, a
 * ProgressBar, a state TextView and a LoadingTextView tip. The static bind method finds them in a
 * fixed order, stops at the first one that is absent and throws a NullPointerException naming it.
 * When all are present, it passes the root and the nine views to the private constructor.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

/**
 * Vb底部视频接听者视图绑定。
 *
 */
public final class SingleVideoReceiverBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button answerButton;

  @NonNull
  public final Button cameraButton;

  @NonNull
  public final Button cameraFlipButton;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final LinearLayout answerLayout;

  @NonNull
  public final LinearLayout cameraLayout;

  /**
   * A ProgressBar, so the view under pbSingleBottomVideoReceiverAnswer must be one, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ProgressBar answerProgress;

  @NonNull
  public final TextView cameraStateText;

  @NonNull
  public final LoadingTextView tipText;

  private SingleVideoReceiverBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button answerButton, @NonNull Button cameraButton,
      @NonNull Button cameraFlipButton, @NonNull Button hangUpButton,
      @NonNull LinearLayout answerLayout, @NonNull LinearLayout cameraLayout,
      @NonNull ProgressBar answerProgress, @NonNull TextView cameraStateText,
      @NonNull LoadingTextView tipText) {
    // The constructor only stores references and checks none of them, since bind has already
    // rejected nulls.
    this.rootView = rootView;
    this.answerButton = answerButton;
    this.cameraButton = cameraButton;
    this.cameraFlipButton = cameraFlipButton;
    this.hangUpButton = hangUpButton;
    this.answerLayout = answerLayout;
    this.cameraLayout = cameraLayout;
    this.answerProgress = answerProgress;
    this.cameraStateText = cameraStateText;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleVideoReceiverBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error path can name it.
    int id;
    // The labeled block stands in for nine nested ifs: any missing view breaks out and skips the
    // return.
    missingId: {
      id = R.id.btnSingleBottomVideoReceiverAnswer;
      Button answerButton = ViewBindings.findChildViewById(rootView, id);
      if (answerButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomVideoReceiverCamera;
      Button cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomVideoReceiverCameraFlip;
      Button cameraFlipButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraFlipButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomVideoReceiverHangUp;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.llSingleBottomVideoReceiverAnswer;
      LinearLayout answerLayout = ViewBindings.findChildViewById(rootView, id);
      if (answerLayout == null) {
        break missingId;
      }

      id = R.id.llSingleBottomVideoReceiverCamera;
      LinearLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      // The progress bar is checked after both layouts, so a missing layout is reported first even
      // if the bar is also absent.
      id = R.id.pbSingleBottomVideoReceiverAnswer;
      ProgressBar answerProgress = ViewBindings.findChildViewById(rootView, id);
      if (answerProgress == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomVideoReceiverCameraState;
      TextView cameraStateText = ViewBindings.findChildViewById(rootView, id);
      if (cameraStateText == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomVideoReceiverTip;
      LoadingTextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root throws ClassCastException
      // instead of the missing-view error.
      return new SingleVideoReceiverBinding((ConstraintLayout) rootView, answerButton, cameraButton,
          cameraFlipButton, hangUpButton, answerLayout, cameraLayout, answerProgress,
          cameraStateText, tipText);
    }
    // Example: with tvSingleBottomVideoReceiverTip absent, eight lookups succeed and the ninth
    // breaks with id holding the tip's id, whose full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
