/*
 * Drives a member picker: it browses a corporation's org tree level by level with
 * MeetingApi.listHxOrganizations, and the user can tick accounts, orgs and whole corporations.
 * Ticks are kept in three maps keyed by id, and rows are rebuilt from those maps whenever a level
 * is reloaded. initialize must run first: it seeds the selection and builds the root org, then
 * starts the first fetch. confirmSelection expands every tick into single accounts through
 * listAllCorpAccounts and hands one merged list to the MemberResultListener. The search and
 * selected-list screens receive the selection, and onActivityResult and refreshSelection bring
 * their changes back.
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
import com.ys7.ezm.http.response.MtListOrgHxResponseData
import com.ys7.ezm.http.response.bean.Item
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.http.response.bean.MtCorporationAllAccount
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.SelectedListActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * Holds the whole picker state; every change a view needs is published through the LiveData fields
 * below, rather than by callbacks into the UI.
 */
class MemberSelectViewModel4 : ViewModel() {
    private var memberType: Int = 0
    private var resultListener: MemberResultListener? = null

    /**
     * Corporation being browsed; selectCorp replaces it, and so does the cur_corp of every
     * successful fetch, so later fetches and confirmation follow the server's choice.
     */
    private var corpId: String? = null
    /**
     * Mirrors currentOrg?.id; when null, loadOrgChildren fetches with the pidp it was given
     * instead.
     */
    private var currentOrgId: String? = null

    /**
     * Org whose children are listed; set to null when a response carries no search_pid_org, which
     * makes reload a no-op.
     */
    private var currentOrg: MtCorporationOrg? = null
    /**
     * Synthetic root built by createRootOrg from the corporation name; only its name, corp_id and
     * org_count are set, and it is shown alone when an org with id "-1" is opened.
     */
    private var rootOrg: MtCorporationOrg? = null

    private var pageNumber: Int = 0
    private val limit: Int = 10000

    private var selectedTotal: Int = 0


    /**
     * Rows of the current level in a fixed order: accounts, then child orgs, then child
     * corporations. Cleared and refilled on each fetch, and this same instance is posted to
     * itemsData.
     */
    private val listItems: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * Header row: each open corporation, then the current corporation, then the breadcrumb path to
     * the current org.
     */
    private val corpItems: MutableList<BaseDto<*>> = mutableListOf()

    /**
     * Path from the top org down to the current one, built back to front by addBreadcrumb.
     */
    private val breadcrumbItems: MutableList<BaseDto<*>> = mutableListOf()

    /**
     * Ticked accounts keyed by account id, so ticking the same account again replaces rather than
     * duplicates; account rows take their checked state from here when rebuilt.
     */
    private val selectedMembers = mutableMapOf<String, MtGetMemberBean>()
    /**
     * Ticked orgs keyed by org id; org rows read their checked state from here.
     */
    private val selectedOrgs = mutableMapOf<String, MtCorporationOrg>()

    /**
     * Ticked corporations keyed by corporation id; child corporation rows read their state from
     * here.
     */
    private val selectedCorps = mutableMapOf<String, MtCorporation>()

    /**
     * Output list, filled by fetchAccounts and deliverResult during confirmation.
     */
    private val resultMembers = mutableListOf<MtGetMemberBean>()
    /**
     * Initial members without an account id; they cannot be keyed, so they bypass the maps and are
     * appended unchanged to every result.
     */
    private val extraMembers = mutableListOf<MtGetMemberBean>()

    private val corpListData = MutableLiveData<List<BaseDto<*>>>(ArrayList())
    private val itemsData = MutableLiveData<List<BaseDto<*>>>(ArrayList())
    private val itemUpdate = MutableLiveData<BaseDto<*>>()
    private val loadingData = MutableLiveData(false)
    private val cancelableData = MutableLiveData(false)
    private val emptyData = MutableLiveData(false)
    private val errorData = MutableLiveData(false)

    private val countsData = MutableLiveData<SelectionCounts>()
    private val summaryData = MutableLiveData<String>()

    /**
     * Set only when the logged-in user's account id appears in the initial member list;
     * deliverResult uses it to let that one account keep role 1.
     */
    private var selfAccountId: String? = null
    private var dirty: Boolean = false

