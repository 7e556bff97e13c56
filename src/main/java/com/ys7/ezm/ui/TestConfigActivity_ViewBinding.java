/*
 * Connects TestConfigActivity's result and testing panels, its upload and download statistic text
 * views and its retry button to the views under one root, then lets unbind cut those links. The
 * constructor assigns every field by id and fails at once if the layout lacks one. unbind nulls
 * the same set of fields and can run only once per binder, because it drops its own target first.
 * The binder holds the retry button itself, since the activity has no field for it and unbind
 * still has to detach its listener.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

/**
 * Binds TestConfigActivity's views and its retry click from one root view. unbind() undoes all of it,
 * so the activity keeps no view references afterwards.
 */
public class TestConfigActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind; null means this binder has already
   * been used up.
   */
  private TestConfigActivity target;

  /**
   * The only way back to the retry button at unbind time.
   */
  private View viewBtnRetry;

  public TestConfigActivity_ViewBinding(final TestConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the quoted field if no view with this
    // id sits under source, so a layout change shows up here and not as a later null access.
    target.viewResult = Utils.findRequiredView(source, R.id.viewResult, "field 'viewResult'");
    target.viewTesting = Utils.findRequiredView(source, R.id.viewTesting, "field 'viewTesting'");
    // The AsType form also casts to TextView, failing during binding if the id belongs to a view
    // of another type.
    target.tvCost = Utils.findRequiredViewAsType(source, R.id.tvCost, "field 'tvCost'", TextView.class);
    target.tvNetwork = Utils.findRequiredViewAsType(source, R.id.tvNetwork, "field 'tvNetwork'", TextView.class);
    target.tvServer = Utils.findRequiredViewAsType(source, R.id.tvServer, "field 'tvServer'", TextView.class);
    target.tvStream = Utils.findRequiredViewAsType(source, R.id.tvStream, "field 'tvStream'", TextView.class);
    target.tvCtocDelay = Utils.findRequiredViewAsType(source, R.id.tvCtocDelay, "field 'tvCtocDelay'", TextView.class);
    target.tvUpSpeed = Utils.findRequiredViewAsType(source, R.id.tvUpSpeed, "field 'tvUpSpeed'", TextView.class);
    target.tvUpOut = Utils.findRequiredViewAsType(source, R.id.tvUpOut, "field 'tvUpOut'", TextView.class);
    target.tvUpTran = Utils.findRequiredViewAsType(source, R.id.tvUpTran, "field 'tvUpTran'", TextView.class);
    target.tvUpReceive = Utils.findRequiredViewAsType(source, R.id.tvUpReceive, "field 'tvUpReceive'", TextView.class);
    target.tvUpLost = Utils.findRequiredViewAsType(source, R.id.tvUpLost, "field 'tvUpLost'", TextView.class);
    target.tvUpKbps = Utils.findRequiredViewAsType(source, R.id.tvUpKbps, "field 'tvUpKbps'", TextView.class);
    target.tvUpLostPercent = Utils.findRequiredViewAsType(source, R.id.tvUpLostPercent, "field 'tvUpLostPercent'", TextView.class);
    target.tvUpDelay = Utils.findRequiredViewAsType(source, R.id.tvUpDelay, "field 'tvUpDelay'", TextView.class);
    target.tvDownSpeed = Utils.findRequiredViewAsType(source, R.id.tvDownSpeed, "field 'tvDownSpeed'", TextView.class);
    target.tvDownOut = Utils.findRequiredViewAsType(source, R.id.tvDownOut, "field 'tvDownOut'", TextView.class);
    target.tvDownTran = Utils.findRequiredViewAsType(source, R.id.tvDownTran, "field 'tvDownTran'", TextView.class);
    target.tvDownReceive = Utils.findRequiredViewAsType(source, R.id.tvDownReceive, "field 'tvDownReceive'", TextView.class);
    target.tvDownLost = Utils.findRequiredViewAsType(source, R.id.tvDownLost, "field 'tvDownLost'", TextView.class);
    target.tvDownKbps = Utils.findRequiredViewAsType(source, R.id.tvDownKbps, "field 'tvDownKbps'", TextView.class);
    target.tvDownLostPercent = Utils.findRequiredViewAsType(source, R.id.tvDownLostPercent, "field 'tvDownLostPercent'", TextView.class);
    target.tvDownDelay = Utils.findRequiredViewAsType(source, R.id.tvDownDelay, "field 'tvDownDelay'", TextView.class);
    target.llUp = Utils.findRequiredView(source, R.id.llUp, "field 'llUp'");
    target.llDown = Utils.findRequiredView(source, R.id.llDown, "field 'llDown'");
    target.llStream = Utils.findRequiredView(source, R.id.llStream, "field 'llStream'");
    // The quoted text names the click method, so a missing btnRetry is reported against onClick.
    view = Utils.findRequiredView(source, R.id.btnRetry, "method 'onClick'");
    viewBtnRetry = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a fast double
    // tap starts one retry, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestConfigActivity target = this.target;
    // A second unbind ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewResult = null;
    target.viewTesting = null;
    target.tvCost = null;
    target.tvNetwork = null;
    target.tvServer = null;
    target.tvStream = null;
    target.tvCtocDelay = null;
    target.tvUpSpeed = null;
    target.tvUpOut = null;
    target.tvUpTran = null;
    target.tvUpReceive = null;
    target.tvUpLost = null;
    target.tvUpKbps = null;
    target.tvUpLostPercent = null;
    target.tvUpDelay = null;
    target.tvDownSpeed = null;
    target.tvDownOut = null;
    target.tvDownTran = null;
    target.tvDownReceive = null;
    target.tvDownLost = null;
    target.tvDownKbps = null;
    target.tvDownLostPercent = null;
    target.tvDownDelay = null;
    target.llUp = null;
    target.llDown = null;
    target.llStream = null;

    // Removing the listener ends its hold on the activity, which the anonymous class captured as
    // target.
    viewBtnRetry.setOnClickListener(null);
    viewBtnRetry = null;
  }
}
