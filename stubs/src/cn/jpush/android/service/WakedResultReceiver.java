// Stand-in for JPush's WakedResultReceiver (not served by any registry): JPush broadcasts to it when it has woken the
// app, with the kind of wake-up in EXTRA_WAKE_TYPE; it hands that to onWake.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakedResultReceiver extends BroadcastReceiver {
    public static final String EXTRA_WAKE_TYPE = "cn.jpush.android.WAKE_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(intent.getIntExtra(EXTRA_WAKE_TYPE, 0));
    }

    public void onWake(int status) {
        Log.i("WakedResultReceiver", "woken by JPush, type " + status);
    }
}
