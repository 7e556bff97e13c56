/*
 * Lets the host app check and request an EzmPermissionItem permission, reporting the outcome
 * through an optional callback.
 */
package com.ys7.ezm.application

import android.app.Activity

import com.ys7.ezm.util.EzmPermissionItem

interface EzmPermissionListener {
    fun hasPermission(item: EzmPermissionItem): Boolean
    fun request(activity: Activity, item: EzmPermissionItem, callback: EzmPermissionCallback?)
}
