/*
 * Displays video frames (YUV planes, RGB buffers or region streams) through a GlesRenderer and
 * passes view settings such as rotation, flip, fit mode, zoom, pan and clear color to the renderer
 * and its YuvRenderer draw helper. The three frame update methods and onDestroy share the monitor
 * lock and the destroyed and updating flags, so once destroy has run, later frames are dropped.
 * onPause and onResume toggle the render thread's paused flag, and onDestroy asks the thread to
 * exit and then drops the renderer and handler. moveCount couples gestures to frames: each frame
 * update resets it, and zoom or move redraw only after more than four gesture calls since the last
 * frame.
 */
package com.norbeza.android.ikPlayer;

import app.render.GlesRenderer;
import app.render.LogUtil;
import app.render.RenderSync;
import app.render.RenderThread;
import app.render.TextureViewHandler;
import app.render.YuvRenderer;
import com.norbeza.android.DebugLog;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

public class VcsPlayerGlTextureView extends IKESTextureView
{
    /**
     * Becomes null in onDestroy, which is why every method below checks it before use.
     */
    public GlesRenderer renderer3 = null;
    /**
     * Kept on the view as well as the renderer because every frame update passes it to the
     * renderer again with setZoomEnabled.
     */
    public boolean viewZoomAndMove = false;
    private final PointF midPoint = new PointF();
    private final PointF mLastPos = new PointF();
    /**
     * Shared by zoom and move and reset to zero by each frame update.
     */
    public int moveCount = 0;
    public boolean destroyed = false;
    /**
     * Monitor held by the frame update methods and onDestroy, so destroyed and the renderer
     * reference do not change while a frame is handed to the renderer.
     */
    public final Object lock = new Object();
    public volatile boolean updating = false;

    public VcsPlayerGlTextureView(Context context)
    {
        super(context);
        (renderer3 = new GlesRenderer()).setZoomEnabled(viewZoomAndMove);
        setRenderer(renderer3);
        this.setRenderMode(0);
    }

