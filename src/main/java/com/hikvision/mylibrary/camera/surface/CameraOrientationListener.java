/*
 * Abstract orientation callback that CameraSurfaceView wraps in an OrientationEventListener,
 * passing on only known angles.
 */
package com.hikvision.mylibrary.camera.surface;

/**
 * 设备方向变化（0..359度）回调，由CameraSurfaceView在预览期间调用。
 */
public abstract class CameraOrientationListener {
    public abstract void onOrientationChanged(int orientation);
}
