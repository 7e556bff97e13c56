/*
 * A grid cell that shows one meeting participant, either as a waiting account (animated dots plus
 * portrait) or as a joined account (video texture or portrait fallback, with nickname, signal,
 * microphone, share and camera-flip overlays). The owner binds it with bindWaitingAccount or
 * bindAccount each time the cell is reused. bindAccount stores currentAccount, and isSelfAccount
 * and setSelfCameraFlip read it, so updateSelfCameraFlip reflects the last joined account bound.
 * Child views are looked up with findViewById on every call rather than held in fields.
 */
package com.ys7.ezm.ui.mediacall

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pellalio.vcs.Models
import com.pellalio.vcs.Register
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.VideoItemDto
import com.pellalio.vcs.Logger
import com.norbeza.android.VCS_EVENT_TYPE
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.ui.presenter.SharePicController
import com.ys7.ezm.ui.widget.EzmTextureView

class MediaCallMemberView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both secondary constructors delegate to the primary one, so this block inflates the layout
     * exactly once per instance.
     */
    init {
        initView(context)
    }

    /**
     * A tap on the flip icon calls releaseStream on this listener; while it is null, the tap does
     * nothing.
     */
    var onFlipListener: VideoItemDto.StreamCallback? = null

    private fun initView(context: Context) {
        inflate(context, R.layout.ezm_layout_mediacall_member, this)
        // CENTERCROP is the default until bindAccount switches to CENTERINSIDE for sharing or
        // setSingleShareView forces CENTERINSIDE.
        findViewById<EzmTextureView>(R.id.ezmTextureView).setScaleType(VCS_EVENT_TYPE.CENTERCROP)
        findViewById<ImageView>(R.id.ivSelfCameraFlip).setOnClickListener {
            onSelfCameraFlipClick(it)
        }
    }

    private fun onSelfCameraFlipClick(view: View) {
        onFlipListener?.releaseStream()
    }

    /**
     * Only bindAccount assigns this, so binding a waiting account leaves the previous joined
     * account here for isSelfAccount.
     */
    private var currentAccount: Models.Account? = null
    private var waitingAccount: Register.WaitingAccount? = null

    fun getEzmTextureView(): EzmTextureView {
        return findViewById(R.id.ezmTextureView)
    }

    /**
     * Hides the texture, flip, signal and microphone overlays and shows the waiting dots and the
     * portrait; Glide shows the default avatar until the portrait loads.
     */
    fun bindWaitingAccount(account: Register.WaitingAccount, spanSize: Int) {
        waitingAccount = account
        // Making the waiting view visible restarts its dot cycle through its setVisibility
        // override.
        findViewById<MemberWaitingView>(R.id.viewWaiting).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvNickname).setText(account.nickname)
        findViewById<EzmTextureView>(R.id.ezmTextureView).visibility = View.GONE
        findViewById<ImageView>(R.id.ivPortrait).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivSelfCameraFlip).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivNetworkSignal).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivSelfMicrophoneState).visibility = View.GONE
        Glide.with(context)
                .load(MeetingCopyUtil.fixMoaUrl(account.portrait))
                .apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                .into(findViewById<ImageView>(R.id.ivPortrait))
    }

    fun updateSelfCameraFlip(spanSize: Int) {
        setSelfCameraFlip(spanSize)
    }

    fun bindAccount(position: Int, account: Models.Account, spanSize: Int, isSharing: Boolean, sharePicHelper: SharePicController?, frameCache: FrameCache?) {
        // Pixels are cleared only on the first bind or when the stream id changes, so rebinding
        // the same stream keeps its last frame instead of flashing blank.
        if (currentAccount == null || currentAccount!!.streamId != account.streamId) {
            getEzmTextureView().clearPixels()
        }
        currentAccount = account
        findViewById<MemberWaitingView>(R.id.viewWaiting).visibility = View.GONE
        findViewById<TextView>(R.id.tvNickname).setText(account.nickname)
        // Levels of 1 or below show the signal icon with its drawable level clamped at 0, so -1
        // gives level 0 and 1 gives level 1; level 2 or above hides the icon.
        if (account.netLevel <= 1) {
            findViewById<AppCompatImageView>(R.id.ivNetworkSignal).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivNetworkSignal).drawable.setLevel(account.netLevel.coerceAtLeast(0))
        } else {
            findViewById<AppCompatImageView>(R.id.ivNetworkSignal).visibility = View.GONE
        }
        Logger.d("setAccount===position:${position} nickname:${account.nickname} spanSize:$spanSize netLevel:${account.netLevel} astate:${account.audioState} vstate:${account.videoState}")
        // The muted-microphone marker appears only for the local user and only when audio is not
        // DS_Active.
        if (isSelfAccount() && account.audioState != Models.DeviceState.DS_Active) {
            findViewById<AppCompatImageView>(R.id.ivSelfMicrophoneState).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivSelfMicrophoneState).visibility = View.GONE
        }
        // Must follow the assignment of currentAccount, because the flip check reads its owner and
        // its video state.
        setSelfCameraFlip(spanSize)
        // The speaking animation is hidden on every bind, so startAudioFlow has to be called again
        // after binding.
        findViewById<AppCompatImageView>(R.id.ivAudioFlow).visibility = View.GONE
        if (isSharing) {
            findViewById<ImageView>(R.id.ivShareIcon).visibility = View.VISIBLE
            findViewById<EzmTextureView>(R.id.ezmTextureView).setScaleType(VCS_EVENT_TYPE.CENTERINSIDE)
            // With no share controller the loading listener is set to null.
            findViewById<EzmTextureView>(R.id.ezmTextureView).setOnLoadingListener(sharePicHelper?.createTextureListener())
            // A usable cached frame is replayed at once, with pic mode first, then size, then
            // pixel data, so a reused cell does not wait for the next incoming frame.
            if (frameCache != null && frameCache.available()) {
                findViewById<EzmTextureView>(R.id.ezmTextureView).setPicMode(frameCache.picMode)
                findViewById<EzmTextureView>(R.id.ezmTextureView).updateFrameAndHideLoading(frameCache.width, frameCache.height, frameCache.format)
                findViewById<EzmTextureView>(R.id.ezmTextureView).updateYuvFrame(frameCache.ost, frameCache.tnd, frameCache.trd, frameCache.format, frameCache.label)
            }
        } else {
            findViewById<ImageView>(R.id.ivShareIcon).visibility = View.GONE
            findViewById<EzmTextureView>(R.id.ezmTextureView).setScaleType(VCS_EVENT_TYPE.CENTERCROP)
            findViewById<EzmTextureView>(R.id.ezmTextureView).setOnLoadingListener(null)
        }
        // Sharing shows the texture even when the camera is off; otherwise the portrait is loaded
        // from the account.
        if (account.videoState == Models.DeviceState.DS_Active || isSharing) {
            findViewById<EzmTextureView>(R.id.ezmTextureView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivPortrait).visibility = View.GONE
        } else {
            findViewById<EzmTextureView>(R.id.ezmTextureView).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPortrait).visibility = View.VISIBLE
            Glide.with(context)
                    .load(MeetingCopyUtil.getAccountPortraitUrl(account))
                    .apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                    .into(findViewById<ImageView>(R.id.ivPortrait))
        }
        if (isSharing) {
            findViewById<EzmTextureView>(R.id.ezmTextureView).useLongLoadingGap()
        } else {
            findViewById<EzmTextureView>(R.id.ezmTextureView).useShortLoadingGap()
        }
    }

    /**
     * The flip icon is shown only when all three hold: the cell is the local user, spanSize is
     * above 1, and video is DS_Active; spanSize 1 always hides it.
     */
    private fun setSelfCameraFlip(spanSize: Int) {
        if (!isSelfAccount() || spanSize <= 1) {
            findViewById<ImageView>(R.id.ivSelfCameraFlip).visibility = View.GONE
        } else {
            if (currentAccount?.videoState == Models.DeviceState.DS_Active) {
                findViewById<ImageView>(R.id.ivSelfCameraFlip).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivSelfCameraFlip).visibility = View.GONE
            }
        }
    }

    /**
     * This overrides the overlays and scale type that bindAccount set, so it has to be called
     * after binding.
     */
    fun setSingleShareView(largeView: Boolean) {
        if (largeView) {
            findViewById<TextView>(R.id.tvNickname).visibility = View.GONE
            findViewById<ImageView>(R.id.ivShareIcon).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNickname).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivShareIcon).visibility = View.VISIBLE
        }
        findViewById<EzmTextureView>(R.id.ezmTextureView).setScaleType(VCS_EVENT_TYPE.CENTERINSIDE)
    }

    /**
     * ivAudioFlow must hold an AnimationDrawable, or the cast throws ClassCastException.
     */
    fun startAudioFlow() {
        findViewById<AppCompatImageView>(R.id.ivAudioFlow).visibility = View.VISIBLE
        (findViewById<AppCompatImageView>(R.id.ivAudioFlow).drawable as AnimationDrawable).start()
    }

    fun stopAudioFlow() {
        findViewById<AppCompatImageView>(R.id.ivAudioFlow).visibility = View.GONE
        (findViewById<AppCompatImageView>(R.id.ivAudioFlow).drawable as AnimationDrawable).stop()
    }

    /**
     * With no joined account bound, this is false unless the local account id is also null.
     */
    private fun isSelfAccount(): Boolean {
        return currentAccount?.id == EzmHelper.getInstance().accountData.account.id
    }
}
