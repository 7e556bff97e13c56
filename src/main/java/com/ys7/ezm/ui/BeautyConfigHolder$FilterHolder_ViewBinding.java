/*
 * Finds the background, the circular icon and the label of one filter row inside source and stores
 * them in the holder's fields; unbind clears them again.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.TextCircleImageView;

/**
 * Binds one filter row of the beauty panel (found by ButterKnife as BeautyConfigHolder$FilterHolder).
 */
public class BeautyConfigHolder$FilterHolder_ViewBinding implements Unbinder {
  private BeautyConfigHolder.FilterHolder target;

  public BeautyConfigHolder$FilterHolder_ViewBinding(final BeautyConfigHolder.FilterHolder target, View source) {
    this.target = target;

    target.ivBg = Utils.findRequiredViewAsType(source, R.id.ivBg, "field 'ivBg'", ImageView.class);
    // The lookup casts to the custom TextCircleImageView, so a plain ImageView at this id fails
    // with IllegalStateException.
    target.ivItem = Utils.findRequiredViewAsType(source, R.id.ivItem, "field 'ivItem'", TextCircleImageView.class);
    target.tvItem = Utils.findRequiredViewAsType(source, R.id.tvItem, "field 'tvItem'", TextView.class);
  }

  @Override
  public void unbind() {
    BeautyConfigHolder.FilterHolder target = this.target;
    // A second unbind throws here, because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.ivItem = null;
    target.tvItem = null;
  }
}
