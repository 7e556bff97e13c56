/*
 * Registers itself in the static mCameraActivity while alive so other code can reach the live page
 * and set fileOutPath.
 */
package com.hikvision.mylibrary.camera.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 拍照页：存活期间由mCameraActivity指向自己，WatermarkUtil保存照片后把路径写入fileOutPath。
 */
public class CameraActivity extends Activity {
    public static CameraActivity mCameraActivity;
    public String fileOutPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still points at this instance, so a newer page created
        // before this one is destroyed keeps its reference.
        if (mCameraActivity == this) {
            mCameraActivity = null;
        }
        super.onDestroy();
    }
}
