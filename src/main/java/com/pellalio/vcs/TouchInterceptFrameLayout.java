/*
 * FrameLayout that stores the listener passed to setOnTouchListener and offers every dispatched
 * touch event to it first. A true return consumes the event before children or the layout's normal
 * handling see it.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TouchInterceptFrameLayout extends FrameLayout {

  private OnTouchListener touchListener;

  public TouchInterceptFrameLayout(@NonNull Context context) {
    super(context);
  }

  @NonNull
  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    // Children added without params wrap their content instead of FrameLayout's default of
    // match-parent.
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (touchListener != null && touchListener.onTouch(this, event)) {
      return true;
    }

    return super.dispatchTouchEvent(event);
  }

  @Override
  public void setOnTouchListener(@Nullable OnTouchListener l) {
    touchListener = l;
  }
}
