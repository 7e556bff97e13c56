/*
 * Keeps a media-call notification in the foreground while the service runs. Each start request
 * reads a title and a message from the intent extras. The first usable request builds the
 * notification and calls startForeground; later requests rebuild it and post it under the same id,
 * which replaces it in place. The notification field is the state that decides between these two
 * paths. If nothing could be built, because an extra is missing or empty or because no SDK
 * listener is set, the shared fallback still calls startForeground and then stops the service.
 */
package com.ys7.ezm.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MediaCallNotificationHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.mediacall.MediaCallActivity

class MediaCallNotificationService : Service() {
    /**
     * The same id is used for startForeground and for later notify calls, so an update replaces
     * the shown notification instead of adding a second one.
     */
    private val notificationId: Int = 1014
    /**
     * Stays null until the first successful build, and is only replaced when a rebuild succeeds.
     */
    private var notification: Notification? = null

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val title = it.getStringExtra("KEY_TITLE")
            val message = it.getStringExtra("KEY_MESSAGE")
            Logger.d("MediaCallNotificationService===onStartCommand===title:$title message:$message")
            // Both extras must be non-empty. Otherwise nothing is built, and if no notification
            // exists yet, the fallback below runs.
            if (!title.isNullOrEmpty() && !message.isNullOrEmpty()) {
                if (notification == null) {
                    notification = buildNotification(title, message)
                    if (notification != null) {
                        startForeground(notificationId, notification)
                    }
                } else {
                    Logger.d("MediaCallNotificationService===updateNotification===title:$title message:$message")
                    val updated = buildNotification(title, message)
                    if (updated != null) {
                        notification = updated
                        val notificationManager =
                            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.notify(
                            notificationId, updated
                        )
                    }
                }
            }
        }
        // Started by startForegroundService: without a notification of its own the service
        // still calls startForeground, then stops.
        if (notification == null) {
            startFallbackForeground(notificationId, intent?.getStringExtra("KEY_TITLE"))
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification when the service is destroyed.
        stopForeground(true)
    }

    private fun buildNotification(title: String, message: String): Notification? {
        // Returns null when no SDK listener is set. onStartCommand then either keeps the old
        // notification or falls back.
        val listener = EzmSDK.getEzmListener() ?: return null
        Logger.d(
            "MediaCallNotificationService===getNotification===title:$title message:$message"
        )
        val channel = MediaCallNotificationHelper.notificationChannel
        val pendingIntent = PendingIntent.getActivity(
            this,
            1012,
            Intent(this, MediaCallActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // If the helper gives no channel, it uses the "ezmnotification4" id, which is the same
        // channel startFallbackForeground creates.
        val builder: NotificationCompat.Builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationCompat.Builder(
                this,
                channel?.id ?: "ezmnotification4"
            ) else NotificationCompat.Builder(
                this, "ezmnotification4"
            )
        builder.setContentIntent(pendingIntent).setAutoCancel(false).setOngoing(true)
            .setSmallIcon(
                EzmSDK.getEzmListener().requestLogo()
            )
            .setContentTitle(title)
            .setContentText(message)

        return builder.build().apply {
            // Adds FLAG_NO_CLEAR and FLAG_ONGOING_EVENT on top of the builder's flags, so the
            // notification cannot be cleared while the call runs.
            flags = flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        }
    }

    companion object {
    }
}
