/*
 * Binds a bar layout. bind finds seven required children by id, in a fixed order, from an inflated
 * root. It passes them, with the root cast to ConstraintLayout, to the private constructor,
 * exposing them as typed fields. The first missing id ends the lookup and is reported by resource
 * name in a NullPointerException.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

public final class TipBarBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final Button audioButton;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final ImageView speakerIcon;

  @NonNull
  public final LinearLayout speakerLayout;

  @NonNull
  public final TextView audioStateText;

  @NonNull
  public final TextView speakerText;

  /**
   * Custom text view type. The lookup's generic return is checked on assignment, so another class
   * under this id throws ClassCastException.
   */
  @NonNull
  public final LoadingTextView tipView;

  private TipBarBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull Button audioButton,
      @NonNull Button hangUpButton,
      @NonNull ImageView speakerIcon,
      @NonNull LinearLayout speakerLayout,
      @NonNull TextView audioStateText,
      @NonNull TextView speakerText,
      @NonNull LoadingTextView tipView
  ) {
    this.rootView = rootView;
    this.audioButton = audioButton;
    this.hangUpButton = hangUpButton;
    this.speakerIcon = speakerIcon;
    this.speakerLayout = speakerLayout;
    this.audioStateText = audioStateText;
    this.speakerText = speakerText;
    this.tipView = tipView;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipBarBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; after a break it still holds the absent one.
    int id;
    // Every failed lookup leaves this block through a break, so the constructor call is skipped.
    missingId: {
      id = R.id.btnSingleBottomAudioCreatorAudio;
      Button audioButton = ViewBindings.findChildViewById(rootView, id);
      if (audioButton == null) {
        break missingId;
      }

      id = R.id.btnSingleBottomAudioCreatorHangUp;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.ivSingleBottomAudioCreatorSpeaker;
      ImageView speakerIcon = ViewBindings.findChildViewById(rootView, id);
      if (speakerIcon == null) {
        break missingId;
      }

      id = R.id.llSingleBottomAudioCreatorSpeaker;
      LinearLayout speakerLayout = ViewBindings.findChildViewById(rootView, id);
      if (speakerLayout == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomAudioCreatorAudioState;
      TextView audioStateText = ViewBindings.findChildViewById(rootView, id);
      if (audioStateText == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomAudioCreatorSpeaker;
      TextView speakerText = ViewBindings.findChildViewById(rootView, id);
      if (speakerText == null) {
        break missingId;
      }

      id = R.id.tvSingleBottomAudioCreatorTip;
      LoadingTextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      // The root cast runs last, after all seven lookups. A root of another type throws
      // ClassCastException here, not the missing-view error.
      return new TipBarBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView,
          audioButton, hangUpButton, speakerIcon, speakerLayout, audioStateText, speakerText,
          tipView);
    }
    // Reached only by a break. For example, if llSingleBottomAudioCreatorSpeaker is absent, the
    // three lookups before it have succeeded and that entry's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