    /**
     * Getters expose the mutable LiveData objects themselves, not read-only views.
     */
    val corpList: MutableLiveData<List<BaseDto<*>>> get() = this.corpListData
    val items: MutableLiveData<List<BaseDto<*>>> get() = this.itemsData
    val itemUpdateData: MutableLiveData<BaseDto<*>> get() = this.itemUpdate

    val loading: MutableLiveData<Boolean> get() = this.loadingData

    val cancelable: MutableLiveData<Boolean> get() = this.cancelableData

    val empty: MutableLiveData<Boolean> get() = this.emptyData

    val error: MutableLiveData<Boolean> get() = this.errorData

    val counts: MutableLiveData<SelectionCounts> get() = this.countsData

    val summary: MutableLiveData<String> get() = this.summaryData

    fun setDirty(value: Boolean) {
        dirty = value
    }

    /**
     * Joins the picked names with commas, e.g. members "Ann" and "Bob" give "Ann,Bob," and then
     * "Ann,Bob" once the trailing comma goes. The member loop checks the length after each append,
     * so it stops once the text passes 50 characters, which may be one name past 50. Org and
     * corporation names are always added in full.
     */
    private fun buildSummary() {
        val builder = StringBuilder()
        for (entry in selectedMembers) {
            builder.append(entry.value.account.nickname).append(",")
            if (builder.length > 50) break
        }

        for (entry in selectedOrgs) {
            builder.append(entry.value.name).append(",")
        }

        for (entry in selectedCorps) {
            builder.append(entry.value.name).append(",")
        }

        if (builder.length > 1) {
            builder.deleteCharAt(builder.length - 1)
        }

        summaryData.value = builder.toString()
        // A new SelectionCounts is posted on each call, so observers never see a shared object
        // change under them.
        countsData.value = SelectionCounts().apply {
            memberCount = selectedMembers.size
            orgCount = selectedOrgs.size
            corpCount = selectedCorps.size
        }
    }

