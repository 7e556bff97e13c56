/*
 * Shows a webinar's audience members as a paged pull-to-refresh list, fetching pages of 20 through
 * MeetingApi.getAudienceList and turning each audience into an AudienceDto row, or into a single
 * error or no-data placeholder row. initData reads the room arguments, finds the current account's
 * role in MemberListFragment.accounts, observes RoomLiveData.handUpCount and then loads page 0.
 * The items list and the accountIds set are shared state: every reload clears both, and appended
 * pages skip ids already present. Toolbar clicks post EventBus events or open dialogs, and
 * member-row actions (hosts and union hosts only) remove rows and decrement handUpCount.
 */
package com.ys7.ezm.ui.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AudienceDto
import com.pellalio.vcs.EmptyDto
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Models.DeviceState
import com.pellalio.vcs.Models.RelieveAstate
import com.pellalio.vcs.NoDataDto
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.VcsEventLogger
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtHostRoomCtrlEvent
import com.ys7.ezm.event.MtRecycleHostEvent
import com.ys7.ezm.event.MtShowSearchDialogEvent
import com.ys7.ezm.event.MtShowShareDialogEvent
import com.ys7.ezm.event.MtToggleAudioEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtBaseListData
import com.ys7.ezm.http.response.bean.MtAudience
import com.ys7.ezm.ui.adapter.room.MtAudienceEmptyHolder
import com.ys7.ezm.ui.adapter.room.MtAudienceErrorHolder
import com.ys7.ezm.ui.adapter.room.MtAudienceHolder
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.base.YsBaseFragment
import com.ys7.ezm.ui.base.YsDtoStyle
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.ManMoreDialog
import com.ys7.ezm.ui.widget.MemberOpDialogAudience
import com.ys7.ezm.ui.widget.MemberSearchDialog
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 观众管理Fragment
 */
class AudienceMemberFragment : YsBaseFragment() {

    /**
     * Created in initView, so it is null before the view exists; every later call goes through ?.
     */
    private var adapter: YsBaseAdapter? = null

    // 当前账号是否是主持人
    private var isHost: Boolean = false

    // 当前账户是否为联合主持人
    private var isUnionHost = false

    // 是否为创建者
    private var isCreator = false

    /**
     * Read from the arguments in initData and passed unchanged to every MeetingApi call.
     */
    private var roomId: String? = null

    private var corpId: String? = null

    /**
     * Index of the last page that returned at least one audience; load-more asks for pageIndex +
     * 1. A refresh that returns no rows leaves it unchanged.
     */
    private var pageIndex = 0

    /**
     * The current user's entry from MemberListFragment.accounts; stays null when no entry matches,
     * and then role events are ignored.
     */
    private var account: Account? = null

    /**
     * Built lazily on the first tvMore click and reused for later clicks.
     */
    private var moreDialog: ManMoreDialog? = null

    /**
     * Holds the open member dialog and is cleared by the dialog's dismiss listener.
     */
    private var memberOpDialog: MemberOpDialogAudience? = null

    // 上次记录的观众数量
    private var memberCount: Int? = null

    /**
     * Backing rows of the adapter; it is mutated in place and then pushed with update or a notify
     * call, so it must stay in step with what the adapter shows.
     */
    private val items: ArrayList<YsBaseDto<*>> = arrayListOf()

    /**
     * Mirrors the mute-all checkbox and decides which RelieveAstate the confirm button posts.
     */
    private var muteAllChecked = true

    /**
     * Ids already added to items; stops the same audience appearing twice when consecutive pages
     * overlap.
     */
    private val accountIds = mutableSetOf<String>()

    /**
     * Seeds the last known count before the observer runs; a negative value is clamped, e.g. -1
     * becomes 0, while null stays null.
     */
    init {
        memberCount = RoomLiveData.handUpCount.value?.coerceAtLeast(0)
    }

    override fun provideLayoutId(): Int = R.layout.ys_mt_room_tab_member_audience

    override fun initView() {
        // DtoStyleList tells the adapter which layout and holder to use for each DTO class.
        adapter = YsBaseAdapter(activity, DtoStyleList())

        val recyclerView: RecyclerView = requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).refreshableView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Turning off change animations makes notifyItemChanged (used after a rename) redraw the
        // row in place without a cross-fade; the !! assumes the view keeps a DefaultItemAnimator.
        val defaultItemAnimator = recyclerView.itemAnimator as DefaultItemAnimator?
        defaultItemAnimator!!.supportsChangeAnimations = false

