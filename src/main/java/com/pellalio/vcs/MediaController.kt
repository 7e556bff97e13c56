/*
 * Declares capture controls for implementations: start, open or close, stop, mark stopped, and
 * release.
 */
package com.pellalio.vcs

interface MediaController {
    fun startCapture()

    fun setCapture(open: Boolean)

    fun stopCapture()

    fun setStopped(stopped: Boolean)

    fun release()
}
