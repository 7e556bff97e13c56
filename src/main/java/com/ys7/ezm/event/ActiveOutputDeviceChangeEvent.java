/*
 * Event that carries one audio output choice as a Pair: first is the AudioRouterManager device
 * type and second is the matching AudioDeviceInfo.
 */
package com.ys7.ezm.event;

import android.media.AudioDeviceInfo;

import androidx.core.util.Pair;

import com.pellalio.vcs.util.audioRouter.AudioRouterManager;

/**
 * 优先用户操作选择的输出设备
 * 回调连接的设备更新状态
 */
public class ActiveOutputDeviceChangeEvent {
    public Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> pair;

    public ActiveOutputDeviceChangeEvent(Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> pair) {
        this.pair = pair;
    }
}
