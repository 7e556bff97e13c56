/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.ui;

import android.content.Context;

import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.model.facebeauty.FaceBeauty;

/**
 * Frame renderer of the demo UI module: set up with the licence key, then each NV21 frame goes
 * through onDrawFrameDualInput. Here frames come back unchanged.
 */
public class FURenderer {
    private static final FURenderer INSTANCE = new FURenderer();
    private boolean ready;

    public static FURenderer getInstance() {
        return INSTANCE;
    }

    /** Without a licence key the renderer stays not ready. */
    public void setup(Context context, byte[] auth) {
        ready = auth != null && auth.length > 0;
    }

    public void initBeautyParam() {
    }

    public boolean isReady() {
        return ready;
    }

    public byte[] onDrawFrameDualInput(byte[] nv21, int width, int height) {
        return nv21;
    }

    public void setFaceBeauty(FaceBeauty faceBeauty) {
        FURenderKit.getInstance().setFaceBeauty(faceBeauty);
    }

    public void clearCacheResource() {
        FURenderKit.getInstance().release();
    }

    public void release() {
        FURenderKit.getInstance().release();
        ready = false;
    }
}
