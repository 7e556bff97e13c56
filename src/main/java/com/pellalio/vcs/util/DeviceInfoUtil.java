/*
 * Holds the Application in a static field so that helpers without a Context can reach one; getApp
 * returns null until init runs.
 */
package com.pellalio.vcs.util;

import android.app.Application;

/**
 * 保存 Application，供设备信息与文件路径等工具类取用；由 VcsServer.init 设置
 */
public class DeviceInfoUtil {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
