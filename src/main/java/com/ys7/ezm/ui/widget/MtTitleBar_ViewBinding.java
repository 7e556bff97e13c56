/*
 * Connects a title bar's view fields to the child views under a given root. The constructor looks
 * up each id under source and writes the typed view into the matching field of the target, and
 * unbind later writes null back into the same eight fields. Each binder instance can be unbound
 * once, because a second call finds the target cleared and throws.
 */
package com.ys7.ezm.ui.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.ys7.ezm.R;

/**
 * ButterKnife binder of MtTitleBar: finds its @BindView fields by id.
 */
public class MtTitleBar_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    private MtTitleBar target;

    public MtTitleBar_ViewBinding(final MtTitleBar target, View source) {
        this.target = target;

        // Each lookup throws with a message naming the field if the id is missing under source or
        // the view has another type, so the layout must contain all eight views.
        target.flNavBack = Utils.findRequiredViewAsType(source, R.id.flNavBack, "field 'flNavBack'", FrameLayout.class);
        target.ivNavBack = Utils.findRequiredViewAsType(source, R.id.ivNavBack, "field 'ivNavBack'", MtTextView.class);
        target.tvNavTittle = Utils.findRequiredViewAsType(source, R.id.tvNavTittle, "field 'tvNavTittle'", TextView.class);
        target.ivNavRight = Utils.findRequiredViewAsType(source, R.id.ivNavRight, "field 'ivNavRight'", MtTextView.class);
        target.ivNavRightSub = Utils.findRequiredViewAsType(source, R.id.ivNavRightSub, "field 'ivNavRightSub'", MtTextView.class);
        target.rlTitleBarRoot = Utils.findRequiredViewAsType(source, R.id.rlTitleBarRoot, "field 'rlTitleBarRoot'", RelativeLayout.class);
        target.ivNavRightSvg = Utils.findRequiredViewAsType(source, R.id.ivNavRightSvg, "field 'ivNavRightSvg'", AppCompatImageView.class);
        target.ivNavLeftSvg = Utils.findRequiredViewAsType(source, R.id.ivNavLeftSvg, "field 'ivNavLeftSvg'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        MtTitleBar target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is cleared before the fields, so a repeated unbind fails at the
        // check above instead of nulling the fields again.
        this.target = null;

        target.flNavBack = null;
        target.ivNavBack = null;
        target.tvNavTittle = null;
        target.ivNavRight = null;
        target.ivNavRightSub = null;
        target.rlTitleBarRoot = null;
        target.ivNavRightSvg = null;
        target.ivNavLeftSvg = null;
    }
}
