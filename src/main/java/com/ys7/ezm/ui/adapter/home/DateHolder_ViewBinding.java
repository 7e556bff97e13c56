/*
 * Binds DateHolder's tvWeek, tvDay and tvMonth from the row's item view and nulls them on unbind.
 * Each lookup throws if the id is missing or the view is not a TextView.
 */
package com.ys7.ezm.ui.adapter.home;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of DateHolder: finds its @BindView fields by id.
 */
public class DateHolder_ViewBinding implements Unbinder {
    private DateHolder target;

    public DateHolder_ViewBinding(final DateHolder target, View source) {
        this.target = target;

        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tvWeek, "field 'tvWeek'", TextView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
        target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tvMonth, "field 'tvMonth'", TextView.class);
    }

    @Override
    public void unbind() {
        DateHolder target = this.target;
        // unbind is single use: the target is cleared on the first call, so a repeat throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvWeek = null;
        target.tvDay = null;
        target.tvMonth = null;
    }
}
