/*
 * Exposes two JS methods, each of which checks a power or notification setting, asks the system to
 * change it when it is off, and reports the state as it was before asking. Both run on the UI
 * thread, treat the instance context as an `Activity`, and return without invoking the callback
 * when either argument is null.
 */
package com.hikvision.mylibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class PermissionModule extends WXModule {
    
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }
    
    @JSMethod(uiThread = true)
    public void requestNotificationPermission(JSONObject jsonObject, JSCallback jsCallback) {
        if (jsonObject == null || jsCallback == null) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        // The runtime prompt is only raised on API 33 and later, with request code 1. The result
        // is not awaited, so the callback carries the state read before the prompt.
        if (!enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        JSONObject result = new JSONObject();
        result.put("code", "" + "\u8FD4\u56DE\u6570\u636E=" + enabled);
        jsCallback.invoke(result);
    }
    
    
    @JSMethod(uiThread = true)
    public void requestIgnoreBatteryOptimizationsPermission(JSONObject jsonObject, JSCallback jsCallback) {
        if (jsonObject == null || jsCallback == null) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Below API 23, the app is treated as already exempt, and the short-circuit skips
        // `isIgnoringBatteryOptimizations` there.
        boolean ignoring = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        if (!ignoring) {
            // Opens the system dialog that asks to exempt this package; the reply again reflects
            // the state before the dialog.
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        JSONObject result = new JSONObject();
        result.put("code", "\u8FD4\u56DE\u6570\u636E=" + ignoring);
        jsCallback.invoke(result);
    }
}
