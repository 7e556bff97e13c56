/*
 * Draws video through a YuvRenderer helper, which it creates in onSurfaceCreated, or in
 * onSurfaceChanged if none exists, and releases in ThreadDestroy. Frame uploads, the settings pass
 * in applySettings and ThreadDestroy all hold RenderSync.LOCK, so the helper is not released while
 * an upload or settings pass is inside the lock. Display settings wait in the public m-fields and
 * are copied onto the helper by applySettings only while needsUpdate is true. Surface creation and
 * size changes set needsUpdate, and a finished pass clears it. Zoom and pan gestures write the
 * helper's scaleFactor and translate fields directly, clamped against its transformMatrix.
 */
package app.render;

import android.opengl.GLES20;
import android.util.Log;

import com.norbeza.android.ikPlayer.IGLESRenderer;

public final class GlesRenderer implements IGLESRenderer {
    /**
     * Copied into the helper's useCustomMatrix by applySettings; false also resets setupCount and
     * matrixValid.
     */
    public boolean mAspect;
    /* 纹理绘制类 */
    public YuvRenderer mDrawHelper = null;
    /**
     * Gate for the full settings pass in applySettings; ThreadDestroy clears it under
     * RenderSync.LOCK.
     */
    public boolean needsUpdate = true;
    /**
     * Copied into the helper's displayMode; a changed value triggers updateMatrix.
     */
    public int mFlipHorizontal;
    /**
     * Applied only when a multiple of 90; e.g. 45 is ignored and the helper keeps its angle.
     */
    public int mRotateDegree;
    public boolean mMirrorH;
    public boolean mMirrorV;
    /**
     * Passed unchanged to the helper's setFitMode.
     */
    public int mAspectRatio;
    /**
     * Requested zoom state, kept even without a helper so the next settings pass can apply it.
     */
    public boolean mZoomEnabled;

    /**
     * Defaults only; the helper is not touched because it does not exist until the surface is
     * created.
     */
    public GlesRenderer() {
        mFlipHorizontal = 0;
        mRotateDegree = 90;
        mMirrorH = false;
        mMirrorV = false;
        mAspectRatio = 2;
        mAspect = false;
        mZoomEnabled = false;
    }

    /**
     * Runs on the render thread after its loop ends, while the EGL context is still current.
     * Taking the lock means no upload is mid-call when the helper is released.
     */
    public void ThreadDestroy() {
        synchronized (RenderSync.LOCK) {
            Log.d("kkp", LogUtil.callerTag() + " mDrawHelper.onDestroy " + mDrawHelper);
            if (mDrawHelper != null) {
                mDrawHelper.release();
                mDrawHelper = null;
                // Keeps applySettings from running its full pass until a new surface sets the flag
                // again.
                needsUpdate = false;
            }
        }
    }

    /**
     * RenderThread.releaseEgl calls this; the helper's cleanup happens in ThreadDestroy instead.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Called once per render-loop iteration, without RenderSync.LOCK.
     */
    public void onDrawFrame() {
        if (mDrawHelper != null) {
            mDrawHelper.draw();
        }
    }

    /**
     * Called on the render thread through SurfaceSizeTask. Clearing matrixValid and setupCount
     * makes the helper rebuild its geometry for the new size.
     */
    public void onSurfaceChanged(int width, int height) {
        LogUtil.logDebug("GLESRendererImpl", LogUtil.callerTag());
        LogUtil.callerTag();
        if (mDrawHelper != null) {
            mDrawHelper.onSurfaceChanged(width, height);
            mDrawHelper.viewWidth = width;
            mDrawHelper.viewHeight = height;
            mDrawHelper.matrixValid = false;
            Log.d("kkp", LogUtil.callerTag() + " setViewSize " + width + " " + height);
            mDrawHelper.setupCount = 0;
            mDrawHelper.updateMatrix();
        } else {
            // Without a helper one is created and given this call's size.
            mDrawHelper = new YuvRenderer();
            mDrawHelper.onSurfaceChanged(width, height);
            mDrawHelper.viewWidth = width;
            mDrawHelper.viewHeight = height;
        }
        // Any size change makes the next applySettings call push every display setting again.
        needsUpdate = true;
    }

    public void onSurfaceCreated() {
        LogUtil.logDebug("GLESRendererImpl", LogUtil.callerTag());
        // A new helper for the new GL context; needsUpdate then makes the next applySettings fill
        // it with the settings.
        mDrawHelper = new YuvRenderer();
        // Opaque magenta, RGBA 1, 0, 1, 1.
        GLES20.glClearColor(1.0F, 0.0F, 1.0F, 1.0F);
        LogUtil.callerTag();
        needsUpdate = true;
    }

