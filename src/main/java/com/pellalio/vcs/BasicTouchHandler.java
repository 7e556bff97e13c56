/*
 * Follows one touch gesture: ACTION_DOWN records the finger's offset inside the view, and a move
 * past the slop starts a drag that keeps that offset under the finger until up or cancel. The
 * dragging flag is the only state carried between events, and it decides whether moves and the
 * final up are consumed.
 */
package com.pellalio.vcs;

import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮窗的拖动处理：按下后移动超过 touch slop 即跟随手指移动（moveTo 按 isEnabled 决定是否贴边越界），
 * 抬起时结束拖动。未发生拖动的触摸不消费，点击仍交给悬浮窗。
 */
public class BasicTouchHandler extends FloatViewTouchHandler {

    /** 0 = 可在横竖两个方向拖动（目前只此一种）。 */
    private final int orientation;
    private float downX;
    private float downY;
    private boolean dragging;

    public BasicTouchHandler(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // Returning false leaves the press to the view's own click handling; a later move
                // can still turn it into a drag.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!canMove()) {
                    return false;
                }
                // Slop is tested only before the drag starts, so once dragging every move is
                // followed.
                if (!dragging && !isBeyondSlop(event.getX(), downX, event.getY(), downY)) {
                    return false;
                }
                if (!dragging) {
                    dragging = true;
                    notifyDragStart();
                }
                // Screen position minus visible origin minus the press offset gives the new
                // left/top, e.g. rawX 500, origin 0, downX 40 gives 460.
                moveTo(event.getRawX() - getVisibleLeft() - downX, event.getRawY() - getVisibleTop() - downY);
                notifyDragMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consuming the up after a drag keeps it from also counting as a click.
                if (dragging) {
                    dragging = false;
                    notifyDragEnd();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
