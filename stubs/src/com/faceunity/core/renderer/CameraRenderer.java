/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.renderer;

import android.opengl.GLSurfaceView;

import com.faceunity.core.entity.FUCameraConfig;
import com.faceunity.core.enumeration.CameraFacingEnum;
import com.faceunity.core.listener.OnGlRendererListener;

/**
 * Camera preview renderer on a GLSurfaceView. Here it keeps the camera state only: no camera is
 * opened and nothing is drawn; onDestroy tells the listener the surface is gone.
 */
public class CameraRenderer {
    private final GLSurfaceView surfaceView;
    private final FUCameraConfig config;
    private final OnGlRendererListener listener;
    private boolean fuRenderSwitch = true;
    private boolean cameraOpen = true;

    public CameraRenderer(GLSurfaceView surfaceView, FUCameraConfig config, OnGlRendererListener listener) {
        this.surfaceView = surfaceView;
        this.config = config;
        this.listener = listener;
    }

    public boolean getFURenderSwitch() {
        return fuRenderSwitch;
    }

    public void setFURenderSwitch(boolean fuRenderSwitch) {
        this.fuRenderSwitch = fuRenderSwitch;
    }

    public void switchCamera() {
        config.setCameraFacing(config.getCameraFacing() == CameraFacingEnum.CAMERA_FRONT
                ? CameraFacingEnum.CAMERA_BACK : CameraFacingEnum.CAMERA_FRONT);
    }

    public void reopenCamera() {
        cameraOpen = true;
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public void onResume() {
        cameraOpen = true;
    }

    public void onPause() {
        cameraOpen = false;
    }

    public void onDestroy() {
        cameraOpen = false;
        if (listener != null) {
            listener.onSurfaceDestroy();
        }
    }
}
