/*
 * Connects CallInActivity's annotated fields and its click method to views in the layout. The
 * constructor looks up each required view, assigns the fields, and gives the four buttons the same
 * onViewClicked handler through DebouncingOnClickListener, which ignores a click arriving right
 * after another. The four view references are kept only so unbind can remove those listeners;
 * unbind also nulls the activity's fields.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class CallInActivity_ViewBinding implements Unbinder {
  private CallInActivity target;

  private View llAudioInView;

  private View llHangUpView;

  private View llVideoInView;

  private View ivScaleView;

  /**
   * Each lookup throws if the id is missing from source; the quoted text names the field or method
   * in that error.
   */
  public CallInActivity_ViewBinding(final CallInActivity target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvCallInTitle = Utils.findRequiredViewAsType(source, R.id.tvCallInTitle, "field 'tvCallInTitle'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", TextCircleImageView.class);
    target.flRoot = Utils.findRequiredViewAsType(source, R.id.flRoot, "field 'flRoot'", FrameLayout.class);
    // llAudioIn is both a field and a click target, so it is found once, cast to LinearLayout and
    // then given the listener.
    view = Utils.findRequiredView(source, R.id.llAudioIn, "field 'llAudioIn' and method 'onViewClicked'");
    target.llAudioIn = Utils.castView(view, R.id.llAudioIn, "field 'llAudioIn'", LinearLayout.class);
    llAudioInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llHangUp, "method 'onViewClicked'");
    llHangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llVideoIn, "method 'onViewClicked'");
    llVideoInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale, "method 'onViewClicked'");
    ivScaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CallInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCallInTitle = null;
    target.tvTip = null;
    target.ivAvatar = null;
    target.flRoot = null;
    target.llAudioIn = null;

    llAudioInView.setOnClickListener(null);
    llAudioInView = null;
    llHangUpView.setOnClickListener(null);
    llHangUpView = null;
    llVideoInView.setOnClickListener(null);
    llVideoInView = null;
    ivScaleView.setOnClickListener(null);
    ivScaleView = null;
  }
}
