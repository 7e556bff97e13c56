package com.pellalio.vcs

/**
 * Moves the room into its floating picture-in-picture window. The window is an overlay, so
 * without the overlay permission nothing happens and the room stays as it is.
 */
object PipLauncher {

    fun enterPip(presenter: ConferencePresenter) {
        val context = presenter.getContext() ?: return
        if (!OverlayPermissionHelper.getInstance().canDrawOverlays(context)) {
            Logger.d("enterPip===no overlay permission")
            return
        }
        presenter.startPip()
    }
}
