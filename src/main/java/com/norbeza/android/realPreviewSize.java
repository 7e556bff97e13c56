package com.norbeza.android;

public interface realPreviewSize {
    /**
     * 摄像头实际预览尺寸
     *
     * @param width    宽
     * @param height   高
     * @param cameraId 摄像头
     */
    void OnrealSize(int width, int height, int cameraId);

    void capPicture(String path);
}
