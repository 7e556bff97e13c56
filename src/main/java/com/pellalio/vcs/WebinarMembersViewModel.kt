/*
 * Holds the member list of one webinar, either panelists (memberType 1) or audience (memberType
 * 2), and turns it into list rows for the UI. initialize either pages the members down from the
 * server or takes a given list. setMembers orders the list and applyFilter wraps it into
 * MemberDto2 rows, publishing them through items and the total through itemCount. addMember may
 * first show a permission dialog, then opens a chooser; chosen members are merged into members,
 * the rows are rebuilt, and the list is pushed back to the server when autoSync is on. initialize
 * must run before the other calls, since it sets the launcher, memberType, editable and conference
 * they use.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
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

class WebinarMembersViewModel : ViewModel() {

    /**
     * Holds the very same ArrayList object as visibleItems, not a copy, so reset clearing
     * items.value also clears visibleItems.
     */
    val items = MutableLiveData<List<BaseDto<*>>>()

    /**
     * Set by the delete listener so the UI can drop one row; reset sets it back to null.
     */
    val removedItem = MutableLiveData<MemberDto2>()
    /**
     * Always the full member count, never the number of rows that pass the filter.
     */
    val itemCount = MutableLiveData<Int>()
    /**
     * Only showFilterDialog changes this after construction, and only when the chosen filter
     * differs from memberFilter.
     */
    val filterLiveData = MutableLiveData(FilterType.ALL)
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * The ordered master list that rows, filters and server pushes are built from; setMembers and
     * the merge methods recreate it if it is null.
     */
    var members: MutableList<MtGetMemberBean>? = ArrayList()
        private set

    /**
     * The DTO is taken out of visibleItems, while its bean is taken out of members. Here itemCount
     * becomes the full member count, as applyFilter sets it.
     */
    private val memberRemovedListener = object : MemberDto2.OnDeleteListener {
        override fun onDelete(dto: MemberDto2) {
            // items is not reassigned here, so the UI learns of the removal through removedItem
            // rather than through items.
            visibleItems.remove(dto)
            removedItem.value = dto
            members?.remove(dto.data)
            itemCount.value = members?.size ?: 0
            // When autoSync is on and the conference has an id, the shortened list is pushed to
            // the server straight away.
            syncMembersIfNeeded()
        }
    }
    var conference: MtConference? = null
        private set
    private var editable = false
    /**
     * Must be set to true by the caller for any local change to reach the server; it starts as
     * false.
     */
    var autoSync = false
    /**
     * Set by initialize; 1 selects the guest endpoints and 2 the audience endpoints, while 0 makes
     * syncMembersIfNeeded do nothing.
     */
    private var memberType = 0
    private var chooseLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * One request asks for up to this many members.
     */
    private val pageSize = 10000
    /**
     * Shared by both loaders and set back to 0 whenever a load finishes or fails, so the next load
     * starts at the first page.
     */
    private var pageIndex = 0
    /**
     * Collects pages across the recursive load calls until setMembers takes them.
     */
    private val fetchedMembers = ArrayList<MtGetMemberBean>()

    fun initialize(
        conference: MtConference?,
        initialMembers: List<MtGetMemberBean>?,
        editable: Boolean,
        memberType: Int,
        launcher: ActivityResultLauncher<Intent>?,
    ) {
        this.chooseLauncher = launcher
        this.memberType = memberType
        this.editable = editable
        this.conference = conference
        // The count is cleared first, so a load that never finishes leaves the UI showing zero.
        itemCount.value = 0

        // The server is queried only when no initial members were given and the conference has a
        // non-empty id; a memberType other than 1 or 2 matches no branch, so nothing is loaded and
        // items is never set.
        if (initialMembers.isNullOrEmpty() && (conference != null && !conference.id.isNullOrEmpty())) {
            when(memberType){
                1 ->loadPanelistMembers(conference)
                2->loadAudienceMembers(conference)
            }
        } else {
            // A null initialMembers ends up as an empty members list with an EmptyItem row.
            setMembers(initialMembers)
        }
    }

    /**
     * Requests one page and, on success, calls itself for the next page until the collected count
     * reaches the server total. Example with total 3: page 0 returns 3 items, 0 < 3, so pageIndex
     * becomes 1, the items are added and page 1 is requested. Page 1 then finds 3 not below 3 and
     * publishes. So one more request than there are full pages is always made.
     */
    private fun loadPanelistMembers(conference: MtConference) {
        loadingLiveData.value = true
        MeetingApi.getInvitedGuestList(
            conference.room_id,
            conference.corp_id,
            pageIndex,
            pageSize, object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                override fun onNext(baseResponse: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                    if (baseResponse.succeed()) {
                        if (baseResponse.data?.items != null) {
                            // The size is compared before the new page is added, which is why the
                            // request after the last full page is what ends the loop.
                            if (fetchedMembers.size < baseResponse.data.total) {
                                pageIndex++
                                fetchedMembers.addAll(baseResponse.data.items)
                                loadPanelistMembers(conference)
                            } else {
                                // setMembers copies each bean into this.members, so fetchedMembers
                                // can be cleared right after without emptying the published list.
                                setMembers(fetchedMembers)
                                fetchedMembers.clear()
                                pageIndex = 0
                                loadingLiveData.value = false
                            }
                        } else {
                            // A success with null data or null items also ends paging and
                            // publishes whatever was collected so far, possibly nothing.
                            setMembers(fetchedMembers)
                            fetchedMembers.clear()
                            pageIndex = 0
                            loadingLiveData.value = false
                        }
                    } else {
                        // On a failed response the message is shown and paging state is reset, but
                        // members is left as it was.
                        if (!baseResponse.succeed()) {
                            ToastUtils2.showMessage(baseResponse.msg)
                            fetchedMembers.clear()
                            pageIndex = 0
                            loadingLiveData.value = false
                        }
                    }
                }

                // A thrown error ends the load the same way: pages collected so far are dropped
                // and members stays unchanged.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    fetchedMembers.clear()
                    loadingLiveData.value = false
                    pageIndex = 0
                }
            })


    }

    /**
     * This follows the same paging loop as loadPanelistMembers.
     */
    private fun loadAudienceMembers(conference: MtConference) {
        loadingLiveData.value = true
        MeetingApi.getInvitedAudienceList(
            conference.room_id,
            conference.corp_id,
            pageIndex,
            pageSize, object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                override fun onNext(t: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                    if (t.succeed()) {
                        // Null data is handled by the check below, since it.items is then null
                        // too.
                        t.data.let {
                            if (it?.items == null) {
                                setMembers(fetchedMembers)
                                fetchedMembers.clear()
                                pageIndex = 0
                                loadingLiveData.value = false
                                // Leaves onNext at once so the paging branch below is not reached
                                // with missing items.
                                return
                            }
                            if (fetchedMembers.size < it.total) {
                                pageIndex++
                                fetchedMembers.addAll(it.items)
                                loadAudienceMembers(conference)
                            } else {
                                setMembers(fetchedMembers)
                                fetchedMembers.clear()
                                pageIndex = 0
                                loadingLiveData.value = false
                            }
                        }
                    } else {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            fetchedMembers.clear()
                            pageIndex = 0
                            loadingLiveData.value = false
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLiveData.value = false
                    fetchedMembers.clear()
                    pageIndex = 0
                }
            }
        )
    }

    /**
     * Rebuilds members in place by member_type: 0, then 1, 2 and 3, each group keeping the input
     * order; beans with any other member_type are dropped. Because roles 1 and 2 are inserted at
     * index 0, they come out reversed. For example, internal A (role 1), B (role 3) and C (role 2)
     * become C, A, B.
     */
    fun setMembers(members: List<MtGetMemberBean>?) {
        // The old list is cleared before reading the argument, so the argument must not be this
        // same list, or the result would be empty.
        this.members?.clear()
        if (this.members == null) {
            this.members = ArrayList()
        }
        if (members != null) {
            // 内部成员在前，角色 1、2 置顶
            for (m in members) {
                if (m.member_type == 0) {
                    if (m.role == 1 || m.role == 2) {
                        this.members?.add(0, m)
                    } else {
                        this.members?.add(m)
                    }
                }
            }
            for (m in members) {
                if (m.member_type == 1) {
                    this.members?.add(m)
                }
            }
            for (m in members) {
                if (m.member_type == 2) {
                    this.members?.add(m)
                }
            }
            for (m in members) {
                if (m.member_type == 3) {
                    this.members?.add(m)
                }
            }
        }

        // The current filter is re-applied, so a reload keeps whatever the user last chose.
        applyFilter(memberFilter)
    }

    /**
     * The rows behind items: one fresh MemberDto2 per member that matches the filter, or a single
     * EmptyItem.
     */
    val visibleItems = ArrayList<BaseDto<*>>()

    /**
     * The filter applyFilter uses after loads and merges; only showFilterDialog changes it.
     */
    var memberFilter = FilterType.ALL

    /**
     * Builds new MemberDto2 objects on every call, so the old row objects are thrown away. Filter
     * mapping: ALL takes everyone, INTERNAL takes member_type 0, CORP_EXTERNAL takes 1, and
     * EXTERNAL takes 2 and 3.
     */
    private fun applyFilter(type: FilterType) {
        this.visibleItems.clear()
        // If members is null, the rows are cleared but neither items nor itemCount is published.
        val list = this.members ?: return

        when (type) {
            FilterType.ALL -> {
                list.forEach { member ->
                    this.visibleItems.add(
                        MemberDto2(member, memberRemovedListener, editable, memberType)
                    )
                }
            }

            FilterType.INTERNAL -> {
                list.forEach { member ->
                    if (member.member_type == 0)
                        this.visibleItems.add(
                            MemberDto2(
                                member, memberRemovedListener, editable, memberType
                            )
                        )
                }
            }

            FilterType.CORP_EXTERNAL -> {
                list.forEach { member ->
                    if (member.member_type == 1)
                        this.visibleItems.add(
                            MemberDto2(
                                member, memberRemovedListener, editable, memberType
                            )
                        )
                }
            }

            FilterType.EXTERNAL -> {
                list.forEach { member ->
                    if (member.member_type == 2 || member.member_type == 3)
                        this.visibleItems.add(
                            MemberDto2(
                                member, memberRemovedListener, editable, memberType
                            )
                        )
                }
            }

            else -> {}
        }
        // When no member matches, a single EmptyItem placeholder row is added.
        if (this.visibleItems.size == 0) {
            this.visibleItems.add(EmptyItem(null))
        }
        items.value = this.visibleItems
        // For example, 5 members with the INTERNAL filter and 2 internal members give 2 rows,
        // while itemCount is still 5.
        itemCount.value = list.size
    }

    /**
     * A limit of 0 means corp-external members are not allowed; room is read without a null check.
     */
    private fun isCorpExternalAllowed(): Boolean {
        val conference = this.conference
        return conference != null && conference.room.corp_external_member_limit != 0
    }

    /**
     * Only changes the local conference copy; addMember posts an EventBus event so other listeners
     * learn of the change.
     */
    private fun allowCorpExternal() {
        conference?.room?.corp_external_member_limit = 1
    }

    private fun isExternalAllowed(): Boolean {
        val conference = this.conference
        return conference != null && conference.room.external_member_limit != 0
    }

    private fun allowExternal() {
        conference?.room?.external_member_limit = 1
    }

    /**
     * In host-app mode, internal and corp-external picks go through the SDK listener, with the
     * current members of that type preselected, and come back through the merge methods. External
     * picks, and every type outside host-app mode, open WebinarInviterChooseActivity through
     * chooseLauncher, which is skipped if the launcher is null. In host-app mode, a type outside
     * these three does nothing.
     */
    private fun launchMemberChooser(context: Context, type: Int) {
        val hostAppMode = MeetingCopyUtil.isMoaFamilyApp()
        if (hostAppMode) {
            val selectMembers = ArrayList<MtGetMemberBean>()
            if (type == MtCons.MEMBER_QUERY_TYPE_INTERNAL) {
                // 内部成员
                if (members != null && members!!.isNotEmpty()) {
                    for (member in members!!) {
                        if (member.member_type == 0) {
                            selectMembers.add(member)
                        }
                    }
                }
                // The context must be an Activity here; any other Context throws
                // ClassCastException.
                EzmSDK.getEzmListener().requestAddInternalMember(
                    context as Activity,
                    selectMembers
                ) { members: ArrayList<MtGetMemberBean> ->
                    mergeInternalMembers(
                        members
                    )
                }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                if (members != null && members!!.isNotEmpty()) {
                    for (member in members!!) {
                        if (member.member_type == 1) {
                            selectMembers.add(member)
                        }
                    }
                }
                EzmSDK.getEzmListener().requestAddCorpExternalMember(
                    context as Activity,
                    selectMembers
                ) { members: ArrayList<MtGetMemberBean> ->
                    mergeCorpExternalMembers(
                        members
                    )
                }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
                // The conference's corp id is used when it is non-empty; otherwise the signed-in
                // account's corp id is used.
                val corpId =
                    if (conference?.corp_id != null && conference?.corp_id?.isNotEmpty() == true) {
                        conference!!.corp_id
                    } else {
                        EzmHelper.getInstance().getAccountData().corp.id
                    }
                val intent = WebinarInviterChooseActivity.newIntent(
                    context, corpId, type, members
                )
                chooseLauncher?.launch(intent)
            }
        } else {
            val corpId = if (conference?.corp_id != null && conference?.corp_id?.isNotEmpty() == true) {
                conference!!.corp_id
            } else {
                EzmHelper.getInstance().getAccountData().corp.id
            }
            if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                val intent = WebinarInviterChooseActivity.newIntent(context, corpId, type, members)
                chooseLauncher?.launch(intent)
            } else {
                // This opens for every type except corp-external; the chooser takes the query
                // type (internal), not the webinar memberType.
                val intent = WebinarInviterChooseActivity.newIntent(
                    context, corpId, type, members
                )
                chooseLauncher?.launch(intent)
            }
        }
    }

    /**
     * A null members list is replaced with an empty one before merging. Incoming beans have
     * member_type forced to 0 and are modified in place.
     */
    private fun mergeInternalMembers(members: ArrayList<MtGetMemberBean>) {
        if (this.members == null) this.members = ArrayList()
        // In host-app mode the chooser got the current internal members preselected, so its result
        // replaces them: every existing member_type 0 entry is removed first. In the other mode,
        // entries are only appended.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val iterator = this.members!!.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (member.member_type == 0) {
                    iterator.remove()
                }
            }
        }
        if (members.size > 0) {
            // Removes repeats by account.id within the incoming list only, keeping the first. For
            // example, [a, b, a] becomes [a, b]. Entries already in members are not checked
            // against it.
            val map = LinkedHashMap<String, Boolean>()
            val iterator: MutableIterator<MtGetMemberBean> = members.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                member.member_type = 0
                if (map[member.account.id] == null) {
                    map[member.account.id] = true
                    continue
                }
                if (map[member.account.id] == true) {
                    iterator.remove()
                }
            }
            // New members go to the end of the list, after any external members, until the next
            // setMembers sorts the list again.
            this.members!!.addAll(members)
        }
        applyFilter(memberFilter)
        syncMembersIfNeeded()
    }

    /**
     * Works like mergeInternalMembers but for member_type 1: it forces incoming beans to 1 and
     * changes them in place, in host-app mode drops the existing type-1 entries, removes repeat
     * account ids in the incoming list, appends, rebuilds the rows and may sync.
     */
    private fun mergeCorpExternalMembers(members: java.util.ArrayList<MtGetMemberBean>) {
        if (this.members == null) this.members = ArrayList()

        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val iterator = this.members!!.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (member.member_type == 1) {
                    iterator.remove()
                }
            }
        }
        if (members.size > 0) {
            val map = java.util.LinkedHashMap<String, Boolean>()
            val iterator: MutableIterator<MtGetMemberBean> = members.iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                member.member_type = 1
                if (map[member.account.id] == null) {
                    map[member.account.id] = true
                    continue
                }
                if (map[member.account.id] == true) {
                    iterator.remove()
                }
            }
            this.members!!.addAll(members)
        }
        applyFilter(memberFilter)
        syncMembersIfNeeded()
    }

    /**
     * Corp-external and external additions are blocked until the room's matching limit is
     * non-zero. When the limit is 0, a dialog offers to allow it; confirming sets the flag
     * locally, posts an EventBus event and continues, while cancel does nothing. External members
     * are added through WebinarAddExternalUserActivity, and every other type goes straight to
     * launchMemberChooser.
     */
    fun addMember(context: Context, type: Int) {
        if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
            if (!isCorpExternalAllowed()) {
                val builder = CommonDialog.CommonDialogBuilder(context)
                builder.setTitle(
                    if (MeetingCopyUtil.isMoaFamilyApp())
                        R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title_hiklink
                    else
                        R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title
                )
                    .setMessage(
                        if (MeetingCopyUtil.isMoaFamilyApp())
                            R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg_hiklink
                        else
                            R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg
                    )
                    .setPositiveButton(R.string.ys_mt_reserve_add_invite_type_corp_external_alert_pos) { _, _ ->
                        allowCorpExternal()
                        // The event is posted before the chooser opens; in the external branch
                        // below it is posted after the launch.
                        EventBus.getDefault().post(MtCorpExternalMemberLimitAllowEvent())
                        launchMemberChooser(context, type)
                    }
                    .setNegativeButton(
                        com.ys7.ezm.R.string.ezm_cancel,
                        null
                    ).create()
                    .show()
            } else {
                launchMemberChooser(context, type)
            }
        } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
            if (!isExternalAllowed()) {
                val builder = CommonDialog.CommonDialogBuilder(context)
                builder.setTitle(
                    if (MeetingCopyUtil.isMoaFamilyApp())
                        R.string.ys_mt_reserve_add_invite_type_external_alert_title_hiklink
                    else R.string.ys_mt_reserve_add_invite_type_external_alert_title
                )
                    .setMessage(
                        if (MeetingCopyUtil.isMoaFamilyApp())
                            R.string.ys_mt_reserve_add_invite_type_external_alert_msg_hiklink
                        else
                            R.string.ys_mt_reserve_add_invite_type_external_alert_msg
                    )
                    .setPositiveButton(R.string.ys_mt_reserve_add_invite_type_external_alert_pos) { _, _ ->
                        allowExternal()
                        val intent =
                            WebinarAddExternalUserActivity.FACTORY.newIntent(
                                context,
                                memberType,
                                members
                            )
                        chooseLauncher?.launch(intent)
                        EventBus.getDefault().post(MtExternalMemberLimitAllowEvent())
                    }
                    .setNegativeButton(
                        com.ys7.ezm.R.string.ezm_cancel,
                        null
                    ).create()
                    .show()
            } else {
                val intent =
                    WebinarAddExternalUserActivity.FACTORY.newIntent(context, memberType, members)
                chooseLauncher?.launch(intent)
            }
        } else {
            launchMemberChooser(context, type)
        }
    }

    /**
     * Picking the filter that is already active changes nothing; otherwise the filter,
     * filterLiveData and the rows are updated together.
     */
    fun showFilterDialog(context: Context) {
        val dialog = InviteType(context)
        dialog.setOnTypeSelectedListener(object : InviteType.OnTypeSelectedListener {
            override fun onTypeSelected(type: FilterType) {
                if (type != memberFilter) {
                    memberFilter = type
                    filterLiveData.value = type
                    applyFilter(type)
                }
            }
        })
        // The dialog opens with the current filter already selected.
        dialog.setSelectedType(memberFilter)
        dialog.show()
    }

    /**
     * Syncing needs autoSync switched on and a conference with a non-blank id.
     */
    private fun canSyncMembers(): Boolean {
        return autoSync && conference != null && !conference!!.id.isNullOrBlank()
    }

    /**
     * Every member becomes a bean with role 6. Members whose member_type is neither 0 nor 1 send
     * only their mobile; types 0 and 1 send account id and member_type. A null or empty list still
     * yields the JSON of an empty array.
     */
    private fun buildAudienceJson(): String {
        val list = ArrayList<MtWebinarMemBean>()
        val localList = members
        if (localList.isNullOrEmpty()) return JsonUtils.toJson(list)

        localList.forEach { member ->
            if (member.member_type != 0 && member.member_type != 1) {
                val mtWebinarMemBean = MtWebinarMemBean()
                mtWebinarMemBean.role = 6
                mtWebinarMemBean.mobile = member.account.mobile
                list.add(mtWebinarMemBean)
            } else {
                val mtWebinarMemBean = MtWebinarMemBean()
                mtWebinarMemBean.id = member.account.id
                mtWebinarMemBean.role = 6
                mtWebinarMemBean.member_type = member.member_type
                list.add(mtWebinarMemBean)
            }
        }
        return JsonUtils.toJson(list)
    }

    /**
     * Like buildAudienceJson, but types 0 and 1 keep their own role, and other types send only a
     * mobile with no role.
     */
    private fun buildMemberJson(): String {
        val list = ArrayList<MtWebinarMemBean>()
        val localList = members
        if (localList.isNullOrEmpty()) return JsonUtils.toJson(list)

        localList.forEach { member ->
            if (member.member_type != 0 && member.member_type != 1
            ) {
                val mtWebinarMemBean = MtWebinarMemBean()
                mtWebinarMemBean.mobile = member.account.mobile
                list.add(mtWebinarMemBean)
            } else {
                val mtWebinarMemBean = MtWebinarMemBean()
                mtWebinarMemBean.id = member.account.id
                mtWebinarMemBean.role = member.role
                mtWebinarMemBean.member_type = member.member_type
                list.add(mtWebinarMemBean)
            }
        }
        return JsonUtils.toJson(list)
    }

    /**
     * Sends the whole current list as JSON. A failed response shows the message and reloads the
     * list from the server, replacing the local edits; a successful response changes nothing
     * locally.
     */
    private fun pushMembersToServer() {
        if (!canSyncMembers()) return
        // Only 2 uses the audience endpoint; any other memberType goes to the guest endpoint.
        if (memberType == 2) {
            val json = buildAudienceJson()
            Logger.d("updateWebinarMembers AudienceMembers：$json")
            MeetingApi.updateWebinarAudience(
                conference!!.id,
                json,
                object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            if (conference != null) {
                                loadAudienceMembers(conference!!)
                            }
                        }
                    }
                })
        } else {
            val json = buildMemberJson()
            MeetingApi.updateWebinarGuests(
                conference!!.id,
                json,
                object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            if (conference != null) {
                                loadPanelistMembers(conference!!)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Clears the published rows, which are visibleItems itself, and the counters; members,
     * conference and the filter are left as they were.
     */
    fun reset() {
        items.value?.let { list ->
            (list as? MutableList<BaseDto<*>>)?.clear()
        }

        itemCount.value = 0
        removedItem.value = null
    }

    /**
     * canSyncMembers is checked here and again in pushMembersToServer; memberType 0 is excluded
     * only here.
     */
    private fun syncMembersIfNeeded() {
        if (!canSyncMembers() || memberType == 0) return
        pushMembersToServer()
    }

    /**
     * Replaces the whole list and then pushes it to the server if syncing is possible.
     */
    fun updateMembers(members: List<MtGetMemberBean>?) {
        this.setMembers(members)
        this.syncMembersIfNeeded()
    }

}
