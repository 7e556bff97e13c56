/*
 * Runs a small floating picture-in-picture window that shows one meeting participant while the
 * user is outside the room view. start() inflates nothing new: it reuses the layout inflated at
 * construction, wraps it in a WindowPopup and shows it, and stop() dismisses it and clears the
 * frame. bindAccount() chooses between the video surface and an avatar, while updateOrientation()
 * flips the window between a 90x120 dp portrait box and a 160x90 dp landscape box. The portrait
 * flag and started flag are shared by these methods, so the size switches only take effect between
 * start() and stop().
 */
package com.ys7.ezm.ui.presenter

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.norbeza.android.VCS_EVENT_TYPE
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.DeviceState
import com.pellalio.vcs.Models.TerminalType
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.WindowPopup
import com.pellalio.vcs.BasicTouchHandler
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.TextCircleImageView

class PipHelper(private val activity: Activity, private val roomPresenter: MeetingRoomPresenter) {
    /**
     * Inflated once with the SDK context; every view field below is looked up in this tree, so all
     * of them are null if inflation yields null.
     */
    private val rootView: View? = View.inflate(EzmSDK.getContext(), R.layout.ezm_room_pinp, null)
    private val textureView: EzmTextureView? = rootView?.findViewById(R.id.pInPTextureView)
    private val rootFrame: View? = rootView?.findViewById(R.id.flRoot)
    private val audioStateIcon: AppCompatImageView? = rootView?.findViewById(R.id.ivAudioState)
    private val nameText: TextView? = rootView?.findViewById(R.id.tvName)
    private val avatarFrame: FrameLayout? = rootView?.findViewById(R.id.flAvatar)
    private val waitingFrame: FrameLayout? = rootView?.findViewById(R.id.flWaiting)
    private val avatarImage: TextCircleImageView? = rootView?.findViewById(R.id.ivAvatar)
    private val alertView: View? = rootView?.findViewById(R.id.cvAlert)
    private var floatWindow: WindowPopup<*>? = null
    private var started: Boolean = false
    private var currentAccount: Account? = null

    /**
     * Tracks the window's current shape; the switch methods use it to skip a resize that is
     * already in effect.
     */
    private var portrait = true
    /**
     * Posted with a 5000 ms delay by showAlertTemporarily() and removed by stop(), so the alert
     * never outlives the window.
     */
    private val hideHintTask = Runnable {
        alertView?.visibility = View.GONE
    }

    fun getCurrentAccount(): Account? {
        return currentAccount
    }

    init {
        textureView?.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
    }


    val isStarted: Boolean
        get() = started

    fun isCurrentAccount(account: Account): Boolean {
        // Matches on streamId only, so two Account objects for the same stream count as the same
        // participant.
        return currentAccount?.streamId == account.streamId
    }

    /**
     * 小窗口响应旋转
     */
    fun updateOrientation(width: Int, height: Int, label: Int) {
        // This reads meetingView's current account, not the one bound here. It bails out only when
        // that account's video is inactive and nothing is shared.
        if (roomPresenter.meetingView.currentAccount?.videoState != DeviceState.DS_Active &&
            !roomPresenter.isSharing()
        ) {
            return
        }
        // For these terminal types the orientation comes from the label codes, not from width and
        // height. Which code set applies depends on the share state, and any unlisted label
        // leaves the orientation as it is.
        if (roomPresenter.meetingView.currentAccount?.terminalType == TerminalType.Terminal_Android ||
            roomPresenter.meetingView.currentAccount?.terminalType == TerminalType.Terminal_Ios ||
            roomPresenter.meetingView.currentAccount?.terminalType == TerminalType.Terminal_AdnroidHD
        ) {
            if (roomPresenter.isSharing()) {
                when (label) {
                    VCS_EVENT_TYPE.VIDEO_ESCREEN_0, VCS_EVENT_TYPE.VIDEO_ESCREEN_270 -> {
                        switchToPortrait()
                    }
                    VCS_EVENT_TYPE.VIDEO_ESCREEN_180, VCS_EVENT_TYPE.VIDEO_ESCREEN_90 -> {
                        switchToLandscape()
                    }
                }
            } else {
                when (label) {
                    VCS_EVENT_TYPE.VIDEO_CAMERA_270, VCS_EVENT_TYPE.VIDEO_CAMERA_90 -> {
                        switchToPortrait()
                    }
                    VCS_EVENT_TYPE.VIDEO_CAMERA_0, VCS_EVENT_TYPE.VIDEO_CAMERA_180 -> {
                        switchToLandscape()
                    }
                }
            }
        } else {
            // Other terminals are judged by frame shape: for example 720x1280 gives width < height
            // and switches to portrait, while 1280x720 or a square 720x720 switches to landscape.
            if (width < height) {
                if (!portrait) {
                    switchToPortrait()
                }
            } else {
                if (portrait) {
                    switchToLandscape()
                }
            }
        }
    }


