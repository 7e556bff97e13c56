/*
 * Shows the conference's member list and its toolbar, and keeps both in step with EventBus events.
 * initData reads the arguments and the shared accounts list, finds the local user's role, builds
 * one AccountItemDto2 per account and hands the list to the adapter. Later events edit dtoList in
 * place and notify the adapter by position. The role flags decide which toolbar buttons show.
 * memberListener opens a MemberOpDialog, which is refreshed when its member, the share state or
 * the audio mode changes. findViewCached keeps looked-up views until onDestroyView clears them.
 */
package com.ys7.ezm.ui.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.AccountItemDto2
import com.pellalio.vcs.ConferenceStateInfo
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models
import com.pellalio.vcs.MmkvStore
import com.pellalio.vcs.SharePopupWindow
import com.pellalio.vcs.VcsEventLogger
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtAudioModeEvent
import com.ys7.ezm.event.MtHostRoomCtrlEvent
import com.ys7.ezm.event.MtMemberClearEvent
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.event.MtMemberExitEvent
import com.ys7.ezm.event.MtRecycleHostEvent
import com.ys7.ezm.event.MtSensitiveChangeEvent
import com.ys7.ezm.event.MtShareEvent
import com.ys7.ezm.event.MtShowSearchDialogEvent
import com.ys7.ezm.event.MtShowShareDialogEvent
import com.ys7.ezm.event.MtToggleAudioEvent
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.base.YsBaseFragment
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.ManMoreDialog
import com.ys7.ezm.ui.widget.MemberOpDialog
import com.ys7.ezm.ui.widget.MemberSearchDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * dtoList is the adapter's backing list, and every notifyItem* call passes an index into it, so
 * any change to the list must be paired with a matching notification or a full update.
 */
