/*
 * Assigns MtItemCountHolder's tvListCount from the item view, failing if it is missing or not a
 * TextView, and clears it on unbind.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtItemCountHolder: finds its @BindView fields by id.
 */
public class MtItemCountHolder_ViewBinding implements Unbinder {
    private MtItemCountHolder target;

    public MtItemCountHolder_ViewBinding(final MtItemCountHolder target, View source) {
        this.target = target;

        // The quoted text names the field in the error message.
        target.tvListCount = Utils.findRequiredViewAsType(source, R.id.tvListCount, "field 'tvListCount'", TextView.class);
    }

    @Override
    public void unbind() {
        MtItemCountHolder target = this.target;
        // Throws when unbind is called a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvListCount = null;
    }
}
