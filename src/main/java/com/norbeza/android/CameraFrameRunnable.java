/*
 * Carries one camera frame and its timestamp so that a later run can pass it to the grabber's
 * frame callback, together with the grabber's current preview size, format and camera id.
 */
package com.norbeza.android;

public final class CameraFrameRunnable implements Runnable {
    public final CameraGrap grabber;
    public final byte[] data;
    public final long timestamp;

    public CameraFrameRunnable(CameraGrap cameraGrap, byte[] frameData, long frameTimestamp) {
        this.grabber = cameraGrap;
        this.data = frameData;
        this.timestamp = frameTimestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int pendingAction = this.grabber.pendingAction;
        CameraFrame cameraFrameCallback = this.grabber.cameraFrameCallback;
        boolean grabberEnabled = this.grabber.enabled;
        // Grabber state is read when the task runs, not when it is built. The frame is dropped
        // unless a callback is set, pendingAction is 1 and the grabber is enabled.
        if (cameraFrameCallback != null && pendingAction == 1 && grabberEnabled) {
            cameraFrameCallback.onFrame(this.data, this.grabber.previewWidth, this.grabber.previewHeight, this.timestamp, this.grabber.previewFormat, this.grabber.cameraId);
        }
    }
}
