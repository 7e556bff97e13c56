package com.norbeza.android.audioHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbeza.android.PauseCallback;

/**
 * Runs the route messages posted to AudioRouteManager.handler:
 * 2000 有线耳机插入, 2001 拔出, 3001 外放, 4000 蓝牙,
 * 5000 通话结束, 5001 通话中, 5002 来电, 7000 切换模式 (Bundle "type").
 */
public final class MyHandlerCallback implements Handler.Callback {
    public final AudioRouteManager player;

    public MyHandlerCallback(AudioRouteManager player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        AudioRouteManager routeManager = player;
        if (routeManager.audioManager == null) {
            return true;
        }
        switch (msg.what) {
            case 2000:
                routeManager.switchToHeadset();
                break;
            case 2001:
                routeManager.updateAudioRoute();
                break;
            case 3001:
                routeManager.switchToSpeaker();
                break;
            case 4000:
                routeManager.startBluetoothSco();
                break;
            case 5000:
                if (routeManager.listener != null) {
                    ((PauseCallback) routeManager.listener).setPaused(false);
                }
                routeManager.updateAudioRoute();
                break;
            case 5001:
            case 5002:
                if (routeManager.listener != null) {
                    ((PauseCallback) routeManager.listener).setPaused(true);
                }
                break;
            case 7000:
                Bundle data = msg.getData();
                try {
                    AudioRouteManager.changeMode(routeManager, Integer.parseInt(data.getString("type", "")));
                } catch (NumberFormatException e) {
                    Log.d("kkp", "changeMode type error " + data.getString("type"));
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
