/*
 * Fills the four sample-rate icon fields of SampleSetsActivity from a root view and sends
 * debounced clicks on four rate rows to the one method onViewClicked. Because all rows share that
 * method, the clicked row view is passed on so the activity can tell which rate was chosen. unbind
 * nulls the icons, detaches every row listener and may run only once.
 */
package com.ys7.ezm.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.MtTextView;

/**
 * Binds the four sample-rate check icons and the four rate rows of SampleSetsActivity.
 */
public class SampleSetsActivity_ViewBinding implements Unbinder {
  private SampleSetsActivity target;

  private View viewLl22050Hz;

  private View viewLl44100Hz;

  private View viewLl32000Hz;

  private View viewLl48000Hz;

  public SampleSetsActivity_ViewBinding(final SampleSetsActivity target, View source) {
    this.target = target;

    // A single local is reused for each row lookup, and each result is copied into its own field
    // so that unbind can reach it.
    View view;
    target.icon44100Hz = Utils.findRequiredViewAsType(source, R.id.icon44100Hz, "field 'icon44100Hz'", MtTextView.class);
    target.icon48000Hz = Utils.findRequiredViewAsType(source, R.id.icon48000Hz, "field 'icon48000Hz'", MtTextView.class);
    target.icon32000Hz = Utils.findRequiredViewAsType(source, R.id.icon32000Hz, "field 'icon32000Hz'", MtTextView.class);
    target.icon22050Hz = Utils.findRequiredViewAsType(source, R.id.icon22050Hz, "field 'icon22050Hz'", MtTextView.class);
    // Rows are bound in the order 22050, 44100, 32000, 48000. Each lookup is required and throws
    // if the id is missing.
    view = Utils.findRequiredView(source, R.id.ll22050Hz, "method 'onViewClicked'");
    viewLl22050Hz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the row that was tapped, for example the ll44100Hz row for a tap on 44.1 kHz.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll44100Hz, "method 'onViewClicked'");
    viewLl44100Hz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll32000Hz, "method 'onViewClicked'");
    viewLl32000Hz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll48000Hz, "method 'onViewClicked'");
    viewLl48000Hz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SampleSetsActivity target = this.target;
    // Clearing target before the fields makes any later unbind fail this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon44100Hz = null;
    target.icon48000Hz = null;
    target.icon32000Hz = null;
    target.icon22050Hz = null;

    // Removing each listener drops the anonymous class's hold on the target activity.
    viewLl22050Hz.setOnClickListener(null);
    viewLl22050Hz = null;
    viewLl44100Hz.setOnClickListener(null);
    viewLl44100Hz = null;
    viewLl32000Hz.setOnClickListener(null);
    viewLl32000Hz = null;
    viewLl48000Hz.setOnClickListener(null);
    viewLl48000Hz = null;
  }
}
