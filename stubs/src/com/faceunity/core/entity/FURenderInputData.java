/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.entity;

import com.faceunity.core.enumeration.CameraFacingEnum;
import com.faceunity.core.enumeration.FUTransformMatrixEnum;

/** One frame handed to the renderer, with how it is to be oriented. */
public class FURenderInputData {
    private final FURenderConfig renderConfig = new FURenderConfig();

    public FURenderConfig getRenderConfig() {
        return renderConfig;
    }

    public static class FURenderConfig {
        private CameraFacingEnum cameraFacing = CameraFacingEnum.CAMERA_FRONT;
        private FUTransformMatrixEnum inputTextureMatrix = FUTransformMatrixEnum.CCROT0;
        private FUTransformMatrixEnum inputBufferMatrix = FUTransformMatrixEnum.CCROT0;

        public CameraFacingEnum getCameraFacing() {
            return cameraFacing;
        }

        public void setCameraFacing(CameraFacingEnum cameraFacing) {
            this.cameraFacing = cameraFacing;
        }

        public FUTransformMatrixEnum getInputTextureMatrix() {
            return inputTextureMatrix;
        }

        public void setInputTextureMatrix(FUTransformMatrixEnum matrix) {
            this.inputTextureMatrix = matrix;
        }

        public FUTransformMatrixEnum getInputBufferMatrix() {
            return inputBufferMatrix;
        }

        public void setInputBufferMatrix(FUTransformMatrixEnum matrix) {
            this.inputBufferMatrix = matrix;
        }
    }
}
