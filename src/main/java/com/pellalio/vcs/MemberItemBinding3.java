/*
 * Holds typed references to the views of one audience member row, so a holder can fill them
 * without repeated lookups. bind looks up five children of the given root in a fixed order. It
 * stops at the first missing one with a NullPointerException that names its id, and passes all
 * five views to the private constructor. getRoot returns the row passed to bind.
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

/**
 * View binding of layout/ys_mt_item_room_manage_member_audience.xml: each child found by id under the LinearLayout root.
 */
public final class MemberItemBinding3 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextCircleImageView avatar;

  /**
   * Bound to the llRoot id; this is a descendant layout, not the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout content;

  /**
   * Bound to the iconTerminal id.
   */
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView name;

  /**
   * Bound to the tvRoleExternal id.
   */
  @NonNull
  public final TextView roleExternal;

  private MemberItemBinding3(@NonNull LinearLayout rootView, @NonNull TextCircleImageView avatar, @NonNull LinearLayout content, @NonNull AppCompatImageView icon, @NonNull TextView name, @NonNull TextView roleExternal) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.content = content;
    this.icon = icon;
    this.name = name;
    this.roleExternal = roleExternal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberItemBinding3 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order differs from field order, so the error names whichever id is missing first in
      // this sequence.
      id = R.id.ivAvatar;
      TextCircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.llRoot;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.iconTerminal;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tvRoleExternal;
      TextView roleExternal = ViewBindings.findChildViewById(rootView, id);
      if (roleExternal == null) {
        break missingId;
      }

      // The root is cast only after all children were found; a non-LinearLayout root throws a
      // ClassCastException here.
      return new MemberItemBinding3((LinearLayout) rootView, avatar, content, icon, name, roleExternal);
    }
    // id still holds the failed lookup; getResourceName turns it into readable text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
