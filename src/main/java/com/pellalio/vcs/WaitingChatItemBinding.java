/*
 * Binds the nine children of the waiting-list item layout to typed fields under a LinearLayout
 * root. bind() looks the ids up one by one, and the first one it cannot find ends the lookup with
 * an exception naming that id. Only when all of them are found does the private constructor run,
 * so a built binding never holds a null view. The root is cast, so the layout must have a
 * LinearLayout at its top.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

/**
 * View binding of layout/ys_mt_item_waiting.xml: each child found by id under the LinearLayout root.
 */
public final class WaitingChatItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.ivAvatar; every field here is named unlike its id, so search the layout by
   * the id used in bind().
   */
  @NonNull
  public final TextCircleImageView avatarImage;

  /**
   * Filled from R.id.llContent.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Filled from R.id.tvContent.
   */
  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView nameText;

  /**
   * Filled from R.id.llRole; roleText comes from R.id.tvRole.
   */
  @NonNull
  public final LinearLayout roleContainer;

  @NonNull
  public final TextView roleText;

  /**
   * Filled from R.id.tvTime.
   */
  @NonNull
  public final TextView timeText;

  /**
   * Filled from R.id.flUnread; unreadCount comes from R.id.tvUnread.
   */
  @NonNull
  public final FrameLayout unreadBadge;

  @NonNull
  public final TextView unreadCount;

  private WaitingChatItemBinding(@NonNull LinearLayout rootView, @NonNull TextCircleImageView avatarImage, @NonNull LinearLayout contentLayout, @NonNull TextView messageText, @NonNull TextView nameText, @NonNull LinearLayout roleContainer, @NonNull TextView roleText, @NonNull TextView timeText, @NonNull FrameLayout unreadBadge, @NonNull TextView unreadCount) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.contentLayout = contentLayout;
    this.messageText = messageText;
    this.nameText = nameText;
    this.roleContainer = roleContainer;
    this.roleText = roleText;
    this.timeText = timeText;
    this.unreadBadge = unreadBadge;
    this.unreadCount = unreadCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitingChatItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the view that was missing.
    int id;
    // The ids are checked in a fixed order, and only the first missing one is reported: with both
    // tvName and tvTime absent, the message names tvName.
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.llContent;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.llRole;
      LinearLayout roleContainer = ViewBindings.findChildViewById(rootView, id);
      if (roleContainer == null) {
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

      id = R.id.flUnread;
      FrameLayout unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      id = R.id.tvUnread;
      TextView unreadCount = ViewBindings.findChildViewById(rootView, id);
      if (unreadCount == null) {
        break missingId;
      }

      // Casting the root assumes a LinearLayout at the top of the layout; another root type throws
      // ClassCastException here.
      return new WaitingChatItemBinding((LinearLayout) rootView, avatarImage, contentLayout, messageText, nameText, roleContainer, roleText, timeText, unreadBadge, unreadCount);
    }
    // getResourceName gives the package-qualified name, such as <package>:id/tvUnread.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
