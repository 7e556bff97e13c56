/*
 * A player view built on IKESSurfaceView that owns a GlesRenderer. It maps player commands (flip,
 * colour, zoom, pan, rotation, fit mode, camera id) onto fields of the renderer and its
 * mDrawHelper, marking the matrix invalid so it is rebuilt. Frames arrive through the update
 * overloads; each runs under lock and is refused once onDestroy has set destroyed. Rotation and
 * camera id are remembered in landscapeAngle and cameraId and reapplied in onResume, which the
 * base class also calls from surfaceChanged. Render mode 0 is set at construction, so
 * requestRender reaches the render thread.
 */
package com.norbeza.android.ikPlayer;

import app.render.ClickListenerHolder;
import app.render.GlesRenderer;

import com.norbeza.android.DebugLog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class VcsPlayerGlSurfaceView extends IKESSurfaceView {
    /**
     * Only setLANDSCAPE writes this, and onResume reapplies it each time, so a rotation set
     * through setViewRotate is replaced by this value on the next resume.
     */
    public int landscapeAngle=0;
    /**
     * Stored only when renderer2 exists and reapplied on every onResume.
     */
    public int cameraId  = 0;

    /**
     * The same object is passed to setRenderer, so the base class's render thread draws with it;
     * onDestroy clears only this field.
     */
    public GlesRenderer renderer2 = null;
    /**
     * Saved even when no renderer exists, and pushed into the renderer at the start of every frame
     * update.
     */
    public boolean zoomAndMove = false;
    /**
     * Counts zoom and move calls since the last frame update, which resets it to 0. The first 4
     * calls only change the renderer; the 5th and later calls also request a render.
     */
    public int moveCount = 0;


    // 锁相关变量
    public final Object lock = new Object();
    /**
     * Flag that onDestroy checks while waiting on lock.
     */
    public volatile boolean updating = false;
    /**
     * Once set by onDestroy it is never cleared, and every update overload then returns without
     * drawing.
     */
    public boolean destroyed = false;
public VcsPlayerGlSurfaceView(Context context) {
    super (context);
    renderer2 = new GlesRenderer();
    setRenderer(renderer2);
    // Switches the inherited render mode from 1 to 0 so requestRender is forwarded to the thread.
    setRenderMode( 0);
    setZOrderOnTop(true);
    // 初始化缩放/平移状态
    if (renderer2 != null) {
        // zoomAndMove is still false here, so zooming and panning start disabled.
        renderer2.setZoomEnabled(zoomAndMove);
    }
}
    public VcsPlayerGlSurfaceView(Context context, AttributeSet attrs) {
        super (context,attrs);
        renderer2 = new GlesRenderer();
        setRenderer(renderer2);
        setRenderMode( 0);
        setZOrderOnTop(true);
        // 初始化缩放/平移状态
        if (renderer2 != null) {
            renderer2.setZoomEnabled(zoomAndMove);
        }
    }

    public void cleanpixels() {
        // Differs from cleanpixels_direct only in the flag passed to setPaused.
        if (renderer2 != null) {
            // 清除像素序列
            renderer2.setPaused(false);
            requestRender();
        }
    }

    public void cleanpixels_direct()
    {
        if (renderer2 != null) {
            // 清除像素序列
            renderer2.setPaused(true);
            requestRender();
        }
    }


    /**
     * Disabling custom control resets setupCount and invalidates the matrix so the helper rebuilds
     * it; enabling keeps the current matrix.
     */
    public void customDisplayCtrl(boolean bCustomCtrl) {
        if (renderer2!=null) {
            // 直接使用 YuvRenderer 的矩阵控制
            if (renderer2.mDrawHelper!=null) {
                renderer2.mDrawHelper.useCustomMatrix = bCustomCtrl;
                if (!bCustomCtrl) {
                    renderer2.mDrawHelper.setupCount = 0;
                    renderer2.mDrawHelper.matrixValid = false; // 重置矩阵状态
                }
            }
            renderer2.mAspect =bCustomCtrl;
        }
    }

    /**
     * 直接设置缩放并请求渲染
     * @param scale 缩放比例
     */
    public void directZoom(float scale) {
        // Unlike zoom, this always requests a render and leaves moveCount untouched.
        if (renderer2 != null) {
            renderer2.setZoom(scale);
            requestRender();
        }
    }


    /**
     * 获取当前缩放比例
     * @return 当前的缩放比例
     */
    public float getCurrentScale() {
        // Falls back to 1.0 when the renderer or its draw helper is missing.
        float scale = 1.0f;
        if (renderer2 != null && renderer2.mDrawHelper != null) {
            scale = renderer2.mDrawHelper.scaleFactor;
        }
        return scale;
    }

    public void openViewZoomAndMove(boolean bOpenMove) {
        if (renderer2 != null) {
            // 初始化缩放/平移状态
            renderer2.setZoomEnabled(bOpenMove);
            requestRender();
        }
        // 保存状态
        zoomAndMove = bOpenMove;
    }


    /**
     * 设置相机序列
     * @param id
     */
    public void setCameraId(int id) {
        // hasFrame is set on every call, but the matrix is recomputed only when displayMode
        // actually changes; mFlipHorizontal receives the id itself.
        if (renderer2!=null)
        {
            cameraId = id;
            // 直接使用 YuvRenderer 的显示模式
            if (renderer2.mDrawHelper != null) {
                renderer2.mDrawHelper.hasFrame = true;
                if (renderer2.mDrawHelper.displayMode != id) {
                    renderer2.mDrawHelper.displayMode = id;
                    renderer2.mDrawHelper.updateMatrix();
                    renderer2.mDrawHelper.matrixValid = false;
                }
            }
            // 同步更新 GlesRenderer 的参数
            renderer2.mFlipHorizontal=cameraId;
        }
    }

    /**
     * Resetting setupCount and invalidating the matrix makes the helper rebuild its transform with
     * the new flip flags.
     */
    public void setViewflip(boolean h, boolean v) {
        if (renderer2 != null)
        {
            // 直接使用 YuvRenderer 的翻转控制
            if (renderer2.mDrawHelper != null) {
                renderer2.mDrawHelper.flipHorizontal = h;
                renderer2.mDrawHelper.flipVertical = v;
                renderer2.mDrawHelper.setupCount = 0;
                renderer2.mDrawHelper.matrixValid = false;
            }
            // 同步更新 GlesRenderer 的参数
            renderer2.mMirrorH = h;
            renderer2.mMirrorV = v;
            renderer2.needsUpdate = true;
        }
    }

    //范围0-255,8位最大值255
    public void setGlColor(float r, float g, float b, float a) {
        // 直接使用 YuvRenderer 的 clearColor 控制
        if (renderer2 != null && renderer2.mDrawHelper != null) {
            renderer2.mDrawHelper.clearColor[0] = r / 255f;
            renderer2.mDrawHelper.clearColor[1] = g / 255f;
            renderer2.mDrawHelper.clearColor[2] = b / 255f;
            renderer2.mDrawHelper.clearColor[3] = a / 255f;
        }
    }

    /**
     * 设置缩放比例
     * @param scale 缩放比例
     */
    public void zoom(float scale)
    {
        // Logs the scale together with the current count before counting this call.
        if (renderer2!=null)
        {
            // 调试日志
            DebugLog.appendAndLog(new StringBuilder("scale ").append(scale).append(" "), moveCount, "");
            moveCount++;
            // For example, the fifth zoom after a frame update is the first to request a render.
            if (moveCount> 4) {

                // 直接调用 GlesRenderer 的缩放方法
                renderer2.applyZoom(scale);
                requestRender();
            } else {

                // 直接调用 GlesRenderer 的缩放方法
                renderer2.applyZoom(scale);
            }

        }
    }
    /**
     * 画面平移
     * @param x
     * @param y
     */
    public void move(float x, float y) {
        // Shares moveCount with zoom, so zooms and pans together count toward the threshold of 4.
        if (renderer2!=null)
        {
            // 调试日志

            DebugLog.appendAndLog(new StringBuilder("move ").append(x).append(" ").append(y).append(" "), moveCount, "");
            moveCount++;
            if (moveCount> 4) {
                // 直接调用 GlesRenderer 的平移方法
                renderer2.pan(x, y);
                requestRender();
            } else {
                // 直接调用 GlesRenderer 的平移方法
                renderer2.pan(x, y);
            }

        }
    }


    /**
     * 修改渲染参数
     * @param viewScaleType
     *
     */
    public void setViewScaleType(int viewScaleType) {

        // The fit mode is applied to the helper and mirrored into mAspectRatio, and needsUpdate
        // marks the renderer for a refresh.
        if (renderer2!=null)
        {
            // 直接使用 YuvRenderer 的布局模式
            if (renderer2.mDrawHelper != null) {
                renderer2.mDrawHelper.setFitMode(viewScaleType);
            }
            // 同步更新 GlesRenderer 的参数
            renderer2.mAspectRatio=viewScaleType;
            renderer2.needsUpdate=true;
        }


    }

    /**
     * 修改渲染参数
     * @param rotate
     *
     */
    public void setViewRotate(int rotate) {
        // Only multiples of 90 that differ from the current orientation change the helper: 90 and
        // 270 turn fillMode on, and 0 and 180 turn it off. mRotateDegree and needsUpdate are set
        // for any value.
        if (renderer2!=null)
        {
            // 直接使用 YuvRenderer 的旋转控制
            if (renderer2.mDrawHelper != null) {
                if (rotate % 90 == 0) {
                    if (renderer2.mDrawHelper.orientation != rotate) {
                        renderer2.mDrawHelper.orientation = rotate;
                        renderer2.mDrawHelper.rotation = rotate;
                        renderer2.mDrawHelper.updateMatrix();
                        if (rotate==90 || rotate==270)
                            renderer2.mDrawHelper.fillMode = true;
                        else
                            renderer2.mDrawHelper.fillMode = false;
                        renderer2.mDrawHelper.matrixValid = false;
                        renderer2.mDrawHelper.setupCount = 0;
                    }
                }
            }
            // 同步更新 GlesRenderer 的参数
            renderer2.mRotateDegree=rotate;
            renderer2.needsUpdate=true;
        }
    }


    public void setViewId(int videoViewId) {
    }

    public void update(int viewId, int viewType, int rotate) {
        if (renderer2 != null) {
            // Hands view id, type and rotation to the renderer without taking lock or requesting a
            // render.
            renderer2.applySettings(viewId, viewType, rotate);
        }
    }

    public void update(final byte[] data, int viewType) {
        // Holding lock for the whole draw keeps onDestroy from marking the view destroyed partway
        // through a frame.
        synchronized (lock) {
            if (destroyed) {
                Log.d("", "VcsPlayerGLTextureview: update called after destroy");
                return; // 已销毁，拒绝后续操作
            }
            updating = true;
            // 绘制新帧
            if (renderer2 != null) {
                renderer2.setZoomEnabled(zoomAndMove);
                // Resetting the count means zoom and move requests after this frame need more than
                // 4 calls before they request renders again.
                moveCount = 0;
                // 直接调用 GlesRenderer 的绘制方法
                renderer2.drawFrame(data, viewType);
                requestRender();
            }
            updating = false;
            // Wakes onDestroy if it is waiting on lock.
            lock.notifyAll(); // 通知onDestroy可以继续
        }
    }

    public void update(final byte[] yData, final byte[] uData, final byte[] vData, int format, int label) {
        // Same guard and sequence as the byte[]/int overload, passing separate Y, U and V planes
        // to drawYuv.
        synchronized (lock) {
            if (destroyed) {
                android.util.Log.d("", "VcsPlayerGLTextureview: update called after destroy");
                return; // 已销毁，拒绝后续操作
            }
            if (renderer2 != null) {
                renderer2.setZoomEnabled(zoomAndMove);
                moveCount = 0;
                renderer2.drawYuv(yData, uData, vData, format, label);
                requestRender();
            }
            updating = false;
            lock.notifyAll();
        }

    }

    public void update(byte[] mpegYuv, int viewId, int mpegWidth, int mpegHeight, int alignedMpegWidth, int alignedMpegHeight) {
        // Same guard and sequence, passing the visible and aligned sizes to drawFrameRegion.
        synchronized (lock) {
            if (destroyed) {
                Log.d("", "VcsPlayerGLTextureview: update called after destroy");
                return; // 已销毁，拒绝后续操作
            }
            if (renderer2 != null) {
                renderer2.setZoomEnabled(zoomAndMove);
                moveCount = 0;
                renderer2.drawFrameRegion(mpegYuv, viewId, mpegWidth, mpegHeight, alignedMpegWidth, alignedMpegHeight);
                requestRender();
            }
            updating = false;
            lock.notifyAll();
        }
    }


    public void setOnClick(ClickListenerHolder mClickListenerHolder) {
    }

public void useMyControl(boolean bUserMyControl) {

}

    /**
     * Applies the same rotation logic as setViewRotate and also stores the angle so onResume can
     * reapply it; with no renderer, nothing is stored.
     */
    public void setLANDSCAPE(int r)
{
    if (renderer2!=null)
    {
        landscapeAngle  =r;
        // 直接使用 YuvRenderer 的旋转控制
        if (renderer2.mDrawHelper != null) {

            if (r % 90 == 0) {
                if (renderer2.mDrawHelper.orientation != r) {
                    renderer2.mDrawHelper.orientation = r;
                    renderer2.mDrawHelper.rotation = r;
                    renderer2.mDrawHelper.updateMatrix();
                    if (r==90 || r==270)
                        renderer2.mDrawHelper.fillMode = true;
                    else
                        renderer2.mDrawHelper.fillMode = false;
                    renderer2.mDrawHelper.matrixValid = false;
                    renderer2.mDrawHelper.setupCount = 0;
                }
            }
        }
        // 同步更新 GlesRenderer 的参数

            renderer2.mRotateDegree=r;
        renderer2.needsUpdate=true;
       }
}



    /**
     * Pauses the renderer through the thread and drops pending redraw messages, including the
     * delayed one queued by surfaceChanged.
     */
    public void onPause() {

    if (glThread !=null) {
        glThread.renderer.onPause();
        glThread.paused = true;
    }

    if (redrawHandler != null) {
        redrawHandler.removeCallbacksAndMessages(null);
    }



    Log.i("", "VcsPlayerGLSurfaceView onPause");


}
@Override
    public void onResume() {
    // The base call resumes the thread and signals a frame before the stored rotation and camera
    // id are reapplied.
    super.onResume();

    if (renderer2!=null) {

        // An angle that is not a multiple of 90 leaves the helper unchanged and only sets
        // mRotateDegree.
        int angle = landscapeAngle;
        if (renderer2.mDrawHelper != null) {
            if (angle % 90 == 0) {
                if (renderer2.mDrawHelper.orientation != angle) {
                    renderer2.mDrawHelper.orientation = angle;
                    renderer2.mDrawHelper.rotation = angle;
                    renderer2.mDrawHelper.updateMatrix();

                    if (angle==90 || angle==270)
                        renderer2.mDrawHelper.fillMode = true;
                    else
                        renderer2.mDrawHelper.fillMode = false;
                    renderer2.mDrawHelper.matrixValid = false;
                    renderer2.mDrawHelper.setupCount = 0;
                }
            }
        }
        renderer2.mRotateDegree=angle;
        renderer2.needsUpdate=true;


        int cam=cameraId;
        // 直接使用 YuvRenderer 的显示模式
        if (renderer2.mDrawHelper != null) {
            renderer2.mDrawHelper.hasFrame = true;
            if (renderer2.mDrawHelper.displayMode != cam) {
                renderer2.mDrawHelper.displayMode = cam;
                renderer2.mDrawHelper.updateMatrix();
                renderer2.mDrawHelper.matrixValid = false;
            }
        }
        // 同步更新 GlesRenderer 的参数
        renderer2.mFlipHorizontal=cam;


        // 触发渲染
        requestRender();
    }
    Log.i("", "VcsPlayerGLSurfaceView onResume");
}


    /**
     * Asks the thread to exit and clears queued messages first, then marks the view destroyed
     * under lock so later updates are refused.
     */
    public void onDestroy() {
    if (glThread !=null) {
        glThread.requestExit();
    }

    if (redrawHandler != null) {
        redrawHandler.removeCallbacksAndMessages(null);
    }
    // 标记已销毁，然后等待update完成
    synchronized (lock) {
        destroyed = true;
        // 等待正在进行的update操作完成
        int retryCount = 0;
        // The wait ends when updating clears or after 10 waits of 50 ms; an interrupt restores the
        // thread's interrupt flag and stops waiting early.
        while (updating && retryCount < 10) {
            try {
                lock.wait(50); // 最多等待500ms
                retryCount++;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (renderer2!=null)
        {
            // Only this field is cleared; glThread and the base renderer field keep their
            // references.
            renderer2=null;
        }
    }


    Log.i("", "VcsPlayerGLTextureview onDestroy");

}

}
