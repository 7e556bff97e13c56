/*
 * Binds a chat bubble layout whose root is a ConstraintLayout. bind looks up six required children
 * by resource id in a fixed order and stops at the first one it cannot find, throwing with that
 * id's resource name. Otherwise it passes every view to the private constructor, so callers read
 * views from final fields instead of searching the tree again.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class ChatBubbleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final CardView cvBubble;

  /**
   * Filled from the child whose id is ivAvatar, not cvAvatar.
   */
  @NonNull
  public final CardView cvAvatar;

  @NonNull
  public final TextView tvBubble;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTime;

  private ChatBubbleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentRoot, @NonNull CardView cvBubble,
      @NonNull CardView cvAvatar, @NonNull TextView tvBubble, @NonNull TextView tvMemberName,
      @NonNull TextView tvMessage, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.cvBubble = cvBubble;
    this.cvAvatar = cvAvatar;
    this.tvBubble = tvBubble;
    this.tvMemberName = tvMemberName;
    this.tvMessage = tvMessage;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBubbleBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any missing child can be reported.
    ConstraintLayout contentRoot = (ConstraintLayout) rootView;
    // Set before every lookup so that after a break it still holds the id of the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.cvBubble;
      CardView cvBubble = ViewBindings.findChildViewById(rootView, id);
      if (cvBubble == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CardView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvBubble;
      TextView tvBubble = ViewBindings.findChildViewById(rootView, id);
      if (tvBubble == null) {
        break missingId;
      }

      id = R.id.tvMemberName;
      TextView tvMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberName == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ChatBubbleBinding((ConstraintLayout) rootView, contentRoot, cvBubble, ivAvatar,
          tvBubble, tvMemberName, tvMessage, tvTime);
    }
    // Runs only after a break, and turns the numeric id into its full resource name so the message
    // points to the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
