/*
 * Connects MtChatSearchItemHolder to its layout. The constructor looks up the name text, the
 * avatar and the parent row by id, stores them on the holder, and routes a debounced click on the
 * row to the holder's onClick. unbind reverses this and may run only once per binding.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtChatSearchItemHolder_ViewBinding implements Unbinder {
    private MtChatSearchItemHolder target;

    /**
     * Kept so that unbind can detach the click listener from the row.
     */
    private View viewItemParent;

    public MtChatSearchItemHolder_ViewBinding(final MtChatSearchItemHolder target, View source) {
        this.target = target;

        View view;
        target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.tvMemberName, "field 'tvMemberName'", TextView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
        view = Utils.findRequiredView(source, R.id.llItemParent, "method 'onClick'");
        viewItemParent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        MtChatSearchItemHolder target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMemberName = null;
        target.ivAvatar = null;

        // Removing the listener stops the row from calling back into a holder whose view fields
        // are now null.
        viewItemParent.setOnClickListener(null);
        viewItemParent = null;
    }
}
