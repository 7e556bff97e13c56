/*
 * Dispatches three message codes to one WheelView: redraw, a FLING smooth scroll and the
 * item-selected callback. Work runs on the thread whose Looper this Handler was created on;
 * unknown codes are ignored.
 */
package com.pellalio.vcs;

import android.os.Handler;
import android.os.Message;

import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView;

/**
 * 处理器类
 */
public final class WheelHandler extends Handler {

    /**
     * Values of Message.what; senders must use these exact numbers.
     */
    private static final int INVALIDATE_VIEW = 1000;
    private static final int SCROLL_TO_FLING = 2000;
    private static final int ITEM_SELECTED = 3000;
    private final WheelView wheel;

    public WheelHandler(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case INVALIDATE_VIEW:
                wheel.invalidate();
                break;

            case SCROLL_TO_FLING:
                wheel.smoothScroll(WheelView.ScrollAction.FLING);
                break;

            case ITEM_SELECTED:
                wheel.onItemSelected();
                break;

            default:
                break;
        }
    }
}
