/*
 * Connects HostSetsActivity's annotated fields to views in its inflated layout and wires four of
 * them to onViewClicked. The constructor finds each view by id in source, casts it to the field's
 * type, and routes clicks through debouncing listeners. It keeps those four views so unbind can
 * detach their listeners. unbind works once: it clears the target's fields, removes the listeners
 * and drops every reference it holds.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.MtTitleBar;

public class HostSetsActivity_ViewBinding implements Unbinder {
  /**
   * unbind clears this, and null afterwards marks the binding as used up.
   */
  private HostSetsActivity target;

  private View viewIconClear;

  private View viewTvSave;

  private View viewTvEnv;

  private View viewTvIMEnv;

  public HostSetsActivity_ViewBinding(final HostSetsActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the layout lacks the id or the view has another type; the
    // quoted text names the field, and the handler where one exists, in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", MtTitleBar.class);
    target.etHost = Utils.findRequiredViewAsType(source, R.id.etHost, "field 'etHost'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iconClear, "field 'iconClear' and method 'onViewClicked'");
    target.iconClear = Utils.castView(view, R.id.iconClear, "field 'iconClear'", MtTextView.class);
    viewIconClear = view;
    // Rapid repeated clicks are filtered out before the view is passed to onViewClicked, which
    // then branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCaution = Utils.findRequiredViewAsType(source, R.id.tvCaution, "field 'tvCaution'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvEnv, "field 'tvEnv' and method 'onViewClicked'");
    target.tvEnv = Utils.castView(view, R.id.tvEnv, "field 'tvEnv'", TextView.class);
    viewTvEnv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvIMEnv, "field 'tvIMEnv' and method 'onViewClicked'");
    target.tvIMEnv = Utils.castView(view, R.id.tvIMEnv, "field 'tvIMEnv'", TextView.class);
    viewTvIMEnv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvIMHost = Utils.findRequiredViewAsType(source, R.id.tvIMHost, "field 'tvIMHost'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.mrbRelease = Utils.findRequiredViewAsType(source, R.id.mrbRelease, "field 'mrbRelease'", AppCompatRadioButton.class);
    target.mrbDev = Utils.findRequiredViewAsType(source, R.id.mrbDev, "field 'mrbDev'", AppCompatRadioButton.class);
  }

  @Override
  public void unbind() {
    HostSetsActivity target = this.target;
    // A second call throws instead of silently nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etHost = null;
    target.iconClear = null;
    target.tvSave = null;
    target.tvCaution = null;
    target.tvEnv = null;
    target.tvIMEnv = null;
    target.tvIMHost = null;
    target.radioGroup = null;
    target.mrbRelease = null;
    target.mrbDev = null;

    // Removing the listeners means the views no longer reach the activity through the anonymous
    // listeners after unbind.
    viewIconClear.setOnClickListener(null);
    viewIconClear = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewTvEnv.setOnClickListener(null);
    viewTvEnv = null;
    viewTvIMEnv.setOnClickListener(null);
    viewTvIMEnv = null;
  }
}
