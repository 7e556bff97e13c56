/*
 * One static call that changes the window flags and the status bar color of the given activity.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏工具：把 Activity 的状态栏背景设为给定的颜色资源。
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and bar-background drawing enabled, or
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorResId is a color resource id, not an ARGB value.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }
}
