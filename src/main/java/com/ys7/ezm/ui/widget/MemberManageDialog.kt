/*
 * A full-height bottom-sheet dialog that shows conference members in pager tabs. The member list
 * tab is always present, a calling tab is added when the room strategy enables call mode, and a
 * waiting-room tab is added when a waiting room is open and the presenter is host or union host.
 * initViews ties observers to RoomLiveData streams. These observers retitle tabs from counts and
 * add or drop the waiting tab as room state changes, and onDismissed detaches them and releases
 * the tab fragments. initData wires the buttons, builds the tabs, attaches the pager and jumps to
 * the tab chosen by setInitialTab. The call button either runs an external contact picker and
 * posts the picked members as waiting accounts, or fetches the member list and opens
 * MemberListActivity.
 */
package com.ys7.ezm.ui.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.HikLinkShareDialog
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.Models
import com.pellalio.vcs.Register
import com.pellalio.vcs.ShareDialog2
import com.pellalio.vcs.VcsServerUtil
import com.pellalio.vcs.WaitingRoomFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.EzmUserPortraits
import com.ys7.ezm.event.MtShowShareDialogEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.strategy.RoomController
import com.ys7.ezm.ui.MemberListActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.fragment.CallingFragment
import com.ys7.ezm.ui.fragment.MemberListFragment
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ctx is cast in different places to YsBaseActivity, LifecycleOwner, FragmentActivity and
 * Activity, so it must be an activity that is all of these, or those casts throw.
 */
