/*
 * A transparent SurfaceView that runs an IGLESRenderer on a RenderThread bound to its Surface.
 * setRenderer must be called before the surface is created: surfaceCreated starts a thread only
 * when a renderer is set, and only reposts the stored size if a thread already exists.
 * surfaceChanged posts and stores the new size, resumes the thread and queues a redraw message 25
 * ms later on a SurfaceViewHandler. surfaceDestroyed asks the thread to exit and drops it, so the
 * next surfaceCreated builds a fresh one. requestRender signals the thread only in render mode 0.
 */
package com.norbeza.android.ikPlayer;

import app.render.RenderThread;
import app.render.SurfaceViewHandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class IKESSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        public RenderThread glThread = null;
        public  IGLESRenderer renderer = null;

    /**
     * Mode 0 lets requestRender signal the thread; the value is copied into each new thread when
     * it is created.
     */
    public int renderMode=1;

    /**
     * Delay in milliseconds for the redraw message that surfaceChanged queues.
     */
    public final int redrawDelay=25;
    public   final SurfaceViewHandler redrawHandler;

    /**
     * Last known surface size, 1280x720 until the first surfaceChanged; it is reposted when
     * surfaceCreated finds a thread already running.
     */
    public int surfaceWidth = 1280;
    public int surfaceHeight = 720;


    public IKESSurfaceView(Context context) {
        super(context);
        redrawHandler = new SurfaceViewHandler(IKESSurfaceView.this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().setKeepScreenOn(true);
        getHolder().addCallback(this);
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);
    }

    public IKESSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        redrawHandler = new SurfaceViewHandler(IKESSurfaceView.this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().setKeepScreenOn(true);
        getHolder().addCallback(this);
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);



    }


    @Override  public final void surfaceCreated(SurfaceHolder holder) {
        // A fully transparent background and TRANSPARENT pixel format let whatever lies beneath
        // show through wherever the renderer leaves alpha at 0.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        holder.setFormat(PixelFormat.TRANSPARENT);
        if ( renderer != null) {
            // Create a new glThread for this renderer
            if (glThread == null) {
                Log.d("","  mGLThread===   NULL");
                glThread = new RenderThread(holder.getSurface(),renderer);
                glThread.renderMode = renderMode;
                glThread.start();
            } else {
                Log.d("","  mGLThread!=   NULL");
                // The GlThread already exists, so only the surface size is posted
                glThread.postSizeChange(surfaceWidth,surfaceHeight);
            }
        }


     }

    /**
     * Needs a running glThread, meaning a renderer was set before surfaceCreated; otherwise this
     * line throws NullPointerException.
     */
    @Override  public final void surfaceChanged  (SurfaceHolder holder, int format, int width, int height) {
        // Queue the size change for the render thread
        glThread.postSizeChange(width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // onResume is overridable, so a subclass's version runs here on every size change.
        onResume();
        if (redrawHandler != null)
            redrawHandler.sendEmptyMessageDelayed(1, redrawDelay);

    }

    @Override  public final void surfaceDestroyed(SurfaceHolder holder) {
        // Notify glThread that this view has been destroyed
        if (glThread !=null) {
            // The reference is cleared after requesting exit so that the next surfaceCreated
            // starts a new thread instead of reusing this one.
            glThread.requestExit();
            glThread = null;
        }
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
    /**
     * Resumes the renderer, clears paused and then signals, so a frame is drawn right away; it
     * does nothing before a thread exists.
     */
    public void onResume() {

        // Resume the renderer and request a frame
        if (glThread !=null) {
            glThread.renderer.onResume();
            glThread.paused = false;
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
