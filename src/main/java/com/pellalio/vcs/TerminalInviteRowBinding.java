/*
 * Gives typed access to the views of an invite row: agree and refuse buttons, a terminal icon, an
 * avatar, name and role text, and the row's root layout. bind resolves six children by id one
 * after another. It either throws on the first absent one, naming it, or returns a binding
 * wrapping the root as a LinearLayout, which getRoot hands back.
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

public final class TerminalInviteRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnAgree;

    @NonNull
    public final TextView btnRefuse;

    @NonNull
    public final AppCompatImageView iconTerminal;

    @NonNull
    public final TextCircleImageView ivAvatar;

    /**
     * Set to the root view itself rather than found among its children, so it is the same object
     * getRoot returns.
     */
    @NonNull
    public final LinearLayout layout;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvRole;

    private TerminalInviteRowBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAgree,
            @NonNull TextView btnRefuse, @NonNull AppCompatImageView iconTerminal,
            @NonNull TextCircleImageView ivAvatar, @NonNull LinearLayout layout,
            @NonNull TextView tvName, @NonNull TextView tvRole) {
        this.rootView = rootView;
        this.btnAgree = btnAgree;
        this.btnRefuse = btnRefuse;
        this.iconTerminal = iconTerminal;
        this.ivAvatar = ivAvatar;
        this.layout = layout;
        this.tvName = tvName;
        this.tvRole = tvRole;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TerminalInviteRowBinding bind(@NonNull View rootView) {
        // Remembers the id being looked up so a missing view can be reported by name.
        int id;
        // The first failed lookup breaks out to the throw below, so only that view's id is
        // reported even if later ones are missing too.
        missingId: {
            id = R.id.btnAgree;
            TextView btnAgree = ViewBindings.findChildViewById(rootView, id);
            if (btnAgree == null) {
                break missingId;
            }

            id = R.id.btnRefuse;
            TextView btnRefuse = ViewBindings.findChildViewById(rootView, id);
            if (btnRefuse == null) {
                break missingId;
            }

            id = R.id.iconTerminal;
            AppCompatImageView iconTerminal = ViewBindings.findChildViewById(rootView, id);
            if (iconTerminal == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            TextCircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            // Casting the root at this point means a root that is not a LinearLayout fails with
            // ClassCastException before tvName and tvRole are checked.
            LinearLayout layout = (LinearLayout) rootView;

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvRole;
            TextView tvRole = ViewBindings.findChildViewById(rootView, id);
            if (tvRole == null) {
                break missingId;
            }

            return new TerminalInviteRowBinding((LinearLayout) rootView, btnAgree, btnRefuse,
                    iconTerminal, ivAvatar, layout, tvName, tvRole);
        }
        // id still holds the value from the failed lookup, which getResourceName turns into a
        // readable package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
