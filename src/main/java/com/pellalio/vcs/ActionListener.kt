/*
 * Declares seven no-argument callbacks for action lifecycle events.
 */
package com.pellalio.vcs

interface ActionListener {
    fun onStart()
    fun onStop()
    fun onPause()
    fun onResume()
    fun onCancel()
    fun onConfirm()
    fun onClose()
}
