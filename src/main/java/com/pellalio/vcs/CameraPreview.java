package com.pellalio.vcs;

/**
 * Callback for each camera preview frame, with its size, timestamp, rotation and format.
 */
public interface CameraPreview {
    public void onPreviewFrame(byte[] data, int width, int height, long timeMs, int rotate, int ori, int fmt);
}
