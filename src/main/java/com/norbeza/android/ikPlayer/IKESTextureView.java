/*
 * A TextureView that runs an IGLESRenderer on a RenderThread bound to its SurfaceTexture. The
 * renderer must be set before the texture becomes available, because the thread is created only
 * then. Later size changes are forwarded to an existing thread. When the texture is destroyed, the
 * thread is asked to exit and dropped, so a later availability starts a new one. requestRender
 * signals the thread only in render mode 0.
 */
package com.norbeza.android.ikPlayer;

import app.render.LogUtil;
import app.render.RenderThread;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

public class IKESTextureView extends TextureView implements TextureView.SurfaceTextureListener, View.OnTouchListener {

    public RenderThread glThread = null;
   public  IGLESRenderer renderer = null;
    /**
     * Mode 0 lets requestRender signal the thread; the value is copied into the thread before it
     * starts.
     */
    public int renderMode=1;

    public IKESTextureView(Context context) {
        super (context);
        setSurfaceTextureListener(this);
    }

    public IKESTextureView(Context context, AttributeSet attrs) {
        super (context, attrs);
        setSurfaceTextureListener(this);

    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Logs the action code and returns false, leaving the touch unconsumed.
        Log.d("","  "+event.getAction());
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {


        if ( renderer != null) {
            // Create a new glThread for this renderer
            if (glThread == null) {

                // TextureView delivers the initial size only in this callback, so it is posted
                // right after start; later sizes arrive through onSurfaceTextureSizeChanged.
                glThread = new RenderThread(surfaceTexture,renderer);
                glThread.renderMode = renderMode;
                glThread.start();
                glThread.postSizeChange( width, height);
            } else {
                // The GlThread already exists, so only the surface size is posted
                glThread.postSizeChange(width, height);
            }
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        // When the surface texture size changes we queue a message for glThread with the new size

        if (glThread != null) glThread.postSizeChange(width, height);


    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Logs the caller tag and the current thread reference before tearing down.
        Log.d("","---IKE onDestroy onSurfaceTextureDestroyed ::"+ LogUtil.callerTag()+" "+glThread);
        if ( glThread != null) {
            glThread.requestExit();
            glThread = null;
            Log.d("","---IKE onDestroy onSurfaceTextureDestroyed ::"+ LogUtil.callerTag());
            LogUtil.logDebug("MyGLProgram", LogUtil.callerTag());
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
    public final void requestRender() {
        // Outside mode 0, render requests are dropped.
        if (renderMode != 0) {
            return;
        }
        if (glThread !=null) {
            glThread.signalFrame();

        }
    }
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
    public void setRenderer(IGLESRenderer renderer) {
        this.renderer =renderer;
    }
}
