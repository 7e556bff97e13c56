/*
 * Binds the single tvTime text view of ChatTimeHolder from its item view and releases it on
 * unbind.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of ChatTimeHolder: finds its @BindView fields by id.
 */
public class ChatTimeHolder_ViewBinding implements Unbinder {
    private ChatTimeHolder target;

    public ChatTimeHolder_ViewBinding(final ChatTimeHolder target, View source) {
        this.target = target;

        // Throws if the layout has no tvTime or it is not a TextView.
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatTimeHolder target = this.target;
        // Calling unbind again throws, as target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
    }
}
