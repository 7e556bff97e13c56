package com.norbeza.android.SreenRecorder;

/**
 * Frames and status from IKScreenRecordService.
 */
public interface ScreenListener {
    void onScreenOrientation(int orientation);

    /**
     * @param frameType 128 raw RGBA frame, otherwise encoded H.264
     * @param srcW      capture width
     * @param srcH      capture height
     * @param crop      row padding in pixels included in width
     */
    void onScreenFrame(byte[] data, int width, int height, int frameType, long timestamp, int angle, int srcW, int srcH, int crop);

    /**
     * 144 started, 145 stopped, 146 error
     */
    void onStatusinfo(int status, String info);
}
