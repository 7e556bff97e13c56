package com.pellalio.vcs

import com.faceunity.core.model.facebeauty.FaceBeauty

/**
 * Only setFaceBeauty2 carries a model. The other change hooks only signal that something changed.
 */
interface BeautyPanelCallback {
    fun onReset()
    fun setFaceBeauty2(faceBeauty: FaceBeauty)
    fun setBeautyEnabled(enable: Boolean)
    fun onBeautyShow()
    fun onBeautyHide()
    fun onSkinChanged()
    fun onShapeChanged()
    fun onFilterChanged()
    fun onMakeupChanged()
}
