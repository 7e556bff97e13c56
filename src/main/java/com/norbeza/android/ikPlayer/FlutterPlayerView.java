/*
 * Offers the same control and frame-update method names as VcsPlayerGlSurfaceView. Here the
 * control and lifecycle methods have empty bodies and touches are never consumed. The three update
 * overloads and cleanpixels throw NullPointerException as soon as they are called.
 */
package com.norbeza.android.ikPlayer;

import android.view.MotionEvent;
import android.view.View;

public class FlutterPlayerView implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so other handlers on the view still
        // receive it.
        return false;
    }

    public void setViewflip(boolean h, boolean v) {
    }

    /**
     * The argument order here is a, r, g, b, while VcsPlayerGlSurfaceView.setGlColor takes r, g,
     * b, a.
     */
    public void setGlColor(float a, float r, float g, float b) {

    }

    public void zoom(float scale) {

    }

    public void setCameraId(int a) {
    }

    public void setLANDSCAPE(int a) {


    }


    public void update(byte[] buff, int width) {
        throw null;
    }

    public void update(int viewId, int viewType, int rotate) {
        throw null;
    }

    public void move(float x, float y) {

    }


    public void setViewScaleType(int type) {


    }

    public void setViewRotate(int deg) {

    }

    public void setViewId(int viewId) {


    }

    public void useMyControl(boolean bUserMyControl) {

    }

    public void openViewZoomAndMove(boolean bOpenMove) {


    }

    public void customDisplayCtrl(boolean bCustomCtrl) {

    }

    public void cleanpixels() {
        throw null;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void update(byte[] yplane, byte[] uplane, byte[] vplane, int width, int height) {
        throw null;
    }
}
