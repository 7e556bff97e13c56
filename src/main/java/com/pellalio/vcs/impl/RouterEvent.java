/*
 * Callbacks for audio output route changes: noisy-audio events, wired headset, speaker, headset
 * plus Bluetooth, Bluetooth alone, and a failed Bluetooth switch.
 */
package com.pellalio.vcs.impl;

public interface RouterEvent {
    /**
     * 音频设备转换为扬声器播放。
     */
    void onAudioBecomingNoisy();

    /**
     * 插入耳机
     */
    void onHeadSetPlug();

    /**
     * 使用扬声器
     */
    void onDevicesNone();

    /**
     * 插入耳机与蓝牙同时连接
     */
    void onBothHeadSetAndBluetooth();

    /**
     * 蓝牙连接
     */
    void onBluetoothDevice();

    /**
     * 切换蓝牙连接错误
     */
    void onBluetoothChangeError();
}
