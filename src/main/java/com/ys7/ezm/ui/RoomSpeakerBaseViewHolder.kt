/*
 * Drives a meeting room's main video view and the strip of small member windows that subclasses
 * lay out in rows and columns. setPresenter must come first, because most methods then dereference
 * roomPresenter with !!. onLayoutChanged turns the root size into item and video sizes, and when
 * asked it also picks the account for the main view. Whichever account holds the main view is
 * changed through setScreenAccount, which records it and redraws it with refreshScreenAccount.
 * Incoming frames are routed by stream id to the matching small window in viewHolders, to the main
 * view, and to the picture-in-picture view while it runs.
 */
package com.ys7.ezm.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingView
import com.pellalio.vcs.Models
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Register
import com.pellalio.vcs.SpeechViewListener
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.VideoWindowController
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.TextCircleImageView

import org.greenrobot.eventbus.EventBus

abstract class RoomSpeakerBaseViewHolder(contentView: View) : MeetingView {
    private val rootView: View
    private val context: Context
    protected var roomPresenter: ConferencePresenter? = null
        private set
    /**
     * Small member windows keyed by stream id; hasStreamView, findTextureView and getSelectedIds
     * all read these keys.
     */
    protected val viewHolders = SparseArray<VideoWindowController>()
    protected var chatView: SpeechViewListener? = null
        private set

    /**
     * Paging buttons looked up once; updateButtons sets their visibility from rowCount,
     * columnCount and the account count.
     */
    protected val leftButton: MtTextView?
    protected val rightButton: MtTextView?

    protected val horizontalPadding: Int
    protected val verticalPadding: Int
    private val nameBarHeight: Int
    private val footerHeight: Int
    private val itemGap: Int
    /**
     * Set only by onLayoutChanged; stays 0 until the first layout pass.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    /**
     * Derived from itemWidth at a 16:9 ratio, so it is wider than one item cell.
     */
    protected var videoWidth: Int = 0
        private set
    protected var videoHeight: Int = 0
        private set
    /**
     * Half the space left in a video height after the name bar and footer, floored at 0.
     */
    protected var topOffset: Int = 0
        private set

    /**
     * The account shown in the main view. Only setScreenAccount changes it.
     */
    private var screenAccount: Models.Account? = null

    /**
     * Container of the small windows; it is hidden by release and when video is off, and shown
     * again by onNetworkChanged.
     */
    protected val itemParent: LinearLayout?
    private val audioStateIcon: AppCompatImageView?
    private val levelIcon: AppCompatImageView?
    protected val textureView: EzmTextureView?
    private val videoOffLayout: LinearLayout?
    private val avatarView: TextCircleImageView?
    private val nameText: TextView?
    private val certLayout: View?

    override fun getCurrentAccount(): Models.Account? = screenAccount

    /**
     * These frames are only looked up here and exposed to subclasses; this class does not use them
     * itself.
     */
    protected val selfFrame: FrameLayout?
    protected val frame0: FrameLayout?
    protected val frame1: FrameLayout?
    protected val frame2: FrameLayout?

    abstract val rowCount: Int

    /**
     * Number of small windows per row. addMember compares the account count against it to choose
     * how much to rebuild.
     */
    abstract val columnCount: Int

    /**
     * Every view is looked up once from contentView. An id missing from the layout leaves its
     * field null, and later !! uses of that field throw.
     */
    init {
        rootView = contentView
        context = contentView.context

        // The dp sizes are turned into pixels once, at construction, so they follow the density at
        // that moment.
        horizontalPadding = UiUtils.dpToPx(context, 24f)
        verticalPadding = UiUtils.dpToPx(context, 34f)
        nameBarHeight = UiUtils.dpToPx(context, 22f)
        footerHeight = UiUtils.dpToPx(context, 50f)
        itemGap = UiUtils.dpToPx(context, 6f)

        leftButton = contentView.findViewById(R.id.btnLeft)
        rightButton = contentView.findViewById(R.id.btnRight)

        itemParent = contentView.findViewById(R.id.llItemParent)
        audioStateIcon = contentView.findViewById(R.id.ivScreenAudioState)
        levelIcon = contentView.findViewById(R.id.ivScreenLevelState)
        textureView = contentView.findViewById(R.id.vcsTextureView)
        videoOffLayout = contentView.findViewById(R.id.clScreenVideoOff)
        avatarView = contentView.findViewById(R.id.ivScreenAvatar)
        nameText = contentView.findViewById(R.id.tvScreenName)
        certLayout = contentView.findViewById(R.id.layout_cert)

        selfFrame = contentView.findViewById(R.id.flSelf)
        frame0 = contentView.findViewById(R.id.fl0)
        frame1 = contentView.findViewById(R.id.fl1)
        frame2 = contentView.findViewById(R.id.fl2)
    }

