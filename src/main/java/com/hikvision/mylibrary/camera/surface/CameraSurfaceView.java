/*
 * Runs a Camera1 preview tied to the surface's lifetime: surfaceCreated opens cameraId through the
 * shared CameraManager, sets picture size, focus mode and a 90-degree preview turn, and starts
 * preview, while surfaceDestroyed frees the device. The camera methods read the CameraManager's
 * camera field and return quietly when it is null, so calls made before the surface exists or
 * after a failed open do nothing. switchCamera and surfaceCreated both reopen through
 * CameraManager.open, which frees the previous device first.
 */
package com.hikvision.mylibrary.camera.surface;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 相机预览（Camera1）：界面创建时打开相机并预览，销毁时释放。cameraId为当前相机（0为后置）。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfaceView";

    /**
     * Public and read on every open; setting it directly takes effect only at the next
     * surfaceCreated or switchCamera.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public CameraManager cameraManager = new CameraManager();
    /**
     * Target for the shorter side of the picture size; read only in openCamera, so a change
     * applies at the next open.
     */
    private int resolution = 1080;
    private OrientationEventListener orientationEventListener;
    private SurfaceHolder surfaceHolder;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** 期望的照片宽度（像素），取相机支持的最接近的尺寸 */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * The wrapper drops UNKNOWN readings, which come when the device lies flat. It is enabled only
     * in surfaceCreated, so it must be set before the surface appears to run during the current
     * session.
     */
    public void setOrientationEventListener(final CameraOrientationListener listener) {
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    listener.onOrientationChanged(orientation);
                }
            }
        };
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so switchCamera can tell whether a surface exists and openCamera can attach the
        // preview to it.
        surfaceHolder = holder;
        openCamera();
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        // Stops preview and frees the device so a later surfaceCreated, or another app, can open
        // it.
        cameraManager.release();
        // With the holder null, switchCamera only records the new id without opening.
        surfaceHolder = null;
    }

    private void openCamera() {
        Camera camera;
        try {
            // open frees any current camera first. If Camera.open then throws (device busy, or an
            // id with no camera such as a missing front one), the manager's camera stays null and
            // the camera methods below do nothing.
            camera = cameraManager.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Null when the camera lists no sizes; the camera's default picture size is then kept.
        Camera.Size pictureSize = closestSize(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is requested only where supported; otherwise the camera's
        // default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Fixed at 90 degrees for a portrait screen whatever cameraId is; this turns only the
        // preview image, not the JPEG data handed to takePhoto callbacks.
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // The failure is only logged, and startPreview still runs.
            Log.e(TAG, "setPreviewDisplay failed", e);
        }
        camera.startPreview();
    }

    /** 宽或高（竖拍时照片的宽是相机的高）最接近resolution的尺寸 */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Compares the shorter side of each size with resolution, so it does not matter which
            // side the camera lists first. With resolution 1080 and sizes 4000x3000, 1920x1080 and
            // 1280x720 the distances are 1920, 0 and 360, so 1920x1080 wins; on a tie the strict
            // less-than keeps the earlier size.
            if (best == null || Math.abs(Math.min(size.width, size.height) - resolution)
                    < Math.abs(Math.min(best.width, best.height) - resolution)) {
                best = size;
            }
        }
        return best;
    }

    /** 切换相机：front为true用前置，否则用后置 */
    public void switchCamera(boolean front) {
        // The facing constants, 1 for front and 0 for back, are passed to Camera.open as camera
        // ids.
        cameraId = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // With no surface only the id changes and the next surfaceCreated opens it; with one,
        // openCamera frees the current camera and applies size, focus and orientation anew.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    /** "on"：拍照时闪光；"off"：关闭 */
    public void setFlashMode(String mode) {
        // Works on the live camera, so the mode holds only until the camera is reopened, which
        // starts from the new device's own parameters.
        Camera camera = cameraManager.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Modes the camera does not list, and cameras that list no flash modes at all, are ignored
        // silently.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (cameraManager.camera != null) {
            // Only the JPEG callback is given, with no shutter or raw callback.
            cameraManager.camera.takePicture(null, null, callback);
        }
    }

    public void stopPreview() {
        if (cameraManager.camera != null) {
            cameraManager.camera.stopPreview();
        }
    }

    /** 拍照后预览会停止，重新开始预览 */
    public void restartCamera() {
        if (cameraManager.camera != null) {
            cameraManager.camera.startPreview();
        }
    }

    /** 手指按下处对焦 */
    public void manualFocus(MotionEvent event) {
        Camera camera = cameraManager.camera;
        // Acts on the down event only, and needs a laid-out view because the mapping below divides
        // by its size.
        if (camera == null || event.getAction() != MotionEvent.ACTION_DOWN || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Without focus-area support the area is skipped, but a plain autofocus still runs below.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // Focus areas run from -1000 to 1000 on both axes of the sensor, which is turned 90 degrees from the
            // portrait preview: the sensor's x runs down the view and its y from the view's right to its left.
            int x = (int) (event.getY() / getHeight() * 2000 - 1000);
            int y = (int) (1000 - event.getX() / getWidth() * 2000);
            // A box 100 units each way around the touch, clipped to the sensor range. On a
            // 1080x1920 view a touch at (540, 960) gives x 0, y 0 and area (-100, -100, 100, 100);
            // a touch at (0, 0) gives x -1000, y 1000 and area (-1000, 900, -900, 1000), shrunk by
            // the clipping.
            Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100),
                    Math.min(1000, x + 100), Math.min(1000, y + 100));
            // Weight 1000 is the top of the allowed 1 to 1000 range, and this is the only area.
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            // Single-shot auto mode replaces the continuous mode set in openCamera so that
            // autoFocus focuses on the given area.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
        // Stops any focus run still in progress before starting a new one; its result is not
        // reported because the callback is null.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }
}
