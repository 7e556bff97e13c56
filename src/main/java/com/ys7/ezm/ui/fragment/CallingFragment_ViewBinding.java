/*
 * Assigns CallingFragment's annotated view fields from views looked up by id in the source view
 * and routes taps on tvInvite to onViewClicked; ButterKnife.bind creates it. Each required lookup
 * throws if its id is missing. The click goes through DebouncingOnClickListener, which suppresses
 * rapid repeat taps.
 */
package com.ys7.ezm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class CallingFragment_ViewBinding implements Unbinder {
    private CallingFragment target;

    /**
     * Kept so unbind can detach the click listener it set.
     */
    private View tvInviteView;

    public CallingFragment_ViewBinding(CallingFragment target, View source) {
        this.target = target;

        target.llSearch = Utils.findRequiredView(source, R.id.llSearch, "field 'llSearch'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tvInvite, "field 'tvInvite' and method 'onViewClicked'");
        target.tvInvite = Utils.castView(view, R.id.tvInvite, "field 'tvInvite'", TextView.class);
        tvInviteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CallingFragment target = this.target;
        // unbind works only once: it clears target before releasing the views, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llSearch = null;
        target.recyclerView = null;
        target.tvInvite = null;

        tvInviteView.setOnClickListener(null);
        tvInviteView = null;
    }
}
