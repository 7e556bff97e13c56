/*
 * Keeps the push registration ID under key pushId in the private preferences file named jpush,
 * written asynchronously with apply.
 */
package com.hikvision.mylibrary.ui.utillib;

import android.content.Context;
import android.util.Log;

public class CommonUtil {
    public static final String SP_PUSH = "jpush";
    public static final String KEY_PUSH_ID = "pushId";

    /**
     * 保存极光推送的RegistrationID
     */
    public static void updatePushId(Context context, String pushId) {
        Log.e("返回数据", "updatePushId: " + pushId);
        context.getSharedPreferences(SP_PUSH, Context.MODE_PRIVATE).edit().putString(KEY_PUSH_ID, pushId).apply();
    }
}
