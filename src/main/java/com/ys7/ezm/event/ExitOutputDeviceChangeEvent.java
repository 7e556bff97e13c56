/*
 * Event carrying a map from each remaining output device type to its AudioDeviceInfo, so at most
 * one device per type; the caller's map is kept, not copied.
 */
package com.ys7.ezm.event;

import android.media.AudioDeviceInfo;

import com.pellalio.vcs.util.audioRouter.AudioRouterManager;

import java.util.HashMap;

/**
 * 设备连接断开
 * hashMap -> [类型：设备] 还有哪些输出设备
 */
public class ExitOutputDeviceChangeEvent {
    public HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> hashMap;

    public ExitOutputDeviceChangeEvent(HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> hashMap) {
        this.hashMap = hashMap;
    }
}
