package com.norbeza.android;

public interface CameraFrame {

    /**
     * 视频帧回调
     *
     * @param frame       视频帧数据
     * @param width       过滤释放出的视频帧的宽
     * @param height      过滤释放出的视频帧的高
     * @param timestamp   时间戳
     * @param orientation 方向
     * @param fmt         视频帧格式：NV21、NV12
     */
    void onFrame(byte[] frame, int width, int height, long timestamp, int orientation, int fmt);
}
