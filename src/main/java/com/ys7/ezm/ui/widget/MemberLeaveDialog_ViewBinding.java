/*
 * Connects the two MemberLeaveDialog buttons to its onClick and clears those listeners in unbind.
 */
package com.ys7.ezm.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class MemberLeaveDialog_ViewBinding implements Unbinder {
  private MemberLeaveDialog target;

  private View leaveMeetingView;

  private View cancelView;

  public MemberLeaveDialog_ViewBinding(MemberLeaveDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the description string only names the failed binding in
    // the error.
    view = Utils.findRequiredView(source, R.id.btnLeaveMeeting, "method 'onClick'");
    leaveMeetingView = view;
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
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    leaveMeetingView.setOnClickListener(null);
    leaveMeetingView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
