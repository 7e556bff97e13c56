/*
 * Callbacks a GL renderer supplies for surface setup and resizing, per-frame drawing, pause,
 * resume and thread teardown.
 */
package com.norbeza.android.ikPlayer;

public interface IGLESRenderer {
    void onSurfaceCreated();



    void onSurfaceChanged(int width, int height);

    void onDrawFrame();


    void onDestroy();

    void onPause();

    void onResume();
    void ThreadDestroy();

}
