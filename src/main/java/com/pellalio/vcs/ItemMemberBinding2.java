/*
 * Binds the views of a member list row, rooted at a LinearLayout, to typed fields in one pass.
 * bind looks up five child views by id in a fixed order. It either returns a binding that holds
 * all of them, or throws naming the first id that was not found. getRoot hands back the row
 * itself.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class ItemMemberBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatCheckBox checkBox;

    @NonNull
    public final FrameLayout flCheckBox;

    @NonNull
    public final TextCircleImageView ivAvatar;

    @NonNull
    public final TextView tvNickname;

    @NonNull
    public final TextView tvRole;

    /**
     * Private, so bind is the only way to get an instance; every field is set once here and never
     * changes.
     */
    private ItemMemberBinding2(@NonNull LinearLayout rootView, @NonNull AppCompatCheckBox checkBox,
            @NonNull FrameLayout flCheckBox, @NonNull TextCircleImageView ivAvatar,
            @NonNull TextView tvNickname, @NonNull TextView tvRole) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.flCheckBox = flCheckBox;
        this.ivAvatar = ivAvatar;
        this.tvNickname = tvNickname;
        this.tvRole = tvRole;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup searches below rootView, not rootView itself. id is assigned before each lookup,
     * so a failed check leaves the missing id behind for the error message.
     */
    @NonNull
    public static ItemMemberBinding2 bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.checkBox;
            AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                // Jumps past the return to the throw, skipping the remaining lookups.
                break missingId;
            }

            id = R.id.flCheckBox;
            FrameLayout flCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (flCheckBox == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.tvNickname;
            TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tvRole;
            TextView tvRole = ViewBindings.findChildViewById(rootView, id);
            if (tvRole == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a LinearLayout, even when every child
            // was found.
            return new ItemMemberBinding2((LinearLayout) rootView, checkBox, flCheckBox, ivAvatar,
                    tvNickname, tvRole);
        }
        // Example: if checkBox and flCheckBox are found but ivAvatar is not, id still holds
        // R.id.ivAvatar and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
