/*
 * Estimates the soft keyboard height on every global layout of the window's decor view. It takes
 * the gap between the decor view's hit rectangle and the window's visible display frame, and
 * reports show and hide events to one listener. startListening must run before any event can
 * arrive, because it stores the decor view and registers the layout listener. A gap wider than the
 * navigation bar counts as an open keyboard. The navigation bar height is looked up lazily and
 * kept once it is nonzero. The gap last seen while hidden is stored and subtracted from later open
 * gaps.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

public class KeyboardHeightWatcher {
    private KeyboardHeightListener listener;
    private Activity activity;
    private View decorView;
    private int keyboardHeight;
    private int hiddenKeyboardHeight;
    private int lastVisibleHeight;
    private int navigationBarHeight;
    /**
     * The height handed to both callbacks. It starts at 400 until the first open-keyboard
     * measurement replaces it.
     */
    private int defaultKeyboardHeight = 400;

    public KeyboardHeightWatcher(Activity activity) {
        this.activity = activity;
    }

    public void startListening() {
        decorView = activity.getWindow().getDecorView();
        // Registration waits in a posted runnable, so layouts that happen before the runnable
        // executes produce no events.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onLayoutChanged();
        }
    };

    private void onLayoutChanged() {
        Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        Rect rect = new Rect();
        decorView.getHitRect(rect);
        // Gap below the visible frame. For example, a hit-rect bottom of 2400 and a visible bottom
        // of 1500 give 900.
        int visibleHeight = rect.bottom - visibleRect.bottom;
        // An unchanged gap means nothing to report, so repeated layout passes do not repeat
        // callbacks.
        if (lastVisibleHeight == visibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        // Example: with a navigation bar of 126 and a hidden baseline of 126, a gap of 900 counts
        // as shown and gives a keyboardHeight of 774.
        if (visibleHeight > getNavigationBarHeight()) {
            keyboardHeight = visibleHeight - hiddenKeyboardHeight;

            // After this step defaultKeyboardHeight always equals keyboardHeight, so later hide
            // events report the last shown height.
            if (defaultKeyboardHeight != keyboardHeight) {
                defaultKeyboardHeight = keyboardHeight;
            }
            if (listener != null) {
                listener.onKeyboardShown(defaultKeyboardHeight);
            }
        } else {
            // The hidden gap becomes the baseline that is subtracted from the next shown gap.
            if (visibleHeight != hiddenKeyboardHeight) {
                hiddenKeyboardHeight = visibleHeight;
            }
            if (listener != null) {
                listener.onKeyboardHidden(defaultKeyboardHeight);
            }
        }
    }

    private int getNavigationBarHeight() {
        // Zero means not computed yet, so on a device without a navigation bar the lookup runs
        // again on every call.
        if (navigationBarHeight == 0) {
            navigationBarHeight = getNavigationBarHeightCompat(activity);
        }
        return navigationBarHeight;
    }


    private static boolean hasNavigationBar(Context context) {
        boolean hasNav = false;
        Resources res = context.getResources();
        // An id of 0 means the resource was not found, which leaves hasNav false unless the system
        // property overrides it.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNav = res.getBoolean(id);
        }
        try {
            // The qemu.hw.mainkeys system property overrides the resource value
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method m = cls.getMethod("get", String.class);
            String sNavBarOverride = (String) m.invoke(cls, "qemu.hw.mainkeys");
            // Any other property value, including a failed reflective read, keeps the
            // resource-based result.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
            // Catch exception in case property missing or invalid format
        }
        return hasNav;
    }


    private static int getNavigationBarHeightCompat(Context context) {
        int height = 0;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // Height stays 0 when the dimen resource is absent or no bar is present, and also when
            // any exception is caught.
            if (resourceId <= 0 || !hasNavigationBar(context)) {
                height = 0;
            } else {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return height;
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    /**
     * Both methods receive defaultKeyboardHeight, so onKeyboardHidden gets the last shown height
     * rather than 0.
     */
    public interface KeyboardHeightListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
