/*
 * Callback delivering remote audio with its sample rate, channel count, sample width and the
 * sending user's id.
 */
package com.norbeza.android;

public interface IRemoteAudio {
    /**
     * 远端音频回调
     */
    void onRemoteAudio(byte[] data, int length, int timestamp, int sampleRate, int channels, int bitsPerSample, int userId);
}
