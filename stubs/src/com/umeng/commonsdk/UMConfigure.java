// Stand-in for Umeng's UMConfigure (not served by any registry): the SDK start and its switches. Records what it is
// given (no network), so the host and tests can read it.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean sInitialized;
    private static String sAppKey;
    private static String sChannel;
    private static int sDeviceType;
    private static String sPushSecret;
    private static boolean sLogEnabled;
    private static boolean sEncryptEnabled;
    private static boolean sProcessEvent;

    public static synchronized void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        sAppKey = appkey;
        sChannel = channel;
        sDeviceType = deviceType;
        sPushSecret = pushSecret;
        sInitialized = true;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static synchronized void setEncryptEnabled(boolean enabled) {
        sEncryptEnabled = enabled;
    }

    public static synchronized void setProcessEvent(boolean enabled) {
        sProcessEvent = enabled;
    }

    /** Umeng prints the test device's ids to the log when logging is on; the stand-in has nothing to print. */
    public static void getTestDeviceInfo(Context context) {
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized String getAppKey() {
        return sAppKey;
    }

    public static synchronized String getChannel() {
        return sChannel;
    }

    public static synchronized int getDeviceType() {
        return sDeviceType;
    }

    public static synchronized String getPushSecret() {
        return sPushSecret;
    }

    public static synchronized boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static synchronized boolean isEncryptEnabled() {
        return sEncryptEnabled;
    }

    public static synchronized boolean isProcessEvent() {
        return sProcessEvent;
    }
}
