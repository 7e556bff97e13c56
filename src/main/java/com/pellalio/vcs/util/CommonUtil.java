/*
 * Reads the app's version name from PackageManager and returns "" for a null context, a missing
 * package or a null name, so callers never get null.
 */
package com.pellalio.vcs.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具
 */
public class CommonUtil {
    /**
     * 应用版本名；取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
