/*
 * Reads the device's ANDROID_ID through the Application obtained from DeviceInfoUtil, mapping a
 * missing app or a null value to "".
 */
package com.pellalio.vcs.devices.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import com.pellalio.vcs.util.DeviceInfoUtil;

/**
 * 通用设备信息
 */
public class GeneralUtils {
    /**
     * ANDROID_ID；未初始化(VcsServer.init 之前)或取不到时返回 ""
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        Application app = DeviceInfoUtil.getApp();
        if (app == null) {
            return "";
        }
        // Read anew on every call; nothing is cached here.
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
