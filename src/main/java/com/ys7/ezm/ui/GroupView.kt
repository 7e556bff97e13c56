/*
 * Shows meeting members in a paged grid of four fixed slots (selfSlot, slot0, slot1, slot2) and
 * describes the visible layout to the MCU as JSON. setAudioController has to run first: it stores
 * the presenter, builds the four AccountViewImpl slots from their frames and wires the slot clicks
 * and the paging buttons. updateMembers binds the current page of the account list to the slots
 * and records each bound streamId in viewHolders. updateAccount uses that map to rebind one slot,
 * and removeMember edits the shared list, picks a new screen account and pages again. Every edit
 * of the account list locks on the list object, and getMcuLayout and getMcuStreamTracks read the
 * same slots, preferring the sharer, then pipHelper's current account.
 */
package com.ys7.ezm.ui

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.pellalio.vcs.AccountViewImpl
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.Logger
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.RoomRecordUi
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.McuParams
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.TextCircleImageView
import java.util.ArrayList
import kotlin.math.min

class GroupView(contentView: View) : RoomSpeakerBaseViewHolder(contentView) {

    /**
     * Read from roomPresenter on every access, so it stays null until setPresenter has run in
     * setAudioController.
     */
    private val presenter: ConferencePresenter? get() = roomPresenter

    private var selfSlot: AccountViewImpl? = null

    private var slot0: AccountViewImpl? = null

    private var slot1: AccountViewImpl? = null

    private var slot2: AccountViewImpl? = null

    /**
     * Slots per page; the when blocks in updateMembers handle positions 0 to 3, matching the four
     * slot fields.
     */
    private var pageSize = 4

    /**
     * Zero-based page shown when the list is longer than pageSize; the arrow buttons and
     * removeMember change it, and updateMembers resets it to 0 whenever the list fits on one page.
     */
    private var pageIndex = 0

    override fun onVideoData(
        isMirror: Boolean,
        yuv: ByteArray?,
        width: Int,
        height: Int,
        stamp: Long,
        format: Int,
        angle: Int,
        cameraId: Int
    ) {

    }

    override fun setVolume(level: Int) {

    }

    override fun setPosition(myStreamId: Int, level: Int) {

    }

    /**
     * These overrides expose pageSize as columnCount and the current page index as rowCount.
     */
    override val columnCount: Int
        get() = pageSize

    override val rowCount: Int
        get() = pageIndex

    override fun updateMembers(mAccountList: MutableList<Account>?) {
        // The map and every slot are cleared first, so a slot with no account on the current page
        // stays unbound rather than keeping a stale member.
        viewHolders.clear()
        selfSlot?.unbind()
        slot0?.unbind()
        slot1?.unbind()
        slot2?.unbind()

        // A null list throws here; an empty list falls into the single-page branch, whose loop
        // binds nothing.
        val size = mAccountList!!.size
        // With exactly one account no slot is bound, though the buttons and room are still
        // refreshed below.
        if (size == 1) {
        } else if (size <= pageSize) {
            // The whole list fits, so list index i goes straight to slot i and paging starts over
            // at page 0.
            pageIndex = 0
            // The lock is on the list itself, as updateAccount and removeMember do with
            // presenter.accountList.
            synchronized(mAccountList) {
                for (i in 0 until size) {
                    val account = mAccountList[i]
                    when (i) {
                        0 -> {
                            viewHolders[account.streamId] = selfSlot
                            selfSlot?.bindAccount(account)
                        }
                        1 -> {
                            viewHolders[account.streamId] = slot0
                            slot0?.bindAccount(account)
                        }
                        2 -> {
                            viewHolders[account.streamId] = slot1
                            slot1?.bindAccount(account)
                        }
                        3 -> {
                            viewHolders[account.streamId] = slot2
                            slot2?.bindAccount(account)
                        }
                    }
                }
            }
        } else {
            // Only a negative page is clamped; the left button can push pageIndex below zero.
            if (pageIndex < 0) {
                pageIndex = 0
            }
            // Only the accounts of the current page are bound to the four slots
            val startIndex = pageIndex * pageSize
            // For example 10 accounts on pageIndex 2 give startIndex 8 and endIndex min(12, 10) =
            // 10, so accounts 8 and 9 land in selfSlot and slot0 (8 % 4 = 0, 9 % 4 = 1) and slot1
            // and slot2 stay empty.
            val endIndex = min(startIndex + pageSize, size)
            // Called only when paging is active, and before the slots are bound.
            presenter!!.updateLayout()

            synchronized(mAccountList) {
                for (i in startIndex until endIndex) {
                    val account = mAccountList[i]
                    when (i % pageSize) {
                        0 -> {
                            viewHolders[account.streamId] = selfSlot
                            selfSlot?.bindAccount(account)
                        }
                        1 -> {
                            viewHolders[account.streamId] = slot0
                            slot0?.bindAccount(account)
                        }
                        2 -> {
                            viewHolders[account.streamId] = slot1
                            slot1?.bindAccount(account)
                        }
                        3 -> {
                            viewHolders[account.streamId] = slot2
                            slot2?.bindAccount(account)
                        }
                    }
                }
            }
        }
        // Runs on every path, including the single-account case, so the paging buttons track the
        // new pageIndex and list size.
        updateButtons()
        presenter?.onRoomUpdated()
    }

