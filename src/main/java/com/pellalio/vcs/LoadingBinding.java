/*
 * Holds typed references to the views of a layout whose root is a ConstraintLayout: answer and
 * hang-up buttons, an answer row, a progress bar and a LoadingTextView tip. bind finds each child
 * by resource id and builds the binding only when every one is present.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

/**
 * @noinspection ALL
 */
public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button answerButton;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final LinearLayout answerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LoadingTextView tipText;

  private LoadingBinding(@NonNull ConstraintLayout rootView, @NonNull Button answerButton,
      @NonNull Button hangUpButton, @NonNull LinearLayout answerLayout,
      @NonNull ProgressBar progressBar, @NonNull LoadingTextView tipText) {
    this.rootView = rootView;
    this.answerButton = answerButton;
    this.hangUpButton = hangUpButton;
    this.answerLayout = answerLayout;
    this.progressBar = progressBar;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first missing child
    // and the exception below names it. Lookups run in a fixed order and stop at the first
    // failure.
    missingId: {
      id = R.id.btnSingleBottomAudioReceiverAnswer;
      Button answerButton = ViewBindings.findChildViewById(rootView, id);
      if (answerButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomAudioReceiverHangUp;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.llSingleBottomAudioReceiverAnswer;
      LinearLayout answerLayout = ViewBindings.findChildViewById(rootView, id);
      if (answerLayout == null) {
        break missingId;
      }

      id = R.id.pbSingleBottomAudioReceiverAnswer;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomAudioReceiverTip;
      LoadingTextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // The root is cast only after all five children are found. A root of another type throws
      // ClassCastException at this point.
      return new LoadingBinding((ConstraintLayout) rootView, answerButton, hangUpButton,
          answerLayout, progressBar, tipText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