class MemberListFragment : YsBaseFragment() {
    private var memberOpDialog: MemberOpDialog? = null
    private var adapter: YsBaseAdapter? = null
    private var conference: MtConference? = null
    /**
     * Id of the member whose stream is shared, empty or null when nobody shares. It comes from the
     * arguments and is changed later only by the MtShareEvent handler.
     */
    private var sharingAccountId: String? = null
    private var roomId: String? = null
    /**
     * True only when the conference type is 5. It is passed to every row and to the member dialog
     * as its audience option.
     */
    private var isSpecialRoom: Boolean = false
    /**
     * Also true when there is no conference, because the safe call yields null and isNullOrEmpty
     * treats null as empty.
     */
    private var corpIdEmpty: Boolean = false
    /**
     * The local user's role flags. initData sets them from the accounts entry whose id matches the
     * logged-in account, and MtAccountNotifyEvent updates them when the isInCall row changes role.
     */
    private var isHost: Boolean = false
    private var isUnionHost: Boolean = false
    private var isCreator: Boolean = false
    /**
     * Mirrors the mute-all dialog's checkbox. It is reset to true each time the dialog opens.
     */
    private var muteAllChecked: Boolean = true
    private var audioMode: Boolean = true
    private var selfAccount: Models.Account? = null
    private var moreDialog: ManMoreDialog? = null
    /**
     * Host and union-host rows are inserted at this index. Nothing changes it, so it stays 0 and
     * each new host goes to the top, ahead of earlier ones. For example, hosts A then B give the
     * order B, A.
     */
    private var insertIndex = 0
    /**
     * Maps view id to view. Only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Listener given to every row. It builds a MemberOpDialog for the given row from the
     * fragment's current state. memberOpDialog holds the dialog until it is dismissed, so the
     * event handlers can refresh it.
     */
    private val memberListener = ConferenceStateInfo { account, _ ->
        val activity = requireActivity()
        memberOpDialog = MemberOpDialog.Builder(activity)
            .setAccount(account.data)
            .setDismissible(account.isRegular)
            .setExternal(account.isOuterMember)
            .setPhoneNumber(account.mobile)
            .setOwnerAccount(selfAccount)
            .setMeetingId(roomId)
            .setInteractive(account.isVisible)
            .setAudioMode(audioMode)
            .setShareState(TextUtils.equals(sharingAccountId, account.data.id))
            .setHidden(!TextUtils.isEmpty(sharingAccountId))
            .setAudienceEnabled(isSpecialRoom)
            .setInternal(account.isPinned)
            .setCallback(object : MemberOpDialog.OpCallback {
                override fun onAudioStateChanged() {
                    // Looks up the row by identity with the row captured when the dialog opened.
                    // If that row was removed or the list was cleared, the index is -1 and nothing
                    // is redrawn.
                    val current = dtoList.indexOfFirst { it === account }
                    if (current >= 0) {
                        adapter!!.notifyItemChanged(current)
                    }
                }

                // The waiting dialog shown here is closed by AccountOpCallback on both success and
                // failure. The role value 6 is sent as is.
                override fun onAudienceSet(account: Models.Account) {
                    showWaitingDialog()
                    MeetingApi.setWebinarRole(roomId, account.id, 6, AccountOpCallback(this@MemberListFragment))
                }
            })
            .setOnDismissListener { memberOpDialog = null }
            .showDialog()
    }
    private val dtoList = mutableListOf<YsBaseDto<*>>()

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_room_tab_member
    }

    override fun initView() {
        // The adapter draws only the AccountItemDto2 style that MemberStyleList registers.
        adapter = YsBaseAdapter(activity, MemberStyleList())
        (findViewCached(R.id.recyclerView) as RecyclerView).adapter = adapter
        ((findViewCached(R.id.recyclerView) as RecyclerView).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        // A single listener serves all toolbar buttons and branches on the clicked view's id.
        val toolbarClickListener = View.OnClickListener { v ->
            val id = v.id
            if (id == R.id.llSearch) {
                EventBus.getDefault().post(MtShowSearchDialogEvent(MemberSearchDialog.SearchScope.GUEST))
            } else if (id == R.id.tvMuteAll) {
                showMuteAllDialog()
            } else if (id == R.id.tvMuteCancel) {
                // An unmute request with a null target, posted as an event. This fragment does not
                // call the server itself.
                VcsEventLogger.logSilenceAllOff()
                showToast(R.string.ys_mt_room_mem_manage_unmute_all_toast)
                EventBus.getDefault().post(MtToggleAudioEvent(Models.DeviceState.DS_Active, null))
            } else if (id == R.id.tvInvite) {
                EventBus.getDefault().post(MtShowShareDialogEvent())
            } else if (id == R.id.tvRecycleHost) {
                EventBus.getDefault().post(MtRecycleHostEvent())
            } else if (id == R.id.tvMore) {
                // The more-dialog is built once, on first click, and reused afterwards. Its show
                // listener reads isHost each time it opens, so role changes are reflected.
                if (moreDialog == null) {
                    moreDialog = activity?.let {
                        ManMoreDialog(it, object : ManMoreDialog.ManMoreCallback {
                            override fun invite() {
                                EventBus.getDefault().post(MtShowShareDialogEvent())
                            }

                            override fun recycleHost() {
                                (findViewCached(R.id.tvRecycleHost) as TextView).performClick()
                            }
                        })
                    }

                    moreDialog?.setOnShowListener { moreDialog?.setRecycleHostVisible(isHost) }
                }
                moreDialog?.show()
            }
        }

        (findViewCached(R.id.tvMuteAll) as TextView).setOnClickListener(toolbarClickListener)
        (findViewCached(R.id.tvMuteCancel) as TextView).setOnClickListener(toolbarClickListener)
        (findViewCached(R.id.tvInvite) as TextView).setOnClickListener(toolbarClickListener)
        (findViewCached(R.id.tvRecycleHost) as TextView).setOnClickListener(toolbarClickListener)
        (findViewCached(R.id.tvMore) as TextView).setOnClickListener(toolbarClickListener)
        findViewCached(R.id.llSearch)!!.setOnClickListener(toolbarClickListener)
    }

    override fun initData() {
        // requireArguments throws if no arguments were set. A missing key yields null for the
        // strings and false for the booleans.
        conference = requireArguments().getParcelable("EXTRA_CONFERENCE")
        roomId = requireArguments().getString("EXTRA_ROOM_ID")
        sharingAccountId = requireArguments().getString("EXTRA_SHARING_ID")
        isCreator = requireArguments().getBoolean("EXTRA_IS_CREATOR")
        audioMode = requireArguments().getBoolean("EXTRA_IS_AUDIO_MODE")

        // Stays false when no conference was passed.
        isSpecialRoom = conference != null && conference!!.type == 5
        corpIdEmpty = conference?.corp_id.isNullOrEmpty()

        // The search entry is shown only for type-5 conferences and hidden otherwise.
        if (conference != null && conference!!.type == 5){
            findViewCached(R.id.llSearch)!!.visibility = View.VISIBLE
        }else{
            findViewCached(R.id.llSearch)!!.visibility = View.GONE
        }

        // 先确定自己的角色，再生成列表项
        for (account in accounts) {
            // The role must be known before any row is built, because every AccountItemDto2
            // receives isHost and isUnionHost at construction. If no account matches, selfAccount
            // stays null and both flags stay false.
            if (!TextUtils.equals(account.id, EzmHelper.getInstance().accountData.account.id)) {
                continue
            }
            selfAccount = account
            isHost = account.role == Models.ConferenceRole.CR_Host
            isUnionHost = selfAccount!!.role == Models.ConferenceRole.CR_UnionHost
            break
        }

        // Host and union-host rows go to insertIndex (the top), and all others are appended in
        // list order.
        accounts.forEach { account ->
            if (account.role == Models.ConferenceRole.CR_Host || account.role == Models.ConferenceRole.CR_UnionHost) {
                dtoList.add(insertIndex, AccountItemDto2(account, isCreator, isHost, isUnionHost,
                        TextUtils.equals(account.id, EzmHelper.getInstance().accountData.account.id),
                        TextUtils.equals(account.id, sharingAccountId), isSpecialRoom, corpIdEmpty, roomId, memberListener))
            } else {
                dtoList.add(AccountItemDto2(account, isCreator, isHost, isUnionHost,
                        TextUtils.equals(account.id, EzmHelper.getInstance().accountData.account.id),
                        TextUtils.equals(account.id, sharingAccountId), isSpecialRoom, corpIdEmpty, roomId, memberListener))
            }
        }
        // Button visibility is set before the invite check below, which reads tvInvite's
        // visibility.
        updateButtonVisibility()
        adapter?.update(dtoList)
        Logger.d("MemberListFragment====[initData]update:" + dtoList.size)
        // The share reminder needs a visible invite button, the app-package check and the stored
        // flag still true. The flag is cleared when the delayed popup runs, so the reminder
        // appears at most once per install.
        if ((findViewCached(R.id.tvInvite) as TextView).visibility == View.VISIBLE && MeetingCopyUtil.isMtAppPackage()) {
            val showRemindDialog: Boolean = MmkvStore.getBoolean("KEY_SHOW_SHARE_REMIND_DIALOG", true)
            if (showRemindDialog) {
                (findViewCached(R.id.tvInvite) as TextView).postDelayed(Runnable {
                    // The fragment may have been detached or its view destroyed during the 200 ms
                    // delay.
                    if (!isAdded || view == null) return@Runnable
                    MmkvStore.putBoolean("KEY_SHOW_SHARE_REMIND_DIALOG", false)
                    // When none of the other three buttons shows, invite stands alone and the
                    // popup is centred under it. Otherwise the popup is aligned to its end.
                    if ((findViewCached(R.id.tvMuteAll) as TextView).visibility != View.VISIBLE
                            && (findViewCached(R.id.tvMuteCancel) as TextView).visibility != View.VISIBLE
                            && (findViewCached(R.id.tvRecycleHost) as TextView).visibility != View.VISIBLE) {
                        val popupWindow: PopupWindow = SharePopupWindow(requireContext(), R.drawable.ezm_bg_share_remind_middle)
                        // The offset centres the popup under the button. For example, a 300-pixel
                        // button and a 200-pixel popup give (300 - 200) / 2 = 50.
                        val xOff = ((findViewCached(R.id.tvInvite) as TextView).width - popupWindow.width) / 2
                        popupWindow.showAsDropDown(findViewCached(R.id.tvInvite) as TextView, xOff, 0, Gravity.CENTER)
                    } else {
                        SharePopupWindow(requireContext(), R.drawable.ezm_bg_share_remind).showAsDropDown(findViewCached(R.id.tvInvite) as TextView, 0, 0, Gravity.END)
                    }
                }, 200)
            }
        }
    }

    /**
     * Host or union host sees the mute buttons and never recycle-host. A host also sees invite. A
     * union host who is the creator sees more instead of invite, and any other union host leaves
     * invite and more as they were. Non-hosts see invite, and recycle-host only if they are the
     * creator.
     */
    private fun updateButtonVisibility() {
        if (isHost || isUnionHost) {
            (findViewCached(R.id.tvRecycleHost) as TextView).visibility = View.GONE
            (findViewCached(R.id.tvMuteAll) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.tvMuteCancel) as TextView).visibility = View.VISIBLE
            if (isHost) {
                (findViewCached(R.id.tvInvite) as TextView).visibility = View.VISIBLE
                (findViewCached(R.id.tvMore) as TextView).visibility = View.GONE
            } else if (isCreator) {
                (findViewCached(R.id.tvInvite) as TextView).visibility = View.GONE
                (findViewCached(R.id.tvMore) as TextView).visibility = View.VISIBLE
            }
        } else {
            (findViewCached(R.id.tvMuteAll) as TextView).visibility = View.GONE
            (findViewCached(R.id.tvMuteCancel) as TextView).visibility = View.GONE
            if (isCreator) {
                (findViewCached(R.id.tvRecycleHost) as TextView).visibility = View.VISIBLE
            } else {
                (findViewCached(R.id.tvRecycleHost) as TextView).visibility = View.GONE
            }
            (findViewCached(R.id.tvInvite) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.tvMore) as TextView).visibility = View.GONE
        }
    }

    /**
     * Only rows whose isSpeakingAllowed is false are set to DS_Disabled, and the other rows keep
     * their audio state. A full update then redraws every row.
     */
    private fun forceMuteList() {
        dtoList.forEach { dto ->
            if (dto is AccountItemDto2) {
                if (!dto.isSpeakingAllowed) {
                    dto.audioState = Models.DeviceState.DS_Disabled
                }
            }
        }
        adapter?.update(dtoList)
        Logger.d("MemberListFragment====[updateListMuteForce]update:" + dtoList.size)
    }

    private fun showMuteAllDialog() {
        // Each opening starts checked, whatever was chosen last time.
        muteAllChecked = true
        val layout = View.inflate(activity, R.layout.ezm_layout_mute_all, null)
        val checkBox = layout.findViewById<AppCompatCheckBox>(R.id.checkBox)
        checkBox.setOnCheckedChangeListener { _, isChecked -> muteAllChecked = isChecked }

        val builder = CommonDialog.CommonDialogBuilder(activity)
        builder.setCustomView(layout)
                .setNegativeButton(R.string.ezm_cancel, null)
                .setPositiveButton(R.string.ys_mt_room_mem_manage_mute_all) { dialog, which ->
                    showToast(R.string.ys_mt_room_mem_manage_mute_all_toast)
                    // 立即对本地列表进行强制禁麦
                    forceMuteList()
                    // Checked maps to the loose log and RelieveAstate_Active, and unchecked to the
                    // strict log and RelieveAstate_Disabled.
                    if (muteAllChecked) {
                       VcsEventLogger.logSilenceAllLoose()
                    } else {
                        VcsEventLogger.logSilenceAllStrict()
                    }
                    // The close-audio request is posted before the room-control event.
                    EventBus.getDefault().post(MtToggleAudioEvent(Models.DeviceState.DS_Closed, null))
                    EventBus.getDefault().post(MtHostRoomCtrlEvent(if (muteAllChecked) Models.RelieveAstate.RelieveAstate_Active else Models.RelieveAstate.RelieveAstate_Disabled))
                }.show()
    }

    /**
     * Rows are matched by streamId, and only the first matching row is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        val size = dtoList.size
        for (index in 0 until size) {
            val dto = dtoList[index]
            if (dto is AccountItemDto2) {
                if (event.account.streamId != dto.data.streamId){
                    continue
                }
                // The nickname is looked up again each time, so a changed nickname alone is enough
                // to redraw the row.
                var nick = AccountBrief.getNickname(event.account.streamId)
                if (event.account.audioState == dto.audioState
                        && event.account.videoState == dto.videoState
                        && event.account.chatState == dto.chatState
                        && event.account.netLevel == dto.netLevel
                        && event.account.hus == dto.handUpStatus
                        && event.account.role == dto.role
                        && TextUtils.equals(nick, dto.nickname)) {
                    // With nothing changed, neither the row nor an open dialog is refreshed.
                    break
                }
                dto.data = event.account
                dto.audioState = event.account.audioState
                dto.videoState = event.account.videoState
                dto.chatState = event.account.chatState
                dto.netLevel = event.account.netLevel
                dto.handUpStatus = event.account.hus
                dto.nickname = nick

                // When the role is unchanged, only this row is redrawn.
                if (dto.role == event.account.role) {
                    dto.role = event.account.role
                    adapter?.notifyItemChanged(index)
                }else{
                    // A role change on the isInCall row updates the local role flags, pushes them
                    // to every row and reworks the toolbar. Any role change redraws the whole
                    // list.
                    dto.role = event.account.role
                    if (dto.isInCall) {
                        isHost = event.account.role == Models.ConferenceRole.CR_Host
                        isUnionHost = event.account.role == Models.ConferenceRole.CR_UnionHost
                        dtoList.forEach {
                            if (it is AccountItemDto2) {
                                it.setAudioAllowed(isHost)
                                it.setVideoAllowed(isUnionHost)
                            }
                        }
                        updateButtonVisibility()
                    }
                    adapter?.update(dtoList)
                }
                // The open dialog is refreshed only if it shows this member. It reads its
                // builder's account with !!, so that account must be set.
                if (memberOpDialog != null && memberOpDialog!!.isShowing){
                    if (TextUtils.equals(memberOpDialog!!.getBuilder().account!!.id, dto.data.id)){
                        memberOpDialog?.getBuilder()?.setAccount(event.account)
                        memberOpDialog?.refreshOperations()
                    }
                }
                break
            }
        }
    }

    /**
     * Keeps one locked row for the sharing member. An end event unlocks it, and a start event
     * locks the matching row. A change from one sharer straight to another matches neither branch,
     * so the list is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShareEvent) {
        // 辅流结束时，去掉之前加锁的标记
        if (TextUtils.isEmpty(event.sharingAccountId) && !TextUtils.isEmpty(sharingAccountId)) {
            // If no row is locked, sharingAccountId stays set.
            for (index in 0 until dtoList.size) {
                val dto = dtoList[index]
                if (dto is AccountItemDto2) {
                    if (dto.isLocked) {
                        sharingAccountId = null
                        dto.isLocked = false
                        adapter?.notifyItemChanged(index)
                        break
                    }
                }
            }
        } // 辅流刚建立时，对某一成员加锁显示
        else if (!TextUtils.isEmpty(event.sharingAccountId) && TextUtils.isEmpty(sharingAccountId)) {
            // If no row has the sharing id, sharingAccountId stays empty, so a later start event
            // can still lock the row.
            for (index in 0 until dtoList.size) {
                val dto = dtoList[index]
                if (dto is AccountItemDto2) {
                    if (TextUtils.equals(dto.data.id, event.sharingAccountId)) {
                        sharingAccountId = event.sharingAccountId
                        dto.isLocked = true
                        adapter?.notifyItemChanged(index)
                        break
                    }
                }
            }
        }
        // An open dialog gets the new share state whichever member it shows.
        if (!TextUtils.isEmpty(event.sharingAccountId)){
            if (memberOpDialog != null && memberOpDialog!!.isShowing){
                memberOpDialog?.getBuilder()?.setShareState(true)
                memberOpDialog?.refreshOperations()
            }
        }
        if (TextUtils.isEmpty(event.sharingAccountId)){
            if (memberOpDialog != null && memberOpDialog!!.isShowing){
                memberOpDialog?.getBuilder()?.setShareState(false)
                memberOpDialog?.refreshOperations()
            }
        }
    }

    /**
     * Removes the first row with the exiting streamId. If the open dialog shows that member, it is
     * dismissed, and its dismiss listener then clears memberOpDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberExitEvent) {
        var remove = -1
        for (index in dtoList.indices) {
            if (dtoList[index] is AccountItemDto2) {
                val dto = dtoList[index]
                if ((dto.data as Models.Account).streamId == event.streamId) {
                    remove = index

                    if (memberOpDialog !=null && TextUtils.equals(memberOpDialog?.getBuilder()?.account!!.id,(dto.data as Models.Account).id) && memberOpDialog!!.isShowing){
                        memberOpDialog!!.dismiss()
                    }
                    break
                }
            }
        }
        // A stream not in the list changes nothing.
        if (remove > -1) {
            dtoList.removeAt(remove)
            adapter?.notifyItemRemoved(remove)
        }
    }

    /**
     * A member already listed under the same streamId is treated as an update through the account
     * handler, so the row is not duplicated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberEnterEvent) {
        var included = false
        for (mDto in dtoList) {
            if (mDto is AccountItemDto2 && mDto.data.streamId == event.account.getStreamId()) {
                onMessageEvent(MtAccountNotifyEvent(event.account))
                included = true
                break
            }
        }
        if (!included) {
            // New hosts go to the top, the same as in initData, and the adapter is told the exact
            // position inserted.
            if (event.account.role == Models.ConferenceRole.CR_Host || event.account.role == Models.ConferenceRole.CR_UnionHost) {
                dtoList.add(insertIndex, AccountItemDto2(event.account, isCreator, isHost, isUnionHost,
                        TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id),
                        TextUtils.equals(event.account.id, sharingAccountId), isSpecialRoom, corpIdEmpty, roomId, memberListener))
                adapter?.notifyItemInserted(insertIndex)
            } else {
                dtoList.add(AccountItemDto2(event.account, isCreator, isHost, isUnionHost,
                        TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id),
                        TextUtils.equals(event.account.id, sharingAccountId), isSpecialRoom, corpIdEmpty, roomId, memberListener))
                adapter?.notifyItemInserted(dtoList.size - 1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAudioModeEvent) {
        // Stored for dialogs opened later, and pushed into the dialog that is open now.
        audioMode = event.enable
        if (memberOpDialog != null && memberOpDialog!!.isShowing){
            memberOpDialog?.getBuilder()?.setAudioMode(audioMode)
            memberOpDialog?.refreshOperations()
        }
    }

    /**
     * Empties the list except for the first row flagged isInCall, which stays as the only row when
     * one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberClearEvent) {
        var selfData: AccountItemDto2? = null
        for (mDto in dtoList) {
            if (mDto is AccountItemDto2 && mDto.isInCall) {
                selfData = mDto
                break
            }
        }

        dtoList.clear()
        selfData?.let { dtoList.add(it) }
        adapter?.update(dtoList)
    }

    /**
     * Every row fetches its nickname again before a full redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtSensitiveChangeEvent) {
        dtoList.forEach { dto -> if (dto is AccountItemDto2) dto.fetchNickname() }
        adapter?.update(dtoList)
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    /**
     * Returns null before the view exists or if the id is absent. Null results are not cached, so
     * a later call looks the id up again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }


    /**
     * Cached views belong to the destroyed hierarchy. Without clearing, a recreated view would be
     * served stale views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * Shared account list that initData reads. It must be filled before initData runs, and
         * this fragment never modifies it.
         */
        val accounts: MutableList<Models.Account> = mutableListOf()
    }
}
