/*
 * Binds MtDepartmentHolder's tvOrgName to the TextView with that id under the item view and drops
 * the reference on unbind.
 */
package com.ys7.ezm.ui.adapter.org;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtDepartmentHolder: finds its @BindView fields by id.
 */
public class MtDepartmentHolder_ViewBinding implements Unbinder {
    private MtDepartmentHolder target;

    public MtDepartmentHolder_ViewBinding(final MtDepartmentHolder target, View source) {
        this.target = target;

        // Fails during binding, not later, if the layout lacks tvOrgName.
        target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
    }

    @Override
    public void unbind() {
        MtDepartmentHolder target = this.target;
        // unbind can run once per binder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvOrgName = null;
    }
}
