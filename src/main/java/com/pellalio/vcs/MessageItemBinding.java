/*
 * Binds a message row: a LinearLayout root with a TextCircleImageView avatar and four TextViews
 * (tvMsg, tvName, tvPrivate, tvSend). bind resolves them one by one and builds the instance only
 * when none is missing; otherwise it throws.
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
 * Vb子项视图绑定。
 *
 */
public final class MessageItemBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final TextCircleImageView avatarView;

   @NonNull
   public final TextView messageText;

   @NonNull
   public final TextView nameText;

   @NonNull
   public final TextView privateText;

   @NonNull
   public final TextView sendText;

   private MessageItemBinding(@NonNull LinearLayout rootView,
       @NonNull TextCircleImageView avatarView, @NonNull TextView messageText,
       @NonNull TextView nameText, @NonNull TextView privateText, @NonNull TextView sendText) {
     this.rootView = rootView;
     this.avatarView = avatarView;
     this.messageText = messageText;
     this.nameText = nameText;
     this.privateText = privateText;
     this.sendText = sendText;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static MessageItemBinding bind(@NonNull View rootView) {
     // Set before each lookup, so on failure it still holds the id that returned null.
     int id;
     // Lookup order decides what is reported: with both tvName and tvSend missing, the break
     // happens at tvName, so only tvName is named.
     missingId: {
       id = R.id.ivAvatar;
       TextCircleImageView avatarView = ViewBindings.findChildViewById(rootView, id);
       if (avatarView == null) {
         break missingId;
       }

       id = R.id.tvMsg;
       TextView messageText = ViewBindings.findChildViewById(rootView, id);
       if (messageText == null) {
         break missingId;
       }

       id = R.id.tvName;
       TextView nameText = ViewBindings.findChildViewById(rootView, id);
       if (nameText == null) {
         break missingId;
       }

       id = R.id.tvPrivate;
       TextView privateText = ViewBindings.findChildViewById(rootView, id);
       if (privateText == null) {
         break missingId;
       }

       id = R.id.tvSend;
       TextView sendText = ViewBindings.findChildViewById(rootView, id);
       if (sendText == null) {
         break missingId;
       }

       // Casts the root to LinearLayout; a root of another class throws ClassCastException instead
       // of reaching the missing-view path.
       return new MessageItemBinding((LinearLayout) rootView, avatarView, messageText, nameText,
           privateText, sendText);
     }
     // getResourceName yields the package-qualified name of the failed id, which is appended to
     // the exception text.
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
