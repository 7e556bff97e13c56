/*
 * Posts, refreshes and removes the single call notification for incoming, outgoing and ongoing
 * media calls, plus a custom heads-up variant drawn from a RemoteViews layout. The public show
 * methods pick the title, text and target activity from a RoomParam, then pass them to one of two
 * builders. Each builder first checks that notifications and the call channel are enabled, then
 * checks POST_NOTIFICATIONS before notifying. Every path posts under the same notification id, so
 * a new post replaces the previous one and cancelNotification removes whichever is showing. In the
 * custom variant Glide loads the avatar afterwards and re-posts the notification once the bitmap
 * is ready.
 */
package com.pellalio.vcs

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.NotificationTarget
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.service.NotificationBroadcastReceiver
import com.ys7.ezm.ui.CallInActivity
import com.ys7.ezm.ui.mediacall.MediaCallActivity
import java.util.Locale

class MediaCallNotificationHelper {

    companion object {

        /**
         * Shared id for every notification posted here, so posting again updates in place instead
         * of stacking; the Glide targets below also re-post under this id.
         */
        private const val CALL_NOTIFICATION_ID: Int = 1014
        private const val CALL_CHANNEL_ID = "ezmnotification3"

        /**
         * From Android O the channel comes from the SDK listener, so the hosting app decides its
         * importance and sound. Below O channels do not exist and NotificationCompat ignores the
         * id, so the constant only fills the builder argument. The getter runs on every read, so
         * the channel can change between calls.
         */
        private val callChannelId: String
            get() {
                val requestCallChannel = EzmSDK.getEzmListener().requestCallChannel()
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    requestCallChannel.id
                } else {
                    CALL_CHANNEL_ID
                }
            }

        /**
         * Meeting calls get the meeting invite text whatever videoOn says; other calls get the
         * video or voice invite text. silence drops both the ringtone and the insistent flag.
         * useFullScreenIntent lets the system launch the call screen directly instead of only
         * showing a heads-up.
         */
        fun showIncomingCall(
            context: Context,
            roomParam: RoomParam,
            silence: Boolean = false,
            useFullScreenIntent: Boolean = false
        ) {
            Logger.d("[MediaCallNotificationHelper]createFullScreenNotificationForReceiver===创建被呼通知")
            val title = getCallTitle(context, roomParam)
            val content: String = if (roomParam.isCallTypeMeeting) {
                context.getString(R.string.ys_mt_mediacall_tip_invite_meeting)
            } else {
                if (roomParam.videoOn) context.getString(R.string.ys_mt_mediacall_tip_invite_video)
                else context.getString(R.string.ys_mt_mediacall_tip_invite_voice)
            }
            val callIntent = buildCallIntent(context, roomParam)
            postCallNotification(context, callIntent, title, content, silence, useFullScreenIntent, false)
        }

        /**
         * Outgoing side: always silent, never full-screen, and always opens MediaCallActivity,
         * even for meeting calls where buildCallIntent would pick CallInActivity.
         */
        fun showCallerNotification(context: Context, roomParam: RoomParam) {
            Logger.d("[MediaCallNotificationHelper]createFullScreenNotificationForCreator===创建主呼通知")
            val title = getCallTitle(context, roomParam)
            val content = getCallTipText(context, roomParam)
            postCallNotification(
                context,
                MediaCallActivity.createIntent(context, roomParam), title, content, true, false, false
            )
        }

        /**
         * Shown while a call is in progress; onlyAlertOnce is true, so posting it again under the
         * same id updates the text without alerting the user again.
         */
        fun showCallingNotification(context: Context, roomParam: RoomParam) {
            Logger.d("[MediaCallNotificationHelper]createCallingNotification===创建通话中通知")
            postCallNotification(
                context,
                buildCallIntent(context, roomParam),
                getCallTitle(context, roomParam),
                getCallTipText(context, roomParam), true, false, true
            )
        }

