/*
 * Assigns MtLineHolder's name text and select icon from the layout by id. No click is wired here,
 * because the holder sets its own listener. unbind nulls both fields and throws if it is called
 * twice.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class MtLineHolder_ViewBinding implements Unbinder {
    private MtLineHolder target;

    public MtLineHolder_ViewBinding(MtLineHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        // iconSelect is taken as a plain View, so any view type in the layout fits.
        target.iconSelect = Utils.findRequiredView(source, R.id.iconSelect, "field 'iconSelect'");
    }

    @Override
    public void unbind() {
        MtLineHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
        target.iconSelect = null;
    }
}
