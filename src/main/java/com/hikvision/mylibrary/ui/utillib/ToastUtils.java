/*
 * Shows a short toast through the application context in App.INSTANCE, which must be set first.
 */
package com.hikvision.mylibrary.ui.utillib;

import android.widget.Toast;

import com.hikvision.mylibrary.App;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.INSTANCE, msg, Toast.LENGTH_SHORT).show();
    }
}
