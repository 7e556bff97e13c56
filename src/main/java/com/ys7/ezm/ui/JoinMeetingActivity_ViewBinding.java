/*
 * Connects a JoinMeetingActivity to its views under a root view and routes clicks on five of them
 * to the activity's onClick handler. A missing id or wrong type makes Utils throw during
 * construction. unbind clears the fields and listeners and may run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;

public class JoinMeetingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind throw.
   */
  private JoinMeetingActivity target;

  /**
   * This field and the four after it keep the clickable views so unbind can remove their
   * listeners.
   */
  private View btnJoinView;

  private View flArrowView;

  private View iconClearIdView;

  private View iconClearNameView;

  private View llBeautyView;

  public JoinMeetingActivity_ViewBinding(JoinMeetingActivity target, View source) {
    this.target = target;

    View view;
    target.etId = Utils.findRequiredViewAsType(source, R.id.etId, "field 'etId'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    // The description, naming both the field and onClick, appears in the exception message if the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.btnJoin, "field 'btnJoin' and method 'onClick'");
    target.btnJoin = Utils.castView(view, R.id.btnJoin, "field 'btnJoin'", Button.class);
    btnJoinView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables clicks, so a
    // double tap on join calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.switchAudio = Utils.findRequiredViewAsType(source, R.id.switchAudio, "field 'switchAudio'", Switch.class);
    target.switchVideo = Utils.findRequiredViewAsType(source, R.id.switchVideo, "field 'switchVideo'", Switch.class);
    view = Utils.findRequiredView(source, R.id.flArrow, "field 'flArrow' and method 'onClick'");
    target.flArrow = Utils.castView(view, R.id.flArrow, "field 'flArrow'", FrameLayout.class);
    flArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iconClearId, "field 'iconClearId' and method 'onClick'");
    target.iconClearId = Utils.castView(view, R.id.iconClearId, "field 'iconClearId'", MtTextView.class);
    iconClearIdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iconClearName, "field 'iconClearName' and method 'onClick'");
    target.iconClearName = Utils.castView(view, R.id.iconClearName, "field 'iconClearName'", MtTextView.class);
    iconClearNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llBeauty, "field 'llBeauty' and method 'onClick'");
    // The field is a plain View, so no castView type check is needed.
    target.llBeauty = view;
    llBeautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    JoinMeetingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etId = null;
    target.etName = null;
    target.btnJoin = null;
    target.switchAudio = null;
    target.switchVideo = null;
    target.flArrow = null;
    target.iconClearId = null;
    target.iconClearName = null;
    target.llBeauty = null;

    // Dropping each listener releases the view's reference to the activity captured by the
    // anonymous listener.
    btnJoinView.setOnClickListener(null);
    btnJoinView = null;
    flArrowView.setOnClickListener(null);
    flArrowView = null;
    iconClearIdView.setOnClickListener(null);
    iconClearIdView = null;
    iconClearNameView.setOnClickListener(null);
    iconClearNameView = null;
    llBeautyView.setOnClickListener(null);
    llBeautyView = null;
  }
}
