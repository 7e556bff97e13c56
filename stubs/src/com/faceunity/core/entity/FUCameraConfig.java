/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.entity;

import com.faceunity.core.enumeration.CameraFacingEnum;

public class FUCameraConfig {
    private CameraFacingEnum cameraFacing = CameraFacingEnum.CAMERA_FRONT;

    public CameraFacingEnum getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(CameraFacingEnum cameraFacing) {
        this.cameraFacing = cameraFacing;
    }
}