class MemberManageDialog(val ctx: Context, val presenter: ConferencePresenter) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    /**
     * tabs is the only backing list for the pager adapter and the tab titles; its order is the
     * pager order, and every change after attach must be followed by a matching adapter notify
     * call.
     */
    private val tabs = mutableListOf<TabItem>()
    private var pagerAdapter: FragmentStateAdapter? = null

    enum class TabType { LIST, CALLING, WAITING }
    /**
     * Stays null unless setInitialTab runs before initData reads it; null leaves the pager on
     * position 0.
     */
    private var initialTab : TabType? = null
    /**
     * Read once when the dialog is built and used for the call button; addTabs asks the room
     * strategy again when deciding on the calling tab.
     */
    private val callMode = RoomController.getInstance().roomStrategy.enableCallMode()

    /**
     * tabName is mutable because the count observers rewrite it so the mediator shows the current
     * count when it rebinds a tab.
     */
    class TabItem(var tabName: String, val fragment: Fragment)

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun initViews() {
        val store = RoomLiveData.accessor
        // The observers are bound to the host activity's lifecycle, not the dialog's, so they stay
        // registered after dismissal unless onDismissed removes them.
        store.connected.observe(ctx as YsBaseActivity, waitingRoomToggleObserver)
        store.room.observe(ctx as LifecycleOwner, roomObserver)
        // memberCount feeds the member tab count, callingCount the calling count, and speakerState the
        // waiting count.
        store.memberCount.observe(ctx as LifecycleOwner, memberCountObserver)
        store.callingCount.observe(ctx as LifecycleOwner, callingCountObserver)
        store.speakerState.observe(ctx as LifecycleOwner, waitingCountObserver)
    }

    override fun onDismissed() {
        val store = RoomLiveData.accessor
        // Removal mirrors initViews one-for-one; without it, observers would keep touching the
        // views and tabs of a dismissed dialog.
        store.connected.removeObserver(waitingRoomToggleObserver)
        store.room.removeObserver(roomObserver)
        store.memberCount.removeObserver(memberCountObserver)
        store.callingCount.removeObserver(callingCountObserver)
        store.speakerState.removeObserver(waitingCountObserver)
        // The adapter added these fragments to the activity's fragment manager, so they outlive
        // the dialog unless removed; the now-and-state-loss commit runs at once even after the
        // activity has saved its state.
        tabs.forEach {
            // force release
            (ctx as FragmentActivity).supportFragmentManager.beginTransaction().remove(it.fragment).commitNowAllowingStateLoss()
        }
    }

    fun setInitialTab(initialTab: TabType) {
        this.initialTab = initialTab
    }

    /**
     * false drops the waiting tab, true adds it only if the current room has an inside or external
     * waiting room open, and null changes nothing.
     */
    private val waitingRoomToggleObserver = Observer<Boolean?> {
        if (it != null && !it) {
            removeWaitingTab()
        } else if (it == true) {
            // enable waiting room
            val room = RoomLiveData.accessor.room.value
            if (room != null && (room.insideWaitingRoomState == Models.InsideWaitingRoomState.Inside_Open ||
                            room.externalWaitingRoomState == Models.ExternalWaitingRoomState.External_Open)) {
                addWaitingTab()
            }
        }
    }

    /**
     * A null room, or no open waiting room, or isHostOrUnionHost being false, removes the tab.
     */
    private val roomObserver = Observer<Models.Room?> {
        if (it != null && (it.insideWaitingRoomState == Models.InsideWaitingRoomState.Inside_Open ||
                        it.externalWaitingRoomState == Models.ExternalWaitingRoomState.External_Open)
                && presenter.isHostOrUnionHost) {
            // addWaitingTab returns early when the tab exists, so repeated room updates never add
            // a second waiting tab.
            addWaitingTab()
        } else {
            removeWaitingTab()
        }
    }

    /**
     * Updates only the first MemberListFragment tab; with a count of 5 the title is the in-format
     * string filled with "5". If no such tab exists, nothing changes.
     */
    private val memberCountObserver = Observer<Int> {
        for ((index, i) in tabs.withIndex()) {
            if (i.fragment is MemberListFragment) {
                val text = formatInTitle(it)
                i.tabName = text
                // getTabAt gives null before the mediator is attached; the new text then lives
                // only in tabName, which the mediator reads when it binds the tab.
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.text = text
                break
            }
        }
    }
    /**
     * Same pattern for the WaitingRoomFragment tab, fed by the speakerState count; with no waiting
     * tab the update is dropped.
     */
    private val waitingCountObserver = Observer<Int> {
        for ((index, i) in tabs.withIndex()) {
            if (i.fragment is WaitingRoomFragment) {
                val text = formatWaitingTitle(it)
                i.tabName = text
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.text = text
                break
            }
        }
    }
    /**
     * Same pattern for the CallingFragment tab; when call mode is off there is no such tab and the
     * count is ignored.
     */
    private val callingCountObserver = Observer<Int> {
        for ((index, i) in tabs.withIndex()) {
            if (i.fragment is CallingFragment) {
                val text = formatOutTitle(it)
                i.tabName = text
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.text = text
                break
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_member_manage_layout
    }

    override fun initData() {
        findViewById<CardView>(R.id.cvSearch).setOnClickListener {
            MemberSearchDialog(ctx, presenter).show()
        }

        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        if (callMode) {
            findViewById<AppCompatImageView>(R.id.ivCall).setOnClickListener {
                // With a custom contact list the host app picks the members to call; otherwise the
                // member list is fetched and shown in MemberListActivity.
                if (EzmSDK.getEzmListener().useCustomContactList()) {
                    val preList = ArrayList<MtMemBean>()
                    val callingList = ArrayList<MtMemBean>()

                    // Both lists are read from static lists shared with the fragments: current
                    // members with id and role number, and already-called accounts taken from the
                    // waitingAccounts map values.
                    MemberListFragment.accounts.forEach {
                        preList.add(MtMemBean().apply {
                            id = it.id
                            role = it.role.number
                        })
                    }
                    CallingFragment.waitingAccounts.forEach {
                        callingList.add(MtMemBean().apply {
                            id = it.value.id
                        })
                    }

                    val room = presenter.enterRoomData.conf.room
                    val corpExternalMemberLimit = RoomLiveData.accessor.room.value?.corpExternalMemberLimit
                    // Writes the live limit into the conference room object held by the presenter;
                    // when the room value or its limit is null, 0 is stored.
                    room.corp_external_member_limit = corpExternalMemberLimit?.number ?: 0

                    // A conference type of 4 gives callingType 3, and any other type gives 0; the
                    // same value goes to the picker and onto every WaitingAccount built below.
                    val callingType = if (presenter.enterRoomData.conf.type == 4) {
                        3
                    } else {
                        0
                    }

                    EzmSDK.getEzmListener().requestContactList((ctx as Activity), preList, callingList, presenter.enterRoomData.conf,
                            presenter.isHostOrUnionHost, 0, ctx.getString(R.string.ys_mt_mediacall_limit_toast)
                            , callingType) { members ->
                        if (members != null && members.size > 0) {
                            // create account list
                            GlobalScope.launch(Dispatchers.IO) {
                                // Portrait requests are keyed by account name only; the second
                                // field is left null.
                                val userPortraits = ArrayList<EzmUserPortraits>()
                                members.forEach {
                                    userPortraits.add(EzmUserPortraits(it.account.name, null))
                                }

                                val listMap = LinkedHashMap<String, String>()
                                val accounts = ArrayList<Register.WaitingAccount>()
                                EzmSDK.getEzmListener().requestAvatarAsync(userPortraits) { portraits ->
                                    portraits.forEach {
                                        // A portrait that is null or empty is not stored. A member
                                        // with that name then falls back to its own portrait.
                                        if (!it.portrait.isNullOrEmpty()) {
                                            // Entries are keyed by shortName and looked up later
                                            // by account.name, so a member's portrait is found
                                            // only when those match.
                                            listMap[it.shortName] = it.portrait
                                        }
                                    }
                                    // Each picked member becomes a Waiting account. Its portrait
                                    // is taken from listMap first, then from the member's own
                                    // portrait, then "", so a name missing from listMap with a
                                    // null portrait sends "".
                                    members.forEach {
                                        // then create new account
                                        val account = Register.WaitingAccount.newBuilder()
                                                .setRoomNo(presenter.roomNo)
                                                .setId(it.account.id)
                                                .setNickname(it.account.nickname)
                                                .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(it.account.nicknameEn))
                                                .setPortrait(listMap[it.account.name] ?: it.account.portrait ?: "")
                                                .setStatus(Register.InviteStatus.Waiting)
                                                .setCallId(it.callId)
                                                .setCallType(callingType)
                                                .setRoomPwd(presenter.enterRoomData.room.password ?: "")
                                                .build()
                                        accounts.add(account)
                                    }
                                    // Self is appended last with status Accepted and a fresh
                                    // random callId, while every picked member carries status
                                    // Waiting and the picker's callId.
                                    val me = Register.WaitingAccount.newBuilder()
                                            .setId(EzmHelper.getInstance().accountData.account.id)
                                            .setNickname(presenter.selfAccount.nickname)
                                            .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(EzmSDK.getEzmListener().requestUsernameEn()))
                                            .setPortrait(EzmHelper.getInstance().portrait)
                                            .setStatus(Register.InviteStatus.Accepted)
                                            .setRoomNo(presenter.roomNo)
                                            .setCallId(EzmSDK.randomUUID())
                                            .setCallType(callingType)
                                            .build()
                                    accounts.add(me)

                                    // The whole list, self included, is sent for this room number
                                    // in one call.
                                    VcsServerUtil.callWaitingAccounts(presenter.roomNo, accounts)
                                }

                                withContext(Dispatchers.Main) {
                                    // Position 1 is the calling tab, because addTabs puts it right
                                    // after the member list when call mode is on; the view is
                                    // touched only on the main dispatcher.
                                    findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
                                }
                            }
                        }
                    }
                } else {
                    // Fetches the conference's members, shows them in MemberListActivity, and
                    // leaves this dialog's tabs unchanged.
                    loadMembers(presenter.enterRoomData.conf.id)
                }
            }
        } else {
            // INVISIBLE hides the icon but keeps its space in the layout.
            findViewById<AppCompatImageView>(R.id.ivCall).visibility = View.INVISIBLE
        }

        // The adapter exists before addTabs fills tabs, and it is attached only after, so the
        // initial tabs need no notify calls.
        pagerAdapter = TabPagerAdapter(ctx)
        addTabs()

        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        // The mediator titles each tab from tabs at attach time and again whenever the adapter
        // reports changes.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById<ViewPager2>(R.id.viewPager)) { tab, position ->
            tab.text = tabs[position].tabName
        }.attach()

        // LIST needs no jump because the member list is always position 0. return@let stops at the
        // first matching tab, and a missing tab leaves the pager where it is.
        initialTab?.let {
            when (it) {
                TabType.LIST -> {}
                TabType.CALLING -> {
                    tabs.forEachIndexed { index, tabItem ->
                        if (tabItem.fragment is CallingFragment) {
                            findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                            return@let
                        }
                    }
                }
                TabType.WAITING -> {
                    tabs.forEachIndexed { index, tabItem ->
                        if (tabItem.fragment is WaitingRoomFragment) {
                            findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                            return@let
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixed order: member list at 0, calling tab at 1 when call mode is on, and the waiting tab
     * last.
     */
    private fun addTabs() {
        val fragment = MemberListFragment()
        val bundle = Bundle()
        bundle.putString("EXTRA_ROOM_ID", presenter.enterRoomData.room.id)
        bundle.putString("EXTRA_SHARING_ID", presenter.sharerId)
        bundle.putBoolean("EXTRA_IS_CREATOR", presenter.enterRoomData.isCreator)
        bundle.putBoolean("EXTRA_IS_AUDIO_MODE", presenter.isAudioModeEnabled)
        bundle.putParcelable("EXTRA_CONFERENCE", presenter.enterRoomData.conf)
        fragment.arguments = bundle

        // A null member count shows as "0".
        var internalTabName = formatInTitle(RoomLiveData.accessor.memberCount.value)
        tabs.add(TabItem(internalTabName, fragment))

        // seed the shared account list with self and the current members
        MemberListFragment.accounts.clear()
        MemberListFragment.accounts.add(presenter.selfAccount)
        MemberListFragment.accounts.addAll(presenter.accountList)

        if (RoomController.getInstance().roomStrategy.enableCallMode()) {
            val fragment2 = CallingFragment()
            val bundle2 = Bundle()
            bundle2.putParcelable("EXTRA_CONFERENCE", presenter.enterRoomData.conf)
            bundle2.putString("EXTRA_ROOM_NO", presenter.roomNo)
            fragment2.arguments = bundle2

            internalTabName = formatOutTitle(RoomLiveData.accessor.callingCount.value)
            tabs.add(TabItem(internalTabName, fragment2))
        }

        // 等候室
        RoomLiveData.accessor.room.value?.let {
            if (it.insideWaitingRoomState == Models.InsideWaitingRoomState.Inside_Open ||
                    it.externalWaitingRoomState == Models.ExternalWaitingRoomState.External_Open) {
                if (presenter.isHostOrUnionHost) {
                    val waitingRoom = WaitingRoomFragment.newInstance(presenter.enterRoomData.room.id, presenter.enterRoomData.isPersonalConf)
                    tabs.add(TabItem(formatWaitingTitle(RoomLiveData.accessor.speakerState.value), waitingRoom))
                }
            }
        }
    }

    /**
     * Removes the first waiting tab, then notifies with the index it held, so the adapter count
     * matches tabs.size when the pager re-reads it.
     */
    private fun removeWaitingTab() {
        // remove WaitingRoom tab
        for ((index, i) in tabs.withIndex()) {
            if (i.fragment is WaitingRoomFragment) {
                tabs.remove(i)
                pagerAdapter?.notifyItemRemoved(index)
                break
            }
        }
    }

    /**
     * Appends at the end and notifies size - 1, so with two tabs the waiting tab is inserted at
     * position 2.
     */
    private fun addWaitingTab() {
        // add WaitingRoom tab
        tabs.forEach {
            if (it.fragment is WaitingRoomFragment) {
                return
            }
        }
        val waitingRoom = WaitingRoomFragment.newInstance(presenter.enterRoomData.room.id, presenter.enterRoomData.isPersonalConf)
        tabs.add(TabItem(formatWaitingTitle(RoomLiveData.accessor.speakerState.value), waitingRoom))
        pagerAdapter?.notifyItemInserted(tabs.size - 1)
    }

    /**
     * Inner so it reads the dialog's tabs. createFragment hands back the stored instance rather
     * than a new one, so each tab keeps one fragment object for the dialog's life.
     */
    inner class TabPagerAdapter(context: Context) : FragmentStateAdapter(context as FragmentActivity) {
        override fun getItemCount(): Int {
            return tabs.size
        }

        override fun createFragment(position: Int): Fragment {
            return tabs[position].fragment
        }
    }

    /**
     * Each title formatter fills its format string with the count, or "0" when the count is null.
     */
    private fun formatWaitingTitle(num: Int?): String {
        return context.resources.getString(R.string.ys_mt_room_mem_dialog_tab_waiting_format, num?.toString()
                ?: "0")
    }

    private fun formatInTitle(num: Int?): String {
        return context.resources.getString(R.string.ys_mt_room_mem_dialog_tab_in_format, num?.toString()
                ?: "0")
    }

    private fun formatOutTitle(num: Int?): String {
        return context.resources.getString(R.string.ys_mt_room_mem_dialog_tab_out_format, num?.toString()
                ?: "0")
    }

    /**
     * 获取会议成员列表
     *
     * @param confId
     */
    private fun loadMembers(confId: String) {
        (ctx as YsBaseActivity).showWaitingDialog()
        // The waiting dialog shown before the request is dismissed in both callbacks; on error a
        // login error toast is shown as well.
        MeetingApi.getMemberList(confId, object : YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                (ctx as YsBaseActivity).dismissWaitingDialog()
            }

            override fun onNext(response: BaseResponse<ArrayList<MtGetMemberBean>>) {
                (ctx as YsBaseActivity).dismissWaitingDialog()
                // On success the returned members are passed to MemberListActivity with the code
                // 4; on failure the response message is shown as a toast.
                if (response.succeed()) {
                    MemberListActivity.start(ctx as Activity,
                            presenter.enterRoomData.conf, response.data, 4)
                } else (ctx as YsBaseActivity).showToast(response.msg)
            }
        })
    }

    /**
     * Returning true lets onMessageEvent receive MtShowShareDialogEvent on the main thread.
     */
    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * 操作事件处理
     *
     * @param event ShowShareDialogEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShowShareDialogEvent) {
        // The share dialog variant is picked by the app check; both variants get the same context
        // and presenter.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            HikLinkShareDialog(ctx, presenter).show()
        } else {
            ShareDialog2(ctx, presenter).show()
        }
    }
}
