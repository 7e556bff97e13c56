/*
 * Lets a user pick members and whole organisations from a corporation's org tree, and hands the
 * combined selection back to the caller. The view model starts with initialize, which seeds the
 * selection from RoomLiveData and opens the corporation at the top of its tree. enterOrg then
 * fetches the child orgs, and loadMembersPage appends that org's members to the same displayItems
 * list, which is republished through itemsLive. Row listeners toggle entries in selectedMembers
 * and selectedOrgs and refresh the title and counts. loadSelectedOrgMembers expands the selected
 * orgs into members page by page, merges in the individually picked and stored members, and
 * delivers the result through EventBus in IM mode or through RoomLiveData otherwise.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.constant.MtCons
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.event.SelectedMemberSuccessEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtListMemberResponseData
import com.ys7.ezm.http.response.MtListOrgResponseData
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.MemberSearchIMActivity
import com.ys7.ezm.ui.SelectedListActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

/**
 * Owns all of its state in memory and republishes the same mutable lists through LiveData, so
 * observers receive the same list instance each time, mutated in place.
 */
class MemberSelectViewModel2 : ViewModel() {

    // === Inner classes ===

    // Number of selected members and selected orgs
    class SelectionCounts {
        /**
         * Both counts are snapshots of the two map sizes, taken in updateTitleAndCounts.
         */
        var memberCount: Int = 0
        var orgCount: Int = 0
    }

    // === Private state ===

    private var corpId: String? = null
    private var imConfig: IMConfigBinder? = null
    private var currentOrgId: String? = null
    private var currentOrg: MtCorporationOrg? = null
    private var rootOrg: MtCorporationOrg? = null
    /**
     * Offset of the last member page that loaded successfully. enterOrg resets it to 0, and reload
     * adds 20 to it to request the next page.
     */
    private var pageOffset: Int = 0
    /**
     * Offset used only while paging through the members of the selected orgs in loadMembersByIds.
     */
    private var memberOffset: Int = 0
    /**
     * Account id of the stored member whose role is above 0. Members with this id get role 1 when
     * the result list is built.
     */
    private var leaderId: String? = null
    /**
     * Keyed by account id, so selecting the same account twice keeps one entry. Insertion order
     * sets the order of names in the title.
     */
    private val selectedMembers = LinkedHashMap<String, MtGetMemberBean>()
    private val selectedOrgs = LinkedHashMap<String, MtCorporationOrg>()
    /**
     * Stored members that are not internal (member_type other than 0) or that lack an account id.
     * They are not shown as selected but are appended to the final result.
     */
    private val extraMembers = mutableListOf<MtGetMemberBean>()
    /**
     * Org rows come first, followed by member rows from every loaded page. The list is cleared
     * only when an org is entered.
     */
    private val displayItems = mutableListOf<BaseDto<*>>()
    private val breadcrumbs = mutableListOf<BaseDto<*>>()
    private val resultMembers = ArrayList<MtGetMemberBean>()
    /**
     * Org checkboxes are enabled only when this is true, that is, when there is no IM config or it
     * is not from IM.
     */
    private var notFromIm: Boolean = true

    // === Listeners ===

    private val itemListener = object : CorpOrgListener {
        override fun onOrgSelected(body: MtCorporationOrg) {
            enterOrg(body)
        }

        // Toggles the org checkbox and mirrors its state into selectedOrgs, keyed by org id.
        // toggledItemLive carries the single row that changed.
        override fun onDtoSelected(dto: CorporationOrgDto) {
            dto.checked = !dto.checked
            if (dto.checked) {
                val key = dto.data.id
                selectedOrgs[key] = dto.data
            } else {
                selectedOrgs.remove(dto.data.id)
            }
            toggledItemLive.value = dto
            updateTitleAndCounts()
        }
    }

    private val orgListener = object : CorpOrgCallback {
        override fun onOrgSelected(org: MtCorporationOrg) {
            enterOrg(org)
        }
    }

