/*
 * Holder interface for the nested audio-route callback, whose mode codes are listed on it.
 */
package com.norbeza.android;

public interface InterfaceHelper {

    interface IAudioModeListener {
        /**
         * 20480: 外放, 20481: 听筒, 20482: 蓝牙, 20483: 有线耳机
         */
        void OnAudioModeInfo(int mode);
    }
}
