/*
 * Finds ManageSectionHolder's tvTitle under the item view as a required TextView and sets it back
 * to null on unbind.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of ManageSectionHolder: finds its @BindView fields by id.
 */
public class ManageSectionHolder_ViewBinding implements Unbinder {
    private ManageSectionHolder target;

    public ManageSectionHolder_ViewBinding(final ManageSectionHolder target, View source) {
        this.target = target;

        // A missing or wrongly typed tvTitle fails here with IllegalStateException.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ManageSectionHolder target = this.target;
        // Guards against unbinding the same holder twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
    }
}
