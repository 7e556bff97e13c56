/*
 * Binds a message list item whose root must be a LinearLayout holding a required avatar and a
 * required message text. bind looks both up by id and builds the typed holder.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextCircleImageView avatarImage;

  @NonNull
  public final TextView messageText;

  private ItemMessageBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextCircleImageView avatarImage,
      @NonNull TextView messageText
  ) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so a break leaves the missing one for the error message.
    // For example, a layout lacking tvMsg reports that name after ivAvatar is found.
    int id;
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root cast comes after both lookups; a root of another type throws ClassCastException
      // here.
      return new ItemMessageBinding((LinearLayout) rootView, avatarImage, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
