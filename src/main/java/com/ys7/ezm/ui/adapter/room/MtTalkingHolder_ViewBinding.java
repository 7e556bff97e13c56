/*
 * Fills MtTalkingHolder's tvTalkingFormat with the required TextView of that id under the item
 * view and empties it again on unbind.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtTalkingHolder: finds its @BindView fields by id.
 */
public class MtTalkingHolder_ViewBinding implements Unbinder {
    private MtTalkingHolder target;

    public MtTalkingHolder_ViewBinding(final MtTalkingHolder target, View source) {
        this.target = target;

        // Binding fails here with IllegalStateException if the layout has no such TextView.
        target.tvTalkingFormat = Utils.findRequiredViewAsType(source, R.id.tvTalkingFormat, "field 'tvTalkingFormat'", TextView.class);
    }

    @Override
    public void unbind() {
        MtTalkingHolder target = this.target;
        // Repeated unbind is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTalkingFormat = null;
    }
}