        // Header and footer loading views are supplied here for pull-down and pull-up.
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setLoadingLayoutCreator(object : PullToRefreshBase.LoadingLayoutCreator {
            override fun createLoadingLayout(context: Context, headerOrFooter: Boolean, orientation: PullToRefreshBase.Orientation): LoadingLayout {
                return if (headerOrFooter) {
                    HeaderLoadingLayout(requireContext())
                } else {
                    FooterLoadingLayout(requireContext())
                }
            }
        })

        // The flag is true for a pull from the start, which reloads page 0, and false for a pull
        // from the end, which loads the next page.
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView)
            .setOnRefreshListener { _, refresh -> loadMembers(refresh) }

        val onClickListener =
            View.OnClickListener { v ->
                if (v.id == R.id.llSearch) {
                    // Search is shown elsewhere; this only posts a request scoped to the audience
                    // list.
                    EventBus.getDefault().post(MtShowSearchDialogEvent(MemberSearchDialog.SearchScope.AUDIENCE))
                    return@OnClickListener
                } else if (v.id == R.id.tvMuteAll) {
                    showMuteAllDialog()
                } else if (v.id == R.id.tvMuteCancel) {
                    // Unmuting everyone logs, shows a toast and posts an audio toggle with
                    // DS_Active; no dialog asks first.
                    VcsEventLogger.logSilenceAllOff()
                    showToast(R.string.ys_mt_room_mem_manage_unmute_all_toast)
                    //解除会议静音通知
                    EventBus.getDefault()
                        .post(MtToggleAudioEvent(DeviceState.DS_Active, null))
                } else if (v.id == R.id.tvInvite) {
                    EventBus.getDefault().post(MtShowShareDialogEvent())
                } else if (v.id == R.id.tvRecycleHost) {
                    EventBus.getDefault().post(MtRecycleHostEvent())
                } else if (v.id == R.id.tvMore) {
                    // The dialog is created once, and only while the fragment is attached to an
                    // activity.
                    if (moreDialog == null) {
                        moreDialog = activity?.run {
                            ManMoreDialog(this, object : ManMoreDialog.ManMoreCallback {
                                override fun invite() {
                                    EventBus.getDefault().post(MtShowShareDialogEvent())
                                }

                                override fun recycleHost() {
                                    // Routes through the button's click so the menu posts the same
                                    // MtRecycleHostEvent as the button does.
                                    requireView().findViewById<TextView>(R.id.tvRecycleHost).performClick()
                                }
                            })
                        }?.apply {
                            // Checked on every show because isHost can change later through
                            // MtAccountNotifyEvent.
                            setOnShowListener { moreDialog?.setRecycleHostVisible(isHost) }
                        }
                    }
                    moreDialog?.show()
                }
            }

        // All toolbar views share one listener that dispatches on the view id.
        requireView().findViewById<TextView>(R.id.tvMuteAll).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tvMuteCancel).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tvInvite).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tvRecycleHost).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tvMore).setOnClickListener(onClickListener)
        requireView().findViewById<View>(R.id.llSearch).setOnClickListener(onClickListener)
    }

    override fun initData() {
        // Argument keys must match those used by whoever creates the fragment; the three values
        // are read once here.
        isCreator = requireArguments().getBoolean("EXTRA_IS_CREATOR")
        roomId = requireArguments().getString("EXTRA_ROOM_ID")
        corpId = requireArguments().getString("EXTRA_CORP_ID")
        // Linear search for the logged-in account; the first match sets the role flags and ends
        // the loop.
        for (it in MemberListFragment.accounts) {
            if (TextUtils.equals(it.id, EzmHelper.getInstance().accountData.account.id)) {
                account = it
                isHost = it.role == ConferenceRole.CR_Host
                isUnionHost = this.account!!.role == ConferenceRole.CR_UnionHost
                break
            }
        }
        // Reloads only when the old or new count is 0, so the placeholder row is swapped in or
        // out. Example: 0 to 3 reloads and stores 3; 3 to 5 does nothing and memberCount stays 3;
        // 5 to 0 then reloads. From null, only a new value of 0 reloads.
        RoomLiveData.handUpCount.observe(this) { count ->
            if (memberCount != count) {
                if (memberCount != null && memberCount == 0 || count != null && count == 0) {
                    // 观众列表源为空与非空变化时需要刷新整个列表(remove empty item)
                    memberCount = count
                    loadMembers(true)
                }
            }
        }
        // Must run after the view exists, because it looks buttons up through requireView.
        updateButtons()
        loadMembers(true)
    }

    /**
     * 当前账户是否能管理成员, 至少是联合主持人及以上
     */
    private fun canManageMembers(): Boolean = isHost || isUnionHost

    /**
     * Fetches one page and merges it into items: a refresh replaces the list, load-more appends,
     * and the placeholder rows, pull mode and search bar follow the result.
     */
    private fun loadMembers(refresh: Boolean) {
        // Example: pageIndex 2 and refresh false requests page 3.
        val page = if (refresh) 0 else pageIndex + 1
        MeetingApi.getAudienceList(roomId, corpId, page, 20, object : YsCallback<BaseResponse<MtBaseListData<MtAudience>>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                // The reply can arrive after the fragment is detached; returning here avoids
                // requireView throwing.
                if (activity == null) return
                requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).onRefreshComplete()
                // Only a failed refresh replaces the list with the error row; a failed load-more
                // keeps the rows already shown.
                if (refresh) {
                    items.clear()
                    accountIds.clear()
                    items.add(EmptyDto())
                    adapter?.update(items)

                    // With only a placeholder, pull-up paging is switched off and the search bar
                    // hidden.
                    requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).mode = Mode.PULL_FROM_START
                    requireView().findViewById<View>(R.id.llSearch).visibility = View.GONE
                }
            }

            override fun onNext(commonWrap: BaseResponse<MtBaseListData<MtAudience>>) {
                if (activity == null) return
                requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).onRefreshComplete()
                if (commonWrap.succeed()) {
                    if (refresh) {
                        items.clear()
                        accountIds.clear()
                    }
                    val audiences = commonWrap.data?.items
                    // Taken after a possible clear, so on a refresh oldCount is 0.
                    val oldCount = items.size
                    if (audiences != null && audiences.size > 0) {
                        // The page index only advances when the page actually had rows.
                        pageIndex = page
                        for (x in audiences) {
                            if (!accountIds.contains(x.id)) {
                                accountIds.add(x.id)
                                val dto = AudienceDto(x).apply { listener = memberOpListener }
                                items.add(dto)
                            }
                        }
                        if (refresh) {
                            adapter?.update(items)
                        } else {
                            val newCount = items.size
                            // Only rows actually added are announced. Example: 20 rows, a page of
                            // 20 with 5 duplicates gives 35, so 15 rows are inserted at index 20.
                            if (newCount > oldCount) {
                                adapter?.notifyItemRangeInserted(oldCount, newCount - oldCount)
                            }
                        }
                    }
                    // Footer paging stays on while fewer rows are shown than the server total,
                    // e.g. 40 of 45; a reply without data turns it off.
                    requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView)
                        .setFooterRefreshEnabled(commonWrap.data?.let { it.total > 0 && items.size < it.total } ?: false)
                    // A successful reply that leaves no rows shows the no-data row, which is
                    // distinct from the error row used on failure.
                    if (items.size == 0) {
                        items.clear()
                        accountIds.clear()
                        items.add(NoDataDto())
                        adapter?.update(items)

                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).mode = Mode.PULL_FROM_START
                        requireView().findViewById<View>(R.id.llSearch).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.llSearch).visibility = View.VISIBLE
                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).mode = Mode.BOTH
                    }
                } else {
                    // A server-side failure shows its message, and on a refresh falls back to the
                    // same error row as a network error.
                    showToast(commonWrap.msg)
                    if (refresh) {
                        items.clear()
                        accountIds.clear()
                        items.add(EmptyDto())
                        adapter?.update(items)

                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).mode = Mode.PULL_FROM_START
                        requireView().findViewById<View>(R.id.llSearch).visibility = View.GONE
                    }
                }
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun showMuteAllDialog() {
        // Reset each time the dialog opens, since afterwards only the checkbox listener changes
        // it.
        muteAllChecked = true

        val view = View.inflate(activity, R.layout.ezm_layout_mute_all, null)
        view.findViewById<AppCompatCheckBox>(R.id.checkBox).apply {
            setOnCheckedChangeListener { _, isChecked ->
                muteAllChecked = isChecked
            }
        }

        CommonDialog.CommonDialogBuilder(activity)
            .setCustomView(view)
            .setNegativeButton(R.string.ezm_cancel, null)
            .setPositiveButton(R.string.ys_mt_room_mem_manage_mute_all) { _, _ ->
                showToast(R.string.ys_mt_room_mem_manage_mute_all_toast)
                // Checked posts RelieveAstate_Active and logs the loose variant; unchecked posts
                // RelieveAstate_Disabled and logs the strict one.
                if (muteAllChecked) {
                    VcsEventLogger.logSilenceAllLoose()
                } else {
                    VcsEventLogger.logSilenceAllStrict()
                }
                //会议静音通知
                EventBus.getDefault()
                    .post(MtToggleAudioEvent(DeviceState.DS_Closed, null))
                // Posted after the DS_Closed audio toggle, so listeners receive the mute before
                // the unmute rule.
                EventBus.getDefault()
                    .post(MtHostRoomCtrlEvent(if (muteAllChecked) RelieveAstate.RelieveAstate_Active else RelieveAstate.RelieveAstate_Disabled))
            }
            .show()
    }

    /**
     * Every role gets the same layout: only Invite is visible, so the mute and recycle actions are
     * reachable here only through code paths such as the More menu.
     */
    private fun updateButtons() {
        requireView().findViewById<TextView>(R.id.tvRecycleHost).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMuteAll).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMuteCancel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMore).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvInvite).visibility = View.VISIBLE
    }

    /**
     * Only the role flags change here; buttons are not re-laid out, and the More dialog reads
     * isHost on its next show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // Does nothing when account was never found, because a null id does not match the event's
        // account id.
        if (account?.id == event.account.id) {
            isHost = event.account.role == ConferenceRole.CR_Host
            isUnionHost = (event.account.role == ConferenceRole.CR_UnionHost)
        }
    }

    /**
     * Attached to every AudienceDto built in loadMembers; it reads isHost and isUnionHost at click
     * time.
     */
    val memberOpListener = object : AudienceDto.OnAudienceClickListener {
        override fun onItemClick(dto: AudienceDto, position: Int) {
            // Members without host or union-host rights get no dialog at all.
            if (!canManageMembers()) {
                return
            }
            // The dialog receives the row's audience, its adapter position and the room id; its
            // callbacks edit items and the adapter directly.
            val builder = MemberOpDialogAudience.Builder(requireContext()).apply {
                setAudience(dto.data)
                setPosition(position)
                setMeetingId(roomId)
                setListener(object : MemberOpDialogAudience.OpListener {
                    override fun onGuestChanged(audience: MtAudience, position: Int) {
                        // The waiting dialog is dismissed in both onError and onNext, so it cannot
                        // stay on screen after the reply.
                        showWaitingDialog()
                        // Passes the role value 0 for this audience; the row is removed only when
                        // the server reports success.
                        MeetingApi.setWebinarRole(roomId, audience.id, 0, object : YsCallback<BaseResponse<Any?>>() {
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                LoginErrorToaster.showLoginError(e)
                                dismissWaitingDialog()
                            }

                            override fun onNext(commonWrap: BaseResponse<Any?>) {
                                dismissWaitingDialog()
                                if (commonWrap.succeed()) {
                                    // The row is looked up by the audience id at the time of the
                                    // reply. The handUpCount decrement runs only when the value
                                    // is non-null, and reaching 0 makes the observer reload the
                                    // list with its placeholder.
                                    val index = items.indexOfFirst { (it as? AudienceDto)?.data?.id == audience.id }
                                    if (index >= 0) {
                                        items.removeAt(index)
                                        adapter?.onItemDelete(index)
                                    }
                                    // Placed after the row is removed.
                                    RoomLiveData.handUpCount.value?.run { RoomLiveData.handUpCount.value = this - 1 }
                                } else {
                                    showToast(commonWrap.msg)
                                }
                            }
                        })
                    }

                    override fun onNameChanged(position: Int) {
                        // Refreshes only that position; the data change itself is made by the
                        // dialog.
                        adapter?.notifyItemChanged(position)
                    }

                    // Unlike the guest path, this removes by the position the dialog was opened
                    // with, so that position must still match items.
                    override fun onKicked(pos: Int) {
                        items.removeAt(pos)
                        adapter?.onItemDelete(pos)
                        // Does nothing when the count is null; reaching 0 makes the observer
                        // reload the list with its placeholder.
                        RoomLiveData.handUpCount.value?.run { RoomLiveData.handUpCount.value = this - 1 }
                    }
                })
                // Clears the reference so a dismissed dialog is not held.
                setDismissListener { memberOpDialog = null }
            }
            memberOpDialog = builder.show()
        }
    }

    /**
     * The observer was registered with the fragment itself as owner, so it is removed here
     * explicitly.
     */
    override fun onDestroy() {
        RoomLiveData.handUpCount.removeObservers(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only defers to the base class.
        super.onDestroyView()
    }

    override fun registerEventBus(): Boolean = true

    /**
     * Maps each DTO class to its row layout and holder: EmptyDto uses the error layout and
     * NoDataDto the empty layout.
     */
    class DtoStyleList : ArrayList<YsDtoStyle>() {
        init {
            add(YsDtoStyle(AudienceDto::class.java, R.layout.ys_mt_item_room_manage_member_audience, MtAudienceHolder::class.java))
            add(YsDtoStyle(EmptyDto::class.java, R.layout.ys_mt_item_audience_error, MtAudienceErrorHolder::class.java))
            add(YsDtoStyle(NoDataDto::class.java, R.layout.ys_mt_item_audience_empty, MtAudienceEmptyHolder::class.java))
        }
    }
}