    /**
     * The click listeners read roomPresenter when they run, so a tap on either the video or the
     * placeholder always toggles the control bars of the presenter current at tap time.
     */
    protected fun setPresenter(meetingPresenter: ConferencePresenter?) {
        this.roomPresenter = meetingPresenter
        textureView?.setOnClickListener {
            roomPresenter?.getVideoCallView()?.toggleControlBars()
            Logger.d(Logger.format("Screen"))
        }
        videoOffLayout?.setOnClickListener {
            roomPresenter?.getVideoCallView()?.toggleControlBars()
            Logger.d(Logger.format("Screen"))
        }
    }

    /**
     * INVISIBLE keeps the texture view's space in the layout while the placeholder covers it;
     * clearPixels drops the last frame so it cannot reappear.
     */
    private fun hideScreenVideo() {
        Logger.i("hideScreenAccountVideo===")
        textureView!!.clearPixels()
        textureView!!.visibility = View.INVISIBLE
        videoOffLayout!!.visibility = View.VISIBLE
    }

    /**
     * Pixels are cleared only when the view turns visible, so a view that is already showing a
     * stream is not blanked.
     */
    private fun showScreenVideo() {
        Logger.i("showScreenAccountVideo===")
        if (textureView!!.visibility != View.VISIBLE) {
            textureView!!.clearPixels()
            textureView!!.visibility = View.VISIBLE
        }
        videoOffLayout!!.visibility = View.GONE
    }

    /**
     * Fills the placeholder shown while an account's video is off: name, avatar, audio icon and
     * the certificate badge.
     */
    private fun updateScreenAccountView(
        avatar: String?, screenName: String?,
        isAudioOn: Boolean, identifyStatus: Int
    ) {
        Logger.d("updateScreenAccountView[设置主窗口昵称][${hashCode()}][${nameText!!.hashCode()}]===$screenName")
        nameText!!.text = screenName
        // The image is cleared and the name set as text first, so the avatar shows text until
        // Glide loads a picture; no load is started when the URL is empty or a screen share is
        // running.
        avatarView!!.setImageDrawable(null)
        avatarView!!.setText(screenName)
        if (!TextUtils.isEmpty(avatar) && !roomPresenter!!.isScreenSharing()) {
            Glide.with(context).load(avatar).into(avatarView!!)
        }
        // The drawable picks its image by level: 0 when audio is on, 10000 (the top of a
        // Drawable's level range) when it is off.
        audioStateIcon!!.drawable.level = if (isAudioOn) 0 else 10000
        // The certificate layout is shown only for status 1 and hidden for every other value.
        if (identifyStatus == 1) {
            certLayout!!.visibility = View.VISIBLE
        } else {
            certLayout!!.visibility = View.GONE
        }
    }

    /**
     * The icon is shown for any level below 4 and hidden from 4 up; the level is set on the
     * drawable either way.
     */
    protected fun updateNetLevel(netLevel: Int) {
        if (netLevel < 4) {
            levelIcon!!.visibility = View.VISIBLE
        } else {
            levelIcon!!.visibility = View.GONE
        }
        levelIcon!!.drawable.level = netLevel
    }

    protected fun setSpeakerAudioState(level: Int) {
        audioStateIcon!!.drawable.level = level
    }

    /**
     * Item sizes split the root into 4 cells per side after padding and 3 gaps. Portrait example
     * at 3 px per dp, root 1080x2340: itemWidth = (1080-144-54)/4 = 220, videoWidth = 220*16/9 =
     * 391, itemHeight = (2340-204-54)/4 = 520, videoHeight = 520*9/16 = 292, topOffset =
     * (292-66-150)/2 = 38. In landscape, itemHeight comes from rootViewWidth with vertical
     * padding, and itemWidth comes from rootViewHeight.
     */
    override fun onLayoutChanged(
        newConfig: Configuration?,
        rootViewWidth: Int,
        rootViewHeight: Int,
        isSpeatch: Boolean
    ) {
        Logger.d("init====screenWidthDp:${newConfig!!.screenWidthDp} screenHeightDp:${newConfig.screenHeightDp}")
        Logger.d("init====screenViewWidth:$rootViewWidth screenViewHeight:$rootViewHeight")

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            itemWidth = (rootViewWidth - horizontalPadding * 2 - itemGap * 3) / 4
            videoWidth = itemWidth * 16 / 9
            itemHeight = (rootViewHeight - verticalPadding * 2 - itemGap * 3) / 4
            videoHeight = itemHeight * 9 / 16
        } else {
            itemHeight = (rootViewWidth - verticalPadding * 2 - itemGap * 3) / 4
            videoHeight = itemHeight * 9 / 16
            itemWidth = (rootViewHeight - horizontalPadding * 2 - itemGap * 3) / 4
            videoWidth = itemWidth * 16 / 9
        }

