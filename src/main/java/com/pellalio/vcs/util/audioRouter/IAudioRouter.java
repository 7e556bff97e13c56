/*
 * Declares the operations AudioRouterManager forwards to its router: configuration, init, route
 * switching, release, and queries for the available outputs and the active output, each keyed by
 * AudioOutputDeviceType.
 */
package com.pellalio.vcs.util.audioRouter;

import android.media.AudioDeviceInfo;

import androidx.core.util.Pair;

import java.util.HashMap;

public interface IAudioRouter {
    void setCheckTimesAndGap(int checkTimes, int checkTimeGap);

    void setAutoChangeAudioRouter(boolean autoChangeEnable, boolean wiredEarphoneConnectSwitch, boolean bluetoothHeadsetConnectSwitch);

    void setAudioMode(int mode);

    void init();

    void switchAudioRouter(AudioRouterManager.AudioOutputDeviceType eDevice);

    void release(boolean statusEnable);

    /**
     * Same map shape that AudioRouterCallback.exitOutputDeviceChange receives.
     */
    HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> getExitAudioOutputDevices();

    Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> getActiveAudioOutputDevice();
}
