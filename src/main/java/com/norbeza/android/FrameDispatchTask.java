/*
 * Runnable that hands one preview frame to the grabber's frame callback on an executor thread. It
 * reads the preview width and height when it runs, not when it is queued.
 */
package com.norbeza.android;

/**
 * 异步分发预览帧数据
 */
public final class FrameDispatchTask implements Runnable {
    public final CameraGrap grabber;
    public final byte[] frame;
    public final int orientation;
    public final long timestamp;

    public FrameDispatchTask(CameraGrap grabber, byte[] frame, long timestamp, int orientation) {
        this.grabber = grabber;
        this.frame = frame;
        this.timestamp = timestamp;
        this.orientation = orientation;
    }

    @Override
    public final void run() {
        CameraGrap grabber = this.grabber;
        // While this test fails, frames are dropped, not kept.
        if (grabber.frameCallback != null && grabber.lastFlags == 1) {
            grabber.frameCallback.onFrame(frame, grabber.previewWidth, grabber.previewHeight, timestamp, orientation);
        }
    }
}
