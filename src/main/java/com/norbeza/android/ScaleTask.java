/*
 * Runnable that scales one frame into the controller's shared scaleYUV buffer at minWidth by
 * minHeight through anylive.yuvscale. It then routes that buffer by target: 0 submits it to
 * MinEncoder, and any other value passes it to anylive.input. Nothing happens while scaleYUV is
 * null.
 */
package com.norbeza.android;

import android.util.Log;

public final class ScaleTask implements Runnable {
    public final VcsBridgeUtil controller;
    public final int srcHeight;
    public final long timestamp;
    public final byte[] frame;
    public final int srcWidth;
    public final int target;

    public ScaleTask(VcsBridgeUtil controller, byte[] frame, int srcWidth, int srcHeight, int target, long timestamp) {
        this.controller = controller;
        this.frame = frame;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        try {
            if (controller.scaleYUV != null) {
                int scaleLen = anylive.yuvscale(frame, controller.scaleYUV, srcWidth, srcHeight, controller.minWidth, controller.minHeight);
                // If the counter starts at 0, this logs on runs 1, 1001, 2001 and so on.
                if (controller.printfmask % 1000 == 0) {
                    Log.i("kkp", "+++++ Processed SubEncodec::" + scaleLen);
                    controller.printfmask = 0;
                }
                controller.printfmask++;

                // A result of -1 sends nothing.
                if (scaleLen != -1) {
                    if (target == 0) {
                        controller.MinEncoder.submitFrame(timestamp, 0, controller.scaleYUV);
                    } else {
                        Log.d("kkp", "KKKKKKKKKKKKKKKKKKKKKKKK");
                        anylive.input(2, timestamp, 0, controller.scaleYUV.length, controller.scaleYUV);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions, including a null MinEncoder, are only logged.
            Log.i("HandlerMinFrame", String.valueOf(e.getMessage()));
        }
    }

}
