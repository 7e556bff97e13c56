package com.pellalio.vcs

import com.faceunity.core.model.facebeauty.FaceBeauty

/**
 * The camera preview of the immediate-meeting page: created once, its camera opened, closed and
 * switched, paused and resumed with the page, released at the end; only setFaceBeauty carries a
 * model.
 */
interface BeautyPanelCallback {
    fun onResume()
    fun setFaceBeauty(faceBeauty: FaceBeauty)
    fun setBeautyEnabled(enable: Boolean)
    fun onPause()
    fun switchCamera()
    fun release()
    fun closeCamera()
    fun createPreview()
    fun openCamera()
}
