/*
 * Binds a list row: a LinearLayout root with an avatar TextCircleImageView, edit and trash image
 * views and two TextViews, all of them required. The constructor is private, so the static bind
 * method is the only way to create an instance; it stops at the first missing child and reports
 * that child's resource name.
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
 * Vb子项视图绑定。
 *
 */
public final class FriendItemBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final TextCircleImageView avatarView;

   @NonNull
   public final AppCompatImageView editNameView;

   @NonNull
   public final AppCompatImageView trashView;

   @NonNull
   public final TextView nicknameText;

   @NonNull
   public final TextView outNameText;

   private FriendItemBinding(@NonNull LinearLayout rootView,
       @NonNull TextCircleImageView avatarView, @NonNull AppCompatImageView editNameView,
       @NonNull AppCompatImageView trashView, @NonNull TextView nicknameText,
       @NonNull TextView outNameText) {
     this.rootView = rootView;
     this.avatarView = avatarView;
     this.editNameView = editNameView;
     this.trashView = trashView;
     this.nicknameText = nicknameText;
     this.outNameText = outNameText;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static FriendItemBinding bind(@NonNull View rootView) {
     // Holds the last id tried, so the code after the block can name the one that was not found.
     int id;
     // A null lookup breaks out of this block and skips the return. For example, with iv_trash
     // missing, the avatar and edit lookups succeed and the break leaves id at R.id.iv_trash.
     missingId: {
       id = R.id.ivAvatar;
       TextCircleImageView avatarView = ViewBindings.findChildViewById(rootView, id);
       if (avatarView == null) {
         break missingId;
       }

       id = R.id.iv_edit_name;
       AppCompatImageView editNameView = ViewBindings.findChildViewById(rootView, id);
       if (editNameView == null) {
         break missingId;
       }

       id = R.id.iv_trash;
       AppCompatImageView trashView = ViewBindings.findChildViewById(rootView, id);
       if (trashView == null) {
         break missingId;
       }

       id = R.id.tvNickname;
       TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
       if (nicknameText == null) {
         break missingId;
       }

       id = R.id.tv_out_name;
       TextView outNameText = ViewBindings.findChildViewById(rootView, id);
       if (outNameText == null) {
         break missingId;
       }

       // The root must be a LinearLayout for this cast; a root of another type throws
       // ClassCastException.
       return new FriendItemBinding((LinearLayout) rootView, avatarView, editNameView, trashView,
           nicknameText, outNameText);
     }
     // The message ends with the full resource name of that id.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
