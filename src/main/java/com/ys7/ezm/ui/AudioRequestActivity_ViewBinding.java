/*
 * Wires AudioRequestActivity's annotated fields and its onClick method to the views under a given
 * root. The constructor looks up the three fields and the two clickable views, and unbind undoes
 * all of it, once only. The activity must not use those fields afterwards, because they are set to
 * null.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class AudioRequestActivity_ViewBinding implements Unbinder {
    private AudioRequestActivity target;

    private View viewFlNavBack;
    private View viewTvRefuseAll;

    public AudioRequestActivity_ViewBinding(final AudioRequestActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing under source or the view has the
        // wrong type; the quoted text only names the field in that error.
        target.tvNavTittleSub = Utils.findRequiredViewAsType(source, R.id.tvNavTittleSub, "field 'tvNavTittleSub'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.flBottom = Utils.findRequiredViewAsType(source, R.id.flBottom, "field 'flBottom'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.flNavBack, "method 'onClick'");
        viewFlNavBack = view;
        // The debouncing listener drops a click that arrives while an earlier click is still
        // pending, then passes it to the shared onClick, which tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvRefuseAll, "method 'onClick'");
        viewTvRefuseAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AudioRequestActivity target = this.target;
        // Clearing target first makes any second unbind fail at once instead of running again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvNavTittleSub = null;
        target.recyclerView = null;
        target.flBottom = null;

        viewFlNavBack.setOnClickListener(null);
        viewFlNavBack = null;
        viewTvRefuseAll.setOnClickListener(null);
        viewTvRefuseAll = null;
    }
}
