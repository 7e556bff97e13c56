/*
 * Runnable that converts one captured frame to an encodable buffer through the bridge controller,
 * then passes the result to the controller's camera-frame encoder on the task's channel with its
 * timestamp and flags. Every input is fixed at construction, so one instance handles one frame.
 */
package com.norbeza.android;

/**
 * Compresses one frame and pushes it on its channel. Mode 256 uses rgbaToYuv and mode 257
 * uses SDKacompressYUV2. Any other mode produces nothing.
 */
public final class CompressTask implements Runnable {
    public final int mode;
    public final VcsBridgeUtil controller;
    public final byte[] frame;
    public final int srcX;
    public final int srcY;
    public final int width;
    public final int height;
    public final boolean mirror;
    public final int channel;
    public final long timestamp;
    public final int flags;

    public CompressTask(VcsBridgeUtil controller, int mode, byte[] frame, int srcX, int srcY, int width, int height, boolean mirror, int channel, long timestamp, int flags) {
        this.controller = controller;
        this.mode = mode;
        this.frame = frame;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.channel = channel;
        this.timestamp = timestamp;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // Stays null when mode matches neither event type, which skips encoding.
        byte[] bytes = null;
        if (mode == VCS_EVENT_TYPE.RGBA_PIC_DATA) {
            bytes = VcsBridgeUtil.rgbaToYuv(controller, frame, srcX, srcY, width, height, 0, mirror);
        }
        if (mode == VCS_EVENT_TYPE.NV21_PIC_DATA) {
            bytes = controller.SDKacompressYUV2(frame, srcX, srcY, width, height, 0, mirror);
        }
        if (bytes != null) {
            // The size passed is the converted buffer's length, not a size derived from width and
            // height.
            VcsBridgeUtil.encodeCameraFrame(controller, channel, bytes, width, height, bytes.length, 253, timestamp, flags);
        }
    }
}
