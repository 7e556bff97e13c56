/*
 * Adapts the base keyboard watcher to a two-method listener. attach starts the base measuring, and
 * setListener wraps the caller's listener in a base listener that forwards each event. detach only
 * clears that listener; it makes no other call on the base.
 */
package com.pellalio.vcs;

import android.app.Activity;

/**
 * 键盘高度监听（attach/detach 形式）：键盘弹出时回调 onKeyboardHeightChanged(键盘高度)，
 * 键盘收起时回调 onKeyboardShown(最近一次的键盘高度)，由 KeyboardHeightWatcher 测量。
 */
public class KeyboardHeightWatcher2 extends KeyboardHeightWatcher {

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height);

        void onKeyboardShown(int height);
    }

    public KeyboardHeightWatcher2(Activity activity) {
        super(activity);
    }

    public void attach() {
        startListening();
    }

    public void detach() {
        super.setListener(null);
    }

    public void setListener(final KeyboardListener listener) {
        // A null listener is passed through as null, so the base holds no adapter and forwards
        // nothing.
        super.setListener(listener == null ? null : new KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int height) {
                listener.onKeyboardHeightChanged(height);
            }

            @Override
            public void onKeyboardHidden(int height) {
                listener.onKeyboardShown(height);
            }
        });
    }
}
