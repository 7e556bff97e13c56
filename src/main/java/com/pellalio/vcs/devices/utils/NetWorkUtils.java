/*
 * Classifies the active connection and reads Wi-Fi and VPN details through the Application from
 * DeviceInfoUtil. getNetWorkType and checkVPN both query the capabilities of the active network,
 * and getMobileType further splits cellular networks by radio generation. Each public method
 * catches SecurityException and returns a fallback (none, "" or false), and none of them returns
 * null.
 */
package com.pellalio.vcs.devices.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pellalio.vcs.util.DeviceInfoUtil;

/**
 * 网络信息
 */
public class NetWorkUtils {
    public static final String NETWORK_WIFI = "wifi";
    public static final String NETWORK_ETHERNET = "ethernet";
    public static final String NETWORK_5G = "5g";
    public static final String NETWORK_4G = "4g";
    public static final String NETWORK_3G = "3g";
    public static final String NETWORK_2G = "2g";
    public static final String NETWORK_MOBILE = "mobile";
    public static final String NETWORK_NONE = "none";

    /**
     * 当前网络类型：wifi、ethernet、5g/4g/3g/2g、mobile(代次未知)或 none；从不返回 null
     */
    @SuppressLint("MissingPermission")
    public static String getNetWorkType() {
        Application app = DeviceInfoUtil.getApp();
        if (app == null) {
            return NETWORK_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and absent capabilities both map to none.
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return NETWORK_NONE;
            }
            // Checked in order, so a network that reports several transports takes the first
            // match: Wi-Fi, then Ethernet, then cellular.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NETWORK_WIFI;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return NETWORK_ETHERNET;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return getMobileType(app);
            }
        } catch (SecurityException e) {
            // A missing permission is logged and then reported as no network.
            e.printStackTrace();
        }
        // Also reached for transports not tested above, such as Bluetooth.
        return NETWORK_NONE;
    }

    @SuppressLint("MissingPermission")
    private static String getMobileType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return NETWORK_MOBILE;
        }
        int type;
        try {
            // Can throw SecurityException without phone-state permission, in which case the result
            // is only mobile.
            type = tm.getDataNetworkType();
        } catch (SecurityException e) {
            return NETWORK_MOBILE;
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            default:
                // Unknown or unlisted types, including NETWORK_TYPE_UNKNOWN, give mobile.
                return NETWORK_MOBILE;
        }
    }

    /**
     * 当前 wifi 名称(去掉引号)；取不到时返回 ""
     */
    @SuppressLint("MissingPermission")
    public static String getWifiSSID() {
        Application app = DeviceInfoUtil.getApp();
        if (app == null) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // The platform reports UNKNOWN_SSID when the name is withheld from the app, for
            // example without location permission.
            if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
                return "";
            }
            // The platform wraps UTF-8 names in double quotes, so "\"Office\"" becomes Office;
            // every quote is removed, including any inside the name.
            return info.getSSID().replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 当前网络是否经由 VPN
     */
    @SuppressLint("MissingPermission")
    public static boolean checkVPN() {
        Application app = DeviceInfoUtil.getApp();
        if (app == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            // Only the active network is checked, and only its VPN transport flag.
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (SecurityException e) {
            return false;
        }
    }
}
