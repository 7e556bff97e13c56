/*
 * Connects AutoMuteActivity's four annotated fields and its onClick handler to the views under a
 * root view. The constructor finds the icons and the title bar and gives the three option rows
 * debouncing listeners that all call the same onClick. unbind sets those fields to null and
 * detaches the listeners, and it may run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.MtTitleBar;

public class AutoMuteActivity_ViewBinding implements Unbinder {
    private AutoMuteActivity target;

    private View viewLlOpen;
    private View viewLlClose;
    private View viewLlAuto;

    public AutoMuteActivity_ViewBinding(final AutoMuteActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent under source or the view is not of the given
        // class; the quoted label appears only in that error message.
        target.iconOpen = Utils.findRequiredViewAsType(source, R.id.iconOpen, "field 'iconOpen'", MtTextView.class);
        target.iconClose = Utils.findRequiredViewAsType(source, R.id.iconClose, "field 'iconClose'", MtTextView.class);
        target.iconAuto = Utils.findRequiredViewAsType(source, R.id.iconAuto, "field 'iconAuto'", MtTextView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", MtTitleBar.class);
        view = Utils.findRequiredView(source, R.id.llOpen, "method 'onClick'");
        viewLlOpen = view;
        // All three rows pass to one onClick, which picks the mode from the clicked view's id; the
        // debouncing wrapper drops a click that arrives while an earlier one is still pending.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llClose, "method 'onClick'");
        viewLlClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llAuto, "method 'onClick'");
        viewLlAuto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AutoMuteActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind throw instead of touching fields that are
        // already null.
        this.target = null;

        target.iconOpen = null;
        target.iconClose = null;
        target.iconAuto = null;
        target.titleBar = null;

        viewLlOpen.setOnClickListener(null);
        viewLlOpen = null;
        viewLlClose.setOnClickListener(null);
        viewLlClose = null;
        viewLlAuto.setOnClickListener(null);
        viewLlAuto = null;
    }
}
