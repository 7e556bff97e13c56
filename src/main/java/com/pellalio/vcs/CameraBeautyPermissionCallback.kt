package com.pellalio.vcs

/**
 * On grant, opens the beauty settings via the popup's presenter; cancel does nothing.
 */
class CameraBeautyPermissionCallback(private val popupWindow: MtMorePopupWindow) :
    PermissionRequester.PermissionCallback {
    override fun onGranted() {
        popupWindow.presenter.openBeautySettings()
    }

    override fun onCancel() {
    }

}
