package com.pellalio.vcs

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Checks the notification switches the call notification and ringtone depend on: the app-wide
 * switch and the switch and sound of one channel.
 */
object VoiceChannelHelper {

    /** Whether the user allows this app's notifications at all. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /** Before O there are no channels, so only the app-wide switch counts. A missing channel is off. */
    @JvmStatic
    fun isChannelEnabled(context: Context, channelId: String?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId ?: return false) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /** Whether the channel plays a sound of its own (then the app does not play the ringtone itself). */
    @JvmStatic
    fun isSoundBoundToChannel(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.sound != null
    }
}