        topOffset = Math.max(0, (videoHeight - nameBarHeight - footerHeight) / 2)

        // The speech listener view is lifted by the height of the call view's bottom bar, or by 0
        // when there is no presenter or no bar.
        val chatFooterHeight =
            roomPresenter?.getVideoCallView()?.getBottomView()?.height ?: 0
        roomPresenter?.getSpeechListener()?.getView()?.translationY =
            -chatFooterHeight.toFloat()
        chatView?.setBottomMargin(0)
        updateLayoutOrientation(newConfig.orientation)
        // Only a speech-mode call reassigns the main view and sets the room state;
        // onConfigurationChanged passes false, so a rotation only recomputes sizes.
        if (isSpeatch) {
            // While a stream is shared, the sharer from accountMap takes the main view, the member
            // strip is hidden by release, and frames are drawn through the share controller's
            // texture listener.
            if (roomPresenter!!.sharingStreamId != 0) {
                val self = MeetingRoomPresenter.accountMap[roomPresenter!!.sharerId]
                setScreenAccount(self)
                release()
                val listener = roomPresenter?.getSharePicController()?.getTextureListener()
                setRenderCallback(listener)
                // Replaying the cached shared frame lets the main view show the last shared
                // picture at once instead of waiting for the next frame.
                if (roomPresenter!!.frameCache.available()) {
                    Logger.d("RoomSpeakerBaseViewHolder===load frameCache===加载共享缓存")
                    textureView?.setPicMode(roomPresenter!!.frameCache.picMode)
                    textureView?.updateFrameAndHideLoading(
                        roomPresenter!!.frameCache.width,
                        roomPresenter!!.frameCache.height,
                        roomPresenter!!.frameCache.format
                    )

                    val ost = roomPresenter!!.frameCache.ost
                    val tnd = roomPresenter!!.frameCache.tnd
                    val trd = roomPresenter!!.frameCache.trd
                    val format = roomPresenter!!.frameCache.format
                    textureView?.updateYuvFrame(
                        ost, tnd,
                        trd, format, roomPresenter!!.frameCache.label
                    )
                }
            } else {
                // Without a share, the main view shows the first listed account, or the local
                // account when the list is empty, and the loading listener is removed.
                val accountList = MeetingRoomPresenter.accountList
                val account =
                    if (accountList.size > 0) accountList[0]
                    else roomPresenter!!.selfAccount
                setScreenAccount(account)
                setRenderCallback(null)
            }
            val accountList = MeetingRoomPresenter.accountList
            updateMembers(accountList)
            // viewMode is always one more than the list size, both here and in addMember.
            roomPresenter!!.setMemberCount(accountList.size + 1)
            roomPresenter!!.onInviteStatus(Register.InviteStatus.Accepted)
            roomPresenter!!.stopCallTimer()

            // Pan and zoom on the main view are enabled only while sharing.
            if (roomPresenter!!.isSharing()) {
                textureView?.setPanZoomEnabled(
                    roomPresenter?.getVideoCallView()?.getActivity(),
                    true
                )
            } else {
                textureView?.setPanZoomEnabled(
                    roomPresenter?.getVideoCallView()?.getActivity(),
                    false
                )
            }
        }
    }

    /**
     * The player resumes when there is no presenter or a share is running; otherwise the main view
     * is blanked before the layout is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (roomPresenter == null || roomPresenter!!.isSharing()) {
            textureView?.resumePlayer()
        } else {
            textureView?.clearPixels()
        }
        updateNameMaxWidth()
        // Configuration reports the screen in dp, so both sides are converted to pixels before
        // onLayoutChanged divides them into cells.
        val w = UiUtils.dpToPx(context, newConfig.screenWidthDp.toFloat())
        val h = UiUtils.dpToPx(context, newConfig.screenHeightDp.toFloat())
        onLayoutChanged(newConfig, w, h, false)
    }

    override fun resetState() {
        updateMembers(MeetingRoomPresenter.accountList)
    }

    /**
     * The list size is read once, before the UI-thread block runs, and setMemberCount gets size +
     * 1. With columnCount 3: size 1 runs the first-member setup, sizes 2 and 3 rebuild the strip,
     * and size 4 or more rebuilds only when the strip does not hold exactly columnCount windows.
     */
    override fun addMember(account: Models.Account?) {
        val size = MeetingRoomPresenter.accountList.size
        when {
            size == 1 -> {
                // For the first member, the empty audience view is hidden and the network and
                // video state is refreshed. A host also gets the control bars, has the float
                // window closed and starts the preview, and the new account takes the main view.
                roomPresenter!!.videoCallView.activity.runOnUiThread {
                    roomPresenter!!.videoCallView.hideAudienceEmptyView()
                    this.onNetworkChanged()
                    if (roomPresenter!!.isHostOrUnionHost()) {
                        roomPresenter!!.videoCallView.showTopAndBottomViews()
                        roomPresenter!!.floatWindowController.close()
                        roomPresenter!!.startPreview()
                    }
                    updateMembers(MeetingRoomPresenter.accountList)
                    setScreenAccount(account)
                    roomPresenter!!.setMemberCount(size + 1)
                    // Every branch reports the entry both to roomCallback and on the default
                    // EventBus, with the same event object.
                    val memberEnterEvent = MtMemberEnterEvent(account)
                    roomPresenter!!.roomCallback.onMemberEnter(memberEnterEvent)
                    EventBus.getDefault().post(memberEnterEvent)
                    roomPresenter!!.onInviteStatus(Register.InviteStatus.Accepted)
                    roomPresenter!!.stopCallTimer()
                }
            }
            size <= columnCount -> {
                roomPresenter!!.videoCallView.activity.runOnUiThread {
                    updateMembers(MeetingRoomPresenter.accountList)
                    // sharingStreamId is matched against stream ids here, as in refreshScreenAccount. A
                    // positive value equal to this account's stream id moves the account to the
                    // main view.
                    if (roomPresenter!!.sharingStreamId > 0 && roomPresenter!!.sharingStreamId == account!!.getStreamId()) {
                        setScreenAccount(account)
                    }
                    updateButtons()
                    roomPresenter!!.setMemberCount(size + 1)
                    val memberEnterEvent = MtMemberEnterEvent(account)
                    roomPresenter!!.roomCallback.onMemberEnter(memberEnterEvent)
                    EventBus.getDefault().post(memberEnterEvent)
                }
            }
            else -> {
                roomPresenter!!.videoCallView.activity.runOnUiThread {
                    if (roomPresenter!!.sharingStreamId > 0 && roomPresenter!!.sharingStreamId == account!!.getStreamId()) {
                        setScreenAccount(account)
                    }
                    // A full strip is left as it is; it is rebuilt from the presenter's list only
                    // when its window count differs from columnCount.
                    if (viewHolders.size() != columnCount) {
                        updateMembers(roomPresenter!!.getAccountList())
                    }
                    updateButtons()
                    roomPresenter!!.setMemberCount(size + 1)
                    val memberEnterEvent = MtMemberEnterEvent(account)
                    roomPresenter!!.roomCallback.onMemberEnter(memberEnterEvent)
                    EventBus.getDefault().post(memberEnterEvent)
                }
            }
        }
    }

    /**
     * Windows with no account are ignored, so tapping an empty window leaves the main view
     * unchanged.
     */
    protected fun onViewHolderSelected(viewHolder: VideoWindowController) {
        if (viewHolder.getAccount() != null) {
            updateScreenAccount(viewHolder.getAccount())
        }
    }

    /**
     * Low streams are forced first. For another member, the toast depends on whether that member
     * sends video, and the member is handed back through addAccount; for the local user, only the
     * second toast is shown.
     */
    override fun showControls() {
        roomPresenter!!.setForceLowStream(true)
        if (currentAccount!!.getStreamId() != roomPresenter!!.selfAccount.getStreamId()) {
            if (currentAccount!!.videoState == Models.DeviceState.DS_Active) {
                roomPresenter!!.videoCallView.showToast(R.string.ys_mt_room_down_stream_bad)
            } else {
                roomPresenter!!.videoCallView.showToast(R.string.ys_mt_room_down_stream_bad_2)
            }
            roomPresenter!!.addAccount(currentAccount)
        } else {
            roomPresenter!!.videoCallView.showToast(R.string.ys_mt_room_down_stream_bad_2)
        }
    }

    /**
     * Acts only when nothing is shared and the main view is not the local user; that account then
     * goes back through addAccount.
     */
    override fun onBadPerformance() {
        if (roomPresenter?.getSharingStreamId() == 0) {
            if (currentAccount?.getStreamId() != roomPresenter?.getSelfAccount()?.getStreamId()) {
                roomPresenter?.addAccount(currentAccount)
            }
        }
    }

    /**
     * Left is shown for any rowCount above 0. Right is shown while more accounts exist than the
     * windows up to and including the current row; with rowCount 1 and columnCount 3, 6 windows
     * are covered, so 7 accounts show it.
     */
    protected fun updateButtons() {
        if (rowCount > 0) {
            leftButton!!.visibility = View.VISIBLE
        } else {
            leftButton!!.visibility = View.INVISIBLE
        }
        if (rowCount * columnCount + columnCount < roomPresenter!!.getAccountList().size) {
            rightButton!!.visibility = View.VISIBLE
        } else {
            rightButton!!.visibility = View.INVISIBLE
        }

        roomPresenter!!.videoCallView.activity.runOnUiThread {
            val accountList = MeetingRoomPresenter.accountList
            // With just one other participant (two listed accounts for the audience, one
            // otherwise), the control bars are shown and the relayout waits 1000 ms; in every
            // other case it runs at once.
            if ((roomPresenter!!.isAudience() && accountList.size == 2) || !roomPresenter!!.isAudience() && accountList.size == 1) {
                roomPresenter!!.videoCallView.showControlBars()
                itemParent!!.postDelayed({
                    updateLayoutOrientation(itemParent!!.context.resources.configuration.orientation)
                }, 1000)
            } else {
                updateLayoutOrientation(itemParent!!.context.resources.configuration.orientation)
            }
        }
    }

    /**
     * The name may use the screen width minus 82 dp, measured each time this runs.
     */
    open fun updateNameMaxWidth() {
        val maxWidth = SystemUtils2.getScreenWidth(context) - UiUtils.dpToPx(context, 82f)
        nameText!!.maxWidth = maxWidth
    }

    abstract fun updateLayoutOrientation(orientation: Int)

    open fun updateScreenAccount(newAccount: Models.Account) {
        val oldAccount = currentAccount
        // The account leaving the main view goes back through addAccount if it has a small window,
        // and through disableReceiveStream by stream id if it has none.
        if (oldAccount != null && oldAccount.getStreamId() != newAccount.getStreamId()) {
            if (viewHolders.get(oldAccount.getStreamId()) != null) {
                roomPresenter!!.addAccount(oldAccount)
            } else {
                roomPresenter!!.disableReceiveStream(oldAccount.getStreamId())
            }
        }
        // setScreenAccount is skipped when the same stream is already on screen.
        if (oldAccount == null || oldAccount.getStreamId() != newAccount.getStreamId()) {
            setScreenAccount(newAccount)
        }
    }

    /**
     * Returns the small window's texture view for a stream, or null when that stream has no
     * window.
     */
    open fun findTextureView(streamId: Int): EzmTextureView? {
        val holder = viewHolders.get(streamId)
        return holder?.getTextureView()
    }

    override fun getRenderView(): EzmTextureView {
        return textureView!!
    }

    open fun hasStreamView(streamId: Int): Boolean {
        return viewHolders.get(streamId) != null
    }

    /**
     * True exactly when sharingStreamId is 0, that is, when no stream is being shared.
     */
    protected fun hasNoMembers(): Boolean {
        return roomPresenter!!.sharingStreamId == 0
    }

    override fun stopPreview() {
        textureView?.clearPixels()
    }

    override fun stopPlayback() {
    }

    override fun enterFullScreen() {

    }

    override fun startPreview() {
    }

    override fun selectPage(page: Int) {
    }

    override fun clearState() {
    }

    /**
     * With video on, the strip is shown, rebuilt from the presenter's list and laid out again;
     * with video off it is hidden and the chat view margin reset.
     */
    override fun onNetworkChanged() {
        if (roomPresenter!!.isVideoOn()) {
            itemParent!!.visibility = View.VISIBLE
            updateMembers(roomPresenter!!.getAccountList())
            updateLayoutOrientation(itemParent!!.context.resources.configuration.orientation)
        } else {
            itemParent!!.visibility = View.GONE
            chatView?.setBottomMargin(0)
            roomPresenter?.onRoomUpdated()
        }
    }

    override fun release() {
        // The height is read but not used
        roomPresenter?.getVideoCallView()?.getBottomView()?.height
        chatView?.setBottomMargin(0)
        itemParent!!.visibility = View.GONE
        roomPresenter?.onRoomUpdated()
    }

    override fun setRenderCallback(onLoadingListener: EzmTextureView.LoadingListener?) {
        textureView?.setOnLoadingListener(onLoadingListener)
    }

    // The presenter hands over the local account once it is known; it goes to the main view.
    override fun setMuted(account: Models.Account?) = setScreenAccount(account)

    /**
     * When the main view switches to another stream or account is null, the old frame is cleared
     * first. A null account leaves screenAccount unchanged but still triggers onRoomUpdated.
     */
    fun setScreenAccount(account: Models.Account?) {
        if (currentAccount != null && (account == null || currentAccount?.getStreamId() != account.getStreamId())) {
            textureView?.clearPixels()
        }
        if (account != null) {
            Logger.d("setScreenAccount===" + account.getNickname())
            val screen = currentAccount
            // The presenter's updateAccount is called only when the stream actually changes, so
            // re-setting the same account only redraws it.
            if (screen == null || screen.getStreamId() != account.getStreamId()) {
                roomPresenter!!.updateAccount(account)
            }
            screenAccount = account
            refreshScreenAccount()
            // A running picture-in-picture view is rebound to the new account, along with whether
            // that account is the sharer and whether the float window is showing.
            if (roomPresenter!!.getPipHelper().isStarted) {
                roomPresenter!!.getPipHelper().bindAccount(
                    currentAccount!!,
                    roomPresenter!!.sharingStreamId == currentAccount!!.getStreamId(),
                    roomPresenter!!.floatWindowController.isShowing
                )
            }
        }
        roomPresenter!!.onRoomUpdated()
    }

    fun refreshScreenAccount() {
        if (currentAccount != null) {
            val streamId = currentAccount!!.getStreamId()
            // Only streams other than the local one get these texture settings; the local stream
            // keeps its current ones.
            if (streamId != roomPresenter!!.selfAccount.getStreamId()) {
                textureView!!.setLANDSCAPE(180)
                textureView!!.setCameraId(0)
            }
            val nickname = AccountBrief.getNickname(currentAccount!!.getStreamId())
            // True when the shared stream is the local user's own
            val isSelfShare = roomPresenter!!.sharingStreamId == roomPresenter!!.selfAccount.getStreamId()
            // The placeholder replaces video when the account's video is inactive and either nothing
            // is shared or the local user is the one sharing. Otherwise the video view is shown
            // and the call view gets this account's state.
            if (currentAccount!!.videoState != Models.DeviceState.DS_Active &&
                (!roomPresenter!!.isSharing() || isSelfShare)
            ) {
                hideScreenVideo()
                roomPresenter!!.videoCallView.setSoundEnabled(false)
                val portrait = MeetingCopyUtil.getAccountPortraitUrl(currentAccount)
                Logger.d("updateScreenAccountView===nickname:$nickname portrait:$portrait")
                updateScreenAccountView(
                    portrait, nickname,
                    currentAccount!!.audioState == Models.DeviceState.DS_Active,
                    currentAccount!!.certStatus
                )
                updateNetLevel(currentAccount!!.netLevel)
            } else {
                showScreenVideo()
                roomPresenter!!.videoCallView.setSoundEnabled(true)
                roomPresenter!!.videoCallView.setKpsLevel(currentAccount!!.netLevel)
                roomPresenter!!.videoCallView.setWindowAudioState(
                    currentAccount!!.audioState == Models.DeviceState.DS_Active
                )
                roomPresenter!!.videoCallView.showCurrentName(
                    nickname,
                    currentAccount!!.certStatus,
                    currentAccount!!.ipArea
                )
            }
            // The red mark appears only when myMemberType is neither 0 nor 1, the account is
            // sending video or is the sharer, and its brief exists with isRed set; the early
            // return skips hideRedMark.
            val brief = AccountBrief.getBrief(currentAccount!!.getStreamId())
            if (AccountBrief.myMemberType != 0 && AccountBrief.myMemberType != 1 &&
                (currentAccount!!.videoState == Models.DeviceState.DS_Active ||
                        roomPresenter!!.sharingStreamId == currentAccount!!.getStreamId()) &&
                brief != null && brief.isRed
            ) {
                textureView!!.showRedMark()
                return
            }
            textureView!!.hideRedMark()
        }
    }

    /**
     * If the main view is not already the sharer, the first listed account with the sharing stream
     * id is found under the list's lock and moved there. The strip is then hidden, pan and zoom
     * enabled, and the old frame cleared.
     */
    override fun updateRoom(room: Models.Room?, shareStreamId: Int) {
        if (currentAccount!!.getStreamId() != roomPresenter!!.sharingStreamId) {
            val accountList = MeetingRoomPresenter.accountList
            synchronized(accountList) {
                for (account in accountList) {
                    if (account.getStreamId() == roomPresenter!!.sharingStreamId) {
                        updateAccount(account, false, false)
                        updateScreenAccount(account)
                        break
                    }
                }
            }
        }
        release()
        textureView!!.setPanZoomEnabled(roomPresenter!!.videoCallView.activity, true)
        textureView!!.clearPixels()
    }

    /**
     * Pan and zoom are always turned off; the frame is cleared and the account refreshed only when
     * the main view was showing the sharer.
     */
    override fun removeShareView() {
        textureView!!.setPanZoomEnabled(roomPresenter!!.videoCallView.activity, false)
        if (currentAccount!!.getStreamId() == roomPresenter!!.sharingStreamId) {
            roomPresenter!!.updateAccount(currentAccount)
            textureView!!.clearPixels()
        }
    }

    /**
     * The change is applied to the small window, to the main view when it shows this stream, and
     * to a running picture-in-picture view, and each is redrawn.
     */
    override fun setPicMode(clientId: Int) {
        val view = findTextureView(clientId)
        if (view != null) {
            view.setPicMode(true)
            view.redraw()
        }
        if (currentAccount != null && currentAccount!!.getStreamId() == clientId) {
            textureView!!.setPicMode(true)
            textureView!!.redraw()
            if (roomPresenter!!.getPipHelper().isStarted) {
                roomPresenter!!.getPipHelper().getTextureView()!!.setPicMode(true)
                roomPresenter!!.getPipHelper().getTextureView()!!.redraw()
            }
        }
    }

    /**
     * One YUV frame may be drawn up to three times: in the stream's small window, in the main view
     * when it shows this stream, and in a running picture-in-picture view, which first gets the
     * frame's size and label for its orientation.
     */
    override fun onYuvFrame(
        ost: ByteArray?, tnd: ByteArray?, trd: ByteArray?, width: Int, height: Int, format: Int,
        clientId: Int, mask: Int, label: Int, stamp: Int, picMode: Boolean
    ) {
        val view = findTextureView(clientId)
        if (view != null) {
            view.setCustomDisplayCtrl(false)
            view.setPicMode(picMode)
            view.updateFrameAndHideLoading(width, height, format)
            view.updateYuvFrame(ost, tnd, trd, format, label)
        }
        if (currentAccount != null && currentAccount!!.getStreamId() == clientId) {
            textureView!!.setCustomDisplayCtrl(false)
            textureView!!.setPicMode(picMode)
            textureView!!.updateFrameAndHideLoading(width, height, format)
            textureView!!.updateYuvFrame(ost, tnd, trd, format, label)
            if (roomPresenter!!.getPipHelper().isStarted) {
                roomPresenter!!.getPipHelper().updateOrientation(width, height, label)
                roomPresenter!!.getPipHelper().getTextureView()!!.setCustomDisplayCtrl(false)
                roomPresenter!!.getPipHelper().getTextureView()!!.setPicMode(picMode)
                roomPresenter!!.getPipHelper().getTextureView()!!.updateFrameAndHideLoading(width, height, format)
                roomPresenter!!.getPipHelper().getTextureView()!!.updateYuvFrame(ost, tnd, trd, format, label)
            }
        }
    }

    /**
     * Same routing as onYuvFrame for single-buffer frames, but every main-view and
     * picture-in-picture access here is null-safe.
     */
    override fun onFrame(
        yuv: ByteArray?, width: Int, height: Int, rotation: Int, format: Int,
        clientId: Int, mask: Int, label: Int, stamp: Int
    ) {
        val view = findTextureView(clientId)
        if (view != null) {
            view.updateFrameAndHideLoading(width, height, format)
            view.drawFrame(yuv, format)
        }
        if (currentAccount?.getStreamId() == clientId) {
            textureView?.updateFrameAndHideLoading(width, height, format)
            textureView?.drawFrame(yuv, format)
            if (roomPresenter?.getPipHelper()?.isStarted == true) {
                roomPresenter?.getPipHelper()?.getTextureView()?.updateFrameAndHideLoading(width, height, format)
                roomPresenter?.getPipHelper()?.getTextureView()?.drawFrame(yuv, format)
            }
        }
    }

    /**
     * Collects the stream ids that currently have small windows; with no windows it returns an
     * empty set.
     */
    override fun getSelectedIds(): Set<Int> {
        val size = viewHolders.size()
        val set = HashSet<Int>(size)
        if (size > 0) {
            for (i in 0 until size) {
                set.add(viewHolders.keyAt(i))
            }
        }
        return set
    }

    /**
     * With video on, no animator is made while other accounts are present (more than one for the
     * audience, any for others). With video off or no presenter, an animator is built whenever a
     * chat view is set. Null is returned whenever no chat view is set.
     */
    override fun createSlideAnimator(height: Int, slideIn: Boolean): ObjectAnimator? {
        if (roomPresenter != null && roomPresenter!!.isVideoOn()) {
            val accountList = MeetingRoomPresenter.accountList
            // While video is on and there are other accounts (more than one for the audience), no slide
            // animation is made. Sliding in moves the chat view up by height, and sliding out
            // moves it back to 0.
            if (roomPresenter!!.isAudience() && accountList.size > 1 || !roomPresenter!!.isAudience() && accountList.size > 0) {
                return null
            }
            if (chatView != null) {
                return if (slideIn) {
                    ObjectAnimator.ofFloat(
                        chatView!!.getView(),
                        "translationY",
                        0f,
                        (-height).toFloat()
                    )
                } else {
                    ObjectAnimator.ofFloat(
                        chatView!!.getView(),
                        "translationY",
                        (-height).toFloat(),
                        0f
                    )
                }

            }
        } else if (chatView != null) {
            return if (slideIn) {
                ObjectAnimator.ofFloat(
                    chatView!!.getView(),
                    "translationY",
                    0f,
                    (-height).toFloat()
                )
            } else {
                ObjectAnimator.ofFloat(
                    chatView!!.getView(),
                    "translationY",
                    (-height).toFloat(),
                    0f
                )
            }
        }
        return null
    }

    override fun createFadeAnimator(height: Int, slideIn: Boolean): ObjectAnimator? {
        return null
    }

    override fun refresh() {

    }

    override fun isRecording(): Boolean {
        return true
    }

    override fun updateSelection(streamIds: List<Int?>?) {
    }

    override fun setHandRaised(account: Models.Account?) {

    }

    override fun setEventListener(listener: SpeechViewListener?) {
        this.chatView = listener
    }

    /**
     * The local stream's level goes to setVolume. Another stream's level updates the main view's
     * icon and the window audio level only when that account is on screen with audio active, and
     * it always reaches the stream's small window if there is one.
     */
    override fun setMemberAudioLevel(streamId: Int, level: Int) {
        if (roomPresenter?.getSelfAccount() != null && streamId == roomPresenter?.getSelfAccount()?.getStreamId()) {
            setVolume(level)
        } else {
            if (currentAccount != null && currentAccount!!.getStreamId() == streamId) {
                if (currentAccount?.audioState == Models.DeviceState.DS_Active) {
                    audioStateIcon?.drawable?.level = level
                    roomPresenter?.getVideoCallView()?.setWindowAudioLevel(level)
                }
            }
            viewHolders.get(streamId)?.setAudioLevel(level)
        }
    }

    /**
     * An account counts as online when it holds the main view or has a small window.
     */
    override fun isAccountOnline(account: Models.Account?): Boolean {
        return (currentAccount != null && currentAccount!!.getStreamId() == account!!.getStreamId())
                || hasStreamView(account!!.getStreamId())
    }

    override fun isFeatureEnabled(streamId: Int): Boolean {
        return hasStreamView(streamId)
                || (this.currentAccount?.getStreamId() == streamId)
    }

    /**
     * Under the account list's lock, the first account with this stream id that is not already on
     * screen takes the main view on the UI thread; nothing happens when the main view is empty or
     * no such account exists.
     */
    override fun setMode(streamId: Int) {
        val accountList = MeetingRoomPresenter.accountList
        synchronized(accountList) {
            if (currentAccount != null) {
                for (account in accountList) {
                    if (account.getStreamId() == streamId && account.getStreamId() != currentAccount!!.getStreamId()) {
                        Logger.d("[语音激励]VoiceStimulation==" + account.getNickname())
                        roomPresenter?.getVideoCallView()?.getActivity()?.runOnUiThread {
                            updateScreenAccount(account)
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Both security tips are passed to the chat view and are dropped when no chat view is set.
     */
    override fun showCorpSecurityTip(corpName: String) {
        chatView?.showCorpSecurityTip(corpName)
    }

    override fun showSecurityTip() {
        chatView?.showSecurityTip()
    }

}
