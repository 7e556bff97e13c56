package com.ys7.ezm.entity;

/**
 * A received shared picture: its size and how long it took to arrive (ms).
 */
public class SharePicInfo {
    public int width;
    public int height;
    public long cost;
}
