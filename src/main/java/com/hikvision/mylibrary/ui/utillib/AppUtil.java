/*
 * A static wrapper returning the given Context's package name.
 */
package com.hikvision.mylibrary.ui.utillib;

import android.content.Context;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
