/*
 * Shows the room's participants in a full-height bottom sheet, with a ViewPager2 of tabs: guests,
 * audience and, in call mode, people being called. initData builds the pager adapter, fills the
 * shared tabs list through initTabs, links the pager to the TabLayout, picks the starting page and
 * then raises the pager's touch slop. initViews subscribes three RoomLiveData counts that rewrite
 * tab titles, and onDismissed undoes those subscriptions and removes the tab fragments. The call
 * button leads to inviteContacts, which hands the present and already-called members to the host
 * app's contact picker and rings the chosen people through VcsServerUtil. EventBus events open the
 * share and search dialogs.
 */
package com.ys7.ezm.ui.widget.webinar

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pellalio.vcs.HikLinkShareDialog2
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Register.InviteStatus
import com.pellalio.vcs.Register.WaitingAccount
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.ShareDialog2
import com.pellalio.vcs.VcsServerUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.EzmUserPortraits
import com.ys7.ezm.event.MtShowSearchDialogEvent
import com.ys7.ezm.event.MtShowShareDialogEvent
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.strategy.RoomController
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.fragment.AudienceMemberFragment
import com.ys7.ezm.ui.fragment.CallingFragment
import com.ys7.ezm.ui.fragment.MemberListFragment
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.CallTargetDialog
import com.ys7.ezm.ui.widget.MemberSearchDialog
import com.ys7.ezm.ui.widget.MtTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ctx is cast to FragmentActivity, YsBaseActivity, LifecycleOwner and Activity in different
 * methods, so it must be an activity that is all of these, or those casts throw
 * ClassCastException.
 */