    /**
     * Applies to an existing helper at once. Turning zoom off also drops scale to 1 and pan to 0.
     */
    public void setZoomEnabled(boolean enabled) {
        YuvRenderer helper = mDrawHelper;
        if (helper != null && helper.zoomEnabled != enabled) {
            helper.zoomEnabled = enabled;
            if (!enabled) {
                // 关闭缩放时恢复原始大小和位置
                helper.setupCount = 0;
                helper.scaleFactor = 1.0F;
                helper.translateY = 0.0F;
                helper.translateX = 0.0F;
                helper.matrixValid = false;
            }
        }
        mZoomEnabled = enabled;
    }

    /**
     * Hands the three planes to the helper under RenderSync.LOCK. With no helper the frame is
     * dropped.
     */
    public void drawYuv(byte[] y, byte[] u, byte[] v, int format, int label) {
        try {
            if (mDrawHelper != null) {
                synchronized (RenderSync.LOCK) {
                    mDrawHelper.updateYuvPlanes(y, u, v, format, label);
                }
            }
        } catch (NullPointerException e) {
            Log.d("kkp", "---->mDrawHelper = null");
        }
    }

    /**
     * Same locking and null handling as drawYuv, for a single buffer with its size.
     */
    public void drawFrame(byte[] data, int size) {
        try {
            if (mDrawHelper != null) {
                synchronized (RenderSync.LOCK) {
                    mDrawHelper.updateFrame(data, size);
                }
            }
        } catch (NullPointerException e) {
            Log.d("kkp", "----->mDrawHelper = null");
        }
    }

    /**
     * Same locking and null handling as drawYuv; the region and padding go straight to the helper.
     */
    public void drawFrameRegion(byte[] data, int x, int y, int width, int height, int padding) {
        try {
            if (mDrawHelper != null) {
                synchronized (RenderSync.LOCK) {
                    mDrawHelper.uploadStridedFrame(data, x, y, width, height, padding);
                }
            }
        } catch (NullPointerException e) {
            Log.d("kkp", "----->mDrawHelper = null");
        }
    }

    /**
     * Locks on the helper itself, not RenderSync.LOCK. Clears the shown picture: the next draws
     * paint the clear color until a new frame arrives; paused also holds back the first draws.
     */
    public void setPaused(boolean paused) {
        // A local copy keeps the later reads on one object even if mDrawHelper is nulled
        // meanwhile.
        YuvRenderer helper = mDrawHelper;
        if (helper != null) {
            synchronized (helper) {
                helper.forceRefresh = true;
                helper.frameAvailable = false;
                helper.drawCount = 0;
                helper.renderWhenIdle = !paused;
            }
        }
    }

    /**
     * setVideoSize reaches the helper on every call, outside the lock. The rest runs only while
     * needsUpdate is true.
     */
    public void applySettings(int videoWidth, int videoHeight, int colorType) {
        YuvRenderer helper = mDrawHelper;
        if (helper != null) {
            helper.setVideoSize(videoWidth, videoHeight, colorType);
        }
        // needsUpdate is read again inside the lock because ThreadDestroy clears it under the same
        // lock.
        if (needsUpdate) {
            synchronized (RenderSync.LOCK) {
                if (mDrawHelper != null) {
                    mDrawHelper.setVideoSize(videoWidth, videoHeight, colorType);
                    if (needsUpdate) {
                        mDrawHelper.setFitMode(mAspectRatio);

                        mDrawHelper.hasFrame = true;
                        if (mDrawHelper.displayMode != mFlipHorizontal) {
                            mDrawHelper.displayMode = mFlipHorizontal;
                            mDrawHelper.updateMatrix();
                            mDrawHelper.matrixValid = false;
                        }

                        // 只接受90度的整数倍
                        if (mRotateDegree % 90 == 0) {
                            // Only an actual change rewrites orientation. E.g. 90 to 180 sets
                            // orientation and rotation to 180 and fillMode to false.
                            if (mDrawHelper.orientation != mRotateDegree) {
                                mDrawHelper.orientation = mRotateDegree;
                                mDrawHelper.rotation = mRotateDegree;
                                mDrawHelper.updateMatrix();
                                // fillMode is true only for 90 and 270.
                                mDrawHelper.fillMode = mRotateDegree == 90 || mRotateDegree == 270;
                                mDrawHelper.matrixValid = false;
                                mDrawHelper.setupCount = 0;
                            }
                        }

                        // Mirror flags are copied on every pass, and the geometry is marked for
                        // rebuild each time.
                        mDrawHelper.flipHorizontal = mMirrorH;
                        mDrawHelper.flipVertical = mMirrorV;
                        mDrawHelper.setupCount = 0;
                        mDrawHelper.matrixValid = false;

                        mDrawHelper.setupCount = 0;
                        // rotation is rewritten even when orientation already matched.
                        if (mRotateDegree % 90 == 0) {
                            mDrawHelper.rotation = mRotateDegree;
                        }
                        mDrawHelper.matrixValid = false;

                        // The assignment copies mAspect into useCustomMatrix, then tests the
                        // copied value; false forces a rebuild.
                        if (!(mDrawHelper.useCustomMatrix = mAspect)) {
                            mDrawHelper.setupCount = 0;
                            mDrawHelper.matrixValid = false;
                        }

                        // Same sync as setZoomEnabled, so a zoom change made before the helper
                        // existed takes effect here.
                        if (mDrawHelper.zoomEnabled != mZoomEnabled) {
                            mDrawHelper.zoomEnabled = mZoomEnabled;
                            if (!mZoomEnabled) {
                                mDrawHelper.setupCount = 0;
                                mDrawHelper.scaleFactor = 1.0F;
                                mDrawHelper.translateY = 0.0F;
                                mDrawHelper.translateX = 0.0F;
                                mDrawHelper.matrixValid = false;
                            }
                        }
                        // Later calls only refresh the video size until a surface event sets the
                        // flag again.
                        needsUpdate = false;
                    }
                }
            }
        }
    }

