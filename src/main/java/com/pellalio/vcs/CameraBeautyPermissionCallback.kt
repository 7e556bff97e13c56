package com.pellalio.vcs

/**
 * On grant, hides the keyboard via the popup's presenter; cancel does nothing.
 */
class CameraBeautyPermissionCallback(private val popupWindow: MtMorePopupWindow) :
    PermissionRequester.PermissionCallback {
    override fun onGranted() {
        popupWindow.presenter.hideKeyboard()
    }

    override fun onCancel() {
    }

}
