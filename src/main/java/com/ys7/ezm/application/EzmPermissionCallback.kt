/*
 * Callback telling the requester whether a permission request was granted or cancelled.
 */
package com.ys7.ezm.application

interface EzmPermissionCallback {
    fun onGranted()
    fun onCancel()
}
