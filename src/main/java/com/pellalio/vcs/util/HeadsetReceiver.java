/*
 * Abstract broadcast receiver for audio-device changes: wired headset plug, Bluetooth adapter and
 * connection state, SCO audio, A2DP connection, and audio becoming noisy. Each intent is passed to
 * the subclass. register and unregister are synchronized and guarded by a flag, so repeat calls do
 * nothing. The context stored at registration is the one later used to unregister.
 */
package com.pellalio.vcs.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public abstract class HeadsetReceiver extends BroadcastReceiver {
    private boolean mIsRegistered = false;
    private Context mContext;

    /**
     * Only the first call after construction or after unregister takes effect. A context passed
     * while already registered is ignored.
     */
    public synchronized void register(Context context) {
        if (mIsRegistered) {
            return;
        }
        mIsRegistered = true;
        mContext = context;
        registerAudioDeviceReceiver();
    }

    /**
     * mContext must be set before this runs, which register does.
     */
    private void registerAudioDeviceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); // 有线耳机
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙适配器状态更改
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY); // 如果音频设备断开

        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);// 监听蓝牙连接状态改变的广播
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);// 监听蓝牙SCO音频状态改变的广播
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);// 监听蓝牙A2DP连接状态改变的广播
        mContext.registerReceiver(this, intentFilter);
    }

    public synchronized void unregister() {
        if (!mIsRegistered) {
            return;
        }
        mIsRegistered = false;
        // Must use the same context that registered. Clearing it afterwards lets that context be
        // released.
        mContext.unregisterReceiver(this);
        mContext = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        onAudioDeviceBroadcast(intent);
    }

    protected abstract void onAudioDeviceBroadcast(Intent intent);
}