    override fun updateAccount(account: Account, videoChange: Boolean, roleChange: Boolean) {
        // Elvis binds tighter than ==, so a null currentAccount compares as streamId 0 and an
        // account with streamId 0 would then be put on screen.
        if (currentAccount?.streamId ?: 0 == account.streamId) {
            setScreenAccount(account)
        }
        val mAccountList = presenter!!.accountList
        synchronized(mAccountList) {
            // Linear search for the first entry with the same streamId; accounts not in the list
            // are ignored.
            var streamIdIndex = -1
            for (index in mAccountList.indices) {
                if (mAccountList[index].streamId == account.streamId) {
                    streamIdIndex = index
                    break
                }
            }
            if (streamIdIndex != -1) {
                // The entry is replaced in place so its position, and thus its page and slot, is
                // unchanged.
                mAccountList[streamIdIndex] = account
                // Only rebinds when the account is on the current page; other accounts pick up the
                // change at the next updateMembers.
                viewHolders[account.streamId]?.bindAccount(account)
            }
        }
        presenter?.onRoomUpdated()
    }

    override fun removeMember(account: Account) {
        val mAccountList = presenter!!.accountList
        synchronized(mAccountList) {
            // Iterates the same list object that is locked, and breaks after the first match, so
            // at most one entry is removed.
            val iterator = presenter!!.accountList.iterator()
            while (iterator.hasNext()) {
                val nextAccount = iterator.next()
                if (account.streamId == nextAccount.streamId) {
                    Logger.debug("GroupView===notifyExit========remove account:${AccountBrief.getNicknameOrg(account.streamId)}")
                    iterator.remove()
                    break
                }
            }
        }
        val size = presenter!!.accountList.size
        Logger.debug("GroupView===notifyExit========AccountList size:${size}")
        // When the removed account was on screen, the first remaining account takes its place, or
        // the presenter's selfAccount if the list is now empty.
        if (currentAccount != null && currentAccount!!.streamId == account.streamId) {
            if (size > 0) {
                val firstAccount = presenter!!.accountList[0]
                updateScreenAccount(firstAccount)
            } else {
                val selfAccount = presenter!!.selfAccount
                updateScreenAccount(selfAccount)
            }
        }
        // With the list fitting on one page, updateMembers resets pageIndex to 0; otherwise the
        // current page is kept except in the exact-multiple case.
        if (size <= pageSize) {
            updateMembers(presenter!!.accountList)
        } else if (size % pageSize == 0) {
            // For example 8 remaining accounts give pageIndex 8 / 4 - 1 = 1, showing accounts 4 to
            // 7; the early return skips the calls below because updateMembers already made them.
            pageIndex = size / pageSize - 1
            updateMembers(presenter!!.accountList)
            return
        } else {
            updateMembers(presenter!!.accountList)
        }
        updateButtons()
        presenter?.onRoomUpdated()
    }