    /**
     * Only moves the picture while zoomed in. The axis lengths come from matrix entries 0,1 and
     * 4,5. maxOffset works out to scaled − 1. E.g. m0 = 1, m1 = 0, scale 2 gives maxOffsetX 1; dx
     * 300 gives moveX 300/150/2 = 1, clamped to 1.
     */
    public void pan(float dx, float dy) {
        YuvRenderer helper = mDrawHelper;
        if (helper != null && helper.zoomEnabled && helper.scaleFactor > 1.0F) {
            float[] matrix = helper.transformMatrix;
            float m0 = matrix[0];
            float m1 = matrix[1];
            float m4 = matrix[4];
            float m5 = matrix[5];
            float lengthX = (float) Math.sqrt(m1 * m1 + m0 * m0);
            float lengthY = (float) Math.sqrt(m5 * m5 + m4 * m4);
            float scale = helper.scaleFactor;
            float scaledX = lengthX * scale;
            float scaledY = lengthY * scale;
            // Starts at 0, so when scaledY is not above 1 vertical pan is pinned to 0.
            float maxOffsetY = 0.0F;
            float maxOffsetX;
            if (scaledX > 1.0F) {
                maxOffsetX = (scaledX - 1.0F) / 2.0F * 2.0F;
            } else {
                maxOffsetX = 0.0F;
            }
            if (scaledY > 1.0F) {
                maxOffsetY = (scaledY - 1.0F) / 2.0F * 2.0F;
            }
            // Dividing by scale makes the same drag move the picture less at higher zoom.
            float moveX = dx / 150.0F / scale;
            float moveY = dy / 200.0F / scale;
            float offsetX = helper.translateX += moveX;
            helper.translateY += moveY;
            helper.translateX = Math.max(-maxOffsetX, Math.min(offsetX, maxOffsetX));
            helper.translateY = Math.max(-maxOffsetY, Math.min(helper.translateY, maxOffsetY));
        }
    }

