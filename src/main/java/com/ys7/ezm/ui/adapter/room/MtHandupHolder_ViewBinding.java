/*
 * Attaches MtHandupHolder to its layout. The constructor finds the avatar and prompt views and
 * assigns them to the holder. It then gives the refuse and agree buttons debounced listeners that
 * both call the holder's single onClick with the clicked view, which tells the two apart by id.
 * unbind clears the fields and listeners once; a second call throws.
 */
package com.ys7.ezm.ui.adapter.room;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtHandupHolder_ViewBinding implements Unbinder {
    private MtHandupHolder target;

    /**
     * Both button views are kept so that unbind can remove their listeners.
     */
    private View viewRefuse;
    private View viewAgree;

    public MtHandupHolder_ViewBinding(final MtHandupHolder target, View source) {
        this.target = target;

        View view;
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
        target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tvFormat, "field 'tvFormat'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvRefuse, "method 'onClick'");
        viewRefuse = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passing the clicked view through lets onClick branch on its id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAgree, "method 'onClick'");
        viewAgree = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MtHandupHolder target = this.target;
        // Guards against unbinding the same holder twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.tvFormat = null;

        viewRefuse.setOnClickListener(null);
        viewRefuse = null;
        viewAgree.setOnClickListener(null);
        viewAgree = null;
    }
}