    public VcsPlayerGlTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        (renderer3 = new GlesRenderer()).setZoomEnabled(viewZoomAndMove);
        setRenderer(renderer3);
        this.setRenderMode(0);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.isHardwareAccelerated();
    }

    public void useMyControl(boolean useMyControl)
    {
    }

    public void setViewId(int id)
    {
    }

    /**
     * Unpauses the render thread and signals a frame, then also calls requestRender when a
     * renderer is still attached. onSurfaceTextureSizeChanged calls this too, so a size change
     * also resumes rendering.
     */
    public void onResume()
    {
        RenderThread renderThread = glThread;
        if (renderThread != null)
        {
            renderThread.renderer.onResume();
            renderThread.paused = false;
            renderThread.signalFrame();
        }

        if (renderer3 != null)
        {
            requestRender();
        }
    }

    /**
     * The render thread is told to exit and dropped before the lock is taken. Clearing the
     * renderer and handler under the lock means no update can still be using them when they go
     * away.
     */
    public void onDestroy()
    {
        Log.d("", "" + LogUtil.callerTag() + " " + glThread);
        if (glThread != null)
        {
            LogUtil.logDebug("MyGLProgram", LogUtil.callerTag());
            glThread.requestExit();
            glThread = null;
        }
        synchronized(lock){
            // Set under the lock, so any update that acquires the lock afterward returns without
            // touching the renderer.
            destroyed = true;
            // Give a running update a short time to finish
            int tries=0;
            // Waits at most ten rounds of 50 ms, about half a second in all. lock.wait releases
            // the monitor while waiting, and an interrupt restores the thread's interrupt flag and
            // ends the wait early.
            while(updating && tries<10){
                try{ lock.wait(50); tries++; }catch(InterruptedException e){
                    Thread.currentThread().interrupt(); break;
                }
            }
            if(renderer3!=null){
                renderer3=null;
            }
            if (handler != null)
            {
                // Passing null removes every pending callback and message, including the delayed
                // message sent on size changes.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            Log.i("", "VcsPlayerGLTextureview onDestroy");
        }
    }

    /**
     * Only clears the handler's queue and keeps the handler, unlike onDestroy, so messages can be
     * sent again after a resume.
     */
    public void onPause()
    {
        RenderThread renderThread = glThread;
        if (renderThread != null)
        {
            renderThread.renderer.onPause();
            renderThread.paused = true;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        Log.i("", "VcsPlayerGLTextureview onPause");
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        Log.i("", LogUtil.callerTag()+" VcsPlayerGLTextureview onSurfaceTextureAvailable " + width + "" + height);
        if (renderer3 != null)
        {
            // Marks the renderer for an update because a new surface has become available.
            renderer3.needsUpdate = true;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        Log.i("", LogUtil.callerTag()+" VcsPlayerGLTextureview onSurfaceTextureSizeChanged " + width + "" + height);
        if (this.renderer3 != null)
        {
            if (renderer3.mDrawHelper != null)
            {
                // Held so the view size, matrix flags and updateMatrix call form one step for any
                // other code that synchronizes on RenderSync.LOCK.
                synchronized (RenderSync.LOCK)
                {
                    YuvRenderer helper = renderer3.mDrawHelper;
                    helper.viewWidth = width;
                    helper.viewHeight = height;
                    helper.matrixValid = false;
                    Log.d("", LogUtil.callerTag() + " setViewSize " + width + " " + height);
                    // Resetting setupCount and clearing matrixValid happen before updateMatrix is
                    // called with the new width and height.
                    helper.setupCount = 0;
                    helper.updateMatrix();
                }
            }
            this.renderer3.onSurfaceChanged(width, height);
        }
        onResume();
        Handler handler = this.handler;
        if (handler != null)
        {
            // Queues message 1 after delayMillis, which is 25 ms.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * Returns 1.0 when there is no renderer or draw helper yet, otherwise the helper's current
     * scaleFactor.
     */
    public float getCurrentScale()
    {
        float scale = 1.0f;
        if (renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                scale = helper.scaleFactor;
            }
        }
        return scale;
    }

    /**
     * Unpauses the renderer with setPaused(false) and then requests a render. cleanpixels_direct
     * below does the same with setPaused(true).
     */
    public void cleanpixels()
    {
        if (this.renderer3 != null)
        {
            this.renderer3.setPaused(false);
            requestRender();
        }
    }

    public void cleanpixels_direct()
    {
        if (this.renderer3 != null)
        {
            this.renderer3.setPaused(true);
            requestRender();
        }
    }

    /**
     * Only multiples of 90 reach the helper. For example, 45 is skipped there but is still stored
     * in mRotateDegree. Java's remainder lets -90 pass, and that value gets fillMode false because
     * only 90 and 270 set it. A value equal to the current orientation changes nothing on the
     * helper.
     */
    public void setViewRotate(int Rotate)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null && Rotate % 90 == 0)
            {
                if (helper.orientation != Rotate)
                {
                    helper.orientation = Rotate;
                    helper.rotation = Rotate;
                    // updateMatrix runs before fillMode changes, and matrixValid and setupCount
                    // are reset after it.
                    helper.updateMatrix();
                    if (Rotate == 90 || Rotate == 270)
                    {
                        helper.fillMode = true;
                    }
                    else
                    {
                        helper.fillMode = false;
                    }
                    helper.matrixValid = false;
                    helper.setupCount = 0;
                }
            }
            renderer3.mRotateDegree = Rotate;
            renderer3.needsUpdate = true;
        }
    }

    /**
     * Writes the flags both to the draw helper, whose matrix state is reset, and to the renderer's
     * mirror fields, and sets needsUpdate so the renderer picks them up.
     */
    public void setViewflip(boolean flipVertical, boolean mirrorHorizontal)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                helper.flipVertical = flipVertical;
                helper.flipHorizontal = mirrorHorizontal;
                helper.setupCount = 0;
                helper.matrixValid = false;
            }
            renderer3.mMirrorV = flipVertical;
            renderer3.mMirrorH = mirrorHorizontal;
            renderer3.needsUpdate = true;
        }
    }

    public void setViewScaleType(int ScaleType)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                // Only setFitMode changes the helper here. The matrix flags are not reset
                // directly, unlike the rotate and flip setters.
                helper.setFitMode(ScaleType);
            }
            renderer3.mAspectRatio = ScaleType;
            renderer3.needsUpdate = true;
        }
    }

    /**
     * Turning the custom matrix off resets setupCount and matrixValid, while turning it on leaves
     * them unchanged. needsUpdate is not set in either case.
     */
    public void customDisplayCtrl(boolean on)
    {
        if (renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                helper.useCustomMatrix = on;
                if (!on)
                {
                    helper.setupCount = 0;
                    helper.matrixValid = false;
                }
            }
            renderer3.mAspect = on;
        }
    }

    public void openViewZoomAndMove(boolean isOn)
    {
        if (renderer3 != null)
        {
            renderer3.setZoomEnabled(isOn);
            requestRender();
        }
        // Stored even when no renderer is attached, so the next frame update applies it.
        viewZoomAndMove = isOn;
    }

    /**
     * The scale goes to the renderer on every call, but a redraw is requested only from the fifth
     * zoom or move call since the last frame. For example, after a frame, calls one to four change
     * the zoom without requestRender.
     */
    public void zoom(float scale)
    {
        if (renderer3 != null)
        {
            DebugLog.appendAndLog(new StringBuilder("scale ").append(scale).append(" "), moveCount, "");
            moveCount++;
            if (moveCount > 4)
            {
                renderer3.applyZoom(scale);
                requestRender();
            }
            else
            {
                renderer3.applyZoom(scale);
            }
        }
    }

    /**
     * Unlike zoom, this uses setZoom and requests a render every time, whatever moveCount is.
     */
    public void directZoom(float scale)
    {
        if (this.renderer3 != null)
        {
            this.renderer3.setZoom(scale);
            requestRender();
        }
    }

    /**
     * Uses the same counter and threshold as zoom, so zoom and move calls together count toward
     * the redraw.
     */
    public void move(float x, float y)
    {
        if (this.renderer3 != null)
        {
            moveCount++;
            if (moveCount > 4)
            {
                renderer3.pan(x, y);
                requestRender();
            }
            else
            {
                renderer3.pan(x, y);
            }
        }
    }

    public void setGlColor(float r, float g, float b, float a)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                // Color components arrive as 0-255 and are stored normalized
                float[] clearColor = helper.clearColor;
                clearColor[0] = r / 255.0f;
                clearColor[1] = g / 255.0f;
                clearColor[2] = b / 255.0f;
                clearColor[3] = a / 255.0f;
            }
        }
    }

    public void update(int first, int second, int third)
    {
        if (this.renderer3 != null)
        {
            this.renderer3.applySettings(first, second, third);
        }
    }

    /**
     * Runs entirely under lock: it returns early after destroy and otherwise flags updating,
     * reapplies the zoom setting and resets moveCount. The planes then go to drawYuv and a render
     * is requested. A NullPointerException during the draw is logged and swallowed.
     */
    public void update(byte[] y, byte[] u, byte[] v, int format, int label) {
        synchronized(lock){
            if(destroyed){
                Log.d("","VcsPlayerGLTextureview: update called after destroy");
                return;
            }
            updating = true;
            try {
                if (renderer3 != null) {
                    renderer3.setZoomEnabled(viewZoomAndMove);
                    moveCount = 0;
                    // Resetting moveCount before the draw means gestures after this frame start
                    // counting from zero.
                    renderer3.drawYuv(y, u, v, format, label);
                    requestRender();
                }
            } catch (NullPointerException e) {
                Log.d("", "----->renerer = null");
            }
            updating = false;
            lock.notifyAll();
        }
    }

    /**
     * Same locking and destroy check as the YUV update, with the single buffer passed to
     * drawFrame.
     */
    public void update(byte[] rgb, int format) {
        synchronized(lock){
            if(destroyed){
                Log.d("","VcsPlayerGLTextureview: update called after destroy");
                return;
            }
            updating = true;
            try {
                if (renderer3 != null) {
                    renderer3.setZoomEnabled(viewZoomAndMove);
                    moveCount = 0;
                    renderer3.drawFrame(rgb, format);
                    requestRender();
                }
            } catch (NullPointerException e) {
                Log.d("", "----->renerer = null");
            }
            updating = false;
            lock.notifyAll();
        }
    }

    /**
     * Same locking and destroy check, with the buffer, its size and the two rotation arguments
     * passed to drawFrameRegion.
     */
    public void update(byte[] stream, int format, int width, int height, int srcR, int dstR) {
        synchronized(lock){
            if(destroyed){
                Log.d("","VcsPlayerGLTextureview: update called after destroy");
                return;
            }
            updating = true;
            try {
                if (renderer3 != null) {
                    renderer3.setZoomEnabled(viewZoomAndMove);
                    moveCount = 0;
                    renderer3.drawFrameRegion(stream, format, width, height, srcR, dstR);
                    requestRender();
                }
            } catch (NullPointerException e) {
                Log.d("", "----->renerer = null");
            }
            updating = false;
            lock.notifyAll();
        }
    }

    /**
     * Applies the same rotation logic as setViewRotate, including the multiple-of-90 check and
     * fillMode for 90 and 270.
     */
    public void setLANDSCAPE(int video)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                if (video % 90 == 0)
                {
                    if (helper.orientation != video)
                    {
                        helper.orientation = video;
                        helper.rotation = video;
                        helper.updateMatrix();
                        if (video == 90 || video == 270)
                        {
                            helper.fillMode = true;
                        }
                        else
                        {
                            helper.fillMode = false;
                        }
                        helper.matrixValid = false;
                        helper.setupCount = 0;
                    }
                }
            }
            renderer3.mRotateDegree = video;
            renderer3.needsUpdate = true;
        }
    }

    /**
     * Sets hasFrame on every call, and updates displayMode and the matrix only when the id differs
     * from the current one. The id is also stored in the renderer's mFlipHorizontal even when no
     * helper exists yet.
     */
    public void setCameraId(int id)
    {
        if (this.renderer3 != null)
        {
            YuvRenderer helper = renderer3.mDrawHelper;
            if (helper != null)
            {
                helper.hasFrame = true;
                if (helper.displayMode != id)
                {
                    helper.displayMode = id;
                    helper.updateMatrix();
                    helper.matrixValid = false;
                }
            }
            renderer3.mFlipHorizontal = id;
        }
    }

    public final int delayMillis = 25;
    /**
     * Built with a reference to this view when the view is constructed, and set to null in
     * onDestroy.
     */
    public TextureViewHandler handler = new TextureViewHandler(this);
}
