/*
 * Connects the three LeaveDialog buttons in the source view to its onClick and removes those
 * listeners again in unbind. Each button is kept in a field so unbind can reach it later.
 */
package com.ys7.ezm.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

public class LeaveDialog_ViewBinding implements Unbinder {
  private LeaveDialog target;

  private View endMeetingView;

  private View leaveMeetingView;

  private View cancelView;

  public LeaveDialog_ViewBinding(LeaveDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the described binding if the id is missing from
    // the layout, so all three buttons must exist.
    view = Utils.findRequiredView(source, R.id.btnEndMeeting, "method 'onClick'");
    endMeetingView = view;
    // The debouncing listener keeps a quick double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    endMeetingView.setOnClickListener(null);
    endMeetingView = null;
    leaveMeetingView.setOnClickListener(null);
    leaveMeetingView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
