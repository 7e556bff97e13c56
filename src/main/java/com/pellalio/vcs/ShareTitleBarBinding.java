/*
 * Holds the three views of a share title bar rooted at a RelativeLayout. bind finds each child by
 * id in turn and builds the binding only when all of them exist. A missing view ends in a
 * NullPointerException naming its resource, and getRoot returns the bar itself.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;

public final class ShareTitleBarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView ivShareBack;

    @NonNull
    public final AppCompatImageView ivShareLandscape;

    @NonNull
    public final TextView tvShareTitle;

    /**
     * Reachable only through bind, which checks each view before passing it in.
     */
    private ShareTitleBarBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView ivShareBack,
            @NonNull AppCompatImageView ivShareLandscape, @NonNull TextView tvShareTitle) {
        this.rootView = rootView;
        this.ivShareBack = ivShareBack;
        this.ivShareLandscape = ivShareLandscape;
        this.tvShareTitle = tvShareTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups search the root's descendants in the order ivShareBack, ivShareLandscape,
     * tvShareTitle. id tracks the current lookup, so the throw after the block reports the first
     * one that failed.
     */
    @NonNull
    public static ShareTitleBarBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.ivShareBack;
            AppCompatImageView ivShareBack = ViewBindings.findChildViewById(rootView, id);
            if (ivShareBack == null) {
                break missingId;
            }

            id = R.id.ivShareLandscape;
            AppCompatImageView ivShareLandscape = ViewBindings.findChildViewById(rootView, id);
            if (ivShareLandscape == null) {
                break missingId;
            }

            id = R.id.tvShareTitle;
            TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvShareTitle == null) {
                break missingId;
            }

            // Requires the root to be a RelativeLayout; another type throws ClassCastException.
            return new ShareTitleBarBinding((RelativeLayout) rootView, ivShareBack,
                    ivShareLandscape, tvShareTitle);
        }
        // Example: if ivShareBack is found but ivShareLandscape is not, the block exits there,
        // tvShareTitle is never looked up, and the message names ivShareLandscape.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
