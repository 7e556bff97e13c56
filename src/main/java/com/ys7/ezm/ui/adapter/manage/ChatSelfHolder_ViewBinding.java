/*
 * Assigns ChatSelfHolder's four text views, tvName, tvMsg, tvSend and tvPrivate, from the item
 * view and clears the same four in unbind.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of ChatSelfHolder: finds its @BindView fields by id.
 */
public class ChatSelfHolder_ViewBinding implements Unbinder {
    private ChatSelfHolder target;

    public ChatSelfHolder_ViewBinding(final ChatSelfHolder target, View source) {
        this.target = target;

        // Every lookup is required: a layout without one of these ids, or with a non-TextView
        // under it, stops binding with IllegalStateException.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
        target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
        target.tvPrivate = Utils.findRequiredViewAsType(source, R.id.tvPrivate, "field 'tvPrivate'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatSelfHolder target = this.target;
        // Only the first unbind gets past this check; it empties target just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvMsg = null;
        target.tvSend = null;
        target.tvPrivate = null;
    }
}
