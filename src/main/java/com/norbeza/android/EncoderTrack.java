package com.norbeza.android;

/**
 * One extra upload encoder set by SDKsetEncoderConfig: its track, size, bitrate steps and buffer.
 */
public final class EncoderTrack {
    public int track;
    public int fps;
    public int width;
    public int height;
    public boolean autoXbit;
    public int bit;
    public int halfBit;
    public int quarterBit;
    public byte[] yuvBuffer;
    public AvcEncoder encoder;
}
