/*
 * Binds a member row layout: bind looks up an avatar view, a delete label and a name text inside
 * the given root view. The resulting binding exposes them as final fields, with getRoot returning
 * that root.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class ItemMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextCircleImageView ivAvatar;

  @NonNull
  public final MtTextView tvDelete;

  @NonNull
  public final TextView tvMemberName;

  private ItemMemberBinding(@NonNull LinearLayout rootView, @NonNull TextCircleImageView ivAvatar,
      @NonNull MtTextView tvDelete, @NonNull TextView tvMemberName) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvDelete = tvDelete;
    this.tvMemberName = tvMemberName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemberBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a view is absent the break leaves id holding that
    // view's id, and the error names the first missing view.
    missingId: {
      id = R.id.ivAvatar;
      TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      MtTextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvMemberName;
      TextView tvMemberName = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberName == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, and any other view type fails this cast.
      return new ItemMemberBinding((LinearLayout) rootView, ivAvatar, tvDelete, tvMemberName);
    }
    // getResourceName gives the full resource name, so the message says which child the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
