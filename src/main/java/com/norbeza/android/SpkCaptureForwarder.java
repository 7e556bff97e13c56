/*
 * Relays screen-recorder callbacks into VcsApi. Speaker audio is turned from shorts to bytes and
 * pushed as audio, screen frames go to ProcessScreenFrame with a time measured from
 * mPresentTimeUs, rotations choose an SEI label for the track, and status codes reach the
 * listener, with the stop code returning VcsApi to camera streaming.
 */
package com.norbeza.android;

import android.util.Log;

import com.norbeza.android.SreenRecorder.ISpkCapture;

public final class SpkCaptureForwarder implements ISpkCapture {
    public final VcsApi api;

    public SpkCaptureForwarder(VcsApi api) {
        this.api = api;
    }

    @Override
    public final void onSpkFrame(short[] data, int length, long pts) {
        final byte[] result = api.short2byte(data);
        api.SDK_Ext_Push_Audio(pts, 0L, 1, result);
    }

    @Override
    public final void onSpkScreenFrame(byte[] data, int width, int height, int frameType, long pts, int angle, int srcW, int srcH, int crop) {
        // Every screen frame sets this flag; only the ScreenRecordStop status clears it.
        api.stopCameraSream = true;
        if (angle != api.mPosScreenAngle) {
            api.mPosScreenAngle = angle;
        }

        // Microseconds elapsed since api.mPresentTimeUs; the recorder's own pts is passed
        // alongside it.
        long cpts = (System.nanoTime() / 1000) - api.mPresentTimeUs;
        api.ProcessScreenFrame(data, width, height, pts, srcW, srcH, crop, cpts);
    }

    @Override
    public final void onSpkScreenOrientation(int angle) {
        // SEI label per screen rotation
        int label = VCS_EVENT_TYPE.VIDEO_ESCREEN_0;
        // 180 uses the 0 label, and any angle outside the four cases keeps the 0 default.
        switch (angle) {
            case 0:
                label = VCS_EVENT_TYPE.VIDEO_ESCREEN_0;
                break;
            case 90:
                label = VCS_EVENT_TYPE.VIDEO_ESCREEN_90;
                break;
            case 180:
                label = VCS_EVENT_TYPE.VIDEO_ESCREEN_0;
                break;
            case 270:
                label = VCS_EVENT_TYPE.VIDEO_ESCREEN_270;
                break;
        }
        api.set_SEI_label_for_track(label, api.isCameraStream, true);
    }

    @Override
    public final void onSpkStatus(int code, String name) {
        // The listener is told before any state changes below.
        VcsApi.ScreenRecordListener sss = api.mListenr;
        if (sss != null) {
            sss.SRecorderInfo(code, name);
        }
        Log.e("", code + " -->" + name);
        if (code == 100) {
            api.VCS_SpkCapture();
        }
        // Clears the screen flags, sets isCameraStream to 0, applies main bitrate level 0 and
        // closes the screen encoder.
        if (code == VCS_EVENT_TYPE.ScreenRecordStop) {
            api.stopCameraSream = false;
            api.isScreen = false;
            api.isCameraStream = 0;
            api.setMainBitrate(0);
            api.closeScreenEncoder();
        }
    }
}
