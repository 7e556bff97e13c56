/*
 * Keeps at most one open Camera: open frees any previous device first, and release stops its
 * preview, frees it and leaves the field null.
 */
package com.hikvision.mylibrary.camera.surface;

import android.hardware.Camera;

/**
 * 持有当前打开的相机（Camera1）。
 */
public class CameraManager {
    public Camera camera;

    public Camera open(int cameraId) {
        // A device this process still holds cannot be opened again, so the old one is freed first.
        release();
        camera = Camera.open(cameraId);
        return camera;
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