    private val memberListener = object : DtoListener {
        override fun onSelect(dto: CorporationAccountItem) {
            // Check max limit before selection
            if (imConfig != null && imConfig!!.isFromIM && !dto.selected) {
                // The limit applies only when adding, never when removing. The total counts
                // disabled accounts plus SelectionHolder entries; for example, 120 disabled plus
                // 380 held gives 500, so the pick is refused. With no disabled list the total is
                // null and nothing is blocked.
                val disableSize = imConfig?.checkedDisableList?.size
                val selectedSize = SelectionHolder.selectedAccounts.size
                val total = if (disableSize != null) disableSize + selectedSize else null
                if (total != null && total >= 500) {
                    ToastUtils2.showMessageRes(R.string.ys_im_select_over)
                    dto.selected = false
                    toggledItemLive.value = dto
                    updateTitleAndCounts()
                    return
                }
            }

            // Toggle selection
            dto.selected = !dto.selected
            // Only the account is copied into a fresh MtGetMemberBean. member_type and role keep
            // the bean's defaults until buildSelectedMembers rewrites them.
            if (dto.selected) {
                val key = dto.data.account.id
                val memberBean = MtGetMemberBean()
                memberBean.account = dto.data.account

                // IM mode: add to SelectionHolder (holds MtAccount objects)
                if (imConfig != null && imConfig!!.isFromIM) {
                    SelectionHolder.addAccount(dto.data.account)
                }

                selectedMembers[key] = memberBean
            } else {
                selectedMembers.remove(dto.data.account.id)

                // IM mode: also remove from SelectionHolder
                if (imConfig != null && imConfig!!.isFromIM) {
                    // Removes every SelectionHolder entry with this account id, not just the
                    // first, so duplicates cannot survive a deselect.
                    val it = SelectionHolder.selectedAccounts.iterator()
                    while (it.hasNext()) {
                        if (TextUtils.equals(it.next().id, dto.data.account.id)) {
                            it.remove()
                        }
                    }
                }
            }
            toggledItemLive.value = dto
            updateTitleAndCounts()
        }
    }

    // === LiveData outputs ===

    val breadcrumbLive = MutableLiveData<List<BaseDto<*>>>(ArrayList())

    val itemsLive = MutableLiveData<List<BaseDto<*>>>(ArrayList())

    /**
     * Emits the one row whose state changed, so the UI can refresh that row without rebinding the
     * whole list.
     */
    val toggledItemLive = MutableLiveData<BaseDto<*>?>()

    val loadingLive = MutableLiveData<Boolean>(false)

    val hasMoreLive = MutableLiveData<Boolean>(false)

    /**
     * Set to true whenever a list load ends, whether it succeeded or failed.
     */
    val finishedLive = MutableLiveData<Boolean>(false)

    /**
     * Signals that the selection has been handed off and the screen can close.
     */
    val doneLive = MutableLiveData<Boolean>(false)

    // Selection counts and the joined names of the current selection
    val countsLive = MutableLiveData<SelectionCounts>()
    val titleLive = MutableLiveData<String>()

    private val selectedLive = MutableLiveData<List<MtGetMemberBean>>()

    // true if the current org id is blank
    private val rootLive = MutableLiveData<Boolean>(false)

    // === Public API ===

    fun initialize(corpId1: String?, config: IMConfigBinder?) {
        corpId = corpId1
        imConfig = config
        // Holds the inverse of the IM check once, so row setup can use it without repeating the
        // null test.
        notFromIm = config == null || !config.isFromIM

        // Load already-selected members; internal members are selected, the rest are kept aside
        val stored = RoomLiveData.members.value
        // Stored members are split by member_type: 0 means shown as selected here, anything else
        // is carried through untouched as extraMembers.
        if (stored != null) {
            for (m in stored) {
                val account = m.account
                val accountId = account?.id
                if (account != null && accountId != null && m.member_type == 0) {
                    selectedMembers[accountId] = m
                } else {
                    extraMembers.add(m)
                }
                // If several stored members have a role above 0, the last one wins.
                if (m.role > 0) leaderId = m.account.id
            }
            updateTitleAndCounts()
        }

        // The logged-in user's own corporation is opened directly by name. Any other corporation
        // needs a request first to learn its name.
        if (corpId1 == EzmHelper.getInstance().accountData.corp.id) {
            openCorp(EzmHelper.getInstance().accountData.corp.name)
        } else {
            // Cleared here only on failure. On success, openCorp goes on to enterOrg, which drives
            // the loading flag from then on.
            loadingLive.value = true
            MeetingApi.getCorporation(corpId1, object : YsCallback<BaseResponse<MtCorporation>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLive.value = false
                }

                override fun onNext(response: BaseResponse<MtCorporation>) {
                    if (response.succeed()) {
                        openCorp(response.data.name)
                    } else {
                        loadingLive.value = false
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })
        }
    }

    /**
     * Builds a stand-alone org that carries the corporation name and id and enters it as the
     * starting level of the tree.
     */
    private fun openCorp(name: String) {
        val org = MtCorporationOrg()
        org.name = name
        org.corp_id = corpId
        org.org_count = 1
        currentOrg = org
        enterOrg(org)
    }

