/*
 * Carries one surface size to the render thread; run passes it to the owner's
 * renderer.onSurfaceChanged.
 */
package app.render;

import android.util.Log;

public final class SurfaceSizeTask implements Runnable {
    public final int width;
    public final int height;
    public final RenderThread owner;

    public SurfaceSizeTask(RenderThread renderThread, int width, int height) {
        owner = renderThread;
        this.width = width;
        this.height = height;
    }

    public void run() {
        owner.renderer.onSurfaceChanged(width, height);
        Log.i("kkp", "GLESTVThread view change:" + width + " x " + height);
    }
}
