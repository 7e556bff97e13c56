/*
 * Callback receiving captured audio as the slice data[offset, offset + length) with a timestamp.
 */
package com.norbeza.android;

public interface AudioRecordOnFrame {
    /**
     * 采集音频回调
     */
    void OnAudioBuffer(byte[] data, int offset, int length, int timestamp);
}
