package com.norbeza.android.SreenRecorder;

/**
 * Audio and screen frames and status from MediaCaptureService.
 */
public interface ISpkCapture {
    void onSpkFrame(short[] data, int length, long pts);

    void onSpkScreenFrame(byte[] data, int width, int height, int frameType, long pts, int angle, int srcW, int srcH, int crop);

    void onSpkScreenOrientation(int angle);

    void onSpkStatus(int code, String info);
}
