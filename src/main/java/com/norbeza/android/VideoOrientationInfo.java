package com.norbeza.android;

public interface VideoOrientationInfo {
    void OnVideoOrientationInfo(int track, int label);
}
