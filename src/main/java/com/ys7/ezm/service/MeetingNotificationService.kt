/*
 * Starts services in the foreground for a meeting room. The extension function is the shared
 * fallback: it also serves MediaCallNotificationService, using the notification id that service
 * passes in. MeetingNotificationService does all its work in onCreate. It builds the notification
 * text from string resources, asks the SDK listener for a channel and icon, and then calls
 * startForeground with service types that depend on the Android version and, from R on, on which
 * of the microphone and camera permissions are granted. With no listener it takes the fallback,
 * which also stops the service.
 */
package com.ys7.ezm.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.permissionx.guolindev.PermissionX
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.RoomActivity

/**
 * A plain notification on the SDK's fallback channel, for a foreground service that has no
 * notification of its own (no SDK listener); the service stops right after.
 */
internal fun Service.startFallbackForeground(id: Int, title: String?) {
    // Notification channels exist only from Android O. Creating one with an id that already exists
    // is allowed, and a null title gives the channel an empty name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel("ezmnotification4", title ?: "", NotificationManager.IMPORTANCE_LOW)
        )
    }
    // startForeground comes before stopSelf so that the service, even though it stops at once,
    // still meets the foreground requirement. The icon is the app's own launcher icon.
    startForeground(
        id, NotificationCompat.Builder(this, "ezmnotification4")
            .setSmallIcon(applicationInfo.icon).setContentTitle(title).build()
    )
    stopSelf()
}

class MeetingNotificationService : Service() {
    override fun onCreate() {
        super.onCreate()
        // This runs in onCreate, so it happens once per service instance. Repeated start requests
        // do not rebuild the notification.
        val title = EzmSDK.getContext().getString(R.string.ys_mt_room_notification_title)
        val message = EzmSDK.getContext().getString(R.string.ys_mt_room_notification_msg)
        val notification = buildNotification(title, message)
        if (notification != null) {
            // On R and later the types follow the granted permissions, and media playback is
            // always included. For example, microphone granted and camera denied gives MICROPHONE
            // or MEDIA_PLAYBACK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val micPermission = PermissionX.isGranted(
                    this,
                    android.Manifest.permission.RECORD_AUDIO
                )
                val cameraPermission = PermissionX.isGranted(
                    this,
                    android.Manifest.permission.CAMERA
                )
                if (micPermission && cameraPermission) {
                    // Uses id 1014, the same notification id MediaCallNotificationService uses.
                    startForeground(
                        1014,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    )
                } else {
                    if (micPermission) {
                        startForeground(
                            1014,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        )
                    } else if (cameraPermission) {
                        startForeground(
                            1014,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        )
                    } else {
                        startForeground(
                            1014,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        )
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1014,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                // Before Q there are no foreground service types, so the two-argument form is
                // used.
                startForeground(
                    1014, notification
                )
            }
        } else {
            // Reached when no SDK listener is set. The service was started as a foreground
            // service, so it still has to call startForeground; it then stops.
            startFallbackForeground(1014, title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true removes the meeting notification along with the foreground state.
        stopForeground(true)
    }

    private fun buildNotification(title: String, message: String): Notification? {
        // Without a listener it returns null, and onCreate then goes to startFallbackForeground.
        if (EzmSDK.getEzmListener() == null) return null
        val channel = EzmSDK.getEzmListener().requestCallChannel()
        val pendingIntent = PendingIntent.getActivity(
            this,
            1012,
            Intent(this, RoomActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The builder is created without a channel; the listener's channel id is set below, only
        // on O and later.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            this
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channel.id)
        }
        // Tapping opens RoomActivity. Unlike the call notification, this one sets no ongoing flag,
        // and setSilent keeps it from making sound.
        builder.setContentIntent(pendingIntent).setAutoCancel(false).setSmallIcon(
            EzmSDK.getEzmListener().requestLogo()
        ).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message)
            .setSilent(true)

        return builder.build()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
