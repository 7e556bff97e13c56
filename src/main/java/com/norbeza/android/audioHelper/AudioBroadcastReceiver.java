package com.norbeza.android.audioHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset, Bluetooth and SCO broadcasts registered by AudioRouteManager.start(); each one goes to
 * player.handleIntent.
 */
public final class AudioBroadcastReceiver extends BroadcastReceiver {
    public AudioRouteManager player = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioRouteManager routeManager = player;
        if (routeManager != null) {
            routeManager.handleIntent(intent);
        }
    }
}