    fun openMemberSearch(activity: Activity) {
        val selected = ArrayList<MtGetMemberBean>()
        for ((_, v) in selectedMembers) {
            selected.add(v)
        }
        // Wrap each disabled IM account in a MtGetMemberBean
        val disableList = ArrayList<MtGetMemberBean>()
        // Disabled IM accounts are rebuilt as MtAccount beans with only the id, im_acc_id and
        // corp_id filled in, so the search screen can match them by account.
        val disableAccounts = imConfig?.checkedDisableList
        if (disableAccounts != null) {
            for (account in disableAccounts) {
                val bean = MtGetMemberBean()
                val mtAccount = MtAccount()
                mtAccount.id = account.account_id
                mtAccount.im_acc_id = account.im_acc_id
                mtAccount.corp_id = account.corp_id
                bean.account = mtAccount
                disableList.add(bean)
            }
        }
        if (imConfig != null && imConfig!!.isFromIM) {
            MemberSearchIMActivity.launch(true, activity, corpId, imConfig?.sessionId, selected, disableList, 3, MtCons.MEMBER_QUERY_TYPE_INTERNAL, false, false)
        } else {
            MemberSearchActivity.launchFromIm(
                imConfig != null && imConfig!!.isFromIM,
                activity,
                corpId,
                selected,
                disableList,
                3,
                MtCons.MEMBER_QUERY_TYPE_INTERNAL
            )
        }
    }

    fun openSelectedList(activity: Activity) {
        // The selection maps are handed to SelectedListActivity through static setters before it
        // starts. syncSelectionFromList later reads that screen's dirty flag.
        SelectedListActivity.setMemberMap(selectedMembers)
        SelectedListActivity.setOrgMap(selectedOrgs)
        SelectedListActivity.start(activity)
    }

    fun syncSelectionFromList() {
        // The title is refreshed and the current org re-entered before the flag is cleared, so the
        // rebuilt rows pick up the changed selection. This requires that an org has already been
        // entered, because currentOrg is dereferenced with !!.
        if (SelectedListActivity.isDirty()) {
            updateTitleAndCounts()
            enterOrg(currentOrg!!)
            SelectedListActivity.setDirty(false)
        }
    }

    private fun rebuildBreadcrumbs(currentOrg: MtCorporationOrg) {
        breadcrumbs.clear()
        addBreadcrumb(currentOrg)
        // Mark last breadcrumb as unselected
        if (breadcrumbs.size > 0) {
            val last = breadcrumbs[breadcrumbs.size - 1]
            if (last is OrgListItem) {
                last.setSelected(false)
            }
        }
        breadcrumbLive.value = breadcrumbs
    }

    private fun addBreadcrumb(org: MtCorporationOrg) {
        // Works recursively from the current org upward, prepending each level and an EmptyDto2
        // separator. For C with parent B and grandparent A (no parent), the list grows from [C] to
        // [A, sep, B, sep, C].
        breadcrumbs.add(0, OrgListItem(org, orgListener))
        val parentOrg = org.parent
        // The walk stops at an org without a parent or at a parent whose id is "-1", so the "-1"
        // level never appears in the trail.
        if (parentOrg != null && parentOrg.id != "-1") {
            breadcrumbs.add(0, EmptyDto2())
            addBreadcrumb(org.parent)
        }
    }

