/*
 * Binds a title bar rooted at a RelativeLayout to its two image views and one text view. bind
 * resolves them by id in order, returns a binding holding all three with the root, or throws
 * naming the first id that is absent. getRoot returns the bar.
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

public final class TitleBarTimeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView ivTitleBarAdd;

    @NonNull
    public final AppCompatImageView ivTitleBarScale;

    @NonNull
    public final TextView tvTimeFlow;

    /**
     * Private; bind is the only caller and passes views already checked for null.
     */
    private TitleBarTimeBinding(@NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView ivTitleBarAdd,
            @NonNull AppCompatImageView ivTitleBarScale, @NonNull TextView tvTimeFlow) {
        this.rootView = rootView;
        this.ivTitleBarAdd = ivTitleBarAdd;
        this.ivTitleBarScale = ivTitleBarScale;
        this.tvTimeFlow = tvTimeFlow;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup searches below the root, not the root itself. id is set before every lookup, so
     * a break leaves the failing id in place for the message after the block.
     */
    @NonNull
    public static TitleBarTimeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.ivTitleBarAdd;
            AppCompatImageView ivTitleBarAdd = ViewBindings.findChildViewById(rootView, id);
            if (ivTitleBarAdd == null) {
                break missingId;
            }

            id = R.id.ivTitleBarScale;
            AppCompatImageView ivTitleBarScale = ViewBindings.findChildViewById(rootView, id);
            if (ivTitleBarScale == null) {
                break missingId;
            }

            id = R.id.tvTimeFlow;
            TextView tvTimeFlow = ViewBindings.findChildViewById(rootView, id);
            if (tvTimeFlow == null) {
                break missingId;
            }

            // The cast assumes the bar's root is a RelativeLayout; any other root type throws
            // ClassCastException.
            return new TitleBarTimeBinding((RelativeLayout) rootView, ivTitleBarAdd, ivTitleBarScale,
                    tvTimeFlow);
        }
        // Example: if only tvTimeFlow is absent, the first two lookups succeed, id is
        // R.id.tvTimeFlow, and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
