/*
 * Connects a ShortCutHolder to its layout. The constructor assigns the four text views and routes
 * clicks on clRoot to the holder's onClick; unbind reverses both.
 */
package com.ys7.ezm.ui.adapter.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class ShortCutHolder_ViewBinding implements Unbinder {
    private ShortCutHolder target;

    /**
     * Kept so that unbind can remove the listener it set.
     */
    private View clickView;

    public ShortCutHolder_ViewBinding(ShortCutHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.clRoot, "method 'onClick'");
        clickView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
        // run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ShortCutHolder target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvTime = null;
        target.tvState = null;
        target.tvId = null;

        // Clearing the listener drops its reference to the holder.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
