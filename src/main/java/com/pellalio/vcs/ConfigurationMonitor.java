/*
 * Listens to configuration changes through the application context and forwards only orientation
 * changes to a single listener. The constructor seeds the last known orientation, so the first
 * callback fires only if it differs from the configuration passed in.
 */
package com.pellalio.vcs;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 监听屏幕方向变化（WindowPopup 用它在横竖屏切换后重新摆放悬浮窗）：方向与上次不同才回调。
 */
public class ConfigurationMonitor implements ComponentCallbacks {

    public interface OnStatusChangedListener {
        void onStatusChanged(int orientation);
    }

    private int orientation;
    private OnStatusChangedListener listener;

    public ConfigurationMonitor(Configuration configuration) {
        orientation = configuration.orientation;
    }

    /** 注册到应用的 ComponentCallbacks；重复注册只替换回调。 */
    public void register(Context context, OnStatusChangedListener listener) {
        // Unregistering first keeps a single registration when register is called twice.
        context.getApplicationContext().unregisterComponentCallbacks(this);
        context.getApplicationContext().registerComponentCallbacks(this);
        this.listener = listener;
    }

    public void unregister(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(this);
        // With the listener cleared, a late callback is a no-op.
        listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes that leave the orientation equal, such as locale or font scale, stop here
        // without notifying.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        if (listener != null) {
            listener.onStatusChanged(orientation);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
