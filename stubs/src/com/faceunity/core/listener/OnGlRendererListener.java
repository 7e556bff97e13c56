/*
 * Stand-in for the FaceUnity Nama beauty SDK (com.faceunity.core, and com.faceunity.ui from its demo
 * UI module; not served by any registry): only the members the meeting SDK calls. It has no face
 * tracking or beauty filter: frames pass through unchanged and the camera renderer opens no camera.
 */
package com.faceunity.core.listener;

import com.faceunity.core.entity.FURenderFrameData;
import com.faceunity.core.entity.FURenderInputData;
import com.faceunity.core.entity.FURenderOutputData;

public interface OnGlRendererListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onRenderBefore(FURenderInputData inputData);

    void onRenderAfter(FURenderOutputData outputData, FURenderFrameData frameData);

    void onDrawFrameAfter();

    void onSurfaceDestroy();
}
