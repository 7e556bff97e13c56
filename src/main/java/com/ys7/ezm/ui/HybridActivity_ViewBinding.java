/*
 * Assigns ten HybridActivity fields from views found by id in source. Four are looked up with a
 * type check as TextView, DWebView or ProgressBar, and the rest as plain Views. No listeners are
 * set, so unbind only nulls the fields, and a second call throws.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.dsbridge.DWebView;

public class HybridActivity_ViewBinding implements Unbinder {
  private HybridActivity target;

  public HybridActivity_ViewBinding(HybridActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_nav_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_nav_sub_title, "field 'tvSubTitle'", TextView.class);
    target.dWebView = Utils.findRequiredViewAsType(source, R.id.dwv_content, "field 'dWebView'", DWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_wait, "field 'progressBar'", ProgressBar.class);
    // These lookups do no type check and return a plain View.
    target.rlNavRoot = Utils.findRequiredView(source, R.id.rl_nav_root, "field 'rlNavRoot'");
    target.flNavBack = Utils.findRequiredView(source, R.id.iv_nav_back, "field 'flNavBack'");
    target.hybridError = Utils.findRequiredView(source, R.id.hybrid_error, "field 'hybridError'");
    target.btnRetry = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry'");
    target.btnRetry2 = Utils.findRequiredView(source, R.id.btn_retry2, "field 'btnRetry2'");
    target.tvRule = Utils.findRequiredView(source, R.id.tv_rule, "field 'tvRule'");
  }

  @Override
  public void unbind() {
    HybridActivity target = this.target;
    // target doubles as the bound flag; clearing it first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;
    target.dWebView = null;
    target.progressBar = null;
    target.rlNavRoot = null;
    target.flNavBack = null;
    target.hybridError = null;
    target.btnRetry = null;
    target.btnRetry2 = null;
    target.tvRule = null;
  }
}
