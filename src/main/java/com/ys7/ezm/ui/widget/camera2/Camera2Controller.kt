/*
 * Opens a camera through CameraManager and streams a repeating preview request into one Surface,
 * with device and session callbacks delivered on its own HandlerThread. openCamera stores the
 * surface and opens the current id, stateCallback.onOpened saves the device and creates a session,
 * and onConfigured starts the preview. The opened and needRestore flags let onPause close the
 * camera and onResume reopen it with the stored surface. switchCamera toggles between the front
 * and back ids, and release stops the callback thread.
 */
package com.ys7.ezm.ui.widget.camera2

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

class Camera2Controller(private val context: Context) {

    private val cameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private var cameraDevice: CameraDevice? = null
    /**
     * Started at construction; cameraHandler posts camera callbacks to this thread's looper.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    private val cameraHandler = Handler(cameraThread.looper)

    /**
     * 每次调用时按当前摄像头获取
     */
    private val characteristics: CameraCharacteristics
        get() {
            // Read on each access, so it follows the camera selected by switchCamera.
            return cameraManager.getCameraCharacteristics(currentCameraId)
        }

    private var previewSurface: Surface? = null
    private var opened = false
    private var needRestore = false

    private lateinit var session: CameraCaptureSession

    /**
     * Resolved once at construction. With no front lens listed, frontCameraId equals backCameraId,
     * so switchCamera keeps reopening the same camera.
     */
    private var frontCameraId = findFrontCameraId()
    private var backCameraId = findBackCameraId()
    /**
     * Preview starts on the front camera, or the back one when no front lens is listed.
     */
    private var currentCameraId = findFrontCameraId()

    private var debugEnabled = false

    @JvmName("cameraCharacteristics")
    fun getCharacteristics(): CameraCharacteristics {
        return characteristics
    }

    private fun findFrontCameraId(): String {
        /*获得所有摄像头的信息*/
        cameraManager.cameraIdList.forEach { id ->
            cameraManager.getCameraCharacteristics(id).apply {
                if (this.get(CameraCharacteristics.LENS_FACING)!! == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id
                }
            }
        }
        // Falls back to the back-facing camera when no front-facing lens is listed.
        return findBackCameraId()
    }

    private fun findBackCameraId(): String {
        /*获得所有摄像头的信息*/
        cameraManager.cameraIdList.forEach { id ->
            cameraManager.getCameraCharacteristics(id).apply {
                if (this.get(CameraCharacteristics.LENS_FACING)!! == CameraCharacteristics.LENS_FACING_BACK) {
                    return id
                }
            }
        }
        return "0"
    }

    fun openCamera(surface: Surface) {
        logMessage("Camera2Preview===openCamera=========================")
        // Stored even when already opened, but the running session keeps its old target until the
        // next open or switch.
        previewSurface = surface
        if (!opened) {
            opened = true
            needRestore = false
            cameraManager.openCamera(currentCameraId, stateCallback, cameraHandler)
        }
    }

    fun switchCamera() {
        // Any id other than the front one switches to front, so the two ids alternate.
        currentCameraId = if (currentCameraId == frontCameraId) {
            backCameraId
        } else {
            frontCameraId
        }
        // Reopens only while opened; otherwise the next openCamera uses the new id.
        if (opened) {
            // The old device is closed first; onOpened then replaces cameraDevice and builds a new
            // session.
            cameraDevice?.close()
            cameraManager.openCamera(currentCameraId, stateCallback, cameraHandler)
        }
    }

    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(camera: CameraDevice) {
            logMessage("Camera2Preview===onOpened===camera:${camera.hashCode()}")
            cameraDevice = camera

            //打开相机后 开始预览
            createCaptureSession(previewSurface!!)
        }

        override fun onDisconnected(camera: CameraDevice) {
            logMessage("Camera2Preview===onDisconnected===camera:${camera.hashCode()}")
            camera.close()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            logMessage("Camera2Preview===onError===camera:${camera.hashCode()}")
            // Errors share the disconnect path, so both close the device the same way.
            onDisconnected(camera)
        }
    }

    private fun createCaptureSession(surface: Surface) {
        logMessage("Camera2Preview===startPreview=========================")
        val previewOutputs = listOf<Surface>(surface)
        cameraDevice?.createCaptureSession(previewOutputs, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(captureSession: CameraCaptureSession) {
                session = captureSession
                // Uses the preview template aimed at the same surface the session was configured
                // with.
                val request = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)?.apply {
                    addTarget(surface)
                }
                request?.let {
                    session.setRepeatingRequest(it.build(), null, cameraHandler)
                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
            }
        }, cameraHandler)
    }

    fun closeCamera() {
        try {
            logMessage("Camera2Preview===close")
            // Cleared before closing, so a later openCamera opens again even if close throws.
            opened = false
            cameraDevice?.close()
        } catch (e: Exception) {
        }
    }

    fun onResume() {
        logMessage("Camera2Preview===onResume===needRestore:$needRestore")
        if (needRestore) {
            needRestore = false
            openCamera(previewSurface!!)
        }
    }

    fun onPause() {
        logMessage("Camera2Preview===onPause===needRestore:$needRestore")
        // Records whether the camera was open: paused while closed gives false, so the next
        // onResume does nothing.
        needRestore = opened
        if (needRestore) {
            closeCamera()
        }
    }

    fun release() {
        try {
            // quitSafely lets pending messages finish, then stops the looper, so this belongs
            // after closeCamera.
            cameraThread.quitSafely()
        } catch (e: Exception) {
        }
    }

    fun logMessage(log: String) {
        // Output goes to Logcat only while debugEnabled is true.
        if (debugEnabled) {
            android.util.Log.d("Camera2Controller", log)
        }
    }
}
