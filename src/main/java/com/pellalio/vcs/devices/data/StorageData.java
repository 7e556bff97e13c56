/*
 * Reads memory figures once, at construction, through ActivityManager and Debug; a missing
 * Application or service, or a total of zero, leaves all three fields as "".
 */
package com.pellalio.vcs.devices.data;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;

import com.pellalio.vcs.util.DeviceInfoUtil;

/**
 * 内存信息，构造时读取。mem_system 为系统内存占用百分比，mem_app 为本应用内存(PSS)占总内存的百分比
 */
public class StorageData {
    public String ramTotalSize = "";//总内存 MB
    public String mem_system = "";
    public String mem_app = "";

    public StorageData() {
        Application app = DeviceInfoUtil.getApp();
        if (app == null) {
            return;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return;
        }
        // Integer division truncates the total to whole MB.
        ramTotalSize = String.valueOf(info.totalMem / 1024 / 1024);
        // Example: 8192 MB total with 2048 MB available gives "75.0".
        mem_system = String.format("%.1f", (info.totalMem - info.availMem) * 100f / info.totalMem);
        Debug.MemoryInfo appInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(appInfo);
        // getTotalPss is in kB.
        mem_app = String.format("%.1f", appInfo.getTotalPss() * 1024f * 100f / info.totalMem);
    }
}
