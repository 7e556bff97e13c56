/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it is ignored.
 */
package com.hikvision.mylibrary.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EzsdkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
