/*
 * Binds the three ManMoreDialog buttons to its onClick and also stores the recycleHost button in
 * the dialog's btnRecycleHost field. unbind clears that field and every listener so the views stop
 * referring back to the dialog.
 */
package com.ys7.ezm.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class ManMoreDialog_ViewBinding implements Unbinder {
  private ManMoreDialog target;

  private View recycleHostView;

  private View inviteView;

  private View cancelView;

  public ManMoreDialog_ViewBinding(ManMoreDialog target, View source) {
    this.target = target;

    View view;
    // btnRecycleHost is both a field and a click target, so its view is cast to TextView before
    // the listener is attached; a view of another type throws.
    view = Utils.findRequiredView(source, R.id.btnRecycleHost, "field 'btnRecycleHost' and method 'onClick'");
    target.btnRecycleHost = Utils.castView(view, R.id.btnRecycleHost, "field 'btnRecycleHost'", TextView.class);
    recycleHostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInvite, "method 'onClick'");
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is kept in a local so its field can still be cleared after this.target is set to
    // null, which makes a second unbind throw.
    ManMoreDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRecycleHost = null;

    // Removing the listeners drops the views' references to the dialog.
    recycleHostView.setOnClickListener(null);
    recycleHostView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