    /**
     * 切换竖屏
     */
    fun switchToPortrait() {
        // A null layoutParams means the root has not yet been attached through the popup, so there
        // is nothing to resize.
        if (!isStarted || portrait || rootView?.layoutParams == null) {
            return
        }
        activity.runOnUiThread {
            Logger.d("PIPHelper===setPortrait")
            // The popup size changes at once, while the inner views are resized later on the SDK
            // handler, so for a moment the content can lag the window.
            floatWindow?.setWidth(UiUtils.dpToPx(activity,90f))
            floatWindow?.setHeight(UiUtils.dpToPx(activity,120f))
            EzmSDK.getEzmHandler().post {
                val rootParams = rootView?.layoutParams
                rootParams?.width = UiUtils.dpToPx(activity,90f)
                rootParams?.height = UiUtils.dpToPx(activity,120f)
                rootView?.layoutParams = rootParams
                val frameParams = rootFrame?.layoutParams
                frameParams?.width = UiUtils.dpToPx(activity,90f)
                frameParams?.height = UiUtils.dpToPx(activity,120f)
                rootFrame?.layoutParams = frameParams
                val textureParams = textureView?.layoutParams
                textureParams?.width = UiUtils.dpToPx(activity,90f)
                textureParams?.height = UiUtils.dpToPx(activity,120f)
                textureView?.layoutParams = textureParams
                textureView?.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
            }
            // Set on the UI thread right after posting, before the posted resize has run, so a
            // second call in between is already rejected by the guard.
            portrait = true
        }
    }

    /**
     * 切换横屏
     */
    fun switchToLandscape() {
        // Mirror of switchToPortrait(): it only proceeds while started and currently portrait.
        if (!isStarted || !portrait || rootView?.layoutParams == null) {
            return
        }
        activity.runOnUiThread {
            Logger.d("PIPHelper===setLandscape")
            floatWindow?.setWidth(UiUtils.dpToPx(activity,160f))
            floatWindow?.setHeight(UiUtils.dpToPx(activity,90f))
            EzmSDK.getEzmHandler().post {
                val rootParams = rootView?.layoutParams
                rootParams?.width = UiUtils.dpToPx(activity,160f)
                rootParams?.height = UiUtils.dpToPx(activity,90f)
                rootView?.layoutParams = rootParams
                val frameParams = rootFrame?.layoutParams
                frameParams?.width = UiUtils.dpToPx(activity,160f)
                frameParams?.height = UiUtils.dpToPx(activity,90f)
                rootFrame?.layoutParams = frameParams
                val textureParams = textureView?.layoutParams
                textureParams?.width = UiUtils.dpToPx(activity,160f)
                textureParams?.height = UiUtils.dpToPx(activity,90f)
                // Unlike the portrait switch, the scale type is left as it is here.
                textureView?.layoutParams = textureParams
            }
            portrait = false
        }
    }


    fun stop() {
        // Cancels a pending auto-hide first so it cannot fire against a view hidden here.
        EzmSDK.getEzmHandler().removeCallbacks(hideHintTask)
        if (alertView?.visibility == View.VISIBLE) {
            alertView?.visibility = View.GONE
        }
        started = false
        WindowPopup.dismissAll()
        textureView?.clearPixels()
        floatWindow = null
        switchToPortrait()
    }

