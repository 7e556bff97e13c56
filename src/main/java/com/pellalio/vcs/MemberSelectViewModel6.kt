/*
 * Runs a member picker for one corporation: setup resolves the corporation id, title and member
 * type, restores earlier picks and loads the first page, and later loadMembers calls append
 * further pages to items. Picks live in selectedMembers, and every change to them re-runs
 * countSelectedMembers so count stays in step. Row taps toggle picks through itemClickListener, a
 * search screen can replace the whole set through onSearchResult, and returnSelectedMembers hands
 * the set to the callback. The view observes the LiveData getters, and items is the one list that
 * is changed and republished.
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

class MemberSelectViewModel6 : ViewModel() {
    private var corpId: String? = null
    private val membersLiveData: MutableLiveData<List<BaseDto<*>>> = MutableLiveData()
    private val selectedItemLiveData: MutableLiveData<BaseDto<*>> = MutableLiveData()
    private val corpNameLiveData: MutableLiveData<String> = MutableLiveData()
    private val countLiveData: MutableLiveData<Int> = MutableLiveData(0)
    private val hasMoreLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val titleLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * pageOffset is the offset of the last page fetched, and loadedCount counts the rows now in
     * items across pages; the two drive paging and hasMore.
     */
    private var pageOffset = 0
    private var loadedCount = 0
    /**
     * Stays null until setup receives a type of 0 or more, and while it is null no pick is
     * counted.
     */
    private var memberType: Int? = null
    private var loadingState = false
    private var resultCallback: MembersCallback? = null
    val items: MutableList<BaseDto<*>> = ArrayList()
    /**
     * Keyed by account id, or by mobile number when the id is missing; a row is shown ticked only
     * when its account_id is a key here.
     */
    val selectedMembers: HashMap<String, MtGetMemberBean> = HashMap()
    val members: MutableLiveData<List<BaseDto<*>>>
        get() = membersLiveData
    val selectedItem: MutableLiveData<BaseDto<*>>
        get() = selectedItemLiveData
    val corpName: MutableLiveData<String>
        get() = corpNameLiveData
    val count: MutableLiveData<Int>
        get() = countLiveData
    val hasMore: MutableLiveData<Boolean>
        get() = hasMoreLiveData
    val loading: MutableLiveData<Boolean>
        get() = loadingLiveData
    fun setPageOffset(pageOffset: Int) {
        this.pageOffset = pageOffset
    }

    val title: MutableLiveData<Int>
        get() = titleLiveData

    fun setLoading(loading: Boolean) {
        this.loadingState = loading
    }

    /**
     * A null or empty corpId falls back to the signed-in account's corporation. Type 0 sets the
     * internal title and the account's corporation name, type 1 sets the external title, and any
     * other non-negative type is stored with no title.
     */
    fun setup(oldMembers: List<MtGetMemberBean>?, corpId: String?, type: Int, listener: MembersCallback?) {
        this.corpId = corpId
        resultCallback = listener
        if (this.corpId == null || this.corpId!!.isEmpty()) {
            this.corpId = EzmHelper.getInstance().accountData.corp.id
        }
        if (type >= 0) {
            memberType = type
            when (type) {
                0 -> {
                    titleLiveData.value = R.string.ys_mt_reserve_add_invite_type_internal
                    corpNameLiveData.value = EzmHelper.getInstance().accountData.corp.name
                }
                1 -> titleLiveData.value = R.string.ys_mt_reserve_add_invite_type_corp_external
            }
        }
        selectedMembers.clear()
        if (oldMembers != null) {
            // Members are keyed by account id, falling back to the mobile number
            for (bean in oldMembers) {
                // Beans with neither an id nor a mobile number are dropped, and a repeated key
                // keeps the later bean.
                if (bean.account?.id?.isNullOrEmpty() == false) {
                    selectedMembers[bean.account.id] = bean
                } else if (bean.account?.mobile?.isNullOrEmpty() == false) {
                    selectedMembers[bean.account.mobile] = bean
                }
            }
            // Runs only when oldMembers is given; otherwise count keeps its last value even though
            // the picks were just cleared.
            countSelectedMembers()
        }
        loadMembers(true)
    }

    /**
     * Counts only picks whose member_type equals memberType. Example: three picks with types 0, 0
     * and 1 and memberType 0 give a count of 2.
     */
    private fun countSelectedMembers() {
        var count = 0
        for ((key, value) in selectedMembers) {
            if (memberType != null && value.member_type == memberType) {
                count++
            }
        }
        countLiveData.value = count
    }

    fun loadMembers(refresh: Boolean) {
        // Refresh always starts at 0; otherwise the next page follows the last one. Example:
        // pageOffset 20 gives an offset of 40.
        val offset = if (refresh) 0 else pageOffset + DEFAULT_LIMIT
        MeetingApi.getCorporationMembersByType(corpId, memberType, offset, AppSettings.getFrameRateOptions(),
                object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
                    // A failed refresh empties and republishes the list, while a failed next-page
                    // load leaves the rows already shown.
                    override fun onError(throwable: Throwable) {
                        loadingLiveData.value = true
                        LoginErrorToaster.showLoginError(throwable)
                        if (refresh) {
                            loadedCount = 0
                            items.clear()
                            membersLiveData.value = items
                        }
                    }

                    override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                        loadingLiveData.value = true
                        if (refresh) {
                            loadedCount = 0
                            items.clear()
                        }
                        // Records this page's offset so the next non-refresh call steps on from
                        // it.
                        setPageOffset(if (refresh) 0 else offset)
                        if (response.succeed()) {
                            val accounts = response.data.items
                            if (accounts != null) {
                                for (account in accounts) {
                                    // The signed-in user's own row is added but disabled, so it
                                    // cannot be toggled from the list.
                                    val disabled = account.account_id == EzmHelper.getInstance().accountData.account.id
                                    val item: AccountItem2 = AccountItem2(account)
                                    // The lookup uses account_id alone, so picks stored under a
                                    // mobile number do not tick any row.
                                    item.selected = selectedMembers[account.account_id] != null
                                    item.enabled = !disabled
                                    item.listener = itemClickListener
                                    items.add(item)
                                    loadedCount++
                                }
                                membersLiveData.value = items
                            }
                            // Example: a total of 45 with 40 rows loaded leaves hasMore true, and
                            // after the next page brings loadedCount to 45 it turns false.
                            hasMoreLiveData.value = loadedCount < response.data.total
                        } else {
                            ToastUtils2.showMessage(response.msg)
                        }
                    }
                })
    }

    /**
     * Sends the search screen a snapshot of the current picks, together with corpId and
     * memberType.
     */
    fun openMemberSearch(activity: Activity) {
        val list: ArrayList<MtGetMemberBean> = ArrayList()
        for ((key, value) in selectedMembers) {
            list.add(value)
        }
        MemberSearchActivity.launchWithType(activity, corpId, list, 3, memberType)
    }

    /**
     * A result code other than OK, missing data or a missing member list leaves the picks
     * untouched. Otherwise the picks are replaced wholesale, every loaded row is re-ticked against
     * them, and the count is redone.
     */
    fun onSearchResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val members = data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS")
        if (members != null) {
            selectedMembers.clear()
            for (bean in members) {
                if (bean.account?.id?.isNullOrEmpty() == false) {
                    selectedMembers[bean.account.id] = bean
                } else if (bean.account?.mobile?.isNullOrEmpty() == false) {
                    selectedMembers[bean.account.mobile] = bean
                }
            }
            for (item in items) {
                // The cast holds because loadMembers adds only AccountItem2 rows to items.
                val dto = item as AccountItem2
                dto.selected = selectedMembers[dto.data.account_id] != null
            }
            membersLiveData.value = items
            countSelectedMembers()
        }
    }

    /**
     * The list follows HashMap iteration order, which is unspecified, and nothing happens when no
     * callback was given to setup.
     */
    fun returnSelectedMembers() {
        val list: MutableList<MtGetMemberBean> = ArrayList()
        for ((key, value) in selectedMembers) {
            list.add(value)
        }
        if (resultCallback != null) {
            resultCallback!!.onMembersSelected(list)
        }
    }

    /**
     * position indexes items directly. Each tap flips the row, publishes it through selectedItem,
     * and either stores a new bean built from the row's account, member_type and third_corp_name
     * under its account_id or removes that key.
     */
    val itemClickListener: AccountItem2.OnItemClickListener = object : AccountItem2.OnItemClickListener {
        override fun onItemClick(position: Int) {
            setLoading(true)
            val item: AccountItem2 = items.get(position) as AccountItem2
            item.selected = !item.selected
            selectedItemLiveData.value = item
            if (item.selected) {
                val key: String = item.data.account_id
                val bean = MtGetMemberBean()
                bean.account = item.data.account
                bean.member_type = item.data.member_type
                bean.third_corp_name = item.data.third_corp_name
                selectedMembers[key] = bean
            } else {
                selectedMembers.remove(item.data.account_id)
            }
            countSelectedMembers()
        }
    }

    interface MembersCallback {
        fun onMembersSelected(members: List<MtGetMemberBean>)
    }

    companion object {
        /**
         * Page size that sets how far each non-refresh load steps the offset past pageOffset.
         */
        private const val DEFAULT_LIMIT = 20
    }
}
