/*
 * Binds MtChatRoomItemHolder's tvNickname and tvMessage from the item view and clears both on
 * unbind, so a released holder keeps no view references.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtChatRoomItemHolder: finds its @BindView fields by id.
 */
public class MtChatRoomItemHolder_ViewBinding implements Unbinder {
    private MtChatRoomItemHolder target;

    public MtChatRoomItemHolder_ViewBinding(final MtChatRoomItemHolder target, View source) {
        this.target = target;

        // Both lookups are required and cast to TextView; either failing aborts binding with
        // IllegalStateException.
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tvNickname, "field 'tvNickname'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        MtChatRoomItemHolder target = this.target;
        // Only one unbind is allowed per binder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNickname = null;
        target.tvMessage = null;
    }
}
