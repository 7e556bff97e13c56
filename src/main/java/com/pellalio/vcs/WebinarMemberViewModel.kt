/*
 * Keeps the member list of one webinar for a screen. It fills the list from a list it is given or
 * from the server, orders it and filters it into display rows, and publishes rows, count, filter
 * and loading state through LiveData. init must run first, because it stores the launcher,
 * memberType, editable flag and conference that every later call reads. Every change to the list
 * ends in updateMembers, which rebuilds webinarMembers and then displayItems through
 * filterMembers. Adding goes through onAddMemberClick, which may first ask to allow external
 * members and then opens a picker; deleting a row and replaceMembers may push the whole list back
 * to the server as JSON through syncMembers.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.constant.MtCons
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtWebinarGetMemberBeanResponse
import com.ys7.ezm.http.response.bean.MtWebinarMemBean
import com.ys7.ezm.ui.WebinarAddExternalUserActivity
import com.ys7.ezm.ui.WebinarInviterChooseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.InviteType
import com.ys7.ezm.ui.widget.InviteType.FilterType
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

class WebinarMemberViewModel : ViewModel() {
    /**
     * Selects which server lists are loaded and pushed: 1 uses the guest calls, 2 uses the
     * audience calls, and 0 neither loads nor pushes.
     */
    private var memberType: Int = 0
    private val pageSize = 10000 // 每页加载 10000 人
    /**
     * Page index of the load in progress. It goes up by one for each page accepted and is set back
     * to 0 whenever a load publishes, fails or reports an error, so the next load starts at the
     * first page. The three loaders share it with oldMembers, so two loads running at once would
     * mix their pages.
     */
    private var pageNumber = 0
    /**
     * Rows built by filterMembers from webinarMembers. The same list object is posted to
     * dtoListLive, so removing a row here also changes the list that observers hold.
     */
    val displayItems: MutableList<BaseDto<*>> = ArrayList() // 记录当前显示数据
    /**
     * Set by init; while it is null, every launch through it is skipped by the safe call.
     */
    private var inviteLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Collects the pages of the running load. updateMembers copies its entries into
     * webinarMembers, which is why it can be cleared right after.
     */
    private val oldMembers = ArrayList<MtGetMemberBean>() // 分页加载时,保存成员

    /**
     * The full ordered member list that filters, counts, pickers and JSON pushes all read; display
     * rows are only a view of it. Outside code can read it, but only this class replaces it.
     */
    var webinarMembers: MutableList<MtGetMemberBean>? = ArrayList() // 全量的成员
        private set
    /**
     * Filter used whenever updateMembers rebuilds the rows; showFilterDialog changes it together
     * with the rows and filterLive.
     */
    private var currentFilter: FilterType = FilterType.ALL // 默认全部

    /**
     * Handed to every MemberDto2 row, so deleting a row in the UI ends up here.
     */
    private val removeListener = object : MemberDto2.OnDeleteListener {
        override fun onDelete(dto: MemberDto2) {
            // Runs in this order: drop the row, notify the removal, drop the bean from the full
            // list, update the count, then push. The count here is the size of the full list,
            // not the number of displayed rows.
            displayItems.remove(dto)
            removedDtoLive.value = dto
            webinarMembers?.remove(dto.data)
            memberCountLive.value = webinarMembers?.size ?: 0
            syncMembers()
        }
    }

    /**
     * Must be true for isConferenceReady to allow any push to the server.
     */
    private var updatePending = false
    /**
     * Used by the loads, the allow flags and the pushes. init replaces it, and a null conference
     * blocks both server loads and pushes.
     */
    var conference: MtConference? = null
        private set
    /**
     * Passed to every MemberDto2 row that filterMembers builds.
     */
    private var editable = false

    fun getCurrentFilter() = currentFilter

    // 列表数据
    val dtoListLive = MutableLiveData<List<BaseDto<*>>>()

    // 列表删除通知
    val removedDtoLive = MutableLiveData<MemberDto2>()

    // 列表数量
    val memberCountLive = MutableLiveData<Int>()

    // 当前过滤状态
    val filterLive = MutableLiveData(FilterType.ALL)

    // 加载中状态，true就显示loading
    val loadingLive = MutableLiveData<Boolean>()

    /**
     * Stores the screen settings, then fills the list in one of three ways. A non-empty members
     * list is ordered through updateMembers. Otherwise, if the conference has an id, fromHistory
     * true loads from the history call and anything else loads from the current guest or audience
     * list. With no members and no usable conference, updateMembers still runs and shows the empty
     * row.
     */
    fun init(conference: MtConference?, members: List<MtGetMemberBean>?, editable: Boolean, memberType: Int, launcher: ActivityResultLauncher<Intent>, fromHistory: Boolean?) {
        this.inviteLauncher = launcher
        this.memberType = memberType
        this.editable = editable
        this.conference = conference
        // Reset first, so a load that fails, or a memberType that matches no branch below, leaves
        // a count of 0.
        memberCountLive.value = 0
        // 未传入成员且会议有效时，从网络获取
        if (members.isNullOrEmpty() && conference != null && !conference.id.isNullOrEmpty()) {
            if (fromHistory == true) {
                when (memberType) {
                    2 -> {
                        loadMemberPage(conference.log_id, conference.id, 6)
                    }
                    1 -> {
                        loadMemberPage(conference.log_id, conference.id, 0)
                    }
                }
            } else {
                when (memberType) {
                    2 -> {
                        loadRoomMembers(conference)
                    }
                    1 -> {
                        loadCorpMembers(conference)
                    }
                }
            }
        } else {
            updateMembers(members)
        }
    }

    // 分页查询
    private fun loadMemberPage(roomId: String, corpId: String, type: Int) {
        // Each call asks for page pageNumber of size pageSize. On success it compares the count
        // collected so far with total before adding the new items, so the reply that reaches total
        // is not added and the last round is one extra request. Example: total 3 and a first page
        // of 3 items gives 0 < 3, so the items are added and page 1 is requested; that reply gives
        // 3 < 3 as false and publishes the 3 members.
        loadingLive.value = true
        MeetingApi.getWebinarLogMembers(roomId, corpId, type, pageNumber, pageSize, object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                // An error discards the collected pages and leaves webinarMembers as it was; the
                // error is reported through LoginErrorToaster rather than through the response
                // text.
                loadingLive.value = false
                // 重置分页状态
                oldMembers.clear()
                pageNumber = 0
            }

            override fun onNext(response: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                if (response.succeed() && response.data != null && response.data.items != null) {
                    if (oldMembers.size < response.data.total) {
                        pageNumber += 1
                        oldMembers.addAll(response.data.items)
                        loadMemberPage(roomId, corpId, type)
                    } else {
                        // 页数加载完，更新成员列表
                        updateMembers(oldMembers)
                        // 重置分页状态
                        oldMembers.clear()
                        pageNumber = 0
                        loadingLive.value = false
                    }
                } else if (!response.succeed()) {
                    // 重置分页状态
                    ToastUtils2.showMessage(response.msg)
                    // A failed reply drops any pages already collected, so nothing partial is
                    // shown and the previous list stays.
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                } else if (response.succeed() && response.data != null && response.data.items == null) {
                    // A successful reply without items ends the load with whatever was collected.
                    updateMembers(oldMembers)
                    // 重置分页状态
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                }
            }
        })
    }

    // 分页查询成员（memberType 1）
    private fun loadCorpMembers(conference: MtConference) {
        // Pages through the invited guest list of room_id and corp_id in the same way as
        // loadMemberPage. pushMembers also calls it to reload after a failed guest push.
        loadingLive.value = true
        MeetingApi.getInvitedGuestList(conference.room_id, conference.corp_id, pageNumber, pageSize, object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                loadingLive.value = false
                // 重置分页状态
                oldMembers.clear()
                pageNumber = 0
            }

            override fun onNext(response: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                if (response.succeed() && response.data != null && response.data.items != null) {
                    if (oldMembers.size < response.data.total) {
                        pageNumber += 1
                        oldMembers.addAll(response.data.items)
                        // Recursion passes the same conference again, so every page comes from the
                        // same room and corp.
                        loadCorpMembers(conference)
                    } else {
                        // 页数加载完，更新成员列表
                        updateMembers(oldMembers)
                        // 重置分页状态
                        oldMembers.clear()
                        pageNumber = 0
                        loadingLive.value = false
                    }
                } else if (!response.succeed()) {
                    ToastUtils2.showMessage(response.msg)
                    // 重置分页状态
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                } else if (response.succeed() && response.data != null && response.data.items == null) {
                    updateMembers(oldMembers)
                    // 重置分页状态
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                }
            }
        })
    }

    // 分页查询观众成员（memberType 2）
    private fun loadRoomMembers(conference: MtConference) {
        // Same paging over the invited audience list. pushMembers also calls it to reload after a
        // failed audience push.
        loadingLive.value = true
        MeetingApi.getInvitedAudienceList(conference.room_id, conference.corp_id, pageNumber, pageSize, object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                loadingLive.value = false
                // 重置分页状态
                oldMembers.clear()
                pageNumber = 0
            }

            override fun onNext(response: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                if (response.succeed() && response.data != null && response.data.items != null) {
                    if (oldMembers.size < response.data.total) {
                        pageNumber += 1
                        oldMembers.addAll(response.data.items)
                        // Each recursive call sets loadingLive to true again, so loading stays
                        // shown until a final branch clears it.
                        loadRoomMembers(conference)
                    } else {
                        // 页数加载完，更新成员列表
                        updateMembers(oldMembers)
                        // 重置分页状态
                        oldMembers.clear()
                        pageNumber = 0
                        loadingLive.value = false
                    }
                } else if (!response.succeed()) {
                    // 重置分页状态
                    ToastUtils2.showMessage(response.msg)
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                } else if (response.succeed() && response.data != null && response.data.items == null) {
                    updateMembers(oldMembers)
                    // 重置分页状态
                    oldMembers.clear()
                    pageNumber = 0
                    loadingLive.value = false
                }
            }
        })
    }

    // 更新数据
    fun updateMembers(members: List<MtGetMemberBean>?) {
        // Clears webinarMembers before reading members, so members must not be webinarMembers
        // itself; callers pass a copy. The result holds member_type 0 first, then 1, 2 and 3 in
        // input order. Members with any other member_type are dropped.
        webinarMembers?.clear()
        if (webinarMembers == null) {
            webinarMembers = ArrayList()
        }
        // 排序
        if (members != null) {
            for (member in members) {
                // Internal members with role 1 or 2 are put at the front one at a time, so they
                // end up ahead of the rest in reverse input order. Example: internal A role 3, B
                // role 1 and C role 2 give C, B, A.
                if (member.member_type == 0) {
                    if (member.role != 1 && member.role != 2) {
                        webinarMembers!!.add(member)
                    } else {
                        webinarMembers!!.add(0, member)
                    }
                }
            }
            for (member in members) {
                if (member.member_type == 1) {
                    webinarMembers!!.add(member)
                }
            }
            for (member in members) {
                if (member.member_type == 2) {
                    webinarMembers!!.add(member)
                }
            }
            for (member in members) {
                if (member.member_type == 3) {
                    webinarMembers!!.add(member)
                }
            }
        }
        // Rebuilds the rows with the stored filter, so a new list keeps the filter the user chose.
        filterMembers(currentFilter)
    }

    // 根据过滤条件来
    private fun filterMembers(type: FilterType) {
        // Builds one MemberDto2 per matching member. EXTERNAL covers member_type 2 and 3 together,
        // and ALL takes the whole of webinarMembers.
        displayItems.clear()
        if (webinarMembers == null) {
            return
        }
        when (type) {
            FilterType.ALL -> {
                for (member in webinarMembers!!) {
                    displayItems.add(MemberDto2(member, removeListener, editable, memberType))
                }
            }
            FilterType.INTERNAL -> for (member in webinarMembers!!) {
                if (member.member_type == 0) {
                    displayItems.add(MemberDto2(member, removeListener, editable, memberType))
                }
            }
            FilterType.CORP_EXTERNAL -> for (member in webinarMembers!!) {
                if (member.member_type == 1) {
                    displayItems.add(MemberDto2(member, removeListener, editable, memberType))
                }
            }
            FilterType.EXTERNAL -> for (member in webinarMembers!!) {
                if (member.member_type == 2 || member.member_type == 3) {
                    displayItems.add(MemberDto2(member, removeListener, editable, memberType))
                }
            }
        }
        // When no member matches, one EmptyItem row is shown instead of an empty list.
        if (displayItems.size == 0) {
            displayItems.add(EmptyItem(null))
        }
        dtoListLive.setValue(displayItems)
        // The count is the size of the full list, not the number of rows. Example: 5 members of
        // whom 2 are internal, under INTERNAL, give 2 rows and a count of 5.
        memberCountLive.setValue(webinarMembers!!.size)
    }

    private fun isCorpExternalAllowed(): Boolean {
        // Any non-zero corp_external_member_limit counts as allowed.
        return conference != null && conference!!.room.corp_external_member_limit != 0
    }

    private fun allowCorpExternalMember() {
        conference?.room?.apply {
            // Sets the flag on the held conference, so isCorpExternalAllowed passes from now on
            // without the dialog.
            corp_external_member_limit = 1
        }
    }

    private fun isExternalAllowed(): Boolean {
        return conference != null && conference!!.room.external_member_limit != 0
    }

    private fun allowExternalMember() {
        // Sets the flag on the held conference, so isExternalAllowed passes from now on.
        conference?.room?.apply {
            external_member_limit = 1
        }
    }

    private fun openInviter(context: Context, type: Int) {
        // In the MoA family app, internal and corp external picks go through the SDK listener with
        // the members of that type already chosen, and the selection comes back to
        // applyInternalMembers or applyCorpExternalMembers. The external pick there, and every
        // pick outside that app, opens WebinarInviterChooseActivity through inviteLauncher with
        // the full list, and its result goes to the callback the launcher was registered with.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            // 获取已选择的成员
            val list: MutableList<MtGetMemberBean> = ArrayList()
            if (type == MtCons.MEMBER_QUERY_TYPE_INTERNAL) {
                webinarMembers?.forEach {
                    if (it.member_type == 0) {
                        list.add(it)
                    }
                }
                // The list casts hold because list is built as an ArrayList; context must be an
                // Activity, or the cast throws.
                EzmSDK.getEzmListener().requestAddInternalMember(context as Activity, list as ArrayList<MtGetMemberBean>?) { members -> applyInternalMembers(members) }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                webinarMembers?.forEach {
                    if (it.member_type == 1) {
                        list.add(it)
                    }
                }
                EzmSDK.getEzmListener().requestAddCorpExternalMember(context as Activity, list as ArrayList<MtGetMemberBean>?) { members -> applyCorpExternalMembers(members) }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
                // 当前企业Id，优先从会议信息中获取
                val corpId = if (null != conference && !conference!!.corp_id.isNullOrEmpty()) {
                    conference!!.corp_id
                } else {
                    // 当前企业Id
                    EzmHelper.getInstance().accountData.corp.id
                }
                val intent = WebinarInviterChooseActivity.newIntent(context, corpId, type, webinarMembers)
                inviteLauncher?.launch(intent)
            }
        } else {
            // 当前企业Id，优先从会议信息中获取
            val corpId = if (null != conference && !conference!!.corp_id.isNullOrEmpty()) {
                conference!!.corp_id
            } else {
                // 当前企业Id
                EzmHelper.getInstance().accountData.corp.id
            }
            if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                // 企业外部成员使用邀请人选择器
                val intent = WebinarInviterChooseActivity.newIntent(context, corpId, type, webinarMembers)
                inviteLauncher?.launch(intent)
            } else {
                // 内部联系人邀请器
                val intent = WebinarInviterChooseActivity.newIntent(context, corpId, type, webinarMembers)
                inviteLauncher?.launch(intent)
            }
        }
    }

    /**
     * Inside the MoA family app, the selection replaces all internal members, because the picker
     * was given the current ones; elsewhere it is appended to the existing list. The selection is
     * deduplicated by account id within itself only, keeping the first entry, and each entry is
     * set to member_type 0 in place. Example: picks X, Y, X give X, Y.
     */
    private fun applyInternalMembers(list: java.util.ArrayList<MtGetMemberBean>) {
        // Creates the current list when it is null, so a selection is applied even when no
        // members exist yet.
        if (webinarMembers == null) webinarMembers = ArrayList()
        // 先移除旧的
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val iterator = webinarMembers!!.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (member.member_type == 0) {
                    iterator.remove()
                }
            }
        }
        // 再添加新的
        if (list.size > 0) {
            val saveCheckBeans = LinkedHashMap<String?, Boolean>()
            // 按账号去重
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val mtCheckBean = iterator.next()
                mtCheckBean.member_type = 0
                // Entries whose account id is null all share the null key, so only the first of
                // them is kept.
                if (null == saveCheckBeans[mtCheckBean.account.id]) {
                    saveCheckBeans[mtCheckBean.account.id] = true
                } else if (true == saveCheckBeans[mtCheckBean.account.id]) {
                    iterator.remove()
                }
            }
            webinarMembers!!.addAll(list)
        }
        // 传入副本，updateMembers 会先清空 webinarMembers
        updateMembers(ArrayList(webinarMembers!!))
    }

    /**
     * Does the same steps as applyInternalMembers with member_type 1, so in the MoA family app the
     * selection replaces all corp external members.
     */
    private fun applyCorpExternalMembers(list: java.util.ArrayList<MtGetMemberBean>) {
        if (webinarMembers == null) webinarMembers = ArrayList()
        // 先移除旧的
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val iterator = webinarMembers!!.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (member.member_type == 1) {
                    iterator.remove()
                }
            }
        }
        // 再添加新的
        if (list.size > 0) {
            val saveCheckBeans = LinkedHashMap<String?, Boolean>()
            // 按账号去重
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val mtCheckBean = iterator.next()
                mtCheckBean.member_type = 1
                if (null == saveCheckBeans[mtCheckBean.account.id]) {
                    saveCheckBeans[mtCheckBean.account.id] = true
                } else if (true == saveCheckBeans[mtCheckBean.account.id]) {
                    iterator.remove()
                }
            }
            webinarMembers!!.addAll(list)
        }
        // 传入副本，updateMembers 会先清空 webinarMembers
        updateMembers(ArrayList(webinarMembers!!))
    }

    /**
     * 添加成员，外部成员需先确认开关
     */
    fun onAddMemberClick(context: Context, type: Int) {
        // Corp external and external adds first check the conference flag. When the flag is off, a
        // dialog asks to allow it; only its positive button goes on, and cancel does nothing.
        // Other types go straight to openInviter. Inside the MoA family app the dialog uses its
        // own title and message strings.
        if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
            // 功能开关
            if (!isCorpExternalAllowed()) {
                val msgResId: Int
                if (MeetingCopyUtil.isMoaFamilyApp()) {
                    msgResId = R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg_hiklink
                } else {
                    msgResId = R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg
                }
                CommonDialog.CommonDialogBuilder(context)
                    .setTitle(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title_hiklink else R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title)
                    .setMessage(msgResId)
                    .setPositiveButton(
                        R.string.ys_mt_reserve_add_invite_type_corp_external_alert_pos
                    ) { dialog, which -> onCorpExternalAllowed(context, type, dialog, which) }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create().show()
            } else {
                openInviter(context, type)
            }
        } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
            // 功能开关
            if (!isExternalAllowed()) {
                val msgResId: Int
                if (MeetingCopyUtil.isMoaFamilyApp()) {
                    msgResId = R.string.ys_mt_reserve_add_invite_type_external_alert_msg_hiklink
                } else {
                    msgResId = R.string.ys_mt_reserve_add_invite_type_external_alert_msg
                }
                CommonDialog.CommonDialogBuilder(context)
                    .setTitle(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_external_alert_title_hiklink else R.string.ys_mt_reserve_add_invite_type_external_alert_title)
                    .setMessage(msgResId)
                    .setPositiveButton(
                        R.string.ys_mt_reserve_add_invite_type_external_alert_pos
                    ) { dialog, which -> onExternalAllowed(context, dialog, which) }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create().show()
            } else {
                // With the flag on, external adds open WebinarAddExternalUserActivity instead of
                // going through openInviter.
                val intent = WebinarAddExternalUserActivity.newIntent(context, memberType, webinarMembers)
                inviteLauncher?.launch(intent)
            }
        } else {
            openInviter(context, type)
        }
    }

    /**
     * Allows the flag locally, posts MtCorpExternalMemberLimitAllowEvent on the default EventBus,
     * then opens the picker.
     */
    private fun onCorpExternalAllowed(context: Context, type: Int, dialog: DialogInterface, which: Int) {
        allowCorpExternalMember()
        EventBus.getDefault().post(MtCorpExternalMemberLimitAllowEvent())
        openInviter(context, type)
    }

    /**
     * Here the add screen is launched before the event is posted, the reverse of the order in
     * onCorpExternalAllowed.
     */
    private fun onExternalAllowed(context: Context, dialog: DialogInterface, which: Int) {
        allowExternalMember()
        val intent = WebinarAddExternalUserActivity.newIntent(context, memberType, webinarMembers)
        inviteLauncher?.launch(intent)
        EventBus.getDefault().post(MtExternalMemberLimitAllowEvent())
    }

    fun showFilterDialog(context: Context) {
        // Choosing the current filter again does nothing. A new filter is stored before the rows
        // are rebuilt, so later updateMembers calls keep it.
        val dialog = InviteType(context)
        dialog.setOnTypeSelectedListener { type ->
            if (type != currentFilter) {
                setCurrentFilter(type)
                filterLive.setValue(type)
                filterMembers(type)
            }
        }
        dialog.setSelectedType(currentFilter)
        dialog.show()
    }

    /**
     * Only stores the filter: the rows change at the next updateMembers, and filterLive is not
     * touched.
     */
    fun setCurrentFilter(filter: FilterType) {
        currentFilter = filter
    }

    private fun syncMembers() {
        // Pushes only when isConferenceReady passes and memberType is not 0. The delete listener
        // and replaceMembers call it after the list has changed.
        if (!isConferenceReady()) return
        if (memberType == 0) return
        pushMembers()
    }

    // 会议信息是否可用，非空、id有效
    private fun isConferenceReady(): Boolean {
        // Needs updatePending and a non-blank conference id. pushMembers checks it again, so a
        // direct call cannot skip it.
        return updatePending && conference != null && !conference!!.id.isNullOrBlank()
    }

    /**
     * Builds the audience payload. Members of type 0 and 1 are sent by account id with their
     * member_type, any other type only by mobile, and every entry carries role 6 whatever the
     * member's own role is. A null or empty list gives the serialized empty list.
     */
    private fun toMemberJson(): String {
        val currentMembers = webinarMembers
        val participantArrayList = ArrayList<MtWebinarMemBean>()
        if (currentMembers.isNullOrEmpty()) return JsonUtils.toJson(participantArrayList)
        for (member in currentMembers) {
            when (member.member_type) {
                0 -> {
                    val participant = MtWebinarMemBean()
                    participant.id = member.account.id
                    participant.role = 6
                    participant.member_type = member.member_type
                    participantArrayList.add(participant)
                }
                1 -> {
                    val participant = MtWebinarMemBean()
                    participant.id = member.account.id
                    participant.role = 6
                    participant.member_type = member.member_type
                    participantArrayList.add(participant)
                }
                else -> {
                    val participant = MtWebinarMemBean()
                    participant.role = 6
                    participant.mobile = member.account.mobile
                    participantArrayList.add(participant)
                }
            }
        }
        return JsonUtils.toJson(participantArrayList)
    }

    /**
     * Builds the guest payload in the same way as toMemberJson, but keeps each member's own role.
     * Entries of other types carry only the mobile, with no role set here.
     */
    private fun toMemberJsonBrief(): String {
        val currentMembers = webinarMembers
        val participantArrayList = ArrayList<MtWebinarMemBean>()
        if (currentMembers.isNullOrEmpty()) return JsonUtils.toJson(participantArrayList)
        for (member in currentMembers) {
            when (member.member_type) {
                0 -> {
                    val participant = MtWebinarMemBean()
                    participant.id = member.account.id
                    participant.role = member.role
                    participant.member_type = member.member_type
                    participantArrayList.add(participant)
                }
                1 -> {
                    val participant = MtWebinarMemBean()
                    participant.id = member.account.id
                    participant.role = member.role
                    participant.member_type = member.member_type
                    participantArrayList.add(participant)
                }
                else -> {
                    val participant = MtWebinarMemBean()
                    participant.mobile = member.account.mobile
                    participantArrayList.add(participant)
                }
            }
        }
        return JsonUtils.toJson(participantArrayList)
    }

    /**
     * Audience members (memberType 2) are sent with toMemberJson and everything else with
     * toMemberJsonBrief. On a failed reply, the message is shown and the list is reloaded from the
     * server, which replaces the local edits with the server list through updateMembers.
     */
    private fun pushMembers() {
        if (!isConferenceReady()) return
        if (memberType == 2) {
            val oldMemStr = toMemberJson()
            Logger.debug("updateWebinarMembers AudienceMembers：${oldMemStr}")
            MeetingApi.updateWebinarAudience(conference!!.id, oldMemStr, object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(response: BaseResponse<MtConference>) {
                    if (!response.succeed()) {
                        ToastUtils2.showMessage(response.msg)
                        // 失败则重新从服务器获取
                        conference?.let { loadRoomMembers(it) }
                    }
                }
            })
        } else {
            val memStr = toMemberJsonBrief()
            MeetingApi.updateWebinarGuests(conference!!.id, memStr, object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(response: BaseResponse<MtConference>) {
                    if (!response.succeed()) {
                        ToastUtils2.showMessage(response.msg)
                        // 失败则重新从服务器获取
                        conference?.let { loadCorpMembers(it) }
                    }
                }
            })
        }
    }

    /**
     * Rebuilds the rows from a new full list, then pushes if the push conditions hold. Unlike the
     * apply methods it does no deduplication. Passing webinarMembers itself requires a copy,
     * because updateMembers clears that list first.
     */
    fun replaceMembers(members: List<MtGetMemberBean>?) {
        updateMembers(members)
        syncMembers()
    }

}
