/*
 * Shows a camera preview either through a FaceUnity beauty renderer on a GLSurfaceView or through
 * a Camera2Controller on an AutoFitSurfaceView, depending on EzmSDK.isBeautyEnable(). setupPreview
 * picks one of the two nested previews, and every ActionListener callback is then forwarded to it.
 * In both previews onConfirm builds the camera object, and the other callbacks act on it through
 * safe calls, so they do nothing before onConfirm has run. The callbacks stand for camera actions:
 * onClose opens or reopens the camera, onCancel closes or releases it, and onPause switches
 * cameras.
 */
package com.pellalio.vcs

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.faceunity.core.entity.FUCameraConfig
import com.faceunity.core.entity.FURenderFrameData
import com.faceunity.core.entity.FURenderInputData
import com.faceunity.core.entity.FURenderOutputData
import com.faceunity.core.enumeration.CameraFacingEnum
import com.faceunity.core.enumeration.FUTransformMatrixEnum
import com.faceunity.core.faceunity.FURenderKit
import com.faceunity.core.listener.OnGlRendererListener
import com.faceunity.core.renderer.CameraRenderer
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.widget.camera2.AutoFitSurfaceView
import com.ys7.ezm.ui.widget.camera2.Camera2Controller
import com.ys7.ezm.util.BeautyItemFactory

/**
 * 摄像头预览控制器
 */
class CameraPreviewController : ActionListener {

    /**
     * Stays null until setupPreview runs, so every forwarded callback before that is a no-op.
     */
    private var delegate: ActionListener? = null

    /**
     * Calling this again replaces the delegate without calling any teardown on the previous one.
     */
    fun setupPreview(context: Context, afView: AutoFitSurfaceView, surfaceView: GLSurfaceView) {
        delegate = if (EzmSDK.isBeautyEnable()) {
            BeautyPreview(surfaceView)
        } else {
            Camera2Preview(context, afView)
        }
    }

    override fun onConfirm() {
        delegate?.onConfirm()
    }

    override fun onClose() {
        delegate?.onClose()
    }

    override fun onCancel() {
        delegate?.onCancel()
    }

    override fun onPause() {
        delegate?.onPause()
    }

    override fun onStart() {
        delegate?.onStart()
    }

    override fun onStop() {
        delegate?.onStop()
    }

    override fun onResume() {
        delegate?.onResume()
    }

    /**
     * 系统相机预览效果
     */
    class Camera2Preview(
        private val context: Context,
        private val previewView: AutoFitSurfaceView
    ) : ActionListener {

        /**
         * Assigned only in onConfirm, so later callbacks do nothing until onConfirm has run.
         */
        private var camera2Controller: Camera2Controller? = null

        override fun onConfirm() {
            camera2Controller = Camera2Controller(context)
            // Each onConfirm call adds another callback to the holder, so a repeated onConfirm
            // sizes the view again on surface creation.
            previewView.holder
                .addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        updatePreviewSize()
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                    }
                })
        }

        override fun onClose() {
            // The open is posted to the view's UI-thread queue, so holder.surface is read when the
            // runnable executes rather than at call time.
            previewView.post {
                camera2Controller?.openCamera(previewView.holder.surface)
            }
        }

        override fun onCancel() {
            camera2Controller?.release()
        }

        override fun onPause() {
            camera2Controller?.switchCamera()
        }

        override fun onStart() {
            // Posted like the open in onClose, so it runs after any open that was queued before
            // it.
            previewView.post {
                camera2Controller?.onPause()
            }
        }

        override fun onStop() {
            camera2Controller?.closeCamera()
        }

        override fun onResume() {
            camera2Controller?.onResume()
        }

        /**
         * The non-null assertion holds because this is only reached from the surfaceCreated
         * callback, which onConfirm registers after assigning camera2Controller.
         */
        private fun updatePreviewSize() {
            val size = chooseOptimalSize(
                previewView.display,
                camera2Controller!!.getCharacteristics(),
                SurfaceHolder::class.java
            )
            previewView.setAspectRatio(size.width, size.height)
        }
    }

    /**
     * 美颜相机预览效果
     */
    class BeautyPreview(
        private val surfaceView: GLSurfaceView
    ) : ActionListener {

        private var renderer: CameraRenderer? = null
        /**
         * The singleton kit is released both when the GL surface is destroyed and in onResume.
         */
        private val renderKit: FURenderKit = FURenderKit.getInstance()

        override fun onConfirm() {
            // Faceunity 美颜相机
            val mCurrentCamera = FUCameraConfig().apply {
                // The renderer always starts on the front camera, and onPause switches away from
                // it.
                cameraFacing = CameraFacingEnum.CAMERA_FRONT
            }
            val cameraRenderer = CameraRenderer(
                surfaceView, mCurrentCamera, object : OnGlRendererListener {
                    override fun onSurfaceDestroy() {
                        // Releasing here is why onSurfaceCreated sets faceBeauty again each time a
                        // surface is created.
                        renderKit.release()
                    }

                    override fun onSurfaceCreated() {
                        renderKit.faceBeauty = BeautyItemFactory.createFaceBeauty()
                    }

                    override fun onRenderBefore(fuRenderInputData: FURenderInputData?) {
                        // Only front-camera frames are rotated and flipped here, with the texture
                        // and the buffer given the same CCROT90_FLIPVERTICAL matrix; a null input
                        // throws at the non-null assertion.
                        if (FrontCameraUtils.isNexus6P()) {
                            if (fuRenderInputData!!.renderConfig.cameraFacing == CameraFacingEnum.CAMERA_FRONT) {
                                fuRenderInputData.renderConfig.apply {
                                    inputTextureMatrix = FUTransformMatrixEnum.CCROT90_FLIPVERTICAL
                                    inputBufferMatrix = FUTransformMatrixEnum.CCROT90_FLIPVERTICAL
                                }
                            }
                        }
                    }

                    override fun onRenderAfter(fuRenderOutputData: FURenderOutputData, fuRenderFrameData: FURenderFrameData) {
                    }

                    override fun onDrawFrameAfter() {
                    }

                    override fun onSurfaceChanged(width: Int, height: Int) {
                    }
                })
            // The switch is read once per onConfirm, so changing the setting later has no effect
            // on this renderer.
            cameraRenderer.fuRenderSwitch = AppSettings.isEnableBeauty()
            this.renderer = cameraRenderer
        }

        override fun onClose() {
            renderer?.reopenCamera()
        }

        override fun onCancel() {
            renderer?.closeCamera()
        }

        override fun onPause() {
            renderer?.switchCamera()
        }

        /**
         * Full teardown that closes the camera, destroys the renderer, releases the kit and drops
         * the reference; after it every callback is a no-op until onConfirm builds a new renderer.
         */
        override fun onResume() {
            renderer?.closeCamera()
            renderer?.onDestroy()
            renderKit.release()
            renderer = null
        }

        override fun onStart() {
        }

        override fun onStop() {
        }
    }
}
