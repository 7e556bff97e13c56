package com.norbeza.android;

public interface IFrameCb {
    /**
     * 回调方法
     *
     * @param frame       视频帧数据
     * @param width       过滤释放出的视频帧的宽
     * @param height      过滤释放出的视频帧的高
     * @param timestamp   时间戳
     * @param orientation 方向
     */
    void onFrame(byte[] frame, int width, int height, long timestamp, int orientation);
}
