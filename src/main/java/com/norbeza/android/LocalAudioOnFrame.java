package com.norbeza.android;

public interface LocalAudioOnFrame {
    /**
     * 音频帧回调
     *
     * @param frame      音频帧数据
     * @param length     音频帧长度
     * @param dropLength 丢弃数据长度
     * @param timestamp  时间戳
     */
    void audioOnFrame(byte[] frame, int length, int dropLength, int timestamp);
}
