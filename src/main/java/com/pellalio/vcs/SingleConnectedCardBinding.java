/*
 * Binds a card layout's avatar, background and texture views to typed fields so callers reach them
 * without repeated lookups. bind looks each child up by id in a fixed order, stops at the first
 * one missing and throws with that id's resource name. Otherwise it casts the root to CardView and
 * builds the binding, whose getRoot returns that root.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.EzmTextureView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public final class SingleConnectedCardBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextCircleImageView avatar;

    @NonNull
    public final ImageView background;

    @NonNull
    public final EzmTextureView textureView;

    private SingleConnectedCardBinding(@NonNull CardView rootView,
            @NonNull TextCircleImageView avatar, @NonNull ImageView background,
            @NonNull EzmTextureView textureView) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.background = background;
        this.textureView = textureView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleConnectedCardBinding bind(@NonNull View rootView) {
        // Remembers the id being looked up so a missing view can be reported by name.
        int id;
        // Each failed lookup breaks out of this block to the error path below; the block returns
        // only when all three views are found.
        missingId: {
            id = R.id.ivSingleConnectedAvatarSW;
            TextCircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.ivSingleConnectedBackgroundSW;
            ImageView background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.textureViewSingleConnectedSW;
            EzmTextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            // The cast assumes the root is a CardView; any other root type fails here with a
            // ClassCastException.
            return new SingleConnectedCardBinding((CardView) rootView, avatar, background,
                    textureView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
