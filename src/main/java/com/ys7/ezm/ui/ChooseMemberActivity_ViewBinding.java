/*
 * Connects ChooseMemberActivity's view fields to the views in its layout and sends ivBack clicks
 * to its onClick, then releases those links in unbind. The constructor needs a source view that
 * already holds the layout. unbind may run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTitleBar;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;

public class ChooseMemberActivity_ViewBinding implements Unbinder {
    private ChooseMemberActivity target;

    /**
     * Kept so that unbind can detach the click listener from the same view it was attached to.
     */
    private View ivBackView;

    public ChooseMemberActivity_ViewBinding(final ChooseMemberActivity target, View source) {
        this.target = target;

        View view;
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", MtTitleBar.class);
        target.pullToRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshRecyclerView, "field 'pullToRefreshRecyclerView'", PullToRefreshRecyclerView.class);
        // A required lookup throws when the id is missing from the layout, rather than leaving the
        // field null.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", CardView.class);
        ivBackView = view;
        // The debouncing listener drops a click that arrives right after another, so one tap does
        // not call loadCurrentOrgMembers twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ChooseMemberActivity target = this.target;
        // target is cleared just below, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.pullToRefreshRecyclerView = null;
        target.ivBack = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
