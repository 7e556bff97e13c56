/*
 * Binds one chat bubble list item. bind casts the inflated root to ConstraintLayout, finds six
 * required children by id in a fixed order, and hands them to the private constructor as typed
 * fields. The root serves twice, as rootView and as contentLayout. A missing child stops the
 * lookup at the first absent id with a NullPointerException naming its resource.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class ItemChatBubbleBinding implements ViewBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  /**
   * Same object as rootView; bind passes the root for both.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

  @NonNull
  public final CardView bubbleCard;

  @NonNull
  public final TextCircleImageView avatarImage;

  @NonNull
  public final TextView bubbleText;

  @NonNull
  public final TextView memberNameText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView roleText;

  @NonNull
  public final TextView timeText;

  private ItemChatBubbleBinding(
  @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
  @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout,
  @NonNull CardView bubbleCard,
  @NonNull TextCircleImageView avatarImage,
  @NonNull TextView bubbleText,
  @NonNull TextView memberNameText,
  @NonNull TextView messageText,
  @NonNull TextView roleText,
  @NonNull TextView timeText
  ) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.bubbleCard = bubbleCard;
    this.avatarImage = avatarImage;
    this.bubbleText = bubbleText;
    this.memberNameText = memberNameText;
    this.messageText = messageText;
    this.roleText = roleText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBubbleBinding bind(@NonNull View rootView) {
    // Set before each lookup so the error path reports the id that was not found.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type throws ClassCastException immediately,
      // before any missing-child check runs.
      androidx.constraintlayout.widget.ConstraintLayout contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      // The lookups run in this order, so when several views are absent, only the first in this
      // sequence is named.
      id = R.id.cvBubble;
      CardView bubbleCard = ViewBindings.findChildViewById(rootView, id);
      if (bubbleCard == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      // Typed as the custom avatar widget; a different view class under this id fails the
      // assignment with ClassCastException.
      TextCircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.tvBubble;
      TextView bubbleText = ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      id = R.id.tvMemberName;
      TextView memberNameText = ViewBindings.findChildViewById(rootView, id);
      if (memberNameText == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView roleText = ViewBindings.findChildViewById(rootView, id);
      if (roleText == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ItemChatBubbleBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, contentLayout,
          bubbleCard, avatarImage, bubbleText, memberNameText, messageText, roleText, timeText);
    }
    // Resolves the numeric id to its resource name for a readable message; this line is reached
    // only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
