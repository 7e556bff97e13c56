/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.faceunity;

import com.faceunity.core.model.facebeauty.FaceBeauty;

/** Process-wide render kit holding the active beauty item. */
public class FURenderKit {
    private static final FURenderKit INSTANCE = new FURenderKit();
    private FaceBeauty faceBeauty;

    public static FURenderKit getInstance() {
        return INSTANCE;
    }

    public FaceBeauty getFaceBeauty() {
        return faceBeauty;
    }

    public void setFaceBeauty(FaceBeauty faceBeauty) {
        this.faceBeauty = faceBeauty;
    }

    /** Drops the loaded items. */
    public void release() {
        faceBeauty = null;
    }
}