    override fun setAudioController(presenter: ConferencePresenter?) {
        // Has to come before the slots are built, since each constructor reads this.presenter!!,
        // which is derived from roomPresenter.
        setPresenter(presenter)
        // Requires selfFrame and frame0 to frame2 to be non-null; each slot gets its avatar, audio
        // state, level, name, stream id and texture views from its own frame.
        selfSlot = AccountViewImpl(selfFrame!!,selfFrame!!.findViewById<TextCircleImageView>(R.id.ivAvatarSelf), selfFrame!!.findViewById<AppCompatImageView>(R.id.ivAudioStateSelf),selfFrame!!.findViewById<AppCompatImageView>(R.id.ivKpsLevelSelf),selfFrame!!.findViewById<TextView>(R.id.tvNameSelf),selfFrame!!.findViewById<TextView>(R.id.tvAccountStreamIdSelf),selfFrame!!.findViewById<EzmTextureView>(R.id.textureViewSelf),this.presenter!!)

        slot0 = AccountViewImpl(frame0!!,frame0!!.findViewById<TextCircleImageView>(R.id.ivAvatar0), frame0!!.findViewById<AppCompatImageView>(R.id.ivAudioState0),frame0!!.findViewById<AppCompatImageView>(R.id.ivKpsLevel0),frame0!!.findViewById<TextView>(R.id.tvName0),frame0!!.findViewById<TextView>(R.id.tvAccountStreamId0),frame0!!.findViewById<EzmTextureView>(R.id.textureView0),this.presenter!!)

        slot1 = AccountViewImpl(frame1!!,frame1!!.findViewById<TextCircleImageView>(R.id.ivAvatar1), frame1!!.findViewById<AppCompatImageView>(R.id.ivAudioState1),frame1!!.findViewById<AppCompatImageView>(R.id.ivKpsLevel1),frame1!!.findViewById<TextView>(R.id.tvName1),frame1!!.findViewById<TextView>(R.id.tvAccountStreamId1),frame1!!.findViewById<EzmTextureView>(R.id.textureView1),this.presenter!!)

        slot2 = AccountViewImpl(frame2!!,frame2!!.findViewById<TextCircleImageView>(R.id.ivAvatar2), frame2!!.findViewById<AppCompatImageView>(R.id.ivAudioState2),frame2!!.findViewById<AppCompatImageView>(R.id.ivKpsLevel2),frame2!!.findViewById<TextView>(R.id.tvName2),frame2!!.findViewById<TextView>(R.id.tvAccountStreamId2),frame2!!.findViewById<EzmTextureView>(R.id.textureView2),this.presenter!!)

        // A tap selects the slot only while hasNoMembers() returns true; otherwise the click does
        // nothing.
        selfFrame?.setOnClickListener {
            selfSlot?.let {
                if (hasNoMembers()) {
                    onViewHolderSelected(it)
                }
            }
        }
        frame0?.setOnClickListener {
            slot0?.let {
                if (hasNoMembers()) {
                    onViewHolderSelected(it)
                }
            }
        }
        frame1?.setOnClickListener {
            slot1?.let {
                if (hasNoMembers()) {
                    onViewHolderSelected(it)
                }
            }
        }
        frame2?.setOnClickListener {
            slot2?.let {
                if (hasNoMembers()) {
                    onViewHolderSelected(it)
                }
            }
        }
        leftButton?.setOnClickListener{
            // No bounds check here: updateMembers clamps a negative page to 0, or resets it when
            // the list fits one page.
            pageIndex--
            updateMembers(this.presenter!!.accountList)
        }
        rightButton?.setOnClickListener{
            pageIndex++
            updateMembers(this.presenter!!.accountList)
        }
    }

