/*
 * Finds the seek bar, the progress frame, text and image and the default marker inside source, and
 * stores them in the holder's five fields; unbind puts null back. Each lookup throws
 * IllegalStateException when its id is missing or holds another view type, so the layout must
 * contain all five.
 */
package com.ys7.ezm.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.ezm.R;

/**
 * Binds the beauty seek bar, its progress bubble and the default-value marker.
 */
public class BeautySeekBarHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private BeautySeekBarHolder target;

  public BeautySeekBarHolder_ViewBinding(final BeautySeekBarHolder target, View source) {
    this.target = target;

    target.flProgress = Utils.findRequiredViewAsType(source, R.id.flProgress, "field 'flProgress'", FrameLayout.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    // Only stored here; this binding sets no change listener on the seek bar.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.ivIndicatorDefault = Utils.findRequiredViewAsType(source, R.id.ivIndicatorDefault, "field 'ivIndicatorDefault'", ImageView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.ivProgress, "field 'ivProgress'", ImageView.class);
  }

  @Override
  public void unbind() {
    BeautySeekBarHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flProgress = null;
    target.tvProgress = null;
    target.seekBar = null;
    target.ivIndicatorDefault = null;
    target.ivProgress = null;
  }
}