    public void setZoom(float scaleFactor) {
        YuvRenderer helper = mDrawHelper;
        if (helper != null && helper.zoomEnabled) {
            double factor = scaleFactor;
            // Values outside 1 to 5 are ignored, not clamped; e.g. 6 leaves scale and pan
            // unchanged.
            if (factor >= 1.0 && factor <= 5.0) {
                helper.scaleFactor = scaleFactor;
                // Loose bound first; e.g. scale 3 allows pan within ±2 on both axes.
                float limit = scaleFactor - 1.0F;
                if (helper.translateX > limit) {
                    helper.translateX = limit;
                }
                if (helper.translateX < -limit) {
                    helper.translateX = -limit;
                }
                if (helper.translateY > limit) {
                    helper.translateY = limit;
                }
                if (helper.translateY < -limit) {
                    helper.translateY = -limit;
                }
                float absM4 = Math.abs(helper.transformMatrix[4]);
                float absM5 = Math.abs(helper.transformMatrix[5]);
                float absM0 = Math.abs(helper.transformMatrix[0]);
                float absM1 = Math.abs(helper.transformMatrix[1]);
                // This sets a tighter bound from the matrix. Entries 4 and 5 are used when their
                // magnitudes differ by less than 1, otherwise 0 and 1. flipX and
                // flipY choose which axes get it. Example: scale 2 with |m4| 0.75 gives
                // limitX = |2 × 0.75 − 1| = 0.5.
                if (Math.abs(absM4 - absM5) < 1.0) {
                    float limitX = Math.abs(helper.scaleFactor * absM4 - 1.0F);
                    float limitY = Math.abs(helper.scaleFactor * absM5 - 1.0F);
                    if (helper.flipY) {
                        if (helper.translateY > limitY) {
                            helper.translateY = limitY;
                        }
                        if (helper.translateY < -limitY) {
                            helper.translateY = -limitY;
                        }
                    }
                    if (helper.flipX) {
                        if (helper.translateX > limitX) {
                            helper.translateX = limitX;
                        }
                        if (helper.translateX < -limitX) {
                            helper.translateX = -limitX;
                        }
                    }
                } else if (Math.abs(absM0 - absM1) < 1.0) {
                    float limitX = Math.abs(helper.scaleFactor * absM0 - 1.0F);
                    float limitY = Math.abs(helper.scaleFactor * absM1 - 1.0F);
                    if (helper.flipY) {
                        if (helper.translateY > limitY) {
                            helper.translateY = limitY;
                        }
                        if (helper.translateY < -limitY) {
                            helper.translateY = -limitY;
                        }
                    }
                    if (helper.flipX) {
                        if (helper.translateX > limitX) {
                            helper.translateX = limitX;
                        }
                        if (helper.translateX < -limitX) {
                            helper.translateX = -limitX;
                        }
                    }
                }
            }
        }
    }

    /**
     * A dy of 400 changes scale by 1. From 1.5, dy −800 gives −0.5, clamped to 1, so limit becomes
     * 0 and pan resets to the centre.
     */
    public void applyZoom(float dy) {
        YuvRenderer helper = mDrawHelper;
        if (helper != null && helper.zoomEnabled) {
            // 缩放倍数限制在1到5之间
            float newScale = dy / 400.0F + helper.scaleFactor;
            helper.scaleFactor = newScale;
            if (newScale < 1.0F) {
                helper.scaleFactor = 1.0F;
            } else if (newScale > 5.0F) {
                helper.scaleFactor = 5.0F;
            }
            float limit = helper.scaleFactor - 1.0F;
            if (helper.translateX > limit) {
                helper.translateX = limit;
            }
            if (helper.translateX < -limit) {
                helper.translateX = -limit;
            }
            if (helper.translateY > limit) {
                helper.translateY = limit;
            }
            if (helper.translateY < -limit) {
                helper.translateY = -limit;
            }
            // Same matrix-based bound as setZoom, applied after the scale is clamped.
            float absM4 = Math.abs(helper.transformMatrix[4]);
            float absM5 = Math.abs(helper.transformMatrix[5]);
            float absM0 = Math.abs(helper.transformMatrix[0]);
            float absM1 = Math.abs(helper.transformMatrix[1]);
            if (Math.abs(absM4 - absM5) < 1.0) {
                float limitX = Math.abs(helper.scaleFactor * absM4 - 1.0F);
                float limitY = Math.abs(helper.scaleFactor * absM5 - 1.0F);
                if (helper.flipY) {
                    if (helper.translateY > limitY) {
                        helper.translateY = limitY;
                    }
                    if (helper.translateY < -limitY) {
                        helper.translateY = -limitY;
                    }
                }
                if (helper.flipX) {
                    if (helper.translateX > limitX) {
                        helper.translateX = limitX;
                    }
                    if (helper.translateX < -limitX) {
                        helper.translateX = -limitX;
                    }
                }
            } else if (Math.abs(absM0 - absM1) < 1.0) {
                float limitX = Math.abs(helper.scaleFactor * absM0 - 1.0F);
                float limitY = Math.abs(helper.scaleFactor * absM1 - 1.0F);
                if (helper.flipY) {
                    if (helper.translateY > limitY) {
                        helper.translateY = limitY;
                    }
                    if (helper.translateY < -limitY) {
                        helper.translateY = -limitY;
                    }
                }
                if (helper.flipX) {
                    if (helper.translateX > limitX) {
                        helper.translateX = limitX;
                    }
                    if (helper.translateX < -limitX) {
                        helper.translateX = -limitX;
                    }
                }
            }
        }
    }
}
