/*
 * Permission callback that starts PhoneCallMonitor listening once the permission is granted;
 * cancelling does nothing.
 */
package com.ys7.ezm.ui.viewmodel

import com.pellalio.vcs.PermissionRequester
import com.pellalio.vcs.PhoneCallMonitor

class StopCallListener internal constructor() : PermissionRequester.PermissionCallback {
    override fun onGranted() {
        PhoneCallMonitor.startListening()
    }

    override fun onCancel() {
    }
}
