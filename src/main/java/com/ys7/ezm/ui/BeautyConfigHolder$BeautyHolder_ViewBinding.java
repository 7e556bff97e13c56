/*
 * Finds the icon, label and frame of one beauty row inside source and stores them in the holder's
 * fields; unbind sets them back to null. A missing id or a view of another type makes the lookup
 * throw IllegalStateException.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

/**
 * Binds one beauty row of the beauty panel (found by ButterKnife as BeautyConfigHolder$BeautyHolder).
 */
public class BeautyConfigHolder$BeautyHolder_ViewBinding implements Unbinder {
  private BeautyConfigHolder.BeautyHolder target;

  public BeautyConfigHolder$BeautyHolder_ViewBinding(final BeautyConfigHolder.BeautyHolder target, View source) {
    this.target = target;

    target.ivItem = Utils.findRequiredViewAsType(source, R.id.ivItem, "field 'ivItem'", ImageView.class);
    target.tvItem = Utils.findRequiredViewAsType(source, R.id.tvItem, "field 'tvItem'", TextView.class);
    target.flItem = Utils.findRequiredViewAsType(source, R.id.flItem, "field 'flItem'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BeautyConfigHolder.BeautyHolder target = this.target;
    // Checking target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItem = null;
    target.tvItem = null;
    target.flItem = null;
  }
}
