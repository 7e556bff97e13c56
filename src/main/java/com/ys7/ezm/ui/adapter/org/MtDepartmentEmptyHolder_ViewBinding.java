/*
 * Sets MtDepartmentEmptyHolder's tvContent from the item view, requiring a TextView with that id,
 * and clears it in unbind.
 */
package com.ys7.ezm.ui.adapter.org;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtDepartmentEmptyHolder: finds its @BindView fields by id.
 */
public class MtDepartmentEmptyHolder_ViewBinding implements Unbinder {
    private MtDepartmentEmptyHolder target;

    public MtDepartmentEmptyHolder_ViewBinding(final MtDepartmentEmptyHolder target, View source) {
        this.target = target;

        // The quoted field name goes into the exception message when tvContent cannot be found.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    }

    @Override
    public void unbind() {
        MtDepartmentEmptyHolder target = this.target;
        // Repeated unbind throws, since the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
    }
}
