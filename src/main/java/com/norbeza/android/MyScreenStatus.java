/*
 * Callback receiving the screen encoder's frame rate, bitrate and frame size.
 */
package com.norbeza.android;

public interface MyScreenStatus {
    /**
     * 屏幕编码状态
     */
    void onScreenEnStatus(int fps, int bitrate, int width, int height);
}
