/*
 * A SurfaceView that opens a hardware camera when its surface is created and releases the camera
 * when the surface is destroyed. When the surface changes, it fits the camera's picture and
 * preview sizes, and the view itself, to the new size. Construction registers the view as its own
 * SurfaceHolder callback, so the holder's lifecycle drives all camera work. cameraFacing chooses
 * the camera: -1 opens the default camera, while any other value searches the camera list for a
 * front match if it equals the front constant, or else for a back match. toggleFlash is the one
 * public action, and it works on whichever camera is open.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * 相机拍摄的预览窗口
 */
public class CameraPreview2 extends SurfaceView implements
        SurfaceHolder.Callback, Camera.AutoFocusCallback {
    /**
     * Set once by initHolder. startPreview draws into this holder, not the one passed to the
     * callbacks.
     */
    private SurfaceHolder holder;
    private Camera camera;

    private int screenWidth;
    private int screenHeight;
    /**
     * These hold the last size seen by surfaceChanged. openFacingCamera applies camera parameters
     * only when both are positive, that is, after the surface has been sized at least once.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private Context context;
    /**
     * Set this before the surface is created to choose the camera. The value -1 selects the
     * default camera through Camera.open.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    //是否开启闪光灯
    private boolean flashOn = false;

    public CameraPreview2(Context context) {
        this(context, null);
    }

    public CameraPreview2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readScreenSize(context);
        initHolder();
    }

    private void readScreenSize(Context context) {
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * 获取SurfaceHolder，为SurfaceView添加SurfaceHolder.Callback回调方法
     */

    private void initHolder() {
        // The guard makes sure the callback is registered only once.
        if (holder == null) {
            holder = getHolder();
            holder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surface", "surfaceCreated");
        try {
            // A camera is opened only when none is held. If opening throws, the exception is
            // logged and camera stays null.
            if (camera == null) {
                if (cameraFacing == -1) {
                    openCamera();
                } else {
                    openFacingCamera();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openCamera() {
        // Camera.open with no argument opens the first back-facing camera, so cameraFacing is
        // updated to match.
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        camera = Camera.open();
        startPreview();
    }

    private void startPreview() {
        // Does nothing when no camera is open. If attaching the holder throws IOException, it is
        // logged and the preview is not started.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e("surface", "surfaceChanged");
        try {
            // The size is stored before the camera calls, so a camera opened later can reuse it.
            // The preview is stopped while the parameters change and started again afterwards.
            surfaceWidth = width;
            surfaceHeight = height;

            camera.stopPreview();
            setCameraParams(camera, width, height);
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("surface", "surfaceDestroyed");
        releaseCamera();
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        // Setting camera to null lets the next surfaceCreated open a fresh camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    // 快门按下的回调
    {
        @Override
        public void onShutter() {
            Log.i("CameraSurfaceView", "shutter");
        }
    };
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback()
    // 拍摄的未压缩原数据的回调
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i("CameraSurfaceView", "raw");
        }
    };

    /**
     * 对焦时的回调
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * On a front camera this returns false without applying parameters. Otherwise it flips flashOn,
     * applies ON when flashOn is set, else OFF, and returns flashOn.
     */
    public boolean toggleFlash() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // OFF is set first. On the front-camera path, though, the method returns before
        // setParameters, so nothing is applied and flashOn keeps its value.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return false;
        } else if (flashOn = !flashOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
        return flashOn;
    }

    private void openFacingCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // The loop stops at the first camera whose facing matches. If none matches, camera stays
        // null and no preview starts.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                    if (surfaceWidth > 0 && surfaceHeight > 0) {
                        setCameraParams(camera, surfaceWidth, surfaceHeight);
                    }
                    // On the front camera, this call returns false and leaves the flash state
                    // unchanged.
                    toggleFlash();
                    startPreview();
                    break;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    if (surfaceWidth > 0 && surfaceHeight > 0) {
                        setCameraParams(camera, surfaceWidth, surfaceHeight);
                    }
                    // toggleFlash flips flashOn, so it is flipped here first to keep the stored state.
                    flashOn = !flashOn;
                    toggleFlash();
                    startPreview();
                    break;
                }
            }
        }
    }

    private void setCameraParams(Camera camera, int width, int height) {
        Log.i("CameraSurfaceView", "setCameraParams  width=" + width + "  height=" + height);

        // 获取摄像头支持的PictureSize列表
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        for (Camera.Size size : pictureSizeList) {
            Log.i("CameraSurfaceView", "pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
        }

        // ratio is height divided by width. Camera sizes are landscape and the display is rotated
        // 90 degrees, so a 1080x1920 portrait surface gives 1.777…, which matches a 1280x720 size.
        float ratio = (float) height / width;
        Camera.Size picSize = chooseSize(pictureSizeList, ratio);
        if (picSize == null) {
            Log.i("CameraSurfaceView", "null == picSize");
            // Falls back to the camera's current picture size when chooseSize finds no candidate.
            picSize = parameters.getPictureSize();
        }

        Log.i("CameraSurfaceView", "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);
        // 根据选出的PictureSize重新设置SurfaceView大小
        float w = picSize.width;
        float h = picSize.height;
        // The width is recomputed so the view keeps the picture's aspect in portrait. For example,
        // height 1920 with a 1280x720 picture gives 1920*720/1280 = 1080. The view is then resized
        // to that width and the original height.
        width = (int) (height * (h / w)); // 宽高颠倒
        parameters.setPictureSize(picSize.width, picSize.height);
        setLayoutParams(new FrameLayout.LayoutParams(width, height));

        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizeList) {
            Log.i("CameraSurfaceView", "previewSizeList size.width=" + size.width + "  size.height=" + size.height);
        }
        Camera.Size preSize = chooseSize(previewSizeList, ratio);
        // Without a matching preview size, the camera keeps its existing preview size.
        if (null != preSize) {
            Log.i("CameraSurfaceView", "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
            parameters.setPreviewSize(preSize.width, preSize.height);
        }

        parameters.setJpegQuality(100); // 设置照片质量
        parameters.setPictureFormat(ImageFormat.JPEG);
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); // 连续对焦
        }
        // Any running autofocus is cancelled, and the preview is rotated 90 degrees, before the
        // collected parameters are applied in a single setParameters call.
        camera.cancelAutoFocus();
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    /**
     * Makes up to three passes over the list, in order, and returns the first hit. The passes look
     * for an exact ratio match (width/height equal to screenRatio), then an exact 16:9 size, then
     * any size. Each pass accepts only areas strictly between 640x480 (307200) and 1920x1080
     * (2073600), so 1920x1080 itself is excluded and 1280x720 (921600) qualifies. Returns null
     * when nothing falls in that range.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, float screenRatio) {
        Log.i("CameraSurfaceView", "screenRatio=" + screenRatio);
        Camera.Size size = null;
        for (Camera.Size s : sizes) {
            if ((float) s.width / s.height - screenRatio == 0) {
                if (s.width * s.height > 640 * 480 && s.width * s.height < 1920 * 1080) {
                    size = s;
                    break;
                }
            }
        }
        if (null == size) {
            for (Camera.Size s : sizes) {
                if ((float) s.width / s.height == 16f / 9) {
                    if (s.width * s.height > 640 * 480 && s.width * s.height < 1920 * 1080) {
                        size = s;
                        break;
                    }
                }
            }
        }

        if (null == size) {
            for (Camera.Size s : sizes) {
                if ((s.width * s.height) > 640 * 480 && (s.width * s.height) < 1920 * 1080) {
                    size = s;
                    break;
                }
            }
        }
        return size;
    }

}
