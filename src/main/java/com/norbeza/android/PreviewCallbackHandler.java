/*
 * Handles each camera preview buffer: hands it back to the camera, updates the grabber's shared
 * counters and state, and drops frames above the target rate. Accepted frames notify the real-size
 * listeners while orientationFixed is false, then queue two tasks on the grabber's executor that
 * share the same array.
 */
package com.norbeza.android;

import android.hardware.Camera;

public final class PreviewCallbackHandler implements Camera.PreviewCallback {
    public final CameraGrap grabber;

    public PreviewCallbackHandler(CameraGrap grabber) {
        this.grabber = grabber;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera cam) {
        // 重要，否则不会触发回调
        grabber.camera.addCallbackBuffer(data);

        if (data == null) {
            return;
        }

        grabber.frameTimestamp++;

        // 更新状态
        if (grabber.cameraState != CameraState.PREVIEW) {
            grabber.cameraState = CameraState.PREVIEW;
        }

        // 更新预览参数
        if (grabber.frameTimestamp == 3 && grabber.camera != null) {
            // Runs only when the counter equals 3, so later changes are not picked up here, and a
            // failure keeps the earlier values.
            try {
                Camera.Parameters parameters = grabber.camera.getParameters();
                int previewFormat = parameters.getPreviewFormat();
                int vgaWidth = parameters.getPreviewSize().width;
                int vgaHeight = parameters.getPreviewSize().height;
                grabber.previewWidth = vgaWidth;
                grabber.previewHeight = vgaHeight;
                grabber.previewFormat = previewFormat;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 限制帧率：按 90kHz 时钟丢弃超出节奏的帧
        long now = System.currentTimeMillis();
        int targetFps = grabber.targetFps;
        if (targetFps > 0) {
            // Milliseconds become 90 kHz ticks in 10 ms steps: 1234567 ms gives 123456 * 900 =
            // 111110400.
            long ticks = now / 10 * 900;
            if (grabber.limitStartTime == 0) {
                grabber.limitStartTime = ticks;
            }
            long elapsed = ticks - grabber.limitStartTime;
            // Example: with frameInterval 6000, the fourth accepted frame (count 3) needs 18000
            // ticks, which is 200 ms after the window start.
            if (elapsed < grabber.frameInterval * grabber.limitFrameCount) {
                return;
            }
            grabber.limitFrameCount++;
            // After targetFps * 30 accepted frames, both values reset and the next frame starts a
            // new window.
            if (grabber.limitFrameCount == targetFps * 30) {
                grabber.limitFrameCount = 0;
                grabber.limitStartTime = 0;
            }
        }

        // 每秒统计周期
        long statNow = System.currentTimeMillis();
        if (grabber.fpsStatTime == 0) {
            grabber.fpsStatTime = statNow;
        }
        if (statNow - grabber.fpsStatTime > 1000) {
            grabber.fpsStatTime = statNow;
        }

        // 通知实际预览尺寸
        if (!grabber.orientationFixed) {
            if (grabber.previewSize != null) {
                grabber.previewSize.OnrealSize(grabber.previewWidth, grabber.previewHeight, grabber.cameraId);
            }
            if (grabber.realPreviewSize != null) {
                grabber.realPreviewSize.OnrealSize(grabber.previewWidth, grabber.previewHeight, grabber.cameraId);
            }
            // Set after notifying, so the listeners hear once until ConfigChangeReceiver clears
            // it.
            grabber.orientationFixed = true;
        }

        // 调度处理帧数据
        long timestamp = now * 1000;
        // cameraId is what FrameDispatchTask hands the callback as orientation; the timestamp
        // above is in microseconds.
        int currentOrientation = grabber.cameraId;

        grabber.executor.execute(new FrameDispatchTask(grabber, data, timestamp, currentOrientation));

        grabber.executor.execute(new CameraFrameRunnable(grabber, data, timestamp));
    }
}
