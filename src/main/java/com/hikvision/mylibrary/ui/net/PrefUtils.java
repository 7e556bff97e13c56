/*
 * Writes one boolean into a private SharedPreferences file through App.INSTANCE, asynchronously
 * with apply; a null value fails when it is unboxed.
 */
package com.hikvision.mylibrary.ui.net;

import android.content.Context;

import com.hikvision.mylibrary.App;

public class PrefUtils {

    public static void write(String spName, String key, Boolean value) {
        App.INSTANCE.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