        /**
         * The steps must stay in this order. Both enable checks return early with only a log, then
         * the PendingIntents and builder are made. The listener callback and ringtone run only
         * after notify under granted permission, so a denied permission produces no sound and no
         * callback.
         */
        private fun postCallNotification(
            context: Context,
            fullScreenIntent: Intent,
            title: String?,
            content: String?,
            silence: Boolean,
            useFullScreenIntent: Boolean,
            onlyAlertOnce: Boolean
        ) {
            if (!VoiceChannelHelper.isEnabled(context)) {
                Logger.d("[MediaCallNotificationHelper]createCallNotification[创建通知失败，通知总开关未开！！！]")
                return
            }
            if (!VoiceChannelHelper.isChannelEnabled(context, callChannelId)) {
                Logger.d("[MediaCallNotificationHelper]createCallNotification[创建通知失败，通知通道开关未开！！！]")
                return
            }

            Logger.d("[MediaCallNotificationHelper]创建通知===title:$title content:$content silence:$silence useFullScreenIntent:$useFullScreenIntent")
            // Request code 100 with FLAG_UPDATE_CURRENT means each post replaces the extras of the
            // existing PendingIntent, so a tap always opens the latest room. FLAG_IMMUTABLE
            // satisfies the mutability flag that Android 12 and later require.
            val fullScreenPendingIntent = PendingIntent.getActivity(
                context, 100, fullScreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // 创建删除 Intent，用于关闭通知
            val intent = Intent(context.applicationContext, NotificationBroadcastReceiver::class.java)
            // Request code 101 and this action differ from the custom notification's 201 and
            // EZM_NOTIFICATION_CANCEL, so the two delete broadcasts stay separate PendingIntents.
            intent.setAction("ACTION_SLIP")
            val deletePendingIntent = PendingIntent.getBroadcast(
                context,
                101,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // The sound is set here only when not silent. PRIORITY_MAX and CATEGORY_CALL control
            // heads-up display before Android O; from O the channel's importance decides instead.
            val builder = NotificationCompat.Builder(context, callChannelId)
                .setSmallIcon(EzmSDK.getEzmListener().requestLogo())
                .setContentTitle(title)
                .setContentText(content)
                .setSound(if (silence) null else NotificationSound.getRingtoneUri())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setDeleteIntent(deletePendingIntent)
                .setOngoing(true)
                .setAutoCancel(true)
            if (onlyAlertOnce) builder.setOnlyAlertOnce(onlyAlertOnce)
            // 设置全屏意图
            if (useFullScreenIntent) {
                builder.setFullScreenIntent(fullScreenPendingIntent, true)
            }
            // The content intent reuses the full-screen PendingIntent, so tapping the notification
            // opens the same call screen even when no full-screen intent was set.
            builder.setContentIntent(fullScreenPendingIntent)

            val notificationManager = NotificationManagerCompat.from(context)
            val notification = builder.build()
            // Set on the built Notification only when not silent: the sound repeats until the
            // notification is cancelled or the user responds to it.
            if (!silence) notification.flags = notification.flags or NotificationCompat.FLAG_INSISTENT
            // 检查通知权限
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                // 发送通知
                notificationManager.notify(CALL_NOTIFICATION_ID, notification)
                if (EzmSDK.getEzmListener() != null) EzmSDK.getEzmListener().onCallNotification()
                if (!silence) NotificationSound.playIncomingSound()
            } else {
                Logger.d("[MediaCallNotificationHelper]createCallNotification[创建通知失败，没有通知权限！！！]")
            }
        }

        /**
         * Meeting calls open CallInActivity and all others open MediaCallActivity; both receive
         * the RoomParam.
         */
        private fun buildCallIntent(context: Context, parameter: RoomParam): Intent {
            return if (parameter.isCallTypeMeeting) {
                CallInActivity.createIntent(context, parameter)
            } else {
                MediaCallActivity.createIntent(context, parameter)
            }
        }

        /**
         * Returns true only when the notification was actually posted. It returns false when
         * notifications are off, the call channel is off, or POST_NOTIFICATIONS is missing, so
         * callers can tell whether anything was shown.
         */
        fun showCustomNotification(context: Context, roomParam: RoomParam): Boolean {
            if (!VoiceChannelHelper.isEnabled(context)) {
                Logger.d("[MediaCallNotificationHelper]createCustomNotification[创建自定义通知失败，通知总开关未开！！！]")
                return false
            }
            if (!VoiceChannelHelper.isChannelEnabled(context, callChannelId)) {
                Logger.d("[MediaCallNotificationHelper]createCustomNotification[创建自定义通知失败，通知通道开关未开！！！]")
                return false
            }

            val customView = buildCustomViews(context, roomParam)
            val callIntent = buildCallIntent(context, roomParam)
            // Request codes 200 and 201 keep these PendingIntents apart from 100 and 101 of
            // postCallNotification, so FLAG_UPDATE_CURRENT on one kind never overwrites the
            // other's intent.
            val fullScreenPendingIntent = PendingIntent.getActivity(
                context, 200, callIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // 创建删除 Intent，用于关闭通知
            val intent = Intent(context.applicationContext, NotificationBroadcastReceiver::class.java)
            intent.setAction("EZM_NOTIFICATION_CANCEL")
            val deletePendingIntent = PendingIntent.getBroadcast(
                context, 201, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // The same RemoteViews serves the collapsed, heads-up and expanded states. No text
            // title is set, so the layout carries all the visible text.
            val builder = NotificationCompat.Builder(context, callChannelId)
                .setSmallIcon(EzmSDK.getEzmListener().requestLogo())
                .setCustomContentView(customView)
                .setCustomHeadsUpContentView(customView)
                .setCustomBigContentView(customView)
                .setDeleteIntent(deletePendingIntent)
                .setOngoing(true)
                .setContentIntent(fullScreenPendingIntent)
                .setAutoCancel(true)
            // 设置全屏意图
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Added only when SDK_INT is above Q, that is from API 30.
                builder.setFullScreenIntent(fullScreenPendingIntent, true)
            }
            // Built before notify so that the same Notification instance can be handed to Glide's
            // NotificationTarget below.
            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(context)
            // 检查通知权限
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                Logger.d("[MediaCallNotificationHelper]createCustomNotification===创建自定义通知")

                // 发送通知
                notificationManager.notify(CALL_NOTIFICATION_ID, notification)
                // Unlike postCallNotification there is no silence option here, so the incoming
                // sound always plays once posted.
                NotificationSound.playIncomingSound()
                if (EzmSDK.getEzmListener() != null) EzmSDK.getEzmListener().onCallNotification()

                // Only the first target's portrait is used; with no targets the layout's own image
                // stays. Loading starts after notify, so the notification appears at once and the
                // avatar arrives with a later re-post under the same id.
                val targets = roomParam.targets
                if (roomParam.targets != null && targets.size > 0) {
                    val portrait = targets[0].portrait
                    if (portrait.isNullOrEmpty()) {
                        loadAvatarFromResource(
                            context,
                            R.drawable.ezm_mediacall_avatar_default,
                            customView,
                            notification
                        )
                    } else {
                        loadAvatarFromUrl(
                            context,
                            portrait,
                            customView,
                            notification
                        )
                    }
                }
                return true
            } else {
                Logger.d("[MediaCallNotificationHelper]createCustomNotification[创建自定义通知失败，没有通知权限！！！]")
                return false
            }
        }

        /**
         * Glide decodes the drawable asynchronously, puts it into ivFloatAvatar of the
         * RemoteViews, and NotificationTarget re-notifies with CALL_NOTIFICATION_ID. CenterCrop
         * runs before the 12dp RoundedCorners, giving a rounded square. The single-value override
         * requests 50dp by 50dp.
         */
        private fun loadAvatarFromResource(
            context: Context,
            resId: Int,
            notificationLayout: RemoteViews?,
            customNotification: Notification?
        ) {
            val target = NotificationTarget(
                context,  // 上下文
                R.id.ivFloatAvatar,  // 目标 ImageView 的 ID
                notificationLayout,  // RemoteViews 布局
                customNotification,
                CALL_NOTIFICATION_ID // 通知 ID
            )
            Glide.with(context)
                .asBitmap() // 强制使用 Bitmap
                .load(resId) // 加载资源 ID
                .apply(
                    RequestOptions
                        .bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(UiUtils.dpToPx(context, 12f))
                            )
                        )
                        .placeholder(R.drawable.ezm_mediacall_avatar_default)
                )
                .override(UiUtils.dpToPx(context, 50f))
                .into(target)
        }

        /**
         * Same transformation and size as loadAvatarFromResource, but the source is a network URL,
         * so the bitmap can arrive well after the notification was first posted.
         */
        private fun loadAvatarFromUrl(
            context: Context,
            url: String,
            notificationLayout: RemoteViews?,
            customNotification: Notification?
        ) {
            //加载网络图片
            val target: NotificationTarget = NotificationTarget(
                context,  // 上下文
                R.id.ivFloatAvatar,  // 目标 ImageView 的 ID
                notificationLayout,  // RemoteViews 布局
                customNotification,
                CALL_NOTIFICATION_ID // 通知 ID
            )
            Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(
                    RequestOptions
                        .bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(UiUtils.dpToPx(context, 12f))
                            )
                        )
                        .placeholder(R.drawable.ezm_mediacall_avatar_default)
                )
                .override(UiUtils.dpToPx(context, 50f))
                .into(target)
        }

        /**
         * Nickname comes from getCallTitle. Meeting is tested first, so a meeting with videoOn
         * still shows the meeting text. Meeting and voice share the dialing icon and only video
         * uses the video icon, set as the left compound drawable (0 for the other sides means
         * none).
         */
        private fun buildCustomViews(context: Context, parameter: RoomParam): RemoteViews {
            val notificationLayout = RemoteViews(
                context.packageName,
                R.layout.ezm_layout_mediacall_pre_float_calling_notification
            )

            notificationLayout.setTextViewText(R.id.tvNickname, getCallTitle(context, parameter))
            if (parameter.isCallTypeMeeting) {
                notificationLayout.setTextViewText(
                    R.id.tvTip,
                    context.getString(R.string.ys_mt_mediacall_tip_invite_meeting)
                )
                notificationLayout.setTextViewCompoundDrawables(
                    R.id.tvTip,
                    R.drawable.ys_mt_svg_mediacall_float_dialing, 0, 0, 0
                )
            } else if (!parameter.videoOn) {
                notificationLayout.setTextViewText(
                    R.id.tvTip,
                    context.getString(R.string.ys_mt_mediacall_tip_invite_voice)
                )
                notificationLayout.setTextViewCompoundDrawables(
                    R.id.tvTip,
                    R.drawable.ys_mt_svg_mediacall_float_dialing, 0, 0, 0
                )
            } else {
                notificationLayout.setTextViewText(
                    R.id.tvTip,
                    context.getString(R.string.ys_mt_mediacall_tip_invite_video)
                )
                notificationLayout.setTextViewCompoundDrawables(
                    R.id.tvTip,
                    R.drawable.ys_mt_svg_mediacall_float_dialing_video, 0, 0, 0
                )
            }
            return notificationLayout
        }

        /**
         * The title comes from the first target only. Under the English locale a non-empty
         * nicknameEn wins; otherwise nickname is used, with nicknameEn as fallback when it is
         * empty. Example: nickname "Li" with an empty nicknameEn under English gives "Li"; an
         * empty nickname with nicknameEn "Lee" under another locale gives "Lee". If the result is
         * still empty, a generic title is picked by call type: meeting, then video, then audio.
         */
        private fun getCallTitle(context: Context, parameter: RoomParam): String? {
            var title: String? = null
            val targets = parameter.targets
            if (parameter.targets != null && targets.size > 0) {
                title = targets[0].nickname
                val nicknameEn = targets[0].nicknameEn

                if (LocaleHelper.locale === Locale.ENGLISH) {
                    if (!TextUtils.isEmpty(nicknameEn)) {
                        title = nicknameEn
                    }
                } else {
                    if (TextUtils.isEmpty(title)) {
                        title = nicknameEn
                    }
                }
            }
            if (title.isNullOrEmpty()) {
                title = if (parameter.isCallTypeMeeting) {
                    context.getString(R.string.ys_mt_room_call_title_meeting)
                } else {
                    if (parameter.videoOn) {
                        context.getString(R.string.ys_mt_room_call_title_video)
                    } else {
                        context.getString(R.string.ys_mt_room_call_title_audio)
                    }
                }
            }
            return title
        }

        /**
         * Meetings get the meeting invite text, other calls the calling_recovery video or audio
         * string. Caller and calling notifications use this, while incoming calls use the invite
         * texts.
         */
        private fun getCallTipText(context: Context, parameter: RoomParam): String {
            val stringId: Int
            if (parameter.isCallTypeMeeting) {
                stringId = R.string.ys_mt_mediacall_tip_invite_meeting
            } else {
                if (parameter.videoOn) {
                    stringId = R.string.ys_mt_mediacall_calling_recovery_video
                } else {
                    stringId = R.string.ys_mt_mediacall_calling_recovery_audio
                }
            }

            return context.getString(stringId)
        }

        /**
         * Uses the SDK's stored context, so no Context argument is needed. Because every post
         * shares one id, this removes whichever notification was posted last.
         */
        fun cancelNotification() {
            Logger.d("[MediaCallNotificationHelper]cancelNotification===移除通知")
            val notificationManager = NotificationManagerCompat.from(EzmSDK.getContext())
            notificationManager.cancel(CALL_NOTIFICATION_ID)
        }

        /**
         * Returns the first existing channel whose importance is IMPORTANCE_DEFAULT and logs every
         * channel scanned. If none matches, it creates ezmnotification4 with default importance,
         * no sound, no vibration and DND bypass, and returns it. Below O it returns null. Creating
         * an existing channel id again does not fail, so repeated reads are allowed.
         */
        val notificationChannel: NotificationChannel?
            get() {
                val notificationManager = EzmSDK.getContext()
                    .getSystemService(NotificationManager::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                    val channels = notificationManager.notificationChannels
                    var existingChannel: NotificationChannel? = null
                    for (channel in channels) {
                        Logger.d("[MediaCallNotificationHelper]NotificationChannels===Channel ID: ${channel.id}, Channel Name: ${channel.name}")
                        if (channel.importance == NotificationManagerCompat.IMPORTANCE_DEFAULT) {
                            existingChannel = channel
                            Logger.d("[MediaCallNotificationHelper]NotificationChannels===fits,return:Channel ID: ${channel.id}, Channel Name: ${channel.name}")
                            break
                        }
                    }
                    if (existingChannel != null) {
                        return existingChannel
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the replacement channel with DEFAULT importance
                    val name = "其他通知"
                    val description = "不重要通知"
                    val importance = NotificationManagerCompat.IMPORTANCE_DEFAULT

                    val replacementChannel =
                        NotificationChannel("ezmnotification4", name, importance)
                    replacementChannel.setDescription(description)
                    replacementChannel.setBypassDnd(true)
                    replacementChannel.setSound(null, null)
                    replacementChannel.enableVibration(false)

                    notificationManager?.createNotificationChannel(replacementChannel)
                    return replacementChannel
                }
                return null
            }
    }
}
