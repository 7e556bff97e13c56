package com.norbeza.android;

public interface LocalVideoOnFrame {

    /**
     * 视频帧回调
     *
     * @param h     视频帧数据
     * @param len   视频帧数据长度
     * @param flags 帧类型
     * @param ts    时间戳
     */
    void videoOnFrame(byte[] h, int len, int flags, long ts);
}
