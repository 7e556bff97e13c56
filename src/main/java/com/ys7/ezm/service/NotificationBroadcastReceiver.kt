/*
 * Handles two notification actions, "EZM_NOTIFICATION_CANCEL" and "ACTION_SLIP". Each one asks
 * MediaCallInvokeHelper to recycle its window, passing true and a tag that names the source
 * action. Any other action, or a null context or intent, is logged at most and otherwise ignored.
 */
package com.ys7.ezm.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pellalio.vcs.Logger
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper

class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            Logger.d("NotificationBroadcastReceiver===${intent.action}")
            if ("EZM_NOTIFICATION_CANCEL" == intent.action) {
                MediaCallInvokeHelper
                    .recycleWindow("NotificationBroadcastReceiver:ACTION_CANCEL", true)
            } else if ("ACTION_SLIP" == intent.action) {
                MediaCallInvokeHelper
                    .recycleWindow("NotificationBroadcastReceiver:ACTION_SLIP", true)
            }
        }
    }

    companion object {
    }
}
