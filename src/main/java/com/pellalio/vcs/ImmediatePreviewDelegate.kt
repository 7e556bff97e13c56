/*
 * Chooses in setUp between a FaceUnity GL render preview and a plain Camera2 preview, based on
 * EzmSDK.isBeautyEnable(). It then forwards every BeautyPanelCallback call to the chosen preview.
 * Before setUp runs, every call does nothing because delegate is still null. Each inner preview
 * expects createPreview first, then open/close and resume/pause calls, and release last.
 * CleanPreview ignores both beauty calls.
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
import com.faceunity.core.model.facebeauty.FaceBeauty
import com.faceunity.core.renderer.CameraRenderer
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.widget.camera2.AutoFitSurfaceView
import com.ys7.ezm.ui.widget.camera2.Camera2Controller

class ImmediatePreviewDelegate : BeautyPanelCallback {
    /**
     * Null until setUp runs. A second setUp replaces the current preview without releasing it.
     */
    private var delegate: BeautyPanelCallback? = null

    fun setUp(context: Context, afView: AutoFitSurfaceView, surfaceView: GLSurfaceView, presenter: MeetingRoomPresenter) {
        if (EzmSDK.isBeautyEnable()) {
            Logger.d("ImmediatePreviewDelegate===use FUPreview")
            delegate = FaceUnityPreview(surfaceView, presenter)
        } else {
            Logger.d("ImmediatePreviewDelegate===use CleanPreview")
            delegate = CleanPreview(context, afView)
        }
    }

    override fun createPreview() {
        delegate?.createPreview()
    }

    override fun openCamera() {
        delegate?.openCamera()
    }

    override fun closeCamera() {
        delegate?.closeCamera()
    }

    override fun switchCamera() {
        delegate?.switchCamera()
    }

    override fun setBeautyEnabled(enable: Boolean) {
        delegate?.setBeautyEnabled(enable)
    }

    override fun setFaceBeauty(faceBeauty: FaceBeauty) {
        delegate?.setFaceBeauty(faceBeauty)
    }

    override fun onResume() {
        delegate?.onResume()
    }

    override fun onPause() {
        delegate?.onPause()
    }

    override fun release() {
        delegate?.release()
    }

    /**
     * Plain preview that drives a Camera2Controller onto the AutoFitSurfaceView's surface, with no
     * beauty processing.
     */
    class CleanPreview(private val context: Context, private val afView: AutoFitSurfaceView) : BeautyPanelCallback {
        private var camera: Camera2Controller? = null

        override fun createPreview() {
            camera = Camera2Controller(context)
            // Only surface creation is handled, where the view is resized to the camera's chosen
            // preview size. Changes to the surface and its destruction are ignored here.
            afView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    adjustPreviewSize()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                override fun surfaceDestroyed(holder: SurfaceHolder) {}
            })
        }

        private fun attachSurface() {
            camera?.openCamera(afView.holder.surface)
        }

        override fun openCamera() {
            // Opening is posted to the view's message queue, so the holder's surface is read later
            // rather than at the moment of the call.
            afView.post { attachSurface() }
        }

        override fun closeCamera() {
            camera?.closeCamera()
        }

        override fun switchCamera() {
            camera?.switchCamera()
        }

        override fun setBeautyEnabled(enable: Boolean) {
        }

        override fun setFaceBeauty(faceBeauty: FaceBeauty) {
        }

        override fun onResume() {
            afView.post { resumeCamera() }
        }

        override fun onPause() {
            camera?.onPause()
        }

        override fun release() {
            // After release the reference is cleared, so later callbacks other than
            // createPreview do nothing.
            camera?.release()
            camera = null
        }

        private fun adjustPreviewSize() {
            val display = afView.display
            // This needs the camera created in createPreview before the surface callback fires.
            val size = chooseOptimalSize(display, camera!!.getCharacteristics(), SurfaceHolder::class.java)
            // Sets the view's aspect ratio to the chosen size's width and height so the surface
            // matches the camera output's proportions.
            afView.setAspectRatio(size.width, size.height)
        }

        private fun resumeCamera() {
            camera?.onResume()
        }
    }

    /**
     * Beauty preview that renders the camera through a CameraRenderer on the GLSurfaceView and
     * applies effects with the FURenderKit singleton.
     */
    class FaceUnityPreview(private val surfaceView: GLSurfaceView, private val presenter: MeetingRoomPresenter) : BeautyPanelCallback {
        private var renderer: CameraRenderer? = null
        /**
         * The kit is a shared singleton. It is released both when the GL surface is destroyed and
         * in release.
         */
        private val renderKit: FURenderKit = FURenderKit.getInstance()

        override fun createPreview() {
            val config = FUCameraConfig()
            // The preview starts on the front camera, and switchCamera changes it afterwards.
            config.setCameraFacing(CameraFacingEnum.CAMERA_FRONT)
            renderer = CameraRenderer(surfaceView, config, object : OnGlRendererListener {
                override fun onSurfaceCreated() {
                    // Re-applies the presenter's current beauty settings each time the GL surface
                    // is created.
                    renderKit.setFaceBeauty(presenter.faceBeauty)
                }

                override fun onSurfaceChanged(width: Int, height: Int) {

                }

                override fun onRenderBefore(fuRenderInputData: FURenderInputData?) {
                    // Only on a Nexus 6P with the front camera are the input texture and buffer
                    // matrices overridden with CCROT90_FLIPVERTICAL. Every other device keeps the
                    // renderer's defaults.
                    if (FrontCameraUtils.isNexus6P()) {
                        // 前置摄像头时调整输入矩阵
                        if (fuRenderInputData!!.renderConfig.cameraFacing === CameraFacingEnum.CAMERA_FRONT) {
                            fuRenderInputData!!.renderConfig.setInputTextureMatrix(FUTransformMatrixEnum.CCROT90_FLIPVERTICAL)
                            fuRenderInputData!!.renderConfig.setInputBufferMatrix(FUTransformMatrixEnum.CCROT90_FLIPVERTICAL)
                        }
                    }
                }

                override fun onRenderAfter(fuRenderOutputData: FURenderOutputData, fuRenderFrameData: FURenderFrameData) {

                }

                override fun onDrawFrameAfter() {

                }

                override fun onSurfaceDestroy() {
                    renderKit.release()
                }
            })
            // The initial beauty on/off state comes from AppSettings, and setBeautyEnabled can
            // switch it later.
            renderer!!.setFURenderSwitch(AppSettings.isEnableBeauty())
        }

        override fun openCamera() {
            // Opening reopens the camera through the renderer, so it does nothing until
            // createPreview has built one.
            renderer?.reopenCamera()
        }

        override fun closeCamera() {
            renderer?.closeCamera()

        }

        override fun switchCamera() {
            renderer?.switchCamera()
        }

        override fun setBeautyEnabled(enable: Boolean) {
            renderer?.setFURenderSwitch(enable)
        }

        override fun setFaceBeauty(faceBeauty: FaceBeauty) {
            // Beauty parameters are set on the shared kit rather than on the renderer, so this
            // works even before createPreview.
            renderKit.faceBeauty = faceBeauty
        }

        override fun onResume() {
            renderer?.onResume()
        }

        override fun onPause() {
            renderer?.onPause()
        }

        override fun release() {
            // Runs only while a renderer exists: it closes the camera, destroys the renderer,
            // releases the kit and clears the reference, so a second release does nothing.
            renderer?.apply {
                renderer?.closeCamera()
                renderer?.onDestroy()
                renderKit.release()
                renderer = null
            }
        }
    }

}
