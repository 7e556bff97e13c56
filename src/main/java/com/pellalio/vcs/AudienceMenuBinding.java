/*
 * Binds the audience menu layout. bind looks up nine required child views by resource id, in a
 * fixed order, from an already inflated root. It hands them, with the root, to the private
 * constructor, so callers get typed fields instead of repeated lookups. The root itself must be a
 * LinearLayout and also serves as menuLayout. A missing child stops the lookup at the first absent
 * id and raises a NullPointerException naming that id's resource.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class AudienceMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView handIcon;

  @NonNull
  public final LinearLayout chatItem;

  @NonNull
  public final LinearLayout guestItem;

  @NonNull
  public final LinearLayout handItem;

  @NonNull
  public final LinearLayout inviteItem;

  @NonNull
  public final LinearLayout moreItem;

  @NonNull
  public final TextView handText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final View chatDot;

  /**
   * Same object as the root; bind passes the root view for both this field and rootView.
   */
  @NonNull
  public final LinearLayout menuLayout;

  private AudienceMenuBinding(
      @NonNull LinearLayout rootView,
      @NonNull AppCompatImageView handIcon,
      @NonNull LinearLayout chatItem,
      @NonNull LinearLayout guestItem,
      @NonNull LinearLayout handItem,
      @NonNull LinearLayout inviteItem,
      @NonNull LinearLayout moreItem,
      @NonNull TextView handText,
      @NonNull TextView countText,
      @NonNull View chatDot,
      @NonNull LinearLayout menuLayout
  ) {
    this.rootView = rootView;
    this.handIcon = handIcon;
    this.chatItem = chatItem;
    this.guestItem = guestItem;
    this.handItem = handItem;
    this.inviteItem = inviteItem;
    this.moreItem = moreItem;
    this.handText = handText;
    this.countText = countText;
    this.chatDot = chatDot;
    this.menuLayout = menuLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudienceMenuBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup, so after a break it still holds the id that was not found,
    // and the error path reports that id.
    int id;
    // Each failed lookup breaks out of this labeled block. That skips the constructor call and
    // falls through to the error path after the block.
    missingId: {
      id = R.id.ivAudienceHand;
      AppCompatImageView handIcon = ViewBindings.findChildViewById(rootView, id);
      if (handIcon == null) {
        break missingId;
      }

      id = R.id.llAudienceChat;
      LinearLayout chatItem = ViewBindings.findChildViewById(rootView, id);
      if (chatItem == null) {
        break missingId;
      }

      id = R.id.llAudienceGuest;
      LinearLayout guestItem = ViewBindings.findChildViewById(rootView, id);
      if (guestItem == null) {
        break missingId;
      }

      id = R.id.llAudienceHand;
      LinearLayout handItem = ViewBindings.findChildViewById(rootView, id);
      if (handItem == null) {
        break missingId;
      }

      id = R.id.llAudienceInvite;
      LinearLayout inviteItem = ViewBindings.findChildViewById(rootView, id);
      if (inviteItem == null) {
        break missingId;
      }

      id = R.id.llAudienceMore;
      LinearLayout moreItem = ViewBindings.findChildViewById(rootView, id);
      if (moreItem == null) {
        break missingId;
      }

      id = R.id.tvAudienceHand;
      TextView handText = ViewBindings.findChildViewById(rootView, id);
      if (handText == null) {
        break missingId;
      }

      id = R.id.tvMemberCount;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.viewAudienceChatDot;
      View chatDot = ViewBindings.findChildViewById(rootView, id);
      if (chatDot == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups have succeeded. A root that is not a
      // LinearLayout throws ClassCastException here, not the missing-id error.
      LinearLayout menuLayout = (LinearLayout) rootView;

      return new AudienceMenuBinding((LinearLayout) rootView, handIcon, chatItem, guestItem,
          handItem, inviteItem, moreItem, handText, countText, chatDot, menuLayout);
    }
    // Converts the numeric id to its resource name so the exception identifies the missing view
    // readably; this line is reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