    private fun enterOrg(targetOrg: MtCorporationOrg) {
        currentOrgId = targetOrg.id
        currentOrg = targetOrg

        // Rebuild breadcrumb trail
        rebuildBreadcrumbs(targetOrg)

        // Set for every entered org, including the "-1" case that returns early below.
        rootLive.value = currentOrgId.isNullOrBlank()

        // Root handling: the root org is shown as the only item
        if (currentOrgId == "-1") {
            // At the "-1" level no request is made, and the list becomes the single rootOrg row.
            displayItems.clear()
            val dto = CorporationOrgDto(rootOrg!!, itemListener)
            dto.expanded = imConfig != null && imConfig!!.isFromIM
            displayItems.add(dto)
            itemsLive.value = displayItems
            return
        }

        // Entering an org always starts member paging again from the first page.
        pageOffset = 0
        loadingLive.value = true

        MeetingApi.listOrganizations(corpId, currentOrgId, object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                finishedLive.value = true
                loadingLive.value = false
                displayItems.clear()
                itemsLive.value = displayItems
            }

            override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                displayItems.clear()
                if (response.succeed()) {
                    for (org in response.data.items) {
                        // Links each child to the org it was listed under, so addBreadcrumb can
                        // walk back up the tree when the child is entered.
                        org.parent = targetOrg
                        val dto = CorporationOrgDto(org, itemListener)
                        // The checkbox state is restored from selectedOrgs, so checks survive
                        // moving between levels.
                        dto.checked = selectedOrgs[org.id] != null
                        dto.enabled = notFromIm
                        dto.expanded = imConfig != null && imConfig!!.isFromIM
                        displayItems.add(dto)
                    }
                    // Members are requested only after the org rows are in place, so they are
                    // appended after the orgs. On this path itemsLive and the loading flag are
                    // updated by loadMembersPage.
                    if (targetOrg.id != "-1") {
                        loadMembersPage(currentOrgId, pageOffset)
                    }
                } else {
                    finishedLive.value = true
                    loadingLive.value = false
                    itemsLive.value = displayItems
                    ToastUtils2.showMessage(response.msg)
                }
            }
        })
    }

    private fun loadMembersPage(pid: String?, offset: Int) {
        // Page size comes from AppSettings and uses a different setting in IM mode.
        var pageSize = AppSettings.getFrameRateOptions()
        if (imConfig != null && imConfig!!.isFromIM) {
            pageSize = AppSettings.getNullPlaceholder()
        }

        // A null org id is sent as an empty string.
        MeetingApi.searchMembers(corpId, pid ?: "", offset, pageSize, object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                finishedLive.value = true
                loadingLive.value = false
                itemsLive.value = displayItems
            }

            override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                finishedLive.value = true
                loadingLive.value = false
                if (response.succeed()) {
                    // The offset advances only on success, so a failed page can be requested again
                    // with the same offset.
                    pageOffset = offset
                    for (member in response.data.items) {
                        val dto = CorporationAccountItem(member, memberListener)
                        // The logged-in user's own row is disabled and cannot be toggled.
                        dto.enabled = member.account.id != EzmHelper.getInstance().accountData.account.id
                        dto.selected = selectedMembers[member.account.id] != null
                        dto.expanded = imConfig != null && AccountChecker.containsAccount(imConfig?.checkedDisableList, member.account.id)
                        dto.highlighted = imConfig != null && imConfig!!.isFromIM
                        displayItems.add(dto)
                    }
                    // Counts member rows across every loaded page, leaving org rows out. For
                    // example, 20 member rows against a total of 45 means more pages remain.
                    var count = 0
                    for (i in displayItems) {
                        count += if (i is CorporationAccountItem) 1 else 0
                    }
                    hasMoreLive.value = count < response.data.total
                } else {
                    ToastUtils2.showMessage(response.msg)
                }
                itemsLive.value = displayItems
            }
        })
    }

    fun reload(refresh: Boolean) {
        if (refresh) {
            if (currentOrg != null) {
                enterOrg(currentOrg!!)
            }
        } else {
            // Loading the next page appends to the rows already shown. pageOffset moves only once
            // that page succeeds.
            loadMembersPage(currentOrgId, pageOffset + 20)
        }
    }

    fun loadSelectedOrgMembers() {
        // Each run rebuilds the result from scratch and restarts org paging at 0.
        resultMembers.clear()
        memberOffset = 0

        // Collect all selected org IDs, comma-separated
        val builder = StringBuilder()
        for ((_, org) in selectedOrgs) {
            builder.append(org.id).append(",")
        }
        // Org ids are joined with commas and the trailing one removed, so orgs "7" and "9" become
        // "7,9". With no orgs selected, the result is built from the individual picks alone.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
            loadMembersByIds(builder.toString())
        } else {
            buildSelectedMembers()
        }
    }

    private fun loadMembersByIds(ids: String) {
        loadingLive.value = true
        // Calls itself after each page until the collected count reaches the reported total. With
        // a total of 45, the pages at offsets 0, 20 and 40 bring the count to 20, 40 and then 45.
        MeetingApi.listMembersByCorp(corpId, memberOffset, ids, object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                loadingLive.value = false
            }

            override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                if (response.succeed()) {
                    val items = response.data.items
                    if (items != null) {
                        for (member in items) {
                            val bean = MtGetMemberBean()
                            bean.account = member.account
                            bean.member_type = member.member_type
                            bean.third_corp_name = member.third_corp_name
                            bean.role = 0
                            // Only the remembered leader gets role 1. Every other member fetched
                            // through an org gets role 0.
                            if (leaderId != null && bean.account.id == leaderId) {
                                bean.role = 1
                            }
                            resultMembers.add(bean)
                        }
                    }
                    if (resultMembers.size < response.data.total) {
                        memberOffset += 20
                        loadMembersByIds(ids)
                    } else {
                        loadingLive.value = false
                        buildSelectedMembers()
                    }
                } else {
                    loadingLive.value = false
                    ToastUtils2.showMessage(response.msg)
                }
            }
        })
    }

    private fun buildSelectedMembers() {
        // Collects the account ids already gathered from the selected orgs, so individually picked
        // members who belong to those orgs are not added twice.
        val organs = LinkedHashSet<String>()
        for (m in resultMembers) {
            organs.add(m.account.id)
        }
        for ((_, v) in selectedMembers) {
            if (!organs.contains(v.account.id)) {
                val bean = MtGetMemberBean()
                bean.account = v.account
                bean.member_type = v.member_type
                bean.third_corp_name = v.third_corp_name
                bean.role = 0
                if (leaderId != null && bean.account.id == leaderId) {
                    bean.role = 1
                }
                resultMembers.add(bean)
            }
        }
        // Extra members are appended without the id check used above.
        resultMembers.addAll(extraMembers)

        if (imConfig != null && imConfig!!.isFromIM) {
            // IM type 2 excludes the disabled accounts; other types append them as members
            if (imConfig!!.fromIMType == 2) {
                if (imConfig!!.checkedDisableList != null && imConfig!!.checkedDisableList!!.isNotEmpty()) {
                    // Removes every collected member whose account is in the disabled list.
                    if (resultMembers.isNotEmpty()) {
                        val it = resultMembers.iterator()
                        while (it.hasNext()) {
                            val member = it.next()
                            if (imConfig != null && AccountChecker.containsAccount(imConfig?.checkedDisableList, member.account.id)) {
                                it.remove()
                            }
                        }
                    }
                }
            } else {
                val accountList = imConfig!!.checkedDisableList
                if (accountList != null && accountList.isNotEmpty()) {
                    if (resultMembers.isNotEmpty()) {
                        // Disabled accounts are appended as minimal account beans, but only when
                        // something was already collected.
                        for (acc in accountList) {
                            val bean = MtGetMemberBean()
                            val account = MtAccount()
                            account.id = acc.account_id
                            account.im_acc_id = acc.im_acc_id
                            account.corp_id = acc.corp_id
                            bean.account = account
                            resultMembers.add(bean)
                        }
                    }
                }
            }
            // In IM mode the result goes out through EventBus, and doneLive is set only when
            // nothing was collected. Outside IM mode the result is written to RoomLiveData
            // instead.
            if (resultMembers.isNotEmpty()) {
                EventBus.getDefault().post(SelectedMemberSuccessEvent(resultMembers))
            } else {
                doneLive.value = true
            }
        } else {
            RoomLiveData.members.value = resultMembers
            doneLive.value = true
        }
    }

    // === onActivityResult — sync selection from the returned members ===

    fun onActivityResult(resultCode: Int, data: Intent?) {
        // Only an OK result that carries a non-null EXTRA_MEMBERS list changes anything. Any other
        // result leaves the selection as it was.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        val listRaw = data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS") ?: return

        // The returned list replaces the member selection completely. Selected orgs are left
        // unchanged.
        selectedMembers.clear()
        for (item in listRaw) {
            val key = item.account.id
            selectedMembers[key] = item
        }
        // Updates the checkmarks on the rows already loaded without refetching them.
        for (dto in displayItems) {
            if (dto is CorporationAccountItem) {
                dto.selected = selectedMembers[dto.data.account.id] != null
            }
        }
        itemsLive.value = displayItems
        updateTitleAndCounts()
    }

    // === Title & counts ===

    private fun updateTitleAndCounts() {
        // Member nicknames come first in selection order, then org names, each followed by "、".
        // For example, Ann, Bo and the org Sales give "Ann、Bo、Sales".
        val title = StringBuilder()
        for ((_, v) in selectedMembers) {
            title.append(v.account.nickname).append("、")
        }
        for ((_, v) in selectedOrgs) {
            title.append(v.name).append("、")
        }
        // The separator is a single character, so deleting one character removes the trailing
        // separator. An empty selection yields an empty title.
        if (title.isNotEmpty()) {
            title.deleteCharAt(title.length - 1)
        }
        titleLive.value = title.toString()

        // A new SelectionCounts is built each time, so observers never see an earlier snapshot
        // change after it was emitted.
        val counts = SelectionCounts()
        counts.memberCount = selectedMembers.size
        counts.orgCount = selectedOrgs.size
        countsLive.value = counts
    }
}

// CorporationOrgDto keeps is-prefixed property names; these give it the plain names used above.
private var CorporationOrgDto.checked: Boolean get() = isChecked; set(value) { isChecked = value }
private var CorporationOrgDto.enabled: Boolean get() = isEnabled; set(value) { isEnabled = value }
private var CorporationOrgDto.expanded: Boolean get() = isExpanded; set(value) { isExpanded = value }
