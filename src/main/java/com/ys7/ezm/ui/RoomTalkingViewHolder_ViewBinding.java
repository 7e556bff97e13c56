/*
 * Fills RoomTalkingViewHolder.tvTalkingFormat from the given root view, and unbind clears it
 * again; a second unbind throws IllegalStateException.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class RoomTalkingViewHolder_ViewBinding implements Unbinder {
    private RoomTalkingViewHolder target;

    public RoomTalkingViewHolder_ViewBinding(RoomTalkingViewHolder roomTalkingViewHolder, View view) {
        this.target = roomTalkingViewHolder;
        // Throws IllegalStateException when the layout lacks this id or the view found is not a
        // TextView.
        roomTalkingViewHolder.tvTalkingFormat = Utils.findRequiredViewAsType(view, R.id.tvTalkingFormat, "field 'tvTalkingFormat'", TextView.class);
    }

    @Override
    public void unbind() {
        RoomTalkingViewHolder roomTalkingViewHolder = this.target;
        if (roomTalkingViewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        roomTalkingViewHolder.tvTalkingFormat = null;
    }
}
