/*
 * Holds the state of a paged, selectable member list for one corporation and one member type, and
 * exposes it through LiveData for the screen to observe. initMembers fixes the corporation and
 * type, seeds the selection from the members passed in, then requests the first page. loadMembers
 * fetches later pages and builds AccountItem2 rows whose selected flag is looked up in
 * selectedMembers. Row clicks and the search screen's result both edit selectedMembers and then
 * recount, so that map is what the rows, the counter and publishSelectedMembers all read.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtListMemberResponseData
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2

class MemberListViewModel : ViewModel() {
    val membersLiveData = MutableLiveData<List<BaseDto<*>>>()
    val selectedItemLiveData = MutableLiveData<BaseDto<*>>()
    val corpNameLiveData = MutableLiveData<String>()
    val selectedCountLiveData = MutableLiveData<Int>(0)
    val hasMoreLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val tipLiveData = MutableLiveData<Int>()


    /**
     * Accumulates rows across all pages since the last reset; the same list instance is posted to
     * membersLiveData after each change.
     */
    val memberItems = mutableListOf<BaseDto<*>>()
    /**
     * Members that come in from outside are keyed by account id when present, otherwise by mobile;
     * rows picked in the list are keyed by account_id.
     */
    val selectedMembers = hashMapOf<String, MtGetMemberBean>()

    private var corpId: String? = null
    private var memberType: Int? = null
    /**
     * currentOffset is the offset of the last page applied; loadedCount is the number of rows
     * added since the last reset, compared with the server total for hasMoreLiveData.
     */
    private var currentOffset = 0
    private var loadedCount = 0


    fun setCurrentOffset(currentOffset: Int) {
        this.currentOffset = currentOffset
    }

    /**
     * A null or empty corpId falls back to the signed-in account's corporation. A negative type
     * leaves memberType as it was, which is null on a first call, so updateSelectedCount then
     * reports 0.
     */
    fun initMembers(members: List<MtGetMemberBean>?, corpId: String?, type: Int) {
        this.corpId = corpId
        if (this.corpId.isNullOrEmpty()) {
            this.corpId = EzmHelper.getInstance().accountData.corp.id
        }
        if (type >= 0) {
            this.memberType = type
            when (type) {
                0 -> {
                    tipLiveData.value = R.string.ys_mt_reserve_add_invite_type_internal
                    corpNameLiveData.value = EzmHelper.getInstance().accountData.corp.name
                }
                1 -> {
                    tipLiveData.value = R.string.ys_mt_reserve_add_invite_type_corp_external
                }
            }
        }

        // Members with neither an account id nor a mobile are dropped, and two members with the
        // same key keep only the later one.
        selectedMembers.clear()
        members?.let {
            members.forEach { member ->
                when {
                    !member.account?.id.isNullOrEmpty() -> {
                        selectedMembers[member.account.id] = member
                    }
                    !member.account?.mobile.isNullOrEmpty() -> {
                        selectedMembers[member.account.mobile] = member
                    }
                }
            }
            updateSelectedCount()
        }
        loadMembers(true)
    }

    /**
     * Counts only selected members whose member_type equals memberType; e.g. with memberType 1 and
     * selected members of types 0, 1 and 1, the count is 2.
     */
    private fun updateSelectedCount() {
        var selectedCount = 0
        selectedMembers.forEach {
            if (memberType != null && it.value.member_type == memberType) {
                selectedCount++
            }
        }
        selectedCountLiveData.value = selectedCount
    }

    fun loadMembers(reset: Boolean) {
        // A reset always asks for offset 0; otherwise the offset steps 20 past the last applied
        // page, so after pages at 0 and 20 the next request uses 40.
        val offset = if (reset) 0 else currentOffset + 20
        MeetingApi.getCorporationMembersByType(corpId, memberType, offset,
            AppSettings.getFrameRateOptions(), object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
                override fun onError(e: Throwable) {
                    loadingLiveData.value = true
                    LoginErrorToaster.showLoginError(e)
                    // On a failed reset the list is emptied and republished, so the screen shows
                    // no rows rather than the previous ones; a failed later page keeps the current
                    // rows and offset.
                    if (reset) {
                        loadedCount = 0
                        memberItems.clear()
                        membersLiveData.value = memberItems
                    }
                }

                override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                    loadingLiveData.value = true
                    // Clearing happens only when the response arrives, so old rows stay visible
                    // while a reset is pending; the offset is recorded even if the response then
                    // reports failure.
                    val pageOffset = if (reset) {
                        loadedCount = 0
                        memberItems.clear()
                        0
                    } else {
                        offset
                    }
                    setCurrentOffset(pageOffset)
                    if (response.succeed()) {
                        val corpAccounts = response.data.items
                        corpAccounts?.let {
                            corpAccounts.forEach { member ->
                                val isSelf = member.account_id == EzmHelper.getInstance().accountData.account.id
                                val memberItem = AccountItem2(member)
                                memberItem.selected = selectedMembers[member.account_id] != null
                                memberItem.enabled = !isSelf
                                memberItem.listener = itemClickListener
                                memberItems.add(memberItem)
                            }
                            loadedCount += corpAccounts.size
                            membersLiveData.value = memberItems
                        }

                        // E.g. after two pages of 20 with a total of 45, loadedCount is 40 and
                        // more is reported; after a third page of 5 it reaches 45 and this becomes
                        // false.
                        hasMoreLiveData.value = loadedCount < response.data.total
                    } else {
                        ToastUtils2.showMessage(response.msg)
                    }
                }

            })
    }

    val itemClickListener = object : AccountItem2.OnItemClickListener {
        // position indexes memberItems, so it must match the adapter's order of that list. A
        // selected row is stored as a new MtGetMemberBean built from the row's account,
        // member_type and third_corp_name, keyed by account_id.
        override fun onItemClick(position: Int) {
            val memberItem = memberItems[position] as AccountItem2
            memberItem.selected = !memberItem.selected
            selectedItemLiveData.value = memberItem
            if (memberItem.selected) {
                selectedMembers[memberItem.data.account_id] = MtGetMemberBean().apply {
                    account = memberItem.data.account
                    member_type = memberItem.data.member_type
                    third_corp_name = memberItem.data.third_corp_name
                }
            } else {
                selectedMembers.remove(memberItem.data.account_id)
            }
            updateSelectedCount()
        }
    }

    /**
     * Passes a copy of the selected values, in map order, along with the corporation and member
     * type.
     */
    fun openMemberSearch(act: Activity) {
        val members = arrayListOf<MtGetMemberBean>()
        selectedMembers.forEach { (t, u) ->
            members.add(u)
        }
        MemberSearchActivity.launchWithType(act, corpId, members, 3, memberType)
    }

    /**
     * Only a successful result with the extra present changes anything. It replaces the whole
     * selection using the same id-then-mobile keying as initMembers, then re-marks each loaded row
     * by account_id, so a selection keyed by mobile leaves its row unselected. Every item is cast
     * to AccountItem2, so memberItems must hold only those.
     */
    fun onMemberSearchResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                val members = data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS")
                if (members != null) {
                    selectedMembers.clear()
                    members.forEach {
                        when {
                            !it.account?.id.isNullOrEmpty() -> {
                                selectedMembers[it.account.id] = it
                            }
                            !it.account?.mobile.isNullOrEmpty() -> {
                                selectedMembers[it.account.mobile] = it
                            }
                        }
                    }
                    memberItems.forEach {
                        val dto = it as AccountItem2
                        it.selected = selectedMembers[dto.data.account_id] != null
                    }
                    membersLiveData.value = memberItems
                    updateSelectedCount()
                }
            }
        }
    }

    /**
     * Publishes a new list, so later additions or removals in selectedMembers do not change what
     * was handed to RoomLiveData.members.
     */
    fun publishSelectedMembers() {
        val members = ArrayList<MtGetMemberBean>()
        selectedMembers.entries.forEach {
            members.add(it.value)
        }
        RoomLiveData.members.value = members
    }

}
