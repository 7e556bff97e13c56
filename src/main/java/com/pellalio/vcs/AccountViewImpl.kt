/*
 * Drives one participant's video tile in a conference. bindAccount fills the tile from an Account:
 * it picks either the avatar or the video texture, and sets the network and audio icons, a debug
 * stream id and a cover. unbind hides the tile and forgets the account. The last bound account is
 * kept in currentAccount, which setAudioLevel checks and getAccount returns. The presenter
 * supplies the video-on, screen-sharing and self-account state.
 */
package com.pellalio.vcs

import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.DeviceState
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.DebugConfig
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.TextCircleImageView

class AccountViewImpl(
    private val container: FrameLayout,
    private val avatarView: TextCircleImageView,
    private val audioStateIcon: AppCompatImageView,
    private val kpsLevelIcon: AppCompatImageView,
    private val nameView: TextView,
    private val streamIdView: TextView,
    private val textureView: EzmTextureView,
    private val presenter: ConferencePresenter
) : VideoWindowController {
    /**
     * Null until the first bind made while video is on, and null again after unbind; its streamId
     * decides whether a later bind counts as a switch to another participant.
     */
    private var currentAccount: Account? = null

    init {
        textureView.showLockTip()
    }

    override fun bindAccount(account: Account?) {
        // When video is off the call changes nothing, so the previously bound account and all view
        // states stay as they were.
        if (!presenter.isVideoOn()) {
            return
        }
        // Switching to a different streamId clears the texture first and then tells the presenter;
        // rebinding the same streamId skips both, and a first bind only tells the presenter.
        if (this.currentAccount != null && this.currentAccount!!.streamId != account!!.streamId) {
            clearWindow()
        }

        if (this.currentAccount != null && this.currentAccount!!.streamId != account!!.streamId) {
            presenter.updateAccount(account)
        } else if (this.currentAccount == null) {
            presenter.updateAccount(account)
        }

        this.currentAccount = account

        container.visibility = View.VISIBLE
        val name = AccountBrief.getNickname(account!!.streamId)

        nameView.text = name

        // The drawable is reset and the name set as text, so the tile shows the name unless Glide
        // loads a portrait; no load starts when the URL is empty or a screen share is on.
        avatarView.setImageDrawable(null)
        avatarView.setText(name)
        if (!TextUtils.isEmpty(MeetingCopyUtil.getAccountPortraitUrl(account)) && !presenter.isScreenSharing()) {
            Glide.with(avatarView).load(MeetingCopyUtil.getAccountPortraitUrl(account)).into(
                this.avatarView
            )
        }

        // Shown only below 4: a netLevel of 3 shows the icon, 4 hides it.
        if (account.netLevel < 4) {
            kpsLevelIcon.visibility = View.VISIBLE
        } else {
            kpsLevelIcon.visibility = View.GONE
        }

        // Negative levels are clamped before becoming the drawable level, e.g. -1 becomes 0.
        val level = if (account.netLevel >= 0) account.netLevel else 0
        kpsLevelIcon.drawable.level = level

        // Active audio starts at level 0 and setAudioLevel moves it later; any other state pins it
        // at 10000, the top of a drawable's level range.
        if (account.audioState == DeviceState.DS_Active) {
            audioStateIcon.drawable.level = 0
        } else {
            audioStateIcon.drawable.level = 10000
        }

        // The avatar replaces video when this account's video isn't active and it is not the
        // sharer, or when the self account is both the sharer and this tile; an inactive camera on
        // a remote sharer's tile keeps the texture.
        if (account.videoState != DeviceState.DS_Active &&
            (presenter.getSharingStreamId() != account.streamId || (presenter.getSharingStreamId() == presenter.getSelfAccount().streamId && account.streamId == presenter.getSelfAccount().streamId))
        ) {
            textureView.visibility = View.GONE
            avatarView.visibility = View.VISIBLE
            clearWindow()
        } else {
            avatarView.visibility = View.GONE
            // Pixels are cleared only when the texture goes from hidden to shown, so rebinding an
            // already visible tile does not clear it.
            if (textureView.visibility != View.VISIBLE) {
                clearWindow()
                textureView.visibility = View.VISIBLE
            }
        }

        if (DebugConfig.getInstance().isDebug) {
            streamIdView.visibility = View.VISIBLE
            streamIdView.text = account.streamId.toString()
        } else {
            streamIdView.visibility = View.GONE
        }
        val brief = AccountBrief.getBrief(account.streamId)
        // Member types 0 and 1 never get the cover; others get it only over active video whose
        // brief exists and is marked isRed.
        if (AccountBrief.myMemberType == 0 || AccountBrief.myMemberType == 1) {
            textureView.hideCover()
        } else {
            if (account.videoState == DeviceState.DS_Active && brief != null && brief.isRed) {
                textureView.showCover()
            } else {
                textureView.hideCover()
            }
        }
    }

    /**
     * The container becomes INVISIBLE rather than GONE, keeping its layout space; the next
     * bindAccount then counts as a first bind.
     */
    override fun unbind() {
        textureView.clearPixels()
        container.visibility = View.INVISIBLE
        textureView.visibility = View.GONE
        this.currentAccount = null
    }

    override fun clearWindow() {
        textureView.clearPixels()
    }

    override fun getTextureView()=textureView

    override fun getAccount(): Account? {
        return currentAccount
    }

    /**
     * Uses the same below-4 visibility rule as bindAccount but passes level on without clamping
     * it.
     */
    override fun setPosition(level: Int) {
        if (level < 4) {
            kpsLevelIcon.visibility = View.VISIBLE
        } else {
            kpsLevelIcon.visibility = View.GONE
        }
        kpsLevelIcon.drawable.level = level
    }

    override fun setAudioLevel(level: Int) {
        // Ignored unless the bound account's audio is active, so a muted tile keeps level 10000;
        // with no account bound the check is false.
        if (currentAccount?.audioState == DeviceState.DS_Active) {
            audioStateIcon.drawable.level = level
        }
    }

    override fun setWindowSize(orientation: Int, landscapeTopMargin: Int) {
        val lp = avatarView.layoutParams as FrameLayout.LayoutParams
        // Portrait centres the avatar with no margin; any other orientation centres it
        // horizontally and pushes it down by landscapeTopMargin.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.gravity = Gravity.CENTER
            lp.topMargin = 0
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL
            lp.topMargin = landscapeTopMargin
        }
    }
}
