/*
 * Plain mutable holder for upload settings: track, keyframe, fps, height, Bit, halfBit,
 * quarterBit, the autoxbit flag and a generic result of type T. Each field has a getter and a
 * setter with no validation. Unset values keep Java defaults: 0 for the ints, false for autoxbit
 * and null for result.
 */
package com.norbeza.android;

/**
 * T is picked by the caller; the class never inspects result.
 */
public class UploadUserBean<T> {
    private T result;
    private boolean autoxbit;
    private int keyframe;

    private int track;

    /**
     * Bit, halfBit and quarterBit are set independently, so any ratio between them is up to the
     * caller.
     */
    private int Bit;
    private int halfBit;
    private int quarterBit;

    private int fps;
    private int height;


    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }


    public boolean isAutoxbit() {
        return autoxbit;
    }

    public void setAutoxbit(boolean autoxbit) {
        this.autoxbit = autoxbit;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getKeyframe() {
        return keyframe;
    }

    public void setKeyframe(int keyframe) {
        this.keyframe = keyframe;
    }

    public void setBit(int bit) {
        Bit = bit;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHalfBit(int halfBit) {
        this.halfBit = halfBit;
    }

    public void setQuarterBit(int quarterBit) {
        this.quarterBit = quarterBit;
    }

    public int getBit() {
        return Bit;
    }


    public int getHalfBit() {
        return halfBit;
    }

    public int getQuarterBit() {
        return quarterBit;
    }

    public int getFps() {
        return fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
