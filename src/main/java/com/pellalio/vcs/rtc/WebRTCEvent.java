/*
 * Callbacks per user stream: offer created, error, and decoded frames as I420 planes or rotated
 * RGB data.
 */
package com.pellalio.vcs.rtc;

public interface WebRTCEvent {
    void onCreateSuccess();

    void onError();
    void onRender(String userId, int width, int height, byte[] dataY, byte[] dataU, byte[] dataV, String bindIse);
    void onRender(String userId, int width, int height, int rotationAngle, byte[] rgbData, String bindIse, int textureColorFormat);
}
