/*
 * Finds the search card by id and assigns it to MtMemSearchHolder. unbind nulls the field and
 * throws if the binding was already cleared. No click is wired here, because the holder takes its
 * listener from each item.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class MtMemSearchHolder_ViewBinding implements Unbinder {
    private MtMemSearchHolder target;

    public MtMemSearchHolder_ViewBinding(MtMemSearchHolder target, View source) {
        this.target = target;

        target.cvSearch = Utils.findRequiredViewAsType(source, R.id.cvSearch, "field 'cvSearch'", CardView.class);
    }

    @Override
    public void unbind() {
        MtMemSearchHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cvSearch = null;
    }
}
