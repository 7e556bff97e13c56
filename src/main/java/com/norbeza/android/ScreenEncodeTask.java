/*
 * Runnable that converts one screen frame through rgbaToYuvCrop at the controller's sw by sh size
 * and submits it to ScreenEncoder with index 2.
 */
package com.norbeza.android;

public final class ScreenEncodeTask implements Runnable {
    public final int flags;
    public final VcsBridgeUtil controller;
    public final int srcX;
    public final byte[] frame;
    public final int srcY;
    public final long timestamp;

    public ScreenEncodeTask(VcsBridgeUtil controller, byte[] frame, int srcX, int srcY, int flags, long timestamp) {
        this.controller = controller;
        this.frame = frame;
        this.srcX = srcX;
        this.srcY = srcY;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        byte[] data = VcsBridgeUtil.rgbaToYuvCrop(controller, frame, srcX, srcY, controller.sw, controller.sh, 0, false, flags);
        // The conversion always runs; its output is discarded unless pushing is on, streamCtrl[2]
        // is 1 and an encoder exists.
        if (data != null && controller.push && controller.streamCtrl[2] == 1 && controller.ScreenEncoder != null) {
            controller.ScreenEncoder.submitFrame(timestamp, 2, data);
        }
    }

}