    override fun updateLayoutOrientation(orientation: Int) {
        // Each slot's window is cleared before any new size is applied, so no slot keeps a size
        // from the previous orientation.
        selfSlot?.clearWindow()
        slot0?.clearWindow()
        slot1?.clearWindow()
        slot2?.clearWindow()

        selfSlot?.setWindowSize(orientation, topOffset)
        slot0?.setWindowSize(orientation, topOffset)
        slot1?.setWindowSize(orientation, topOffset)
        slot2?.setWindowSize(orientation, topOffset)

        // The cast throws if itemParent is null or its params are not FrameLayout.LayoutParams.
        val layoutParam = itemParent?.layoutParams as FrameLayout.LayoutParams
        // Portrait uses horizontalPadding for the arrow buttons and videoWidth as the grid height;
        // landscape uses verticalPadding and videoHeight.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            leftButton!!.layoutParams.width = horizontalPadding
            rightButton!!.layoutParams.width = horizontalPadding
            layoutParam.height = videoWidth
            // The safe calls can yield null, but the margin line below unwraps containerHeight
            // with !! and would then throw.
            val containerHeight = presenter?.videoCallView?.bottomView?.height
            // The gap is applied only when video is on and there is at least one floating-service
            // entry, or at least two for the audience. For example, videoWidth 1080 and a container
            // height of 720 give 360; otherwise the bottom margin is 0.
            if (presenter!!.isVideoOn && ((presenter!!.isAudience && MeetingRoomPresenter.accountList.size > 1) || (!presenter!!.isAudience && MeetingRoomPresenter.accountList.size > 0))) {
                chatView!!.setBottomMargin(videoWidth - containerHeight!!)
            } else {
                chatView!!.setBottomMargin(0)
            }
        } else {
            leftButton!!.layoutParams.width = verticalPadding
            rightButton!!.layoutParams.width = verticalPadding
            layoutParam.height = videoHeight
            val containerHeight = presenter!!.videoCallView.bottomView.height
            if (presenter!!.isVideoOn && ((presenter!!.isAudience && MeetingRoomPresenter.accountList.size > 1) || (!presenter!!.isAudience && MeetingRoomPresenter.accountList.size > 0))) {
                // For example videoHeight 720 and a container height of 480 give a bottom margin
                // of 240.
                val verticalMargin = videoHeight - containerHeight
                chatView!!.setBottomMargin(verticalMargin)
            } else {
                chatView!!.setBottomMargin(0)
            }
        }
    }

    /**
     * Members come from the current share first, then the host's current account, and otherwise
     * currentAccount followed by the accounts of visible slots.
     */
    override fun getMcuLayout(): String {
        // Collects the accounts passed to RoomRecordUi.buildStackedMcuLayout, in screen-first
        // order.
        val members = ArrayList<Account>(1)
        if (presenter?.isSharing == true && presenter!!.sharingStreamId != 0) {
            val sharingAccount = MeetingRoomPresenter.accountMap[presenter!!.sharerId]
            if (sharingAccount != null) {
                members.add(sharingAccount)
                // A null result from the builder becomes an empty string on this path only.
                return RoomRecordUi.buildStackedMcuLayout(members,presenter!!) ?: ""
            } else {
                // Without a sharing account for sharerId, the method falls through to the
                // regular member list.
                Logger.info("RoomWebinarViewHolder===getMcuLayout===sharingAccount is null:${presenter!!.sharerId}")
            }
        }
        val hostStart = presenter?.pipHelper?.isStarted == true
        if (hostStart && presenter?.pipHelper?.getCurrentAccount() != null) {
            members.add(presenter?.pipHelper?.getCurrentAccount()!!)
        } else {
            // Without an active pipHelper account, the on-screen account goes first, then each
            // slot whose frame is visible, and only while itemParent itself is visible.
            if (currentAccount != null) members.add(currentAccount!!)
            if (itemParent?.visibility == View.VISIBLE) {
                if (selfFrame?.visibility == View.VISIBLE && selfSlot?.account != null) {
                    members.add(selfSlot!!.account!!)
                }
                if (frame0?.visibility == View.VISIBLE && slot0?.account != null) {
                    members.add(slot0!!.account!!)
                }
                if (frame1?.visibility == View.VISIBLE && slot1?.account != null) {
                    members.add(slot1!!.account!!)
                }
                if (frame2?.visibility == View.VISIBLE && slot2?.account != null) {
                    members.add(slot2!!.account!!)
                }
            }
        }
        // Unlike the sharing path, a null result from the builder throws here.
        return RoomRecordUi.buildStackedMcuLayout(members,presenter!!)!!
    }

    /**
     * Returns a JSON McuStreamTrackParent whose v holds one track per stream. Each track has u set
     * to the stream id as text and mask taken from sharingMask, the client type or memberTrackMap.
     */
    override fun getMcuStreamTracks(): String {
        if (presenter?.isSharing == true && presenter!!.sharingStreamId != 0) {
            // While sharing, the result holds a single track for the sharing stream, masked with
            // sharingMask.
            var mediaList= McuParams.McuStreamTrackParent()
            var arrayList = ArrayList<McuParams.McuStreamTrack>(1)
            var mcu = McuParams.McuStreamTrack()
            mcu.u = presenter!!.sharingStreamId.toString()
            mcu.mask = presenter!!.sharingMask
            arrayList.add(mcu)
            mediaList.v = arrayList
            return JsonUtils.toJson(mediaList)
        } else {
            val memberTrackMap = presenter!!.roomClient.memberTrackMap
            val hostStart = presenter?.pipHelper?.isStarted == true
            if (hostStart && presenter?.pipHelper?.getCurrentAccount() != null) {
                val userId = presenter!!.pipHelper!!.getCurrentAccount()!!.streamId
                var mediaList = McuParams.McuStreamTrackParent()
                var arrayList = ArrayList<McuParams.McuStreamTrack>(1)
                var mcu = McuParams.McuStreamTrack()
                mcu.u = userId.toString()
                // sharingMask is used when the host's streamId equals sharingStreamId, and the client
                // type otherwise.
                mcu.mask = if (userId == presenter!!.sharingStreamId) presenter!!.sharingMask else RoomRecordUi.getClientType(presenter?.pipHelper?.getCurrentAccount()!!)
                arrayList.add(mcu)
                mediaList.v = arrayList
                return JsonUtils.toJson(mediaList)
            } else {
                val tracks = ArrayList<McuParams.McuStreamTrack>()
                var mcu = McuParams.McuStreamTrack()
                // A null currentAccount makes u the text null, and the mask lines below then throw
                // on currentAccount!!.
                mcu.u = currentAccount?.streamId.toString()
                mcu.mask = if(currentAccount != null && presenter!!.sharingStreamId == currentAccount?.streamId){
                    presenter!!.sharingMask
                }else{
                    // The stored track value, or the client type when none is stored, is capped at
                    // the client type; for example a stored 3 with client type 2 gives 2.
                    memberTrackMap.get(currentAccount?.streamId!!,RoomRecordUi.getClientType(currentAccount!!)).coerceAtMost(RoomRecordUi.getClientType(currentAccount!!))

                }
                tracks.add(mcu)

                // Slot tracks follow the screen track in the order selfSlot, slot0, slot1, slot2,
                // and only for visible frames inside a visible itemParent.
                if(itemParent?.visibility == View.VISIBLE){
                    if(selfFrame?.visibility == View.VISIBLE && selfSlot?.account != null){
                        val account = selfSlot?.account!!
                        val streamId = account.streamId
                        // Skips the slot holding the on-screen account so its stream is not listed
                        // twice.
                        if(!(currentAccount != null && currentAccount?.streamId == streamId)){
                            var mcu = McuParams.McuStreamTrack()
                            mcu.u = streamId.toString()
                            // Slot tracks default to RoomRecordUi.defaultVersion and, unlike the
                            // screen track, are not capped at the client type.
                            mcu.mask = memberTrackMap.get(streamId,RoomRecordUi.defaultVersion)
                            tracks.add(mcu)
                        }

                    }
                    if(frame0?.visibility == View.VISIBLE && slot0?.account != null){
                        val account = slot0?.account!!
                        val streamId = account.streamId
                        if(!(currentAccount != null && currentAccount?.streamId == streamId)){
                            var mcu = McuParams.McuStreamTrack()
                            mcu.u = streamId.toString()
                            mcu.mask = memberTrackMap.get(streamId,RoomRecordUi.defaultVersion)
                            tracks.add(mcu)
                        }

                    }
                    if(frame1?.visibility == View.VISIBLE && slot1?.account != null){
                        val account = slot1?.account!!
                        val streamId = account.streamId
                        if(!(currentAccount != null && currentAccount?.streamId == streamId)){
                            var mcu = McuParams.McuStreamTrack()
                            mcu.u = streamId.toString()
                            mcu.mask = memberTrackMap.get(streamId,RoomRecordUi.defaultVersion)
                            tracks.add(mcu)
                        }

                    }
                    if(frame2?.visibility == View.VISIBLE && slot2?.account != null){
                        val account = slot2?.account!!
                        val streamId = account.streamId
                        if(!(currentAccount != null && currentAccount?.streamId == streamId)){
                            var mcu = McuParams.McuStreamTrack()
                            mcu.u = streamId.toString()
                            mcu.mask = memberTrackMap.get(streamId,RoomRecordUi.defaultVersion)
                            tracks.add(mcu)
                        }

                    }
                }
                // Wraps all collected tracks as v of one McuStreamTrackParent before converting it
                // to JSON.
                var mediaList= McuParams.McuStreamTrackParent()
                mediaList.v = tracks
                return JsonUtils.toJson(mediaList)
            }
        }
    }
}
