/*
 * Attaches the tvDate view in a ShortCutDataHolder's layout to the holder and detaches it on
 * unbind.
 */
package com.ys7.ezm.ui.adapter.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class ShortCutDataHolder_ViewBinding implements Unbinder {
    private ShortCutDataHolder target;

    public ShortCutDataHolder_ViewBinding(ShortCutDataHolder target, View source) {
        this.target = target;

        // Throws if the layout has no TextView with the id tvDate.
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    }

    @Override
    public void unbind() {
        ShortCutDataHolder target = this.target;
        // Unbind may run only once; the cleared target makes a second call throw.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvDate = null;
    }
}
