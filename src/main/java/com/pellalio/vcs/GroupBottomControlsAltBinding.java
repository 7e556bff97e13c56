/*
 * Binds the group bottom controls layout: bind looks up five required child views by ID and wraps
 * them, with the root cast to ConstraintLayout, in an immutable holder. The lookups run in a fixed
 * order, and the first one that is not found aborts binding with a NullPointerException that names
 * its resource.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.LoadingTextView;

public final class GroupBottomControlsAltBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cameraButton;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final Button microphoneButton;

  @NonNull
  public final ImageView speakerIcon;

  @NonNull
  public final LoadingTextView connectedTip;

  private GroupBottomControlsAltBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cameraButton, @NonNull Button hangUpButton, @NonNull Button microphoneButton,
      @NonNull ImageView speakerIcon, @NonNull LoadingTextView connectedTip) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.hangUpButton = hangUpButton;
    this.microphoneButton = microphoneButton;
    this.speakerIcon = speakerIcon;
    this.connectedTip = connectedTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupBottomControlsAltBinding bind(@NonNull View rootView) {
    // Declared outside the block so that after a break it still holds the ID whose view was not
    // found.
    int id;
    missingId: {
      id = R.id.btnGroupBottomCamera;
      // findChildViewById searches rootView's children and their subtrees, not rootView itself. It
      // returns null when nothing matches.
      Button cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.btnGroupBottomHangUp;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.btnGroupBottomMicrophone;
      Button microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.ivGroupBottomSpeaker;
      ImageView speakerIcon = ViewBindings.findChildViewById(rootView, id);
      if (speakerIcon == null) {
        break missingId;
      }

      id = R.id.tvGroupBottomConnectedTip;
      LoadingTextView connectedTip = ViewBindings.findChildViewById(rootView, id);
      if (connectedTip == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new GroupBottomControlsAltBinding((ConstraintLayout) rootView, cameraButton,
          hangUpButton, microphoneButton, speakerIcon, connectedTip);
    }
    // getResourceName turns the ID into a "package:type/entry" string for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
