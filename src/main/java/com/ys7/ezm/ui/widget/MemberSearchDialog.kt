/*
 * Builds a full-height bottom-sheet search over conference participants and shows the matches in
 * one RecyclerView whose row type depends on the DTO class. Each keystroke or IME search action
 * calls search(), which clears the shared items list, refills it for the current SearchScope and
 * pushes it to the adapter. For most scopes the fill is a local filter over presenter data. The
 * AUDIENCE scope instead pages through a server search, and later pages load when the list is
 * scrolled to the bottom. EventBus handlers then patch items in place as members, waiting-room
 * entries, sharing and audio mode change, and countRecords() redraws the result count after edits.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountItemDto2
import com.pellalio.vcs.AccountSlot
import com.pellalio.vcs.AudienceDto
import com.pellalio.vcs.ConferenceInviteDto
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.ConferenceStateInfo
import com.pellalio.vcs.ConferenceWaitingDto
import com.pellalio.vcs.SearchEmptyDto as EmptyItemDto
import com.pellalio.vcs.ItemClickListener
import com.pellalio.vcs.Logger
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MemberItem
import com.pellalio.vcs.Models
import com.pellalio.vcs.Register
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtAudioModeEvent
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.event.MtMemberExitEvent
import com.ys7.ezm.event.MtOnWaitingBroadcast
import com.ys7.ezm.event.MtShareEvent
import com.ys7.ezm.event.MtWaitingRoomEnterEvent
import com.ys7.ezm.event.MtWaitingRoomExitEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtBaseListData
import com.ys7.ezm.http.response.bean.MtAudience
import com.ys7.ezm.strategy.RoomController
import com.ys7.ezm.ui.adapter.manage.WaitingItemHolder
import com.ys7.ezm.ui.adapter.org.MtSearchEmptyHolder
import com.ys7.ezm.ui.adapter.room.MtAudienceHolder
import com.ys7.ezm.ui.adapter.room.MtCallingHolder
import com.ys7.ezm.ui.adapter.room.MtGuestHolder
import com.ys7.ezm.ui.adapter.room.MtMemListHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsBaseDto
import com.ys7.ezm.ui.base.YsDtoStyle
import com.ys7.ezm.ui.fragment.CallingFragment
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.presenter.WaitingRoomPresenter
import com.ys7.ezm.util.ToastUtils2
import kotlinx.android.synthetic.main.ezm_ezviz_member_manage_search_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberSearchDialog(ctx: Context, val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalseNoAnim) {
    /**
     * Selects what search() looks in: TOTAL merges online accounts, call-mode callees and
     * waiting-room members; GUEST lists online accounts; CALLING lists only callees; AUDIENCE
     * queries the server; GUEST_FOR_AUDIENCE lists online accounts other than self as MemberItem
     * rows.
     */
    enum class SearchScope {
        TOTAL, GUEST, AUDIENCE, CALLING, GUEST_FOR_AUDIENCE
    }

    /**
     * Operation dialog currently open for an account or guest row, or null; the event handlers use
     * it to refresh or dismiss that dialog when its account changes.
     */
    private var memberDialog: MemberOpDialog? = null
    private var audienceDialog: MemberOpDialogAudience? = null

    private var searchText: String? = null
    /**
     * Id of the account whose row is currently locked as sharing; starts null and changes only in
     * the MtShareEvent handler when a matching row is found.
     */
    private var sharingId: String? = null
    /**
     * Last audience page successfully loaded; it advances only when a page returns at least one
     * item, so an empty page is requested again on the next scroll.
     */
    private var pageNo = 0

    val activityContext: Context = ctx
    /**
     * Must be assigned before initData runs, because the scroll-paging listener is attached there
     * only when the scope is AUDIENCE at that moment.
     */
    var scope: SearchScope = SearchScope.TOTAL

    override fun isFullHeight(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_member_manage_search_layout
    }

    override fun initViews() {
    }

    override fun initData() {
        // Turning off change animations makes notifyItemChanged redraw a row in place instead of
        // cross-fading it, which matters because the event handlers refresh rows often.
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        if (scope == SearchScope.AUDIENCE) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false only when the list cannot move further down,
                    // so the next page is requested once scrolling stops at the bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(
                            1
                        )
                    ) {
                        // A null searchText becomes an empty keyword, which loadAudiences rejects,
                        // so no paging request goes out before a search has been made.
                        loadAudiences(false, searchText ?: "")
                    }
                }
            })
        }
        btnClose.setOnClickListener { dismiss() }
        ivClear.setOnClickListener { etSearch.setText("") }
        // The keyboard is hidden only for a non-empty keyword, but search runs in either case;
        // returning false leaves the editor's default action handling in place.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = etSearch.text.toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    UiUtils.hideSoftInput(etSearch)
                }
                search(keyword)
            }
            false
        }
        // Every edit re-runs the search with the trimmed text, so clearing the field through
        // ivClear also empties the list.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                ivClear.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable) {
                search(etSearch.text.toString().trim())
            }
        })
        etSearch.requestFocus()
        UiUtils.showSoftInput(etSearch)
    }

    override fun onDismissed() {
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Maps each DTO class to a row layout and holder class. AccountItemDto2 and MemberItem share
     * the same layout with different holders, and every DTO type this file adds to items has an
     * entry here.
     */
    private class StyleList :
        ArrayList<YsDtoStyle?>() {
        init {
            add(
                YsDtoStyle(
                    AccountItemDto2::class.java,
                    R.layout.ys_mt_item_room_manage_member,
                    MtMemListHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    EmptyItemDto::class.java,
                    R.layout.ys_mt_item_search_empty,
                    MtSearchEmptyHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    ConferenceWaitingDto::class.java,
                    R.layout.ys_mt_item_room_manage_calling,
                    MtCallingHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    ConferenceInviteDto::class.java,
                    R.layout.ys_mt_item_room_manage_waiting,
                    WaitingItemHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    MemberItem::class.java,
                    R.layout.ys_mt_item_room_manage_member,
                    MtGuestHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    AudienceDto::class.java,
                    R.layout.ys_mt_item_room_manage_member_audience,
                    MtAudienceHolder::class.java
                )
            )
        }
    }

    private val adapter =
        YsBaseAdapter(ctx, StyleList())
    /**
     * Backing list shared by search, the paging callback and every event handler; adapter
     * positions are indexes into it, so each removal or insertion here is paired with an adapter
     * notify call.
     */
    private val items: MutableList<YsBaseDto<*>> = ArrayList()
    private val audienceListener = object : AudienceDto.OnAudienceClickListener {
        override fun onItemClick(audienceDto: AudienceDto, position: Int) {
            // The audience dialog opens only when presenter.isHostOrUnionHost is true; otherwise the
            // click does nothing.
            if (presenter.isHostOrUnionHost) {
                // The position captured when the dialog opens is used later by onNameChanged and
                // onKicked, so those callbacks assume the list has not shifted while the dialog
                // was showing.
                audienceDialog = MemberOpDialogAudience.Builder(activityContext)
                    .setAudience(audienceDto.data).setPosition(position)
                    .setMeetingId(presenter.enterRoomData.room.id).setListener(object :
                        MemberOpDialogAudience.OpListener {
                        override fun onNameChanged(position: Int) {
                            adapter.notifyItemChanged(position)
                        }

                        override fun onKicked(position: Int) {
                            items.removeAt(position)
                            adapter.onItemDelete(position)
                            // The hand-up counter goes down by one only when it already holds a
                            // value; a null value is left alone.
                            RoomLiveData.handUpCount.value?.let {
                                RoomLiveData.handUpCount.value = it - 1
                            }
                            countRecords()
                        }

                        override fun onGuestChanged(audience: MtAudience, position: Int) {
                            (activityContext as YsBaseActivity).showWaitingDialog()
                            // Moves this audience member to role value 0 on the server; the
                            // waiting dialog stays up until either onError or onNext closes it.
                            MeetingApi.setWebinarRole(
                                presenter.enterRoomData.room.id,
                                audience.id,
                                0,
                                object :
                                    YsCallback<BaseResponse<*>>() {
                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        LoginErrorToaster.showLoginError(e)
                                        (activityContext as YsBaseActivity).dismissWaitingDialog()
                                    }

                                    override fun onNext(t: BaseResponse<*>) {
                                        (activityContext as YsBaseActivity).dismissWaitingDialog()
                                        if (t.succeed()) {
                                            // The row is found again by audience id rather than by
                                            // position, because the list can change while the
                                            // request is in flight; if it is gone nothing is
                                            // removed but the hand-up counter still decreases.
                                            val index = items.indexOfFirst { (it as? AudienceDto)?.data?.id == audience.id }
                                            if (index >= 0) {
                                                items.removeAt(index)
                                                adapter.onItemDelete(index)
                                            }
                                            RoomLiveData.handUpCount.value?.let {
                                                RoomLiveData.handUpCount.value = it - 1
                                            }
                                        } else {
                                            ToastUtils2.showMessage(t.msg)
                                        }
                                    }
                                })
                        }
                    }).setDismissListener { audienceDialog = null }.show()
            }
        }
    }
    /**
     * An audio change refreshes n's row where it stands then.
     */
    private val rowListener = ConferenceStateInfo { n, _ ->
        val b = MemberOpDialog.Builder(activityContext)
        b.setAccount(n.data)
        b.setDismissible(n.isRegular())
        b.setExternal(n.isOuterMember())
        b.setPhoneNumber(n.getMobile())
        b.setOwnerAccount(presenter.selfAccount)
        b.setMeetingId(presenter.enterRoomData.room.id)
        b.setInteractive(n.isVisible())
        b.setAudioMode(presenter.isAudioModeEnabled)
        b.setShareState(TextUtils.equals(presenter.sharerId, n.data.id))
        b.setHidden(!TextUtils.isEmpty(presenter.sharerId))
        // Audience-related operations are offered only when this dialog was opened in GUEST scope.
        b.setAudienceEnabled(scope == SearchScope.GUEST)
        b.setInternal(n.isPinned())
        b.setCallback(object :
            MemberOpDialog.OpCallback {
            override fun onAudioStateChanged() {
                // The row is found by identity (===) rather than by position, so a row that was
                // removed since the dialog opened yields -1 and nothing is redrawn.
                val current = items.indexOfFirst { it === n }
                if (current >= 0) {
                    adapter.notifyItemChanged(current)
                }
            }

            override fun onAudienceSet(account: Models.Account) {
                (activityContext as YsBaseActivity).showWaitingDialog()
                // Requests role value 6 for the account; on success the list is left as it is, and
                // only a failure shows the server message.
                MeetingApi.setWebinarRole(
                    roomId,
                    account.id,
                    6,
                    object :
                        YsCallback<BaseResponse<*>>() {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            LoginErrorToaster.showLoginError(e)
                            (activityContext as YsBaseActivity).dismissWaitingDialog()
                        }

                        override fun onNext(t: BaseResponse<*>) {
                            (activityContext as YsBaseActivity).dismissWaitingDialog()
                            if (!t.succeed()) {
                                (activityContext as YsBaseActivity).showToast(t.msg)
                            }
                        }
                    })
            }
        })
        b.setOnDismissListener { memberDialog = null }
        memberDialog = b.showDialog()
    }
    /**
     * Handles rows in GUEST_FOR_AUDIENCE scope. The dialog is built the same way as in
     * rowListener, except that the interactive and internal flags are always false and
     * dismissibility comes from isInnerMember.
     */
    private val memberListener = object : ItemClickListener {
        override fun onItemClick(memberItem: MemberItem, position: Int) {
            val b = MemberOpDialog.Builder(activityContext)
            b.setAccount(memberItem.data)
            b.setDismissible(memberItem.isInnerMember)
            b.setExternal(memberItem.isOuterMember)
            b.setPhoneNumber(memberItem.mobile)
            b.setOwnerAccount(presenter.selfAccount)
            b.setMeetingId(presenter.enterRoomData.room.id)
            b.setInteractive(false)
            b.setAudioMode(presenter.isAudioModeEnabled)
            b.setShareState(TextUtils.equals(presenter.sharerId, memberItem.data.id))
            b.setHidden(!TextUtils.isEmpty(presenter.sharerId))
            b.setAudienceEnabled(scope == SearchScope.GUEST)
            b.setInternal(false)
            b.setCallback(object :
                MemberOpDialog.OpCallback {
                override fun onAudioStateChanged() {
                    val current = items.indexOfFirst { it === memberItem }
                    if (current >= 0) {
                        adapter.notifyItemChanged(current)
                    }
                }

                override fun onAudienceSet(account: Models.Account) {
                    (activityContext as YsBaseActivity).showWaitingDialog()
                    MeetingApi.setWebinarRole(
                        roomId,
                        account.id,
                        6,
                        object :
                            YsCallback<BaseResponse<*>>() {
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                LoginErrorToaster.showLoginError(e)
                                (activityContext as YsBaseActivity).dismissWaitingDialog()
                            }

                            override fun onNext(t: BaseResponse<*>) {
                                (activityContext as YsBaseActivity).dismissWaitingDialog()
                                if (!t.succeed()) {
                                    (activityContext as YsBaseActivity).showToast(t.msg)
                                }
                            }
                        })
                }
            })
            b.setOnDismissListener { memberDialog = null }
            memberDialog = b.showDialog()
        }
    }
    /**
     * These role flags are captured when the dialog is constructed and feed every AccountItemDto2
     * created afterwards; the account-notify handler can rewrite isHost and isUnionHost later.
     */
    private var isHost =
        presenter.selfAccount.role == Models.ConferenceRole.CR_Host
    private var isUnionHost =
        presenter.selfAccount.role == Models.ConferenceRole.CR_UnionHost
    private var isCreator =
        presenter.enterRoomData.isCreator
    private val roomId: String =
        presenter.enterRoomData.room.id
    /**
     * Ids of audience rows already present in the current audience search, so overlapping pages do
     * not add the same person twice; a flushed load clears it.
     */
    private val addedIds: MutableSet<String> =
        LinkedHashSet()

    /**
     * Rebuilds the whole result list for the keyword. It always starts from an empty items list,
     * and an empty keyword leaves the list and the count blank with no placeholder row.
     */
    private fun search(txt: String) {
        searchText = txt

        if (TextUtils.isEmpty(txt)) {
            this.items.clear()
            tvRecordCount.text = ""
            adapter.update(this.items)
            return
        }

        this.items.clear()

        when (scope) {
            SearchScope.TOTAL -> {
                // The ids of matched online accounts are passed on so that a callee who is already
                // online is not listed a second time as a calling row.
                val keys = searchAccounts(txt)
                searchCalling(txt, keys)
                searchWaiting(txt, keys)
            }
            SearchScope.GUEST -> {
                searchAccounts(txt)
            }
            SearchScope.CALLING -> {
                searchCalling(txt, HashSet())
            }
            SearchScope.AUDIENCE -> {
                // This only starts an asynchronous request, so items is still empty when control
                // returns here; the placeholder added below shows until a non-empty first page
                // arrives and clears the list.
                searchAudiences(txt)
            }
            SearchScope.GUEST_FOR_AUDIENCE -> {
                searchGuests(txt)
            }
        }

        // An EmptyItemDto placeholder is added whenever nothing matched, so the adapter always has
        // at least one row to show.
        if (this.items.size == 0) {
            this.items.add(EmptyItemDto(null))
        }
        adapter.update(this.items)

        countRecords()
    }

    //需要从原始数据中搜索的，只有在线的人
    private fun searchAccounts(txt: String): MutableSet<String> {
        val members: MutableList<Models.Account> =
            mutableListOf<Models.Account>().apply {
                add(presenter.selfAccount)
                addAll(presenter.getAccountList())
            }
        val keys = HashSet<String>()
        for (member in members) {
            val nickname = AccountBrief.getNickname(member.streamId)
            if (nickname != null) {
                if (!nickname.contains(txt)) {
                    continue
                }
            }
            var item: AccountItemDto2
            // Host and union-host rows are inserted at index 0, so hosts come first but in reverse
            // order of discovery. For example, hosts A then B give [B, A, others].
            if (member.role == Models.ConferenceRole.CR_Host || member.role == Models.ConferenceRole.CR_UnionHost) {
                item = AccountItemDto2(
                    member,
                    isCreator,
                    isHost,
                    isUnionHost,
                    TextUtils.equals(member.id, EzmHelper.getInstance().accountData.account.id),
                    TextUtils.equals(member.id, sharingId),
                    presenter.isWebinar,
                    presenter.enterRoomData.isPersonalConf,
                    roomId,
                    rowListener
                )
                this.items.add(0, item)
            } else {
                item = AccountItemDto2(
                    member,
                    isCreator,
                    isHost,
                    isUnionHost,
                    TextUtils.equals(member.id, EzmHelper.getInstance().accountData.account.id),
                    TextUtils.equals(member.id, sharingId),
                    presenter.isWebinar,
                    presenter.enterRoomData.isPersonalConf,
                    roomId,
                    rowListener
                )
                this.items.add(item)
            }
            // Stores the search keyword on the row.
            item.alias = txt
            // Every account added here is recorded, and the returned set is later used to exclude
            // callees who are already in the meeting.
            keys.add(member.id)
        }
        return keys
    }

    /**
     * Adds callees from the calling map only when the room strategy enables call mode. Unlike
     * account matching, a callee with a null display nickname is skipped.
     */
    private fun searchCalling(txt: String, keys: Set<String>) {
        //呼叫交互tab
        if (RoomController.getInstance().getRoomStrategy().enableCallMode()) {
            val callings = CallingFragment.waitingAccounts.entries
            if (callings.isNotEmpty()) {
                for (calling in callings) {
                    val nickname = RoomPresenterUtil.getWaitingDisplayNickname(calling.value)
                    if (!keys.contains(calling.value.id)) {
                        if (nickname != null) {
                            if (nickname.contains(txt)) {
                                val calling =
                                    ConferenceWaitingDto(calling.value, presenter.enterRoomData.conf)
                                calling.remark = txt
                                this.items.add(calling)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds waiting-room members whose display nickname contains the keyword, appending them after
     * accounts and callees; members with a null nickname are skipped.
     */
    private fun searchWaiting(txt: String, keys: Set<String>) {
        val list = WaitingRoomPresenter.getWaitingMembers()
        for (m in list) {
            val nickname =
                RoomPresenterUtil.getDisplayNickname(m.account)
            if (nickname != null) {
                if (nickname.contains(txt)) {
                    val invite = ConferenceInviteDto(
                        m,
                        roomId,
                        presenter.enterRoomData.isPersonalConf
                    )
                    invite.inviteText = txt
                    this.items.add(invite)
                }
            }
        }
    }

    private fun searchAudiences(txt: String) {
        loadAudiences(true, txt)
    }

    /**
     * Unlike searchAccounts, this leaves out the local user and builds MemberItem rows bound to
     * memberListener; isSelected marks the member who is currently sharing.
     */
    private fun searchGuests(txt: String) {
        val rawList = presenter.getAccountList()
        for (member in rawList) {
            val nickname = AccountBrief.getNickname(member.streamId)
            if (nickname != null) {
                if (!nickname.contains(txt)) {
                    continue
                }
            }
            val item: MemberItem
            if (member.role == Models.ConferenceRole.CR_Host || member.role == Models.ConferenceRole.CR_UnionHost) {
                item = MemberItem(member, memberListener)
                item.isSelected = (presenter.sharerId == member.id)
                item.alias = txt
                this.items.add(0, item)
            } else {
                item = MemberItem(member, memberListener)
                item.isSelected = (presenter.sharerId == member.id)
                item.alias = txt
                this.items.add(item)
            }
        }
    }

    /**
     * Fetches one page of up to 20 audience matches. flush=true asks for page 0 and replaces the
     * list; flush=false asks for pageNo + 1 and appends. For example, after page 0 the next scroll
     * asks for page 1, and pageNo becomes 1 only if that page returns items.
     */
    private fun loadAudiences(flush: Boolean, keyword: String) {
        if (keyword.isEmpty()) {
            return
        }
        val page = if (flush) 0 else pageNo + 1
        MeetingApi.getAudienceListBySearch(
            presenter.enterRoomData.room.id,
            presenter.enterRoomData.conf.corp_id,
            page,
            20,
            keyword,
            object :
                YsCallback<BaseResponse<MtBaseListData<MtAudience>>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                }

                override fun onNext(t: BaseResponse<MtBaseListData<MtAudience>>) {
                    if (t.succeed()) {
                        val audiences = t.data?.items
                        if (audiences != null) {
                            // A non-empty page is the only case that clears the list on flush, so
                            // stale rows from an earlier keyword remain until new results arrive
                            // or the list is rebuilt by search().
                            if (audiences.size > 0) {
                                if (flush) {
                                    addedIds.clear()
                                    items.clear()
                                }
                                // pageNo is set from the page actually requested, so a flush
                                // resets paging back to 0.
                                pageNo = page
                                val oldSize = items.size
                                for (audience in audiences) {
                                    if (!addedIds.contains(audience.id)) {
                                        addedIds.add(audience.id)
                                        val audienceDto = AudienceDto(audience).apply {
                                            name = keyword
                                            listener = audienceListener
                                        }
                                        items.add(audienceDto)
                                    }
                                }
                                // A flushed page replaces the adapter contents. An appended page
                                // only notifies the new range; for example, with 20 rows and 5
                                // fresh ids the call is notifyItemRangeInserted(20, 5), and a page
                                // of nothing but duplicates notifies nothing.
                                if (flush) {
                                    adapter.update(items)
                                } else {
                                    val newSize = items.size
                                    if (newSize > oldSize) {
                                        adapter.notifyItemRangeInserted(oldSize, newSize - oldSize)
                                    }
                                }
                            } else {
                                // An empty first page keeps or adds the placeholder and redraws;
                                // an empty later page changes nothing.
                                if (flush) {
                                    if (items.size == 0) {
                                        this@MemberSearchDialog.items.add(EmptyItemDto(null))
                                    }
                                    adapter.update(items)
                                }
                            }
                        }
                        // In AUDIENCE scope the count line shows the server's total rather than
                        // the number of rows loaded so far.
                        t.data?.let { showRecordCount(it.total) }
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }

    /**
     * Shows the formatted count only for a positive total; zero or a negative value blanks the
     * label.
     */
    private fun showRecordCount(total: Int) {
        if (total > 0) {
            tvRecordCount.text =
                activityContext.resources.getString(R.string.ys_mt_search_record_format, total)
        } else {
            tvRecordCount.text = ""
        }
    }

    /**
     * Counts only account, callee and audience rows; waiting-room invites, MemberItem rows and the
     * placeholder are not counted. For example, [host, guest, invite] shows a count of 2.
     */
    private fun countRecords() {
        var i = 0
        for (item in items) {
            if (item is AccountItemDto2 || item is ConferenceWaitingDto || item is AudienceDto) {
                i++
            }
        }
        if (i > 0) {
            tvRecordCount.text =
                activityContext.resources.getString(R.string.ys_mt_search_record_format, i)
        } else {
            tvRecordCount.text = ""
        }
    }

    /**
     * 成员状态是否更新
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // Updates the first account row whose streamId matches the event; rows of other types are
        // skipped, and the loop stops at that row whether or not anything changed.
        val size = this.items.size
        for (i in 0 until size) {
            val o = this.items[i]
            if (o !is AccountItemDto2) {
                continue
            }
            val item = o as AccountItemDto2
            if (event.account.streamId != item.getData().streamId) {
                continue
            }

            val newNickname = AccountBrief.getNickname(event.account.streamId)
            // When audio, video, network level, hand-up status, role and nickname all already
            // match, the row is up to date and nothing is redrawn.
            if (event.account.audioState == item.getAudioState() && event.account.videoState == item.getVideoState() && event.account.netLevel == item.getNetLevel() && event.account.hus == item.getHandUpStatus() && event.account.role == item.getRole() && TextUtils.equals(
                    newNickname,
                    item.getNickname()
                )
            ) {
                break
            }

            item.setData(event.account)
            item.setAudioState(event.account.audioState)
            item.setVideoState(event.account.videoState)
            item.setNetLevel(event.account.netLevel)
            item.setHandUpStatus(event.account.hus)
            item.setNickname(newNickname)
            // A role change can alter what every row allows. When item.isInCall() is true, both
            // cached host flags are recomputed from the new role and pushed into all account rows,
            // and the whole list is redrawn; otherwise only this row changes.
            if (event.account.role != item.getRole()) {
                item.setRole(event.account.role)
                if (item.isInCall()) {
                    isHost = event.account.role == Models.ConferenceRole.CR_Host
                    isUnionHost = event.account.role == Models.ConferenceRole.CR_UnionHost
                    for (itemDto in this.items) {
                        if (itemDto is AccountItemDto2) {
                            itemDto.setAudioAllowed(isHost)
                            itemDto.setVideoAllowed(isUnionHost)
                        }
                    }
                }
                this.adapter.notifyDataSetChanged()
            } else {
                item.setRole(event.account.role)
                this.adapter.notifyItemChanged(i)
            }

            // An open operation dialog for the same account id is given the new account data and
            // rebuilds its operations so they stay in step with the row.
            if (memberDialog != null) {
                if (memberDialog!!.isShowing) {
                    val rawAccount = memberDialog!!.getBuilder().getAccount()!!
                    if (TextUtils.equals(rawAccount.id, item.getData().id)) {
                        memberDialog!!.getBuilder().setAccount(event.account)
                        memberDialog!!.refreshOperations()
                    }
                }
            }
            break
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtShareEvent) {
        // sharingId is compared with the event: sharing stopping unlocks the first locked row, and
        // sharing starting locks the row of the new sharer. When the sharer switches directly from
        // one non-empty id to another, neither branch runs.
        if (TextUtils.isEmpty(event.sharingAccountId) && !TextUtils.isEmpty(sharingId)) {
            val size = this.items.size
            for (i in 0 until size) {
                val o = this.items[i]
                if (o !is AccountItemDto2) {
                    continue
                }
                val item = o as AccountItemDto2?
                if (item != null && item.isLocked()) {
                    this.sharingId = null
                    item.setLocked(false)
                    this.adapter.notifyItemChanged(i)
                    break
                }
            }
        } else if (!TextUtils.isEmpty(event.sharingAccountId) && TextUtils.isEmpty(sharingId)) {
            val size = this.items.size
            for (i in 0 until size) {
                val o = this.items[i]
                if (o !is AccountItemDto2) {
                    continue
                }
                val item = o as AccountItemDto2?
                if (item != null && TextUtils.equals(item.getData().id, event.sharingAccountId)) {
                    this.sharingId = event.sharingAccountId
                    item.setLocked(true)
                    this.adapter.notifyItemChanged(i)
                    break
                }
            }
        }

        // Whichever way sharing changed, an open operation dialog gets the new share state; the
        // early returns only skip the remaining check.
        if (!TextUtils.isEmpty(event.sharingAccountId)) {
            if (memberDialog != null) {
                if (memberDialog!!.isShowing) {
                    memberDialog!!.getBuilder().setShareState(true)
                    memberDialog!!.refreshOperations()
                    return
                }
            }
        }

        if (TextUtils.isEmpty(event.sharingAccountId)) {
            if (memberDialog != null) {
                if (memberDialog!!.isShowing) {
                    memberDialog!!.getBuilder().setShareState(false)
                    memberDialog!!.refreshOperations()
                    return
                }
            }
        }
    }

    /**
     * 通用的人员离开的消息通知
     * 在线人员退出时候，直接删除掉
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberExitEvent) {
        // Audience results are not online accounts, so member exits are ignored in that scope.
        if (scope == SearchScope.AUDIENCE) {
            return
        }
        var deletePosition = -1
        val size = this.items.size
        for (i in 0 until size) {
            val o1 = this.items[i]
            if (o1 !is AccountItemDto2) {
                continue
            }
            val item = o1 as AccountItemDto2?
            if (item == null) {
                continue
            }
            if (item.getData().streamId != event.streamId) {
                continue
            }
            deletePosition = i
            // Closes the operation dialog if it belongs to the account that left, so no actions
            // remain available for a departed member.
            if (memberDialog != null) {
                val rawAccount = memberDialog!!.getBuilder().getAccount()!!
                if (TextUtils.equals(rawAccount.id, item.getData().id)) {
                    if (memberDialog!!.isShowing) {
                        memberDialog!!.dismiss()
                    }
                }
            }

            break
        }
        if (deletePosition > -1) {
            this.items.removeAt(deletePosition)
            // Removing the last row would leave an empty list, so the placeholder is added and the
            // whole list is replaced instead of animating a removal.
            if (this.items.size == 0) {
                this.items.add(EmptyItemDto(null))
                this.adapter.update(this.items)
            } else {
                this.adapter.notifyItemRemoved(deletePosition)
            }
        }

        countRecords()
    }

    /**
     * 通用的人员加入的消息通知
     * 如果已经在呼叫center，则需要从calling中移除
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberEnterEvent) {
        if (scope == SearchScope.AUDIENCE) {
            return
        }
        val nickname = AccountBrief.getNickname(event.account.streamId)
        // New members are added only during an active search, and only when their nickname is
        // known and contains the keyword; unlike searchAccounts, a null nickname excludes the
        // member.
        if (TextUtils.isEmpty(searchText) || nickname == null) {
            return
        }
        if (!nickname.contains(searchText!!)) {
            return
        }
        // Keeps the same ordering as searchAccounts, with hosts placed at the top and others
        // appended at the end.
        if (event.account.role == Models.ConferenceRole.CR_Host || event.account.role == Models.ConferenceRole.CR_UnionHost) {
            this.items.add(
                0,
                AccountItemDto2(
                    event.account,
                    isCreator,
                    isHost,
                    isUnionHost,
                    TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id),
                    TextUtils.equals(event.account.id, sharingId),
                    presenter.isWebinar,
                    presenter.enterRoomData.isPersonalConf,
                    presenter.enterRoomData.room.id,
                    rowListener
                )
            )
            this.adapter.notifyItemInserted(0)
        } else {
            this.items.add(
                AccountItemDto2(
                    event.account,
                    isCreator,
                    isHost,
                    isUnionHost,
                    TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id),
                    TextUtils.equals(event.account.id, sharingId),
                    presenter.isWebinar,
                    presenter.enterRoomData.isPersonalConf,
                    presenter.enterRoomData.room.id,
                    rowListener
                )
            )
            this.adapter.notifyItemInserted(this.items.size - 1)
        }
        val size = this.items.size
        var removePosition = -1
        // A callee who has now joined is removed from the calling rows. The loop has no break, so
        // if several rows match, the last one is removed.
        for (i in 0 until size) {
            val o = this.items[i]
            if (o !is ConferenceWaitingDto) {
                continue
            }
            val item = o as ConferenceWaitingDto?
            if (item == null) {
                continue
            }
            if (TextUtils.equals(
                    item.getData().id,
                    event.account.id
                )
            ) {
                removePosition = i
            }
        }
        if (removePosition > -1) {
            this.items.removeAt(removePosition)
            this.adapter.notifyItemRemoved(removePosition)
        }
        countRecords()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAudioModeEvent) {
        if (memberDialog != null) {
            if (memberDialog!!.isShowing) {
                memberDialog!!.getBuilder().setAudioMode(event.enable)
                memberDialog!!.refreshOperations()
            }
        }
    }

    /**
     * Applies call-status broadcasts only for this room. An accepted or removed invitation drops
     * the callee's row, and any other status replaces the row's data and redraws it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtOnWaitingBroadcast) {
        if (scope == SearchScope.AUDIENCE) {
            return
        }
        if (TextUtils.equals(presenter.roomNo, event.waitingAccount.roomNo)) {
            Logger.d(
                "ParticipantSearchFragment===nickname:" + RoomPresenterUtil.getWaitingDisplayNickname(
                    event.waitingAccount
                ) + " status:" + event.waitingAccount.status + " callId:" + event.waitingAccount.callId
            )
            val size = this.items.size
            for (i in 0 until size) {
                val o = this.items[i]
                if (o !is ConferenceWaitingDto) {
                    continue
                }
                val item = o as ConferenceWaitingDto?
                if (item == null) {
                    continue
                }
                if (TextUtils.equals(
                        item.getData().id,
                        event.waitingAccount.id
                    )
                ) {
                    if (event.waitingAccount.status == Register.InviteStatus.Accepted || event.waitingAccount.status == Register.InviteStatus.Removed) {
                        Logger.d("ParticipantSearchFragment==remove1:$i")
                        this.items.removeAt(i)
                        this.adapter.notifyItemRemoved(i)
                        countRecords()
                    } else {
                        Logger.d("ParticipantSearchFragment==notifyItemChanged:$i")
                        item.setData(event.waitingAccount)
                        this.adapter.notifyItemChanged(i)
                    }
                    break
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomEnterEvent) {
        if (scope == SearchScope.AUDIENCE) {
            return
        }
        //等候室人员加入之后，考虑动画刷新
        if (!TextUtils.isEmpty(searchText)) {
            val nickname = AccountBrief.getNickname(event.account.streamId)
            if (nickname != null) {
                if (!nickname.contains(searchText!!)) {
                    return
                }
                val invite = ConferenceInviteDto(
                    AccountSlot(
                        event.account
                    ), presenter.enterRoomData.room.id, presenter.enterRoomData.isPersonalConf
                )
                this.items.add(invite)
                this.adapter.onItemAdd(this.items.size - 1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomExitEvent) {
        if (scope == SearchScope.AUDIENCE) {
            return
        }
        //等候室人员退出之后，刷新
        var deletePosition = -1
        val size = this.items.size
        for (i in 0 until size) {
            val o = this.items.get(i)
            if (o !is ConferenceInviteDto) {
                continue
            }
            val item = o as ConferenceInviteDto?
            if (item == null) {
                continue
            }
            if (TextUtils.equals(item.getData().account.id, event.account.id)) {
                deletePosition = i
                break
            }
        }
        if (deletePosition > -1) {
            this.items.removeAt(deletePosition)
            this.adapter.onItemDelete(deletePosition)
            countRecords()
        }
    }
}
