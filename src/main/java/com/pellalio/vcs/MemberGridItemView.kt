/*
 * Grid cell that shows one meeting member: the video surface or an avatar, the name, the network
 * level, a certification badge and the microphone state. bindAccount fills every indicator from a
 * Models.Account. It also puts this cell's texture view into the caller's map under the account's
 * stream id, so video for that stream can be drawn into it. Touches go through a GestureDetector
 * that this view listens to itself, and a confirmed single tap and a double tap are passed on to
 * onDoubleClickListener.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.TextCircleImageView

class MemberGridItemView(context: Context) : FrameLayout(context), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private var gestureDetector : GestureDetector? = null
    /**
     * Holds the account last bound. It is null until the first bindAccount call, and bindAccount
     * compares it to notice a change of stream.
     */
    var account : Models.Account? = null
        private set
    var onDoubleClickListener: AccountPage.Listener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ys_mt_room_mode_grid_item_member, this)
        gestureDetector = GestureDetector(context, this)
        gestureDetector!!.setOnDoubleTapListener(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees each event first, and the default FrameLayout handling runs only when
        // the detector returns false.
        return gestureDetector!!.onTouchEvent(event) || super.onTouchEvent(event)
    }

    fun bindAccount(account: Models.Account, textureViewMap: MutableMap<Int, EzmTextureView>, forceVideoClose: Boolean) {
        Logger.debug("bindAccount" + account.id + "netLevel =" + account.netLevel)
        // Levels 0 to 3 show the signal icon with the drawable level set to netLevel, so netLevel
        // 2 selects level 2. A netLevel of 4 or more hides the icon.
        if (account.netLevel < 4) {
            findViewById<AppCompatImageView>(R.id.ivScreenLevelState).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivScreenLevelState).drawable.level = account.netLevel
        } else {
            findViewById<AppCompatImageView>(R.id.ivScreenLevelState).visibility = View.GONE
        }
        val certStatus = account.certStatus
        if (certStatus == 1) {
            findViewById<LinearLayout>(R.id.viewVertState).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.viewVertState).visibility = View.GONE
        }
        // When the cell is bound for the first time or to a different stream, old frames are wiped
        // from the texture and the selection is dropped. This keeps a reused cell from showing the
        // previous member's picture.
        if (this.account == null || this.account!!.streamId != account.streamId) {
            findViewById<EzmTextureView>(R.id.ezmTextureView).clearPixels()
            isSelected = false
        }
        this.account = account
        val streamId = account.streamId
        textureViewMap[streamId] = findViewById(R.id.ezmTextureView)
        val name = AccountBrief.getNickname(account.streamId)
        findViewById<TextView>(R.id.tvName).text = name
        // Video is shown only when the video device is active and the caller has not forced video
        // off; in every other case the avatar is shown.
        if (account.getVideoState() === Models.DeviceState.DS_Active && !forceVideoClose) {
            findViewById<EzmTextureView>(R.id.ezmTextureView).visibility = VISIBLE
            findViewById<TextCircleImageView>(R.id.ivAvatar).visibility = GONE
        } else {
            findViewById<EzmTextureView>(R.id.ezmTextureView).visibility = GONE
            findViewById<TextCircleImageView>(R.id.ivAvatar).visibility = VISIBLE
            // Any pending image load on the avatar is cancelled and the image is cleared before
            // the name is set, so a load started for an earlier member cannot land here. A
            // portrait is then loaded only when a URL exists.
            Glide.with(findViewById<TextCircleImageView>(R.id.ivAvatar)).clear(findViewById<TextCircleImageView>(R.id.ivAvatar))
            findViewById<TextCircleImageView>(R.id.ivAvatar).setImageDrawable(null)
            findViewById<TextCircleImageView>(R.id.ivAvatar).setText(name)
            if (!TextUtils.isEmpty(com.pellalio.vcs.MeetingCopyUtil.getAccountPortraitUrl(account))) {
                Glide.with(findViewById<TextCircleImageView>(R.id.ivAvatar)).load(com.pellalio.vcs.MeetingCopyUtil.getAccountPortraitUrl(account)).into(findViewById<TextCircleImageView>(R.id.ivAvatar))
            }
        }
        findViewById<EzmTextureView>(R.id.ezmTextureView).setNickname(name)

        // Active audio sets level 0 and any other state sets 10000, the top of the Drawable level
        // range. setMemberAudioLevel later writes other levels to the same drawable.
        if (account.getAudioState() === Models.DeviceState.DS_Active) {
            findViewById<AppCompatImageView>(R.id.ivAudioState).drawable.level = 0
        } else {
            findViewById<AppCompatImageView>(R.id.ivAudioState).drawable.level = 10000
        }
    }

    fun setMemberAudioLevel(level: Int) {
        findViewById<AppCompatImageView>(R.id.ivAudioState).drawable.level = level
    }

    /**
     * Returning true claims the gesture at ACTION_DOWN. Without it the detector would not receive
     * the events that follow, and no taps would be recognized.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    /**
     * A confirmed single tap, one not followed by a second, calls onSingleTap.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (null != onDoubleClickListener) {
            onDoubleClickListener!!.onSingleTap()
        }
        return false
    }

    /**
     * The bound account is reported only when one has been bound and a listener is set. Returning
     * false leaves the event unconsumed.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (null != account && null != onDoubleClickListener) {
            onDoubleClickListener!!.onAccountSelected(account!!)
        }
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }
}
