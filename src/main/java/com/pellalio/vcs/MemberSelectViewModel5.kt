/*
 * Drives a member picker that browses one corporation's org tree, lets the user tick whole orgs or
 * single accounts, and finally hands back one combined member list. setupSelection seeds the
 * selection maps, builds a root org and calls loadOrgChildren. That method rebuilds the breadcrumb
 * trail, fetches the child orgs and then chains fetchMemberPage, so org rows come before account
 * rows in the shared memberItems list. Row listeners toggle entries in selectedOrgs and
 * selectedMembers, keyed by id, and each toggle pushes the changed row, a new summary and new
 * counts through LiveData. loadSelectedAccounts expands the ticked orgs into accounts page by
 * page, and notifyMemberSelection merges them with the single picks and extra members before
 * calling the listener.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.constant.MtCons
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtBaseListData
import com.ys7.ezm.http.response.MtListMemberResponseData
import com.ys7.ezm.http.response.MtListOrgResponseData
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccountChoose
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.SelectedListActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2

class MemberSelectViewModel5 : ViewModel() {

    /**
     * Snapshot of how many members and orgs are selected; updateSummary builds a new one each time
     * and posts it through countsLive.
     */
    class SelectionCounts {
        private var memberCount = 0
        private var orgCount = 0

        fun getMemberCount(): Int {
            return memberCount
        }

        fun setMemberCount(memberCount: Int) {
            this.memberCount = memberCount
        }

        fun getOrgCount(): Int {
            return orgCount
        }

        fun setOrgCount(orgCount: Int) {
            this.orgCount = orgCount
        }
    }

    /**
     * Compared with 2 in fetchMemberPage: any other value disables the row of the logged-in
     * account.
     */
    private var memberType: Int = 0
    private var memberSelectionListener: MemberSelectionListener? = null

    private var corpId: String? = null

    private var currentOrgId: String? = null

    private var corpOrg: MtCorporationOrg? = null

    private var rootOrg: MtCorporationOrg? = null

    /**
     * Offset of the member page last loaded with success; reload(false) asks for this value plus
     * 20.
     */
    private var memberOffset = 0

    private var accountOffset = 0

    /**
     * Id of the initial member whose role was above zero; accounts with this id get role 1 when
     * the final list is built.
     */
    private var ownerId: String? = null

    private var refreshing = false

    /**
     * Page size for listCorpAccountChoices; each further request moves accountOffset forward by
     * this amount.
     */
    private val pageSize = 10000


    val breadcrumbsLive = MutableLiveData<List<BaseDto<*>>>(ArrayList<BaseDto<*>>())

    val itemsLive = MutableLiveData<List<BaseDto<*>>>(ArrayList<BaseDto<*>>())

    val itemChangedLive = MutableLiveData<BaseDto<*>>()

    val loadingLive = MutableLiveData<Boolean>(false)


    val hasMoreLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    val loadDoneLive: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)


    val noticeLive: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)

    val countsLive = MutableLiveData<MemberSelectViewModel5.SelectionCounts>()

    val summaryLive: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Single accounts picked by the user, keyed by account id; LinkedHashMap keeps insertion
     * order, so the summary and the result list follow the order of selection.
     */
    private val selectedMembers: LinkedHashMap<String, MtGetMemberBean> =
        LinkedHashMap<String, MtGetMemberBean>()

    /**
     * Orgs ticked as a whole, keyed by org id; their accounts are only expanded in
     * loadSelectedAccounts.
     */
    private val selectedOrgs: LinkedHashMap<String, MtCorporationOrg> =
        LinkedHashMap<String, MtCorporationOrg>()

    /**
     * Initial members with no account id or with a member_type other than 0; they are appended
     * unchanged to the final list.
     */
    private val extraMembers: ArrayList<MtGetMemberBean> = ArrayList<MtGetMemberBean>()

    /**
     * Backing list for itemsLive, holding org rows first and then account rows; the same instance
     * is posted every time.
     */
    private val memberItems: ArrayList<BaseDto<*>> = ArrayList<BaseDto<*>>()

    private val breadcrumbItems: ArrayList<BaseDto<*>> = ArrayList<BaseDto<*>>()

    /**
     * Result list built by loadSelectedAccounts and notifyMemberSelection; it is cleared at the
     * start of each build.
     */
    private val selectedMemberList: ArrayList<MtGetMemberBean> = ArrayList<MtGetMemberBean>()


    /**
     * Tapping an org's name drills into it, while tapping its checkbox toggles it in selectedOrgs.
     */
    private val orgListener: CorpOrgListener = object : CorpOrgListener {
        override fun onOrgSelected(org: MtCorporationOrg) {
            loadOrgChildren(org)
        }


        override fun onDtoSelected(dto: CorporationOrgDto) {
            setRefreshing(true)
            // The flag is flipped first and the map then follows the new state, so the row and
            // selectedOrgs agree.
            dto.isChecked = (!dto.isChecked)
            if (dto.isChecked) {
                selectedOrgs.put(dto.data.id, dto.data)
            } else {
                selectedOrgs.remove(dto.data.id)
            }
            itemChangedLive.value = dto
            updateSummary()
        }
    }

    /**
     * Breadcrumb entries only navigate and never change the selection.
     */
    private val breadcrumbListener: CorpOrgCallback = object : CorpOrgCallback {
        override fun onOrgSelected(org: MtCorporationOrg) {
            loadOrgChildren(org)
        }
    }


    private val accountListener: DtoListener =
        object : DtoListener {
            override fun onSelect(dto: CorporationAccountItem) {
                setRefreshing(true)
                dto.selected = !dto.selected
                if (dto.selected) {
                    // The stored bean is new and only its account field is set.
                    selectedMembers.put(
                        dto.data.account.id,
                        MtGetMemberBean().also { bean -> bean.account = dto.data.account })
                } else {
                    selectedMembers.remove(dto.data.account.id)
                }
                itemChangedLive.value = dto
                updateSummary()
            }
        }

    private fun updateSummary() {
        val summary = StringBuilder()
        // Names are added until the text passes 50 characters; with names of 30 characters the
        // text is 31 after the first and 62 after the second, so the loop stops there. Org names
        // after it are not capped.
        for ((key, value) in selectedMembers) {
            summary.append(value.account.getNickname()).append(",")
            if (summary.length > 50) {
                break
            }
        }

        for ((key, value1) in selectedOrgs) {
            summary.append(value1.name).append(",")
        }
        // Drops the trailing comma; with nothing selected the builder stays empty.
        if (summary.length > 1) {
            summary.deleteCharAt(summary.length - 1)
        }
        summaryLive.value = summary.toString()

        val counts: SelectionCounts = SelectionCounts().also {
            it.setMemberCount(selectedMembers.size)
            it.setOrgCount(selectedOrgs.size)
        }

        countsLive.value = counts
    }

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    fun setupSelection(
        corpId: String?,
        memberType: Int,
        member: List<MtGetMemberBean?>?,
        listener: MemberSelectionListener?
    ) {
        memberSelectionListener = listener
        this.memberType = memberType
        this.corpId = corpId
        // Splits the initial members: those shown as ticked account rows and those only passed
        // through.
        if (!member.isNullOrEmpty()) {
            for (memberBean in member) {
                val memberId = memberBean!!.account?.id
                // Only members with an account id and member_type 0 go into selectedMembers;
                // everything else goes to extraMembers.
                if (memberId != null && memberBean.member_type == 0) {
                    selectedMembers.put(memberId, memberBean)
                } else {
                    extraMembers.add(memberBean)
                }
                // A positive role marks the owner; its id is kept so that beans rebuilt later can
                // get role 1 again.
                if (memberBean.role > 0) {
                    ownerId = memberBean.account.id
                }
            }

            updateSummary()
        }
        // For the logged-in account's own corporation the name is already known; any other corpId
        // needs a getCorporation request first, and on success loading is cleared only when the
        // org load ends.
        if (corpId == EzmHelper.getInstance().accountData.corp.id) {
            val corpName = EzmHelper.getInstance().accountData.corp.name
            buildCorpRootOrg(corpName)
        } else {
            loadingLive.value = (true)
            MeetingApi.getCorporation(corpId, object : YsCallback<BaseResponse<MtCorporation>>() {
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLive.value = (false)
                }

                public override fun onNext(response: BaseResponse<MtCorporation>) {
                    if (response.succeed()) {
                        val corpName: String = response.data!!.name
                        buildCorpRootOrg(corpName)
                    } else {
                        loadingLive.value = (false)
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })
        }
    }

    /**
     * The root org is given no id, so loadOrgChildren requests orgs with a null org id and the
     * member request then passes an empty pid.
     */
    private fun buildCorpRootOrg(corpName: String) {
        val orgItem: MtCorporationOrg =
            MtCorporationOrg().also { it.name = corpName; it.corp_id = corpId; it.org_count = 1 }

        corpOrg = orgItem
        loadOrgChildren(orgItem)
    }

    fun openMemberSearch(activity: Activity) {
        val members: ArrayList<MtGetMemberBean> = ArrayList<MtGetMemberBean>()
        for ((key, value) in selectedMembers) {
            members.add(value)
        }
        // Copies the single picks into a new list before launching the search screen for this
        // corporation.
        MemberSearchActivity.launchWithType(
            activity,
            corpId,
            members,
            3,
            MtCons.MEMBER_QUERY_TYPE_INTERNAL
        )
    }

    fun openSelectedList(activity: Activity) {
        // Passes both selection maps to the static setters; onSelectedListChanged later reads the
        // dirty flag to decide whether to refresh.
        SelectedListActivity.setMemberMap(selectedMembers)
        SelectedListActivity.setOrgMap(selectedOrgs)
        SelectedListActivity.start(activity)
    }

    fun onSelectedListChanged() {
        if (SelectedListActivity.isDirty()) {
            updateSummary()
            // Reloading the current org rebuilds every row's checked state from the maps.
            corpOrg?.let { loadOrgChildren(it) }
            SelectedListActivity.setDirty(false)
        }
    }

    private fun rebuildBreadcrumbs(item: MtCorporationOrg) {
        breadcrumbItems.clear()
        addBreadcrumb(item)
        // The last entry is the org being shown, and its selected flag is cleared.
        if (breadcrumbItems.size > 0) {
            val last: BaseDto<*>? = breadcrumbItems.get(breadcrumbItems.size - 1)
            if (last is OrgListItem) {
                last.setSelected(false)
            }
        }

        breadcrumbsLive.value = (breadcrumbItems)
    }

    // Builds the path from the root down to this org, with separators between entries
    private fun addBreadcrumb(item: MtCorporationOrg) {
        // Inserting at index 0 while walking up the parent chain puts the root first: starting at
        // C with parents B and A, the list ends as A, separator, B, separator, C. A parent that is
        // null or has id "-1" ends the walk.
        breadcrumbItems.add(0, OrgListItem(item, breadcrumbListener))

        val parent: MtCorporationOrg? = item.parent
        if (parent != null && (parent.id != "-1")) {
            breadcrumbItems.add(0, EmptyDto2())
            addBreadcrumb(parent)
        }
    }


    /**
     * Makes the given org the current one, then loads its child orgs and, after them, its members.
     */
    private fun loadOrgChildren(item: MtCorporationOrg) {
        currentOrgId = item.id
        corpOrg = item
        rebuildBreadcrumbs(item)
        // Id "-1" shows a single rootOrg row and sends no request.
        if (currentOrgId == "-1") {
            memberItems.clear()
            memberItems.add(CorporationOrgDto(rootOrg!!, orgListener))
            itemsLive.value = (memberItems)
            return
        }
        // Member paging restarts from zero for each org.
        memberOffset = 0
        loadingLive.value = (true)
        MeetingApi.listOrganizations(
            corpId,
            currentOrgId,
            object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadDoneLive.value = true
                    loadingLive.value = (false)
                    memberItems.clear()
                    itemsLive.value = memberItems
                }

                public override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                    memberItems.clear()
                    if (response.succeed()) {
                        for (org in response.data!!.items) {
                            // Each child keeps a link to the org it came from, which addBreadcrumb
                            // follows upward.
                            org!!.parent = (item)
                            val dto: CorporationOrgDto = CorporationOrgDto(org, orgListener)
                            dto.isChecked = (selectedOrgs.get(org.id) != null)
                            memberItems.add(dto)
                        }

                        // Loading flags and itemsLive are left alone here; fetchMemberPage sets
                        // them once the member page returns, so orgs and members appear together.
                        if (item.id != "-1") {
                            fetchMemberPage(currentOrgId, memberOffset)
                        }
                    } else {
                        loadDoneLive.value = true
                        loadingLive.value = (false)
                        itemsLive.value = (memberItems)
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })
    }

    private fun fetchMemberPage(pid: String?, offset: Int) {
        MeetingApi.searchMembers(
            corpId,
            pid ?: "",
            offset,
            AppSettings.getFrameRateOptions(),
            object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadDoneLive.value = true
                    loadingLive.value = (false)
                    itemsLive.value = (memberItems)
                }

                override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                    loadDoneLive.value = true
                    loadingLive.value = (false)
                    if (response.succeed()) {
                        // The offset is recorded only on success, so after a failed request
                        // reload(false) asks for the same page again.
                        memberOffset = offset
                        for (memberBean in response.data!!.items) {
                            val dto: CorporationAccountItem =
                                CorporationAccountItem(memberBean, accountListener)
                            // With memberType 2 every row stays enabled; otherwise the logged-in
                            // account's own row is disabled.
                            if (memberType != 2) {
                                dto.enabled =
                                    (memberBean.account.id != EzmHelper.getInstance().accountData.account.id)
                            }
                            dto.selected = (selectedMembers.get(memberBean.account.id) != null)
                            memberItems.add(dto)
                        }
                        // Counts only account rows, since org rows share the list: 3 orgs and 20
                        // accounts against a total of 45 gives 20 < 45, so more pages remain.
                        var count = 0
                        for (item1 in memberItems) {
                            count += if (item1 is CorporationAccountItem) 1 else 0
                        }
                        hasMoreLive.value = (count < response.data!!.total)
                    } else {
                        ToastUtils2.showMessage(response.msg)
                    }
                    itemsLive.value = (memberItems)
                }
            })
    }

    /**
     * true reloads the current org from the start; false appends the member page at memberOffset +
     * 20.
     */
    fun reload(refresh: Boolean) {
        if (refresh) {
            corpOrg?.let { loadOrgChildren(it) }
        } else {
            fetchMemberPage(currentOrgId, memberOffset + 20)
        }
    }

    /**
     * Joins the ticked org ids with commas, so ids a and b give "a,b"; with no org ticked, the
     * result is built from the single picks and extra members alone.
     */
    fun loadSelectedAccounts() {
        selectedMemberList.clear()
        accountOffset = 0
        val orgIds = StringBuilder()
        for ((key, value) in selectedOrgs) {
            orgIds.append(value.id).append(",")
        }
        if (orgIds.length > 1) {
            orgIds.deleteCharAt(orgIds.length - 1)
            fetchAccountsByOrgIds(orgIds.toString())
        } else {
            notifyMemberSelection()
        }
    }

    // Requests pages until all accounts of the selected orgs have been collected
    private fun fetchAccountsByOrgIds(oids: String?) {
        loadingLive.value = (true)
        MeetingApi.listCorpAccountChoices(
            corpId,
            accountOffset,
            pageSize,
            oids,
            object : YsCallback<BaseResponse<MtBaseListData<MtCorporationAccountChoose>>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLive.value = (false)
                }

                override fun onNext(response: BaseResponse<MtBaseListData<MtCorporationAccountChoose>>) {
                    if (response.succeed()) {
                        val items = response.data!!.items
                        if (items != null) {
                            for (account in items) {
                                val memberBean: MtGetMemberBean = MtGetMemberBean()
                                val maccount: MtAccount = MtAccount()
                                // Each choice becomes a member bean; corp_nickname fills both the
                                // account nickname and third_corp_name.
                                maccount.id = account!!.account_id
                                maccount.portrait = account.portrait
                                val name: String? = account.corp_nickname
                                maccount.corp_nickname = name
                                memberBean.account = maccount
                                memberBean.member_type = account.member_type
                                memberBean.third_corp_name = name
                                memberBean.role =
                                    if ((ownerId != null && (memberBean.account.id == ownerId))) 1 else 0
                                selectedMemberList.add(memberBean)
                            }
                        }

                        // Requests go on until the collected count reaches the reported total,
                        // moving accountOffset forward by pageSize each time: a total of 15000
                        // needs two requests, at offsets 0 and 10000. A page with null items adds
                        // nothing.
                        if (selectedMemberList.size < response.data!!.total) {
                            accountOffset += pageSize
                            fetchAccountsByOrgIds(oids)
                        } else {
                            loadingLive.value = (false)
                            notifyMemberSelection()
                        }
                    } else {
                        loadingLive.value = (false)
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })
    }

    private fun notifyMemberSelection() {
        // Accounts already collected from orgs are tracked by id, so single picks inside those
        // orgs are not added twice; extraMembers are appended without this check.
        val ids = LinkedHashSet<String>()
        for (member in selectedMemberList) {
            val id: String = member.account.id
            ids.add(id)
        }
        for ((key, value) in selectedMembers) {
            if (!ids.contains(value.account.id)) {
                selectedMemberList.add(MtGetMemberBean().also {
                    it.account = value.account; it.member_type =
                    value.member_type;
                    it.third_corp_name = value.third_corp_name; it.role =
                    if ((ownerId != null && (it.account.id == ownerId))) 1 else 0
                })
            }
        }
        selectedMemberList.addAll(extraMembers)

        memberSelectionListener?.onMembersSelected(selectedMemberList)
    }

    fun onActivityResult(resultCode: Int, data: Intent?) {
        // Replaces the single picks with the returned list, then re-ticks the account rows already
        // shown.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val members =
                data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS")
            members?.let {
                selectedMembers.clear()
                for (member in it) {
                    selectedMembers.put(member.account.id, member)
                }
                for (item in memberItems) {
                    if (item is CorporationAccountItem) {
                        item.selected = (selectedMembers.get(item.data.account.id) != null)
                    }
                }
                itemsLive.value = (memberItems)
                updateSummary()
            }
        }
    }

    /**
     * Receives the final list: org accounts first, then single picks not already in it, then extra
     * members.
     */
    interface MemberSelectionListener {
        fun onMembersSelected(memberList: List<MtGetMemberBean?>?)
    }
}
