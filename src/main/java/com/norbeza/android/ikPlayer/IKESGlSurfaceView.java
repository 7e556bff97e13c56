/*
 * A GLSurfaceView whose own drawing callback is empty; rendering is delegated to a RenderThread
 * built from this view. When the GL surface is created, the view sets up one external-OES texture,
 * then creates and starts that thread. Size changes, pause and resume, and render requests are
 * forwarded to the thread afterwards. The overridden setRenderMode only stores the value that
 * requestRender checks.
 */
package com.norbeza.android.ikPlayer;

import app.render.RenderThread;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IKESGlSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, View.OnTouchListener {
    public RenderThread renderThread;
    /**
     * Mode 0 makes requestRender signal the render thread, and any other value makes it a no-op.
     * The constructors overwrite this initial 1 with RENDERMODE_WHEN_DIRTY (0) through the
     * overridden setRenderMode.
     */
    public int renderMode=1;


    public IKESGlSurfaceView(Context context) {
        super(context);
        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls must stay in this order.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        setZOrderOnTop(true);
    }

    public IKESGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        setZOrderOnTop(true);
    }

    @Override   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Generates one texture name and binds it as an external OES texture with linear filtering
        // and edge clamping; the id stays in a local variable.
        int[] textures = new int[1];
        GLES20.glGenTextures (1, textures, 0);
        final int mediaTextureId = textures[0];
        GLES20.glBindTexture (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mediaTextureId);
        GLES20.glTexParameterf (GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf (GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri (GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri (GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // The thread receives this view and a null renderer, and the mode is copied before start()
        // so it is in place when the thread begins.
        renderThread = new RenderThread( this, null);
        //Starts the Thread.
        renderThread.renderMode = renderMode;
        renderThread.start();
    }

    @Override   public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }







    /**
     * GLSurfaceView calls onSurfaceCreated before this, so renderThread has already been created
     * when a size arrives.
     */
    @Override    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Queue the size change for the render thread
        renderThread.postSizeChange(width, height);
    }








    // Pause rendering when the View's Activity is paused:
    @Override
    public final void onPause() {
        super.onPause();
        // Before any surface has been created, renderThread is null and only GLSurfaceView's own
        // pause runs.
        if (renderThread != null) {
            renderThread.renderer.onPause();
            renderThread.paused = true;
        }
    }

    // Resume rendering when the View's Activity is resumed:
    @Override
    public final void onResume() {
        super.onResume();
        if (renderThread != null) {
            renderThread.renderer.onResume();
            renderThread.paused = false;
            // The frame is signalled only after paused is cleared, so the resumed thread draws
            // straight away.
            renderThread.signalFrame();
        }
    }

    @Override   public final boolean onTouch(View v, MotionEvent event) {
        // Logs the action code with an empty tag and returns false, leaving the touch to other
        // handlers.
        Log.d("","  "+event.getAction());

        return false;
    }
    /**
     * Left empty because frames are drawn by renderThread rather than by GLSurfaceView's thread.
     */
    @Override   public final void onDrawFrame(GL10 gl) {


    }
    @Override
    public final void requestRender() {
        // Only mode 0 forwards the request, and GLSurfaceView's own requestRender is never called.
        if (renderMode != 0) {
            return;
        }
        if (renderThread != null) {
            renderThread.signalFrame();
        }
    }
    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

}
