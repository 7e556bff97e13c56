/*
 * Forwards touch gestures to a WheelView. A fling passes only its vertical velocity to fling and
 * consumes the event, and each scroll first sets the scroll direction from the sign of the wheel's
 * total vertical scroll before the default handling runs.
 */
package com.pellalio.vcs;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView;

/**
 * WheelView手势监听
 *
 */
public final class WheelViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WheelView wheelView;

    public WheelViewGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.fling(velocityY);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A total scroll of exactly zero counts as forward.
        wheelView.setScrollForward(wheelView.getTotalScrollY() >= 0);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
