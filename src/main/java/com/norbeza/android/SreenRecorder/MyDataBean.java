package com.norbeza.android.SreenRecorder;

/**
 * One captured screen image queued for the encoder thread. width includes the row padding, crop
 * is that padding in pixels.
 */
public class MyDataBean {
    private byte[] data;
    private int width;
    private int height;
    private int angel;
    private int crop;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAngel() {
        return angel;
    }

    public void setAngel(int angel) {
        this.angel = angel;
    }

    public int getCrop() {
        return crop;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }
}