    /**
     * Calling it again while started does nothing; stop() must run before the window can be shown
     * again.
     */
    fun start() {
        if (started)
            return
        started = true
        val renderView = roomPresenter.meetingView.renderView

        // Copies the cover state of the main render view so the small window starts looking the
        // same.
        if (renderView != null && renderView.isCoverVisible) {
            textureView?.showCover()
        } else {
            textureView?.hideCover()
        }

        floatWindow = WindowPopup.create(activity.application)
        // Pinned to the top-end corner 200 px down; the touch handler is created disabled, and a
        // click returns to the room.
        floatWindow!!.setContentView(rootView)
            .setGravity(Gravity.TOP or Gravity.END)
            .setY(200)
            .setShowListener(BasicTouchHandler(0).apply { setEnabled(false) })
            .setOnClickListener { _, _ ->
                roomPresenter.backToRoom()
            }
            .show()
    }

    fun getTextureView(): EzmTextureView? {
        return textureView
    }

    /**
     * Returns early when the layout lookup failed, leaving currentAccount unchanged.
     */
    fun bindAccount(account: Account, isAccountSharing: Boolean, isCalling: Boolean) {
        if (audioStateIcon == null)
            return
        // Zero stands for no previously bound stream and is excluded from the re-enable check
        // below.
        val lastStreamId = currentAccount?.streamId ?: 0
        currentAccount = account

        // While a call is in progress only the waiting overlay is shown; the audio icon, name and
        // video state are not refreshed.
        if (isCalling) {
            waitingFrame?.visibility = View.VISIBLE
        } else {
            waitingFrame?.visibility = View.GONE
            audioStateIcon.setImageResource(
                if (account.audioState == DeviceState.DS_Active)
                    R.drawable.ys_mt_svg_audio_on_33_30dp
                else
                    R.drawable.ys_mt_svg_audio_off_33_30dp
            )
            val nickname = AccountBrief.getNickname(account.streamId)
            nameText?.text = nickname

            // The avatar is used when the account's video is off, unless it is someone else who is
            // sharing; for the user's own account the avatar is shown whenever its video is off.
            if (account.videoState != DeviceState.DS_Active &&
                (!isAccountSharing || account.streamId == roomPresenter.myAccount.streamId)
            ) {
                avatarImage?.setImageDrawable(null)
                avatarImage?.setText(nickname)
                val portraitUri = MeetingCopyUtil.getAccountPortraitUrl(account)
                if (!TextUtils.isEmpty(portraitUri)) {
                    Glide.with(activity)
                        .load(portraitUri)
                        .into(avatarImage!!)
                }
                alertView?.visibility = View.GONE
                avatarFrame?.visibility = View.VISIBLE
                textureView?.visibility = View.GONE
                // Pixels are cleared so a stale last frame is not shown when the texture becomes
                // visible again.
                textureView?.clearPixels()
            } else {
                textureView?.visibility = View.VISIBLE
                avatarFrame?.visibility = View.GONE
                roomPresenter.meetingView?.stopPlayback()
                // When the bound stream changes, for example from 12 to 15, stream 12 is
                // re-enabled for receiving if the meeting view does not have its feature enabled.
                if (lastStreamId != 0 && lastStreamId != account.streamId &&
                    !roomPresenter.meetingView.isFeatureEnabled(lastStreamId)
                ) {
                    roomPresenter.enableReceiveStream(lastStreamId)
                }
            }
            // The alert is shown only while the user's own camera is active.
            if (roomPresenter.myAccount.videoState == DeviceState.DS_Active) {
                showAlertTemporarily()
            }
            roomPresenter.onRoomUpdated()
        }
    }

    private fun showAlertTemporarily() {
        // Skipped while the alert or the hint card is already showing, so the two overlays never
        // stack and the hide timer is not restarted.
        if (alertView?.visibility == View.VISIBLE ||
            hintView?.visibility == View.VISIBLE
        )
            return
        alertView?.visibility = View.VISIBLE
        EzmSDK.getEzmHandler().removeCallbacks(hideHintTask)
        EzmSDK.getEzmHandler().postDelayed(hideHintTask, 5000)
    }

    /**
     * Made 70% opaque at creation; setHintVisibility() passes its argument straight to
     * setVisibility.
     */
    private val hintView: CardView? = rootView?.findViewById<CardView>(R.id.cvHint)?.apply {
        alpha = 0.7f
    }

    fun setHintVisibility(state: Int) {
        hintView?.visibility = state
    }

    /**
     * 返回房间
     */
    fun returnToRoom() {
        roomPresenter.backToRoom()
    }
}