class WebinarMemberDialog(
    private val ctx: Context,
val presenter: ConferencePresenter
) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    /**
     * Read once, when the dialog is built. initTabs reads enableCallMode again on its own, so the
     * call button and the calling tab each depend on a separate read of the strategy.
     */
    private val callMode = RoomController.getInstance().getRoomStrategy().enableCallMode()

    /**
     * tabName is mutable so the count observers can store a new title. TabLayoutMediator reads it
     * again whenever it rebuilds the tabs, and the stored title then carries the current count.
     */
    class TabItem(
        var tabName: String,
        val fragment: Fragment
    )

    /**
     * 默认显示
     */
    var currentTabType: TabType? = null

    /**
     * Read only in initData, so it must be set before the dialog builds its views. Only CALLING
     * and GUEST move the pager; with AUDIENCE or null, the pager stays on page 0, the guest tab.
     */
    enum class TabType() {
        GUEST,
        AUDIENCE,
        CALLING,
    }

    /**
     * Filled once by initTabs in the order guest, audience, then calling (only in call mode). The
     * observers find their tab by fragment type, not by fixed index.
     */
    private val tabs = arrayListOf<TabItem>()
    /**
     * Assigned in initData before the pager gets it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: FragmentStateAdapter

    /**
     * Runs on each memberCount change. It finds the MemberListFragment tab and updates both the
     * stored name and the visible tab text, so that the title survives a later rebuild by the
     * mediator.
     */
    private val viewModeObserver =
        Observer<Int> { t ->
            for ((index, tabItem) in tabs.withIndex()) {
                if (tabItem.fragment is MemberListFragment) {
                    // A null count shows as "0", for example.
                    var tabName: String = formatGuestTabTitle(t)
                    tabItem.tabName = tabName
                    val findViewTabLayout =
                        findViewById<TabLayout>(R.id.tabLayout)
                    val tab = findViewTabLayout.getTabAt(index)
                    tab?.text = tabName
                    break
                }
            }
        }

    /**
     * Same pattern for callingCount and the CallingFragment tab. With call mode off there is no
     * such tab, so the loop finds nothing and changes nothing.
     */
    private val myAttendingObserver = Observer<Int> { t ->
        for ((index, tabItem) in tabs.withIndex()) {
            if (tabItem.fragment is CallingFragment) {
                var tabName: String = formatCallingTabTitle(t)

                tabItem.tabName = tabName
                val findViewTabLayout =
                    findViewById<TabLayout>(R.id.tabLayout)
                val tab = findViewTabLayout.getTabAt(index)
                tab?.text = tabName
                break
            }
        }
    }

    /**
     * handUpCount, not memberCount, drives the audience tab title.
     */
    private val oneInstantObserver = Observer<Int> {
        for ((index, tabItem) in tabs.withIndex()) {
            if (tabItem.fragment is AudienceMemberFragment) {
                var tabName: String = formatAudienceTabTitle(it)

                tabItem.tabName = tabName
                val findViewTabLayout =
                    findViewById<TabLayout>(R.id.tabLayout)
                val tab = findViewTabLayout.getTabAt(index)
                tab?.text = tabName
                break
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_member_manage_layout_webinar_guest
    }

    /**
     * Order matters here: the adapter has to exist and tabs has to be filled before the pager gets
     * the adapter, because the mediator's attach reads tabs[itemIndex].tabName for each page.
     */
    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
        if (callMode) {
            findViewById<AppCompatImageView>(R.id.ivCall).setOnClickListener {
                // Hosts and union hosts choose the kind of call: choice type 1 invites as a guest
                // (member role) and type 2 as audience, and any other type does nothing. Everyone
                // else always invites as audience.
                if (presenter.isHostOrUnionHost) {
                    CallTargetDialog(ctx,
                        object : CallTargetDialog.CallTargetListener {
                            override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                                when (bean.type) {
                                    1 -> {
                                        inviteContacts(true)
                                    }
                                    2 -> {
                                        inviteContacts(false)
                                    }
                                }
                            }

                        }).show()
                } else {
                    inviteContacts(false)
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            findViewById<AppCompatImageView>(R.id.ivCall).visibility = View.INVISIBLE
        }
        // The adapter uses the activity's fragment manager and lifecycle, not the dialog's, and
        // createFragment returns the stored instances instead of new ones. The fragments therefore
        // outlive the dialog unless onDismissed removes them.
        pagerAdapter = object : FragmentStateAdapter(
            (ctx as FragmentActivity).getSupportFragmentManager(),
            (ctx as FragmentActivity).lifecycle
        ) {
            override fun getItemCount(): Int = tabs.size
            override fun createFragment(position: Int): Fragment = tabs[position].fragment
        }

        initTabs()

        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        // The lambda runs for each page index and sets its label from tabs, which is already
        // filled at this point.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayout),
            findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, itemIndex ->
            tab.text = tabs[itemIndex].tabName
        }.attach()

        // 设置默认显示的 Tab
        currentTabType?.let { tabType ->
            when (tabType) {
                // indexOfFirst returns -1 when call mode left out the calling tab, and the check
                // then skips the switch.
                TabType.CALLING -> {
                    val index = tabs.indexOfFirst { it.fragment is CallingFragment }
                    if (index >= 0) {
                        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index)
                    }
                }
                TabType.GUEST -> {
                    val index = tabs.indexOfFirst { it.fragment is MemberListFragment }
                    if (index >= 0) {
                        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(index)
                    }
                }
                // Nothing to select; the pager keeps page 0.
                TabType.AUDIENCE -> {
                }
            }
        }

        // Reaches private fields of ViewPager2 and RecyclerView through reflection. If either
        // field lookup or a cast fails, the exception is swallowed and the pager keeps its normal
        // slop. Example: a slop of 8 px becomes 48 px, so a sideways drag must travel six times as
        // far before it turns into a page swipe.
        try {
            var mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            mRecyclerViewField.isAccessible = true
            val recyclerView = mRecyclerViewField.get(findViewById<ViewPager2>(R.id.viewPager)) as RecyclerView

            // 增大 mTouchSlop，降低横向滑动的灵敏度
            var mTouchSlopField =
                RecyclerView::class.java.getDeclaredField("mTouchSlop")
            mTouchSlopField.isAccessible = true
            val mTouchSlop = mTouchSlopField.get(recyclerView) as Int
            mTouchSlopField.set(recyclerView, mTouchSlop * 6)
        } catch (ignore: Exception) {
        }
    }

    /**
     * The observers are bound to the activity's lifecycle, not the dialog, so they stay active
     * after the dialog closes unless onDismissed removes them. LiveData hands an active observer
     * the current value at once, so titles are refreshed as soon as this runs.
     */
    override fun initViews() {
        RoomLiveData.memberCount.observe(ctx as YsBaseActivity, viewModeObserver)
        RoomLiveData.callingCount.observe(ctx as LifecycleOwner, myAttendingObserver)
        RoomLiveData.handUpCount.observe(ctx as LifecycleOwner, oneInstantObserver)

    }

    override fun isFullHeight(): Boolean {
        return true
    }

    /**
     * Mirrors initViews and initData. commitNowAllowingStateLoss removes each fragment right away,
     * even after the activity has saved its state, so no stale page stays attached to the
     * activity's fragment manager.
     */
    override fun onDismissed() {
        RoomLiveData.memberCount.removeObserver(viewModeObserver)
        RoomLiveData.callingCount.removeObserver(myAttendingObserver)
        RoomLiveData.handUpCount.removeObserver(oneInstantObserver)
        tabs.forEach {
            (ctx as FragmentActivity).getSupportFragmentManager().beginTransaction()
                .remove(it.fragment).commitNowAllowingStateLoss()
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * The count goes into the format string as text; null becomes "0".
     */
    private fun formatGuestTabTitle(vm: Int?): String {
        return context.resources.getString(
            R.string.ys_mt_room_mem_dialog_tab_guest_format,
            vm?.toString() ?: "0"
        )
    }

    /**
     * Null and negative counts both clamp to 0, so -3 shows as "0".
     */
    private fun formatAudienceTabTitle(vm: Int?): String {
        return context.resources.getString(
            R.string.ys_mt_room_mem_dialog_tab_audience_format,
            ((vm ?: 0).coerceAtLeast(0)).toString()
        )
    }

    /**
     * Null becomes "0", but a negative count passes through unchanged.
     */
    private fun formatCallingTabTitle(vm: Int?): String {
        return context.resources.getString(
            R.string.ys_mt_room_mem_dialog_tab_out_format,
            (vm ?: 0).toString()
        )
    }

    /**
     * Appends to tabs without clearing it, so it must run only once per dialog; initData is its
     * only caller here.
     */
    private fun initTabs() {
        val memberListFragment = MemberListFragment()
        memberListFragment.arguments = Bundle().apply {
            putString("EXTRA_ROOM_ID", presenter.enterRoomData.room.id)
            putString(
                "EXTRA_SHARING_ID", presenter.getSharerId()
            )
            putBoolean("EXTRA_IS_CREATOR", presenter.enterRoomData.isCreator)
            putBoolean("EXTRA_IS_AUDIO_MODE", presenter.isAudioModeEnabled)
            putParcelable("EXTRA_CONFERENCE", presenter.enterRoomData.conf)
        }
        tabs.add(
            TabItem(
                formatGuestTabTitle(RoomLiveData.memberCount.value), memberListFragment
            )
        )
        // accounts is shared through MemberListFragment's companion, not per instance. It is
        // rebuilt here with self first, then the presenter's accounts, and inviteContacts later
        // reads it as the list of people already in the room.
        MemberListFragment.accounts.clear()
        MemberListFragment.accounts.add(presenter.selfAccount)
        MemberListFragment.accounts.addAll(presenter.getAccountList())
        val oneTargetFragment = AudienceMemberFragment()

        oneTargetFragment.arguments = Bundle().apply {
            putBoolean("EXTRA_IS_CREATOR", presenter.enterRoomData.isCreator)
            putString("EXTRA_ROOM_ID", presenter.enterRoomData.room.id)

            putString(
                "EXTRA_CORP_ID",
                presenter.enterRoomData.getConf()?.corp_id
            )
        }
        // The audience tab title is seeded from handUpCount, the same value oneInstantObserver
        // keeps updating.
        tabs.add(TabItem(formatAudienceTabTitle(RoomLiveData.handUpCount.value), oneTargetFragment))

        // Added last, so in call mode the calling tab sits at index 2, the page inviteContacts
        // switches to.
        if (RoomController.getInstance().getRoomStrategy().enableCallMode()) {
            val oTargetFramgment = CallingFragment()
            oTargetFramgment.arguments = Bundle().apply {
                putParcelable("EXTRA_CONFERENCE", presenter.enterRoomData.conf)
                putString("EXTRA_ROOM_NO", presenter.getRoomNo())
            }
            tabs.add(
                TabItem(
                    formatCallingTabTitle(RoomLiveData.callingCount.value), oTargetFramgment
                )
            )
        }
    }

    /**
     * Does nothing unless the host app supplies its own contact list. isGuest picks the conference
     * role that the chosen people are called with.
     */
    private fun inviteContacts(isGuest: Boolean) {
        //获取该会议中所有的人员，排除加入
        if (EzmSDK.getEzmListener().useCustomContactList()) {
            // Present members, with their role numbers, passed so the picker can mark them as
            // already selected.
            val selectedEzmMtMemIds = ArrayList<MtMemBean>()
            MemberListFragment.accounts.forEach {
                val contactsSelectedBean = MtMemBean()
                contactsSelectedBean.id = it.id
                contactsSelectedBean.role = it.role.number
                selectedEzmMtMemIds.add(contactsSelectedBean)
            }
            // Only the ids of the accounts already being called are passed on.
            val outgoingAccounts = CallingFragment.waitingAccounts
            val selectedEzmMtMemCallingIds = ArrayList<MtMemBean>()
            outgoingAccounts.entries.forEach {
                val contactsSelectedBean = MtMemBean()
                contactsSelectedBean.id = it.value.id
                selectedEzmMtMemCallingIds.add(contactsSelectedBean)
            }
            // Copies the room's external-member limit into the conference object before it goes to
            // the picker; it is 0 while no room value is loaded.
            presenter.enterRoomData.conf.room.corp_external_member_limit =
                RoomLiveData.room.value?.corpExternalMemberLimit?.number ?: 0
            // A conference of type 4 maps to call type 3; every other type maps to 0. The same
            // value is stamped on each WaitingAccount below.
            val calltype = if (presenter.enterRoomData.conf.type == 4) { 3 } else { 0 }

            EzmSDK.getEzmListener()
                .requestContactList(
                    ctx as Activity,
                    selectedEzmMtMemIds,
                    selectedEzmMtMemCallingIds,
                    presenter.enterRoomData.conf,
                    presenter.isHostOrUnionHost,
                    0,
                    ctx.getString(R.string.ys_mt_mediacall_limit_toast),
                    calltype
                ) { members ->
                    if (members != null && members.size > 0) {
                        // A null or empty selection skips all of this. The work runs in
                        // GlobalScope, so it is not cancelled when the dialog closes.
                        GlobalScope.launch(Dispatchers.IO) {
                            val waitingAccounts = mutableListOf<WaitingAccount>()
                            val ezMtUserPortraits = mutableListOf<EzmUserPortraits>()
                            members.forEach { userPortraits ->
                                ezMtUserPortraits.add(
                                    EzmUserPortraits(
                                        userPortraits.account.name,
                                        null
                                    )
                                )
                            }
                            val portraitMap = mutableMapOf<String, String>()
                            // Avatars are looked up by account name. A member whose name is
                            // missing from portraitMap falls back to account.portrait, but a
                            // returned null portrait is stored as "" and so overrides that
                            // fallback.
                            EzmSDK.getEzmListener().requestAvatarAsync(ezMtUserPortraits) {
                                it.forEach { avatar ->
                                    portraitMap.put(avatar.shortName, avatar.portrait ?: "")
                                }
                                members.forEach { userPortraits ->
                                    val portrait = portraitMap.get(userPortraits.account.name)
                                        ?: userPortraits.account.portrait
                                    // Each chosen person becomes a Waiting entry carrying its own
                                    // callId from the picker, plus the room number and password.
                                    val waitingAccount = WaitingAccount.newBuilder()
                                        .setRoomNo(presenter.getRoomNo())
                                        .setId(userPortraits.account.id)
                                        .setNickname(userPortraits.account.nickname)
                                        .setExtendInfo(
                                            RoomPresenterUtil.buildEnglishNicknameJson(
                                                userPortraits.account.nicknameEn
                                            )
                                        )
                                        .setPortrait(portrait)
                                        .setStatus(InviteStatus.Waiting)
                                        .setCallId(userPortraits.callId)
                                        .setCallType(calltype)
                                        .setRoomPwd(presenter.enterRoomData.room.password ?: "")
                                        .build()
                                    waitingAccounts.add(waitingAccount)
                                }

                                //将自身添加到呼叫中人员列表
                                var waitingAccount = WaitingAccount.newBuilder()
                                    .setId(EzmHelper.getInstance().accountData.account.id)
                                    .setNickname(presenter.selfAccount.nickname)
                                    .setExtendInfo(
                                        RoomPresenterUtil.buildEnglishNicknameJson(
                                            EzmSDK.getEzmListener().requestUsernameEn()
                                        )
                                    )
                                    .setPortrait(EzmHelper.getInstance().portrait)
                                    .setStatus(InviteStatus.Accepted)
                                    .setRoomNo(presenter.getRoomNo())
                                    .setCallId(EzmSDK.randomUUID())
                                    .setCallType(calltype)
                                    .build()
                                // The caller is added too, already Accepted, with a fresh random
                                // call id, so the server list includes the person who started the
                                // call.
                                waitingAccounts.add(waitingAccount)

                                // Guests are called as members, the role with the camera on;
                                // everyone else as audience.
                                val role = if (isGuest) {//呼叫开摄像头的成员
                                    ConferenceRole.CR_Member
                                } else {
                                    ConferenceRole.CR_Audience
                                }

                                // Runs inside the avatar callback, so the call goes out only after
                                // portraits have been resolved.
                                VcsServerUtil.callWaitingAccountsWithRole(
                                    presenter.getRoomNo(),
                                    waitingAccounts,
                                    role
                                )
                            }
                            // Index 2 is the calling tab, which exists only when call mode added
                            // it.
                            withContext(Dispatchers.Main) {
                                findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2)
                            }
                        }
                    }
                }
        }
    }

    /**
     * MoaFamily builds get the HikLink share dialog; every other build gets ShareDialog2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShowShareDialogEvent) {
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            HikLinkShareDialog2(ctx, presenter).show()
        } else {
            ShareDialog2(ctx, presenter).show()
        }
    }

    /**
     * The event's searchType is copied into the dialog's scope before the dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShowSearchDialogEvent) {
        MemberSearchDialog(ctx, presenter).apply {
            scope = event.searchType
        }.show()
    }
}
