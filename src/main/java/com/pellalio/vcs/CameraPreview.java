package com.pellalio.vcs;

/**
 * Callback for each camera preview frame, with its size, timestamp, row stride, angle and camera id.
 */
public interface CameraPreview {
    public void onPreviewFrame(byte[] data, int width, int height, long timeMs, int rowStride, int angle, int cameraId);
}
