/*
 * Holds typed references to the views of a member row whose root is a LinearLayout: an avatar and
 * the message, name and private-tag texts. bind finds each child by resource id and builds the
 * binding only when all four are present.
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

/**
 * @noinspection ALL
 */
public final class ConferenceMemberItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextCircleImageView avatar;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView privateTag;

  private ConferenceMemberItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextCircleImageView avatar, @NonNull TextView message, @NonNull TextView name,
      @NonNull TextView privateTag) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.message = message;
    this.name = name;
    this.privateTag = privateTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConferenceMemberItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first missing child
    // and the exception below names it. Lookups stop at the first failure.
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.tvMsg;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tvPrivate;
      TextView privateTag = ViewBindings.findChildViewById(rootView, id);
      if (privateTag == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root of another type throws
      // ClassCastException at this point.
      return new ConferenceMemberItemBinding((LinearLayout) rootView, avatar, message, name,
          privateTag);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