    /**
     * Stores the listener and ids, then keys each given member by account id, and builds the
     * summary only if the list had entries. If corpId is the logged-in user's corporation, the
     * root is built at once. Otherwise the corporation's name is fetched first, and the list stays
     * empty until that call succeeds.
     */
    fun initialize(
        corpId: String?,
        memberType: Int,
        memberList: MutableList<out MtGetMemberBean>?,
        onResultListener: MemberResultListener?
    ) {
        this.resultListener = onResultListener
        this.memberType = memberType

        this.corpId = corpId
        if (memberList != null && memberList.isNotEmpty()) {
            for (bean in memberList) {
                val accountId = bean.account?.id
                if (accountId != null) {
                    selectedMembers[accountId] = bean
                } else {
                    // A member with no account id cannot go into the id-keyed map, so it is kept
                    // aside and re-added by deliverResult.
                    extraMembers.add(bean)
                }

                if (EzmHelper.getInstance().getAccountId().equals(accountId)) {
                    selfAccountId = accountId
                }
            }
            buildSummary()
        }

        // Local path: the corporation name is already in the account data, so no request is
        // needed.
        if (corpId == EzmHelper.getInstance().getAccountData().corp.id) {
            val name = EzmHelper.getInstance().getAccountData().corp.name
            createRootOrg(name)
        } else {
            loadingData.value = true
            MeetingApi.getCorporation(corpId, object :
                YsCallback<BaseResponse<MtCorporation>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure no root is built, so nothing further loads until another call.
                    LoginErrorToaster.showLoginError(e)
                    loadingData.setValue(false)
                }

                override fun onNext(t: BaseResponse<MtCorporation>) {
                    if (t.succeed()) {
                        createRootOrg(t.data.name)
                    } else {
                        loadingData.setValue(false)
                        com.ys7.ezm.util.ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        }
    }

    /**
     * Sets both root and current org to the new synthetic root, then fetches the top level
     * (default pid "") of corpId.
     */
    private fun createRootOrg(
        corpName: String,
    ) {
        val rootOrg = MtCorporationOrg().apply {
            this.name = corpName
            this.corp_id = corpId
            this.org_count = 1
        }

        this.rootOrg = rootOrg
        this.currentOrg = rootOrg
        fetchChildren(corpId)
    }

    /**
     * Gives the search screen a fresh list of the selected members. The values 3 and the internal
     * query type are passed as they are, and a result is handled by onActivityResult.
     */
    fun openMemberSearch(activity: Activity) {
        val members = ArrayList<MtGetMemberBean>()
        for (entry in selectedMembers) {
            members.add(entry.value)
        }
        MemberSearchActivity.launchWithType(
            activity,
            corpId,
            members,
            3,
            MtCons.MEMBER_QUERY_TYPE_INTERNAL
        )
    }

    /**
     * Hands the three selection maps to SelectedListActivity's static setters before starting it;
     * refreshSelection later checks that screen's dirty flag.
     */
    fun openSelectedList(activity: Activity) {
        val selectedList = SelectedListActivity
        selectedList.setMemberMap(selectedMembers)
        selectedList.setOrgMap(selectedOrgs)
        selectedList.setCorporationMap(selectedCorps)
        selectedList.start(activity)
    }

    /**
     * Meant to run on return from the selected list. Only when that screen reports changes does it
     * rebuild the summary and re-fetch the current org, so row checks are recomputed from the
     * maps; clearing the flag makes a second call do nothing.
     */
    fun refreshSelection() {
        val selectedList = SelectedListActivity
        if (selectedList.isDirty()) {
            // Refresh summary
            buildSummary()

            // Set current page item's checked state
            loadOrgChildren(currentOrg, null)

            // Reset dirty flag
            selectedList.setDirty(false)
        }
    }


    /**
     * Walks up the parent chain, prepending at each step, so the result reads top-down. For C
     * under B under A: [C], then [EmptyDto2, C], then [B, EmptyDto2, C], and finally [A,
     * EmptyDto2, B, EmptyDto2, C]. It stops at a null parent or one whose id is "-1".
     */
    private fun addBreadcrumb(org: MtCorporationOrg) {
        breadcrumbItems.add(0, OrgListItem(org, this.orgClickListener))

        val parent = org.parent
        if (parent != null && parent.id != "-1") {
            breadcrumbItems.add(0, EmptyDto2())
            addBreadcrumb(org.parent)
        }
    }

    /**
     * An org with id "-1" shows only the root org row without a request, and rootOrg must already
     * be built. Any other org resets paging, shows loading and fetches its children. A null org
     * fetches with pidp, e.g. pidp null passes an explicit null rather than the "" default.
     */
    private fun loadOrgChildren(org: MtCorporationOrg?, pidp: String? = null) {
        currentOrgId = org?.id
        currentOrg = org

        if (org?.id == "-1") {
            listItems.clear()
            listItems.add(
                CorporationOrgDto(
                    rootOrg!!,
                    orgCheckListener
                )
            )
            itemsData.setValue(listItems)
            return
        }

        pageNumber = 0
        loadingData.setValue(true)
        if (currentOrgId == null) {
            fetchChildren(corpId, pidp)
        } else {
            fetchChildren(corpId, currentOrgId)
        }
    }

    /**
     * Switches the corporation being browsed and loads its top level with the default pid.
     */
    private fun selectCorp(mtCorporation: MtCorporation) {
        corpId = mtCorporation.id
        loadingData.setValue(true)
        fetchChildren(corpId)
    }

    /**
     * The success path clears all three lists, then rebuilds the header from the open
     * corporations, the current corporation and the breadcrumb. It then rebuilds the rows from the
     * direct accounts, direct orgs and child corporations, checking each one against the selection
     * maps.
     */
    fun fetchChildren(corpId: String?, pid: String? = "") {
        MeetingApi.listHxOrganizations(
            corpId,
            pid,
            object : YsCallback<BaseResponse<MtListOrgHxResponseData>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    // On error the rows are emptied and the empty state is shown; the header keeps
                    // its old items.
                    emptyData.value = true
                    loadingData.value = false
                    listItems.clear()
                    itemsData.value = listItems
                }

                override fun onNext(t: BaseResponse<MtListOrgHxResponseData>) {
                    loadingData.value = false
                    if (t.succeed()) {
                        emptyData.value = false
                        listItems.clear()
                        corpItems.clear()
                        breadcrumbItems.clear()


                        val openCorpList = t.data.open_corp_list
                        if (openCorpList != null) {
                            for (corporation in openCorpList) {
                                corpItems.add(
                                    CorporationItem(
                                        corporation,
                                        corpClickListener
                                    )
                                )
                                // Each open corporation is followed by an EmptyDto2 entry.
                                corpItems.add(EmptyDto2())
                            }
                        }


                        if (t.data.cur_corp != null) {
                            this@MemberSelectViewModel4.corpId = t.data.cur_corp.id

                            val cb = CorporationItem(t.data.cur_corp, corpClickListener)
                            corpItems.add(cb)
                            // An EmptyDto2 follows the current corporation only when a breadcrumb
                            // comes after it.
                            if (t.data.search_pid_org != null) {
                                corpItems.add(EmptyDto2())
                            } else {
                                cb.checked = false
                            }
                        }

                        if (t.data.search_pid_org != null) {
                            addBreadcrumb(t.data.search_pid_org)
                        } else {
                            // No search_pid_org means the top level is shown, so there is no
                            // current org to reload, and new child orgs get a null parent.
                            currentOrg = null
                        }

                        corpItems.addAll(breadcrumbItems)
                        // With a breadcrumb, the last header item is the current org, and it is
                        // set unselected.
                        if (corpItems.size > 0) {
                            if (corpItems[corpItems.size - 1] is OrgListItem) {
                                (corpItems[corpItems.size - 1] as OrgListItem).setSelected(
                                    false)
                            }
                        }
                        corpList.setValue(corpItems)

                        val directlyAccList = t.data.directly_acc_list
                        if (directlyAccList != null) {
                            for (account in directlyAccList) {
                                // Accounts with role 1 are left out of the rows; the logged-in
                                // user's own row is listed but disabled.
                                if (account.role != 1) {
                                    listItems.add(
                                        CorporationAccountItem(
                                            account,
                                            accountCheckListener
                                        ).apply {
                                            isEnabled = account.account.id != EzmHelper.getInstance()
                                                .getAccountData().account.id
                                            isSelected =
                                                selectedMembers[account.account.id] != null
                                        })
                                }
                            }
                        }

                        val directlyOrgList = t.data.directly_org_list
                        if (directlyOrgList != null) {
                            for (org in directlyOrgList) {
                                // Links each child org to the org being shown.
                                org.parent = currentOrg
                                listItems.add(
                                    CorporationOrgDto(
                                        org,
                                        orgCheckListener
                                    ).apply {
                                        isChecked =
                                            selectedOrgs[org.id] != null
                                    })
                            }
                        }

                        val sonObjList = t.data.son_obj_list
                        if (sonObjList != null) {
                            for (corporation in sonObjList) {
                                listItems.add(
                                    CorporationItem3(
                                        corporation,
                                        corpCheckListener
                                    ).apply {
                                        setSelected(
                                            selectedCorps[corporation.id] != null)
                                    })
                            }
                        }

                        itemsData.value = listItems
                    } else {
                        emptyData.value = true
                        loadingData.value = false
                        itemsData.value = listItems
                        com.ys7.ezm.util.ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }

    /**
     * Re-fetches the current org's children; does nothing while currentOrg is null.
     */
    fun reload(refresh: Boolean) {
        val org = currentOrg
        if (org != null) {
            loadOrgChildren(org)
        }
    }

    /**
     * Builds three comma lists from the maps: orgs as corp_id_id (org "7" of corp "c1" gives
     * "c1_7"), corporations and accounts by id. Trailing commas are cut, e.g. "a,b," becomes
     * "a,b". With nothing ticked it skips the request and delivers at once, so only extraMembers
     * are returned.
     */
    fun confirmSelection() {
        resultMembers.clear()
        selectedTotal = 0

        val corpIds = StringBuilder()
        val orgIds = StringBuilder()
        val accIds = StringBuilder()

        // Destructuring takes only each entry's key, and the value is looked up again by that key.
        for ((key) in selectedOrgs) {
            orgIds.append(selectedOrgs[key]!!.corp_id).append("_").append(selectedOrgs[key]!!.id)
                .append(",")
        }
        for ((key) in selectedCorps) {
            corpIds.append(selectedCorps[key]!!.id).append(",")
        }
        for ((key) in selectedMembers) {
            accIds.append(selectedMembers[key]!!.account.id).append(",")
        }


        if (orgIds.isEmpty() && corpIds.isEmpty() && accIds.isEmpty()) {
            deliverResult()
        } else {
            if (orgIds.isNotEmpty()) {
                orgIds.deleteCharAt(orgIds.length - 1)
            }
            if (corpIds.isNotEmpty()) {
                corpIds.deleteCharAt(corpIds.length - 1)
            }
            if (accIds.isNotEmpty()) {
                accIds.deleteCharAt(accIds.length - 1)
            }
            fetchAccounts(
                corpIds = corpIds.toString(),
                orgIds = orgIds.toString(),
                accountIds = accIds.toString()
            )
        }
    }

    /**
     * Expands the ticked corporations, orgs and accounts into single accounts on the server. Each
     * returned Item becomes a member with a new MtAccount copying five fields. On failure or an
     * unsuccessful response the listener is not called.
     */
    private fun fetchAccounts(corpIds: String?, orgIds: String?, accountIds: String?) {
        this.loadingData.setValue(true)
        MeetingApi.listAllCorpAccounts(
            corpIds,
            orgIds,
            accountIds,
            object :
                YsCallback<BaseResponse<MtCorporationAllAccount>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingData.setValue(false)
                }

                override fun onNext(t: BaseResponse<MtCorporationAllAccount>) {
                    if (t.succeed()) {
                        val items: List<Item> =
                            t.data.items
                        for (item in items) {
                            val memberBean = MtGetMemberBean()
                            memberBean.account = MtAccount().apply {
                                corp_nickname = item.corp_nickname
                                portrait = item.portrait
                                id = item.account_id
                                corp_id = item.corp_id
                                member_type = item.member_type
                            }
                            memberBean.member_type = item.member_type
                            memberBean.role = item.role
                            resultMembers.add(memberBean)
                        }

                        loadingData.setValue(false)
                        deliverResult()
                    } else {
                        loadingData.setValue(false)
                        com.ys7.ezm.util.ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }


    /**
     * Merges in two steps. Server accounts come first, then any selected member the server did not
     * return, given role 1 if it is the logged-in user from the initial list and 0 otherwise. Then
     * each id keeps its last bean. For example, server a (role 0), self (role 1) and x (role 1),
     * plus selected b, yield a, self and b, while x is dropped.
     */
    private fun deliverResult() {
        val existingIds = mutableSetOf<String>()
        for (memberBean in resultMembers) {
            val id = memberBean.account.id
            existingIds.add(id)
        }

        for (entry in selectedMembers) {
            if (!existingIds.contains(entry.value.account.id)) {
                val memberBean = MtGetMemberBean()
                memberBean.account = entry.value.account
                memberBean.member_type = entry.value.member_type
                memberBean.third_corp_name = entry.value.third_corp_name
                memberBean.role = if (selfAccountId != null && memberBean.account.id == selfAccountId
                ) 1
                else 0

                resultMembers.add(memberBean)
            }
        }


        // One entry per account id; role 1 is only kept for the current user
        val normalized = HashMap<String, MtGetMemberBean>()
        for (bean in resultMembers) {
            if (bean.account.id != null && (bean.role != 1 || bean.account.id == selfAccountId)) {
                normalized[bean.account.id] = bean
            }
        }

        // Values come from a HashMap, so their order is not insertion order; extraMembers always
        // go last and skip deduplication.
        resultMembers.clear()
        resultMembers.addAll(normalized.values)
        resultMembers.addAll(extraMembers)

        resultListener?.onMembersResult(resultMembers)
    }


    /**
     * Breadcrumb taps navigate to the tapped org.
     */
    private val orgClickListener: CorpOrgCallback =
        object : CorpOrgCallback { override fun onOrgSelected(org: MtCorporationOrg) = loadOrgChildren(org) }

    /**
     * An org row either opens the org or toggles it. A toggle flips the row, mirrors it into
     * selectedOrgs, posts just that row for redraw and rebuilds the summary.
     */
    private val orgCheckListener: CorpOrgListener =
        object : CorpOrgListener {
            override fun onOrgSelected(org: MtCorporationOrg) {
                loadOrgChildren(org)
            }

            override fun onDtoSelected(dto: CorporationOrgDto) {
                setDirty(true)
                dto.isChecked = !dto.isChecked
                if (dto.isChecked) {
                    selectedOrgs[dto.data.id] = dto.data
                } else {
                    selectedOrgs.remove(dto.data.id)
                }
                itemUpdate.setValue(dto)
                buildSummary()
            }
        }


    /**
     * Header corporation taps switch the browsed corporation.
     */
    private val corpClickListener: CorporationSelectListener =
        object : CorporationSelectListener {
            override fun onCorporationSelected(mtCorporation: MtCorporation) {
                selectCorp(mtCorporation)
            }
        }

    /**
     * Ticking stores a new member holding only the account, so member_type and role stay at their
     * defaults. deliverResult then gives it role 0 unless it is the logged-in user from the
     * initial list.
     */
    private val accountCheckListener: DtoListener =
        object : DtoListener {
            override fun onSelect(dto: CorporationAccountItem) {
                setDirty(true)

                dto.isSelected = !dto.isSelected
                if (dto.isSelected) {
                    selectedMembers[dto.data.account.id] = MtGetMemberBean().apply {
                        account = dto.data.account
                    }
                } else {
                    selectedMembers.remove(dto.data.account.id)
                }
                itemUpdate.setValue(dto)
                buildSummary()
            }
        }

    /**
     * Opening a child corporation fetches its top level with the default pid. A toggle mirrors the
     * row into selectedCorps, then redraws and re-summarises like the org handler.
     */
    private val corpCheckListener: CorporationListener2 =
        object : CorporationListener2 {
            override fun onCorporationSelected(org: MtCorporation) {
                fetchChildren(org.id)
            }

            override fun onDtoSelected(dto: CorporationItem3) {
                dto.setSelected(!dto.isSelected())
                if (dto.isSelected()) {
                    this@MemberSelectViewModel4.selectedCorps[dto.data.id] = dto.data
                } else {
                    this@MemberSelectViewModel4.selectedCorps.remove(
                        dto.data.id
                    )
                }
                this@MemberSelectViewModel4.itemUpdate.setValue(dto)
                this@MemberSelectViewModel4.buildSummary()
            }
        }

    /**
     * Receives the final merged list from deliverResult, which runs only when nothing is selected
     * or the account expansion succeeds.
     */
    interface MemberResultListener {
        fun onMembersResult(membersBeans: MutableList<MtGetMemberBean>)
    }

    /**
     * Plain holder of the three selection sizes, rebuilt by buildSummary.
     */
    class SelectionCounts {
        var memberCount: Int = 0
        var orgCount: Int = 0
        var corpCount: Int = 0
    }

    /**
     * For an OK result carrying EXTRA_MEMBERS, the returned list fully replaces selectedMembers.
     * Account rows on the current level are re-checked against it, and org and corporation picks
     * stay as they were. Any other result changes nothing.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val returnedMembers =
                    data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS")

                if (returnedMembers != null) {
                    selectedMembers.clear()
                    for (memberBean in returnedMembers) {
                        selectedMembers[memberBean.account.id] = memberBean
                    }

                    for (dto in listItems) {
                        if (dto is CorporationAccountItem) {
                            dto.isSelected =
                                selectedMembers[(dto.data as MtCorporationAccount).account.id] != null
                        }
                    }

                    itemsData.setValue(listItems)
                    buildSummary()
                }
            }
        }
    }

}

// CorporationAccountItem keeps plain property names; these give it the is-prefixed names used above.
private var CorporationAccountItem.isSelected: Boolean get() = selected; set(value) { selected = value }
/**
 * Like isSelected above, this maps onto the item's plain enabled property and is visible only in
 * this file.
 */
private var CorporationAccountItem.isEnabled: Boolean get() = enabled; set(value) { enabled = value }
