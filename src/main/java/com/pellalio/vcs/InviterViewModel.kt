/*
 * Keeps the invitee list of one conference for an invite screen: it orders and filters members
 * into display rows, opens the pickers that add members, and sends membership changes back to the
 * server. Members live in two places: the shared RoomLiveData.members list, which pickers, merges,
 * deletions and the fetch path write, and the local members list, which updateConference rebuilds
 * and applyFilter turns into displayList. member_type drives every branch: types 0 and 1 are
 * handled together by account id, type 3 by mobile number, and type 2 is only ordered and
 * filtered. Before a change, saveSnapshot stores the current ids as JSON. A later updateConference
 * runs syncMembers, which sends an update only if the ids differ from that snapshot, and then
 * clears it.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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
import com.ys7.ezm.http.response.MtExternalMemberResponse
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtExternalMemBean
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.ui.AddExternalUserActivity
import com.ys7.ezm.ui.InternalMemberChooseActivity
import com.ys7.ezm.ui.InviterChooseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.InviteType
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

class InviterViewModel : ViewModel() {

    companion object {
        /**
         * 添加组织内成员，合并成员
         */
        private fun mergeInternalMembers(allMember: ArrayList<MtGetMemberBean>) {
            // Reads the shared list and edits it in place, and the cast requires the stored value
            // to be a mutable list. Reassigning it at the end is what notifies observers. When
            // nothing is stored yet, the chooser result is dropped.
            val members = RoomLiveData.members.value as MutableList<MtGetMemberBean>?
            if (members != null) {
                // In this app variant every existing type 0 entry is removed first, so the chooser
                // result replaces the internal members instead of extending them. Other variants
                // only append.
                if (MeetingCopyUtil.isMoaFamilyApp()) {
                    val iterator = members.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next().member_type == 0) {
                            iterator.remove()
                        }
                    }
                }
                if (allMember.size > 0) {
                    //检查new中相同用户
                    val cache: MutableMap<String?, Boolean> = LinkedHashMap()
                    val iterator: MutableIterator<MtGetMemberBean> = allMember.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Every incoming entry is forced to type 0 whatever it carried, so
                        // filtering and syncing treat it as internal.
                        next.member_type = 0
                        if (cache[next.account.id] == null) {
                            cache[next.account.id] = true
                        } else if (cache[next.account.id] == true) iterator.remove()
                    }
                    members.addAll(allMember)
                }
                RoomLiveData.members.value = members
            }
        }

        /**
         * Same merge as mergeInternalMembers, but for type 1: existing type 1 entries are removed
         * in this app variant, incoming entries are deduplicated by account id, and each one is
         * stamped as type 1.
         */
        private fun mergeCorpExternalMembers(allMember: ArrayList<MtGetMemberBean>) {
            val members = RoomLiveData.members.value as MutableList<MtGetMemberBean>?
            if (members != null) {
                if (MeetingCopyUtil.isMoaFamilyApp()) {
                    val iterator = members.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next().member_type == 1) {
                            iterator.remove()
                        }
                    }
                }
                if (allMember.size > 0) {
                    //检查new中相同用户
                    val cache: MutableMap<String?, Boolean> = LinkedHashMap()
                    val iterator: MutableIterator<MtGetMemberBean> = allMember.iterator()
                    while (iterator.hasNext()) {
                        val next: MtGetMemberBean = iterator.next()
                        next.member_type = 1
                        if (cache[next.account.id] == null) {
                            cache[next.account.id] = true
                        } else if (cache[next.account.id] == true) {
                            iterator.remove()
                        }
                    }
                    members.addAll(allMember)
                }
                RoomLiveData.members.value = members
            }
        }
    }

    /**
     * Always holds displayList itself, so each update posts the same mutable list instance.
     */
    val displayItems = MutableLiveData<List<BaseDto<*>>>() // 列表展示数据：成员或空项

    // --- 交互与状态（驱动UI逻辑）---
    val selectedItem = MutableLiveData<MemberItem3>()
    /**
     * Size of all members, not of the filtered rows; applyFilter and deletions set it.
     */
    val memberCount = MutableLiveData<Int>()
    /**
     * Mirrors currentFilter for observers; only showTypeSelector changes the two after
     * construction.
     */
    val typeFilterData = MutableLiveData(InviteType.FilterType.ALL)
    /**
     * True while a fetch started by updateConference is running; both the error and the success
     * paths set it back to false.
     */
    val loadingState = MutableLiveData<Boolean>()

    /**
     * Reused for every filter pass: applyFilter clears and refills it, and deletions shrink it in
     * place.
     */
    val displayList = ArrayList<BaseDto<*>>()
    /**
     * Ordered local copy built by updateConference from a supplied list; the fetch path does not
     * fill it.
     */
    val members = ArrayList<MtGetMemberBean>()

    private var conference: MtConference? = null
    var currentFilter: InviteType.FilterType = InviteType.FilterType.ALL
    /**
     * Set when this instance fetched members itself and never reset; clearLoadedMembers checks it.
     */
    private var fetchingMembers = false
    /**
     * Passed to each MemberItem3; it is taken from showRemove on every updateConference.
     */
    private var editable = false

    /**
     * Public switch for server sync; isSyncActive also requires a conference with a non-blank id.
     */
    var syncEnabled = false
    /**
     * JSON of type 0 and type 1 account ids taken before a change, or null when no change is
     * pending. externalSnapshot holds type 3 mobile numbers the same way.
     */
    private var internalSnapshot: String? = null
    private var externalSnapshot: String? = null

    /**
     * A deleted row is removed from displayList in place, without re-posting displayItems and
     * without adding an EmptyItem when the rows run out.
     */
    private val removeListener = object : MemberItem3.OnDeleteListener {
        override fun onDelete(dto: MemberItem3) {
            displayList.remove(dto)
            selectedItem.setValue(dto)
            members.remove(dto.data)
            memberCount.setValue(members.size)
            // The snapshot is taken while the shared list still holds the member, so the next
            // syncMembers sees the removal as a change. For type 2, saveSnapshot records nothing.
            saveSnapshot((dto.data as MtGetMemberBean).member_type)

            // 同步从 RoomLiveData 中移除该成员
            val roomLiveData = RoomLiveData
            // Removes the same bean from the shared list and reassigns the list to notify
            // observers. A null shared list stays null.
            val data = roomLiveData.members.value as MutableList<MtGetMemberBean>?
            data?.remove(dto.data as MtGetMemberBean)
            roomLiveData.members.value = data
        }
    }

    /**
     * Has two paths. With no list and a conference id, members are fetched and end up only in
     * RoomLiveData.members. Otherwise the given list is ordered into members, filtered for display
     * and, when sync is on, synced.
     */
    fun updateConference(conference: MtConference?, list: List<MtGetMemberBean>?, showRemove: Boolean) {
        this.editable = showRemove
        this.conference = conference

        if ((list == null || list.size == 0) && conference != null && !conference.id.isNullOrEmpty()) {
            fetchingMembers = true
            loadingState.value = true
            MeetingApi.getMemberList(conference.id, object : YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingState.setValue(false)
                }

                override fun onNext(data: BaseResponse<ArrayList<MtGetMemberBean>>) {
                    loadingState.setValue(false)
                    // A successful but empty result publishes nothing and shows nothing; only a
                    // failed response shows its message.
                    if (data.succeed() && (data.data?.size ?: 0) > 0) {
                        // 加载
                        loadExternalMembers(conference.id, data.data)
                    } else if (!data.succeed()) {
                        ToastUtils2.showMessage(data.msg)
                    }
                }
            })
        } else {
            // members is cleared even for a null list, but only a non-null list leads to filtering
            // and sync. An empty list yields just the EmptyItem row.
            members.clear()
            list?.let {
                for (member in it) {
                    if (member.member_type == 0) {
                        if (member.role == 1 || member.role == 2) {
                            // Inserting at index 0 puts role 1 and 2 members first but in reverse
                            // input order: r1 then r2 end up as [r2, r1, others].
                            members.add(0, member) // role 为 1 或 2 的成员放第一位
                        } else {
                            members.add(member)
                        }
                    }
                }
                // Types 1, 2 and 3 follow in that order, each keeping its input order. Members of
                // any other type are left out.
                for (member in it) {
                    if (member.member_type == 1) {
                        members.add(member)
                    }
                }
                for (member in it) {
                    if (member.member_type == 2) {
                        members.add(member)
                    }
                }
                for (member in it) {
                    if (member.member_type == 3) {
                        members.add(member)
                    }
                }
                // Re-applies the active filter to the rebuilt list, then checks pending snapshots
                // against the shared list, not against members.
                applyFilter(currentFilter)
                syncMembers()
            }
        }
    }

    /**
     * Shows a message only when the update fails; a successful update is silent.
     * InternalSyncCallback behaves the same way.
     */
    private class ExternalSyncCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(data: BaseResponse<MtConference>) {
            if (!data.succeed()) {
                ToastUtils2.showMessage(data.msg)
            }
        }
    }

    private class InternalSyncCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(data: BaseResponse<MtConference>) {
            if (!data.succeed()) {
                ToastUtils2.showMessage(data.msg)
            }
        }
    }

    /**
     * Rebuilds displayList from members for one filter: INTERNAL keeps type 0, CORP_EXTERNAL keeps
     * type 1, EXTERNAL keeps types 2 and 3. Every row shares removeListener and the current
     * editable flag.
     */
    private fun applyFilter(filterType: InviteType.FilterType) {

        displayList.clear()
        when (filterType) {
            InviteType.FilterType.ALL -> {
                // 筛选全部成员
                for (item in members) {
                    displayList.add(MemberItem3(item, removeListener, editable))
                }
            }

            InviteType.FilterType.INTERNAL -> {
                // 筛选组织成员数据
                for (item in members) {
                    if (item.member_type == 0) {
                        displayList.add(MemberItem3(item, removeListener, editable))
                    }
                }
            }

            InviteType.FilterType.CORP_EXTERNAL -> {
                // 筛选组织外部人员数据
                for (item in members) {
                    if (item.member_type == 1) {
                        displayList.add(MemberItem3(item, removeListener, editable))
                    }
                }
            }

            InviteType.FilterType.EXTERNAL -> {
                // 筛选其他人员数据
                for (item in members) {
                    if (item.member_type == 2 || item.member_type == 3) {
                        displayList.add(MemberItem3(item, removeListener, editable))
                    }
                }
            }
        }

        // An empty result gets a single EmptyItem so the list shows a placeholder row.
        if (displayList.size == 0) {
            displayList.add(EmptyItem(null))
        }
        displayItems.value = displayList
        memberCount.value = members.size
    }

    /**
     * Second step of the fetch path: appends mobile-number members to the fetched list and
     * publishes a fresh copy to RoomLiveData.members. On an error or a failed response the fetched
     * members are still published, just without mobile entries.
     */
    private fun loadExternalMembers(confId: String, list: ArrayList<MtGetMemberBean>) {
        MeetingApi.getExternalMembers(confId, object : YsCallback<BaseResponse<MtExternalMemberResponse>>() {
            override fun onError(t: Throwable) {
                super.onError(t)
                LoginErrorToaster.showLoginError(t)
                loadingState.setValue(false)

                val value = ArrayList<MtGetMemberBean>()
                value.addAll(list)
                RoomLiveData.members.setValue(value)
            }

            override fun onNext(response: BaseResponse<MtExternalMemberResponse>) {
                loadingState.setValue(false)
                if (response.succeed()) {
                    if (response.data.mobile_data != null && response.data.mobile_data.size > 0) {
                        //处理手机号成员
                        for (mtMobileMemBean in response.data.mobile_data) {
                            // Each mobile entry becomes a type 3 member whose account carries only
                            // mobile and cert_status, which are the fields the type 3 snapshot and
                            // sync read.
                            val mtGetMemBean = MtGetMemberBean()
                            mtGetMemBean.member_type = 3
                            val account = MtAccount()
                            account.mobile = mtMobileMemBean.mobile
                            account.cert_status = mtMobileMemBean.cert_status
                            mtGetMemBean.account = account
                            list.add(mtGetMemBean)
                        }
                    }
                } else {
                    ToastUtils2.showMessage(response.msg)
                }

                // A new ArrayList is published so the stored value is a separate list from the one
                // passed in.
                val value = ArrayList<MtGetMemberBean>()
                value.addAll(list)
                RoomLiveData.members.setValue(value)
            }
        })
    }

    private fun isCorpExternalAllowed(): Boolean {
        // A limit of 0 means not allowed, and a missing conference also counts as not allowed.
        return conference != null && conference!!.room.corp_external_member_limit != 0
    }

    private fun allowCorpExternalMembers() {
        // Only changes the local conference object; addMember posts
        // MtCorpExternalMemberLimitAllowEvent right after calling this.
        conference?.room?.corp_external_member_limit = 1
    }

    private fun isExternalAllowed(): Boolean {
        return conference != null && conference!!.room.external_member_limit != 0
    }

    private fun allowExternalMembers() {
        conference?.room?.external_member_limit = 1
    }

    /**
     * Opens the picker for type. In this app variant, internal and corp external picks go through
     * the SDK listener: it receives the current members of that type, and its callback merges the
     * result into the shared list. Otherwise an activity opens: InviterChooseActivity for corp
     * external (and for external in this variant), InternalMemberChooseActivity for the rest.
     */
    private fun openMemberChooser(context: Context, type: Int) {
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val originMembers: ArrayList<MtGetMemberBean> = ArrayList<MtGetMemberBean>()
            if (type == MtCons.MEMBER_QUERY_TYPE_INTERNAL) {
                //组织内成员原来缓存
                val members: List<MtGetMemberBean>? = RoomLiveData.members.getValue()
                members?.forEach { mtGetMemberBean ->
                    if (mtGetMemberBean.member_type == 0) {
                        originMembers.add(mtGetMemberBean)
                    }
                }
                EzmSDK.getEzmListener().requestAddInternalMember(context as Activity?, originMembers) { allMember ->
                    mergeInternalMembers(allMember)
                }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                //组织外部人员原来缓存
                val members = RoomLiveData.members.value
                members?.forEach { mtGetMemberBean ->
                    if (mtGetMemberBean.member_type == 1) {
                        originMembers.add(mtGetMemberBean)
                    }
                }
                EzmSDK.getEzmListener().requestAddCorpExternalMember(context as Activity?, originMembers) { allMember ->
                    mergeCorpExternalMembers(allMember)
                }
            } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
                // Prefers the conference's corp id and falls back to the signed-in account's corp
                // id when it is missing or empty.
                val corpId = if (conference != null && !conference!!.corp_id.isNullOrEmpty())
                    conference!!.corp_id
                else
                    EzmHelper.getInstance().accountData.corp.id
                InviterChooseActivity.start(context, corpId, type)
            }
        } else {
            val corpId = if (conference != null && !conference!!.corp_id.isNullOrEmpty())
                conference!!.corp_id
            else
                EzmHelper.getInstance().accountData.corp.id

            if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
                InviterChooseActivity.start(context, corpId, type)
            } else {
                InternalMemberChooseActivity.start(context, corpId)
            }
        }
        // On every path this records the type 0 and 1 ids, external type included, as they stand
        // right after the picker opens.
        saveSnapshot(0)
    }

    private fun saveSnapshot(type: Int) {
        // Does nothing unless sync is active. Types 0 and 1 share one snapshot of account ids,
        // type 3 snapshots mobile numbers, and other types record nothing. Example: shared members
        // a (type 0), b (type 1) and m (type 3) give an internal snapshot of [a, b] as JSON.
        if (!isSyncActive()) {
            return
        }
        if (type == 0 || type == 1) {
            val internalIds: MutableList<String> = ArrayList<String>()
            val members: List<MtGetMemberBean>? = RoomLiveData.members.getValue()
            members?.forEach { mtGetMemberBean ->
                if (mtGetMemberBean.member_type == 0 || mtGetMemberBean.member_type == 1) {
                    internalIds.add(mtGetMemberBean.account.id)
                }
            }

            internalSnapshot = JsonUtils.toJson(internalIds)
        } else if (type == 3) {
            val externalIds = ArrayList<String>()
            val members: List<MtGetMemberBean>? = RoomLiveData.members.value
            members?.forEach { item: MtGetMemberBean ->
                if (item.member_type == 3) {
                    externalIds.add(item.account.mobile)
                }
            }
            externalSnapshot = JsonUtils.toJson(externalIds)
        }
    }

    /**
     * Runs from updateConference; each half compares the shared members with its own snapshot.
     */
    private fun syncMembers() {
        if (!isSyncActive()) {
            return
        }

        syncInternalMembers()
        syncExternalMembers()
    }

    private fun isSyncActive(): Boolean {
        return syncEnabled && conference != null && !conference!!.id.isNullOrBlank()
    }

    /**
     * Sends an update only when a snapshot exists and the ids now differ: a snapshot of [a, b]
     * against current [a] sends [a] with its role. Matching ids or a missing snapshot send
     * nothing. The snapshot is cleared either way, so one change is sent at most once. Only ids
     * are compared, so a role change alone sends nothing.
     */
    private fun syncInternalMembers() {
        if (!isSyncActive()) return

        val internalIds = ArrayList<String?>()
        val mtMemBeans: MutableList<MtMemBean?> = ArrayList<MtMemBean?>()
        val members: List<MtGetMemberBean?>? = RoomLiveData.members.getValue()
        members?.forEach { mtGetMemberBean: MtGetMemberBean? ->
            if (mtGetMemberBean!!.member_type == 0 || mtGetMemberBean!!.member_type == 1) {
                internalIds.add(mtGetMemberBean.account.id)
                val mtMemBean = MtMemBean()
                mtMemBean.id = mtGetMemberBean.account.id
                mtMemBean.role = mtGetMemberBean.role
                mtMemBeans.add(mtMemBean)
            }
        }
        val internalMembers = JsonUtils.toJson(internalIds)
        if (internalSnapshot != null && internalSnapshot != internalMembers) {
            MeetingApi.updateConferenceMembers(conference!!.id, JsonUtils.toJson(mtMemBeans), InternalSyncCallback())
        }
        internalSnapshot = null
    }

    /**
     * Mirrors syncInternalMembers for type 3: it compares mobile numbers and sends each one with
     * its cert_status.
     */
    private fun syncExternalMembers() {
        if (!isSyncActive()) return

        val externalIds = ArrayList<String?>()
        val extBeans: MutableList<MtExternalMemBean?> = ArrayList<MtExternalMemBean?>()
        val members: List<MtGetMemberBean?>? = RoomLiveData.members.getValue()
        members?.forEach { item: MtGetMemberBean? ->
            if (item!!.member_type == 3) {
                externalIds.add(item.account.mobile)
                val extBean = MtExternalMemBean()
                extBean.mobile = item.account.mobile
                extBean.cert_status = item.account.cert_status
                extBeans.add(extBean)
            }
        }

        val externalMembers = JsonUtils.toJson(externalIds)
        if (externalSnapshot != null && externalSnapshot != externalMembers) {
            MeetingApi.setConferenceExternalMembers(conference!!.id, JsonUtils.toJson(extBeans), ExternalSyncCallback())
        }
        externalSnapshot = null
    }

    /**
     * Corp external and external types first check the room limits. When one is not allowed, a
     * confirm dialog lifts it locally, posts the matching event and carries on, while cancel
     * changes nothing. Other types go straight to openMemberChooser.
     */
    fun addMember(context: Context, type: Int) {
        if (type == MtCons.MEMBER_QUERY_TYPE_CORP_EXTERNAL) {
            if (!isCorpExternalAllowed()) {
                CommonDialog.CommonDialogBuilder(context)
                    .setTitle(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title_hiklink else R.string.ys_mt_reserve_add_invite_type_corp_external_alert_title)
                    .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg_hiklink else R.string.ys_mt_reserve_add_invite_type_corp_external_alert_msg)
                    .setPositiveButton(R.string.ys_mt_reserve_add_invite_type_corp_external_alert_pos) { dialog: DialogInterface, which: Int ->
                        allowCorpExternalMembers()
                        EventBus.getDefault().post(MtCorpExternalMemberLimitAllowEvent())
                        openMemberChooser(context, type)
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create().show()
            } else {
                openMemberChooser(context, type)
            }
        } else if (type == MtCons.MEMBER_QUERY_TYPE_EXTERNAL) {
            if (!isExternalAllowed()) {
                CommonDialog.CommonDialogBuilder(context)
                    .setTitle(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_external_alert_title_hiklink else R.string.ys_mt_reserve_add_invite_type_external_alert_title)
                    .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_add_invite_type_external_alert_msg_hiklink else R.string.ys_mt_reserve_add_invite_type_external_alert_msg)
                    .setPositiveButton(R.string.ys_mt_reserve_add_invite_type_external_alert_pos) { dialog: DialogInterface, which: Int ->
                        allowExternalMembers()
                        AddExternalUserActivity.start(context)
                        // The type 3 snapshot is taken after the add activity starts and holds the
                        // mobile numbers as they stand at that point.
                        saveSnapshot(3)
                        EventBus.getDefault().post(MtExternalMemberLimitAllowEvent())
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .create().show()
            } else {
                AddExternalUserActivity.start(context)
                saveSnapshot(3)
            }
        } else {
            openMemberChooser(context, type)
        }
    }

    /**
     * Picking the filter that is already active does nothing; a new one updates currentFilter,
     * typeFilterData and the rows.
     */
    fun showTypeSelector(context: Context) {
        val dialog = InviteType(context)
        dialog.setOnTypeSelectedListener(object : InviteType.OnTypeSelectedListener {
            override fun onTypeSelected(type: InviteType.FilterType) {
                if (type != currentFilter) {
                    currentFilter = type
                    typeFilterData.value = type
                    applyFilter(type)
                }
            }
        })
        dialog.setSelectedType(currentFilter)
        dialog.show()
    }

    fun clearLoadedMembers() {
        // Empties the shared list only if this instance has taken the fetch path at least once;
        // otherwise the call does nothing.
        if (!fetchingMembers) {
            return
        }
        RoomLiveData.members.setValue(null)
    }
}
