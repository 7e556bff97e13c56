/*
 * Gives ChatOtherHolder its tvName, tvMsg and tvPrivate text views, found by id under the item
 * view, and takes them away again in unbind.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of ChatOtherHolder: finds its @BindView fields by id.
 */
public class ChatOtherHolder_ViewBinding implements Unbinder {
    private ChatOtherHolder target;

    public ChatOtherHolder_ViewBinding(final ChatOtherHolder target, View source) {
        this.target = target;

        // A missing id or a view that is not a TextView raises IllegalStateException here, while
        // the row is being built.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tvMsg, "field 'tvMsg'", TextView.class);
        target.tvPrivate = Utils.findRequiredViewAsType(source, R.id.tvPrivate, "field 'tvPrivate'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatOtherHolder target = this.target;
        // Stops a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.tvMsg = null;
        target.tvPrivate = null;
    }
}
