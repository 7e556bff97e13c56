/*
 * Reads the app's notification state for the debug page and opens the matching system settings
 * screens. Each channel query goes through one helper, which yields a channel only on API 26 and
 * above. With no channel, the enabled check falls back to the app-wide switch, and sound and
 * vibration report false.
 */
package com.pellalio.vcs

import android.app.NotificationManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * 通知权限与通知渠道的查询和设置页跳转（调试页展示各渠道状态用）。
 */
object Noti {

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun openNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Null below API 26, and also when no channel has that id.
     */
    private fun channel(context: Context, channelId: String) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(channelId)
        else null

    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        // Without a channel, the app-wide notification switch decides.
        val channel = channel(context, channelId) ?: return areNotificationsEnabled(context)
        // Any importance other than NONE counts as enabled.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /**
     * Sound counts as on only when the channel has a sound Uri; no channel gives false.
     */
    fun isChannelSoundEnabled(context: Context, channelId: String): Boolean =
        channel(context, channelId)?.sound != null

    fun isChannelVibrationEnabled(context: Context, channelId: String): Boolean =
        channel(context, channelId)?.shouldVibrate() == true

    /**
     * Any value other than the three listed, including no channel, maps to the default label.
     */
    fun getChannelLockscreenVisibility(context: Context, channelId: String): String =
        when (channel(context, channelId)?.lockscreenVisibility) {
            Notification.VISIBILITY_PUBLIC -> "显示全部"
            Notification.VISIBILITY_PRIVATE -> "隐藏内容"
            Notification.VISIBILITY_SECRET -> "不显示"
            else -> "默认"
        }

    fun openChannelSettings(context: Context, channelId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            // Below API 26 there are no channel pages, so the app's notification page opens
            // instead.
            openNotificationSettings(context)
        }
    }
}
