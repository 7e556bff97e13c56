/*
 * Maps a list-row layout whose root is a LinearLayout to typed fields for the avatar, the selector
 * icon and two text views. The static bind method looks up each child by ID in a fixed order. The
 * first ID that is not found makes it throw a NullPointerException naming that ID. Otherwise it
 * builds the binding through the private constructor. getRoot returns the same view that was
 * passed to bind.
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
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class ItemMemberSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextCircleImageView ivAvatar;

  @NonNull
  public final AppCompatImageView ivSelector;

  @NonNull
  public final LinearLayout llMemberSimpleChecked;

  @NonNull
  public final TextView tvMemberName;

  @NonNull
  public final TextView tvThirdCorp;

  private ItemMemberSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull TextCircleImageView ivAvatar, @NonNull AppCompatImageView ivSelector,
      @NonNull LinearLayout llMemberSimpleChecked, @NonNull TextView tvMemberName,
      @NonNull TextView tvThirdCorp) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivSelector = ivSelector;
    this.llMemberSimpleChecked = llMemberSimpleChecked;
    this.tvMemberName = tvMemberName;
    this.tvThirdCorp = tvThirdCorp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes an already inflated row view and inflates nothing itself. The root is only cast, so any
   * view that is not a LinearLayout fails with ClassCastException.
   */
  @NonNull
  public static ItemMemberSimpleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves behind exactly the ID
    // that came back null.
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivSelector;
      AppCompatImageView ivSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivSelector == null) {
        break missingId;
      }

      // This field is the root itself, cast rather than searched for, so it and rootView are the
      // same object. The cast runs after the avatar and selector checks, so a missing avatar is
      // reported before a wrong root type.
      LinearLayout llMemberSimpleChecked = (LinearLayout) rootView;

      id = R.id.tvMemberName;
      TextView tvMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberName == null) {
        break missingId;
      }

      id = R.id.tvThirdCorp;
      TextView tvThirdCorp = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdCorp == null) {
        break missingId;
      }

      return new ItemMemberSimpleBinding((LinearLayout) rootView, ivAvatar, ivSelector,
          llMemberSimpleChecked, tvMemberName, tvThirdCorp);
    }
    // Reached only through a break. For example, a missing tvThirdCorp leaves id at
    // R.id.tvThirdCorp, and that resource's full name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
