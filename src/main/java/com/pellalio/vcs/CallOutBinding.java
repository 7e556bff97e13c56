/*
 * Holds typed references to the views of a call-out layout whose root is a ConstraintLayout: an
 * avatar, the hang-up and scale buttons, and the target-name and title texts. bind finds each
 * child by resource id and builds the binding only when every one is present. The private
 * constructor is reachable only through bind.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

/**
 * @noinspection ALL
 */
public final class CallOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same view as rootView, because bind passes the cast root in both places.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextCircleImageView avatar;

  @NonNull
  public final ImageView hangUpButton;

  @NonNull
  public final ImageView scaleButton;

  @NonNull
  public final TextView targetName;

  @NonNull
  public final TextView title;

  private CallOutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull TextCircleImageView avatar, @NonNull ImageView hangUpButton,
      @NonNull ImageView scaleButton, @NonNull TextView targetName, @NonNull TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.avatar = avatar;
    this.hangUpButton = hangUpButton;
    this.scaleButton = scaleButton;
    this.targetName = targetName;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallOutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching. When a child is missing, the break therefore
    // leaves id pointing at it, and the exception names that resource. Lookups run in a fixed
    // order and stop at the first missing view.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.ivCallOutAvatar;
      TextCircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.ivCallOutHangUp;
      ImageView hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.ivCallOutScale;
      ImageView scaleButton = ViewBindings.findChildViewById(rootView, id);
      if (scaleButton == null) {
        break missingId;
      }

      id = R.id.tvCallOutTargetName;
      TextView targetName = ViewBindings.findChildViewById(rootView, id);
      if (targetName == null) {
        break missingId;
      }

      id = R.id.tvCallOutTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CallOutBinding((ConstraintLayout) rootView, container, avatar, hangUpButton,
          scaleButton, targetName, title);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
