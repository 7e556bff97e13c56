/*
 * Drives a member picker that walks a corporation's organisation tree and collects picked
 * accounts, organisations and sub-corporations. There are two browsing paths, each with its own
 * LiveData. setup feeds loadOrgList, which fills corpsLiveData and memberItemsLiveData. init,
 * loadOrg and loadCooperateOrg fill orgItemsLive and listItemsLive page by page. Both paths share
 * the corpId/currentOrg cursor and the selectedMembers, selectedOrgs and selectedCorps maps, and
 * in the IM flow they also share the global SelectionHolder.selectedAccounts. Call setup or init
 * first, because every loader reads corpId. submitSelection then expands the picks through the
 * server, and buildResult posts the result or writes it to RoomLiveData.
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
import com.ys7.ezm.entity.DuplicateEvent
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.event.SelectedMemberSuccessEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtListOrgHxResponseData
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.http.response.bean.MtCorporationAllAccount
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.MemberSearchIMActivity
import com.ys7.ezm.ui.SelectedListActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus
import com.ys7.ezm.http.response.MtListMemberResponseData
import com.ys7.ezm.http.response.MtListOrgResponseData

/**
 * ViewModel drives member/corporation hierarchy browsing and the "already selected" summary.
 * Backs the organisation-tree member picker. Picks are kept in selectedMembers and selectedOrgs,
 * and also in the shared SelectionHolder when configBinder.isFromIM is true.
 */
class MemberSelectViewModel : ViewModel() {

    /**
     * Top strip for the first path: open-cooperation corporations, then the current corporation,
     * then the breadcrumb of organisations. It is rebuilt only after a successful loadOrgList.
     */
    val corpsLiveData = MutableLiveData<MutableList<BaseDto<*>>>(mutableListOf())
    /**
     * Rows for the current level: direct accounts first, then child organisations, then
     * sub-corporations. It always posts the same memberItems list instance, so observers get the
     * same object with new contents.
     */
    val memberItemsLiveData = MutableLiveData<MutableList<BaseDto<*>>>(mutableListOf())
    /**
     * Carries only the row whose check state just changed, so the UI can refresh that one row.
     */
    val selectedItemLiveData = MutableLiveData<BaseDto<*>>()
    val loadingLiveData = MutableLiveData(false)
    val showTipLiveData = MutableLiveData(false)
    val errorLiveData = MutableLiveData(false)
    val doneLiveData = MutableLiveData(false)
    val statsLiveData = MutableLiveData<SelectionStats>()
    val selectedNamesLiveData = MutableLiveData<String>()
    private val accountsLiveData = MutableLiveData<List<MtGetMemberBean>>()
    /**
     * True at the root level. loadOrgList sets it when the strip has fewer than two items, and
     * loadOrgLevel sets it when the org id is null or blank.
     */
    val rootLiveData = MutableLiveData(false)
    /**
     * Reassigned by enterCorp, and also by any successful loadOrgList whose response carries
     * cur_corp.
     */
    private var corpId: String? = null
    private var currentOrgId: String? = null
    /**
     * The level being shown. It also becomes the parent of every child organisation loaded under
     * it, which is what lets the breadcrumb walk back up.
     */
    private var currentOrg: MtCorporationOrg? = null
    private var lastOrg: MtCorporationOrg? = null
    private var pageNo = 0
    private var totalCount = 0
    private var selfAccountId: String? = null
    /**
     * Keyed by account id. It is seeded from RoomLiveData in setup/init, toggled by the account
     * listeners, and replaced wholesale in onActivityResult.
     */
    private var selectedMembers: MutableMap<String, MtGetMemberBean> = mutableMapOf()
    private var selectedOrgs: MutableMap<String, MtCorporationOrg> = mutableMapOf()
    private var selectedCorps: MutableMap<String, MtCorporation> = mutableMapOf()
    /**
     * Room members with no account id cannot be keyed into selectedMembers. They are carried
     * untouched and appended to the final result by buildResult.
     */
    private val unresolvedMembers: MutableList<MtGetMemberBean> = mutableListOf()
    private val memberItems = mutableListOf<BaseDto<*>>()
    private val corpItems = mutableListOf<BaseDto<*>>()
    /**
     * Output buffer for submitSelection. It is filled by loadSelectedAccounts, then merged,
     * filtered and published by buildResult.
     */
    private val selectedResult = mutableListOf<MtGetMemberBean>()
    /**
     * Child-organisation checkboxes are enabled only when this is true, that is, when there is no
     * binder or the binder is not from IM.
     */
    private var isNotFromIm = true //是否非从IM进入
    /**
     * Built root-first by addOrgPath. It is cleared on every successful loadOrgList before being
     * appended to corpItems.
     */
    private val breadcrumbItems = mutableListOf<BaseDto<*>>()
    private var configBinder: IMConfigBinder? = null

    /**
     * Tapping a corporation in the strip makes it the current corp and reloads from its root.
     */
    private val corpListener: CorporationSelectListener = object : CorporationSelectListener {
        override fun onCorporationSelected(mtCorporation: MtCorporation) {
            enterCorp(mtCorporation)
        }
    }

    /**
     * Tapping an org's name descends into it, while tapping its checkbox toggles it in
     * selectedOrgs.
     */
    private val orgListener: CorpOrgListener = object : CorpOrgListener {
        override fun onOrgSelected(org: MtCorporationOrg) {
            loadOrgLevel(org)
        }

        override fun onDtoSelected(dto: CorporationOrgDto) {
            // The flag is flipped first, so the branch below reads the new state: checked adds the
            // org under its id, unchecked removes it.
            dto.isChecked = !dto.isChecked
            if (dto.isChecked) {
                val data = dto.data as MtCorporationOrg
                selectedOrgs[data.id] = data
            } else {
                selectedOrgs.remove((dto.data as MtCorporationOrg).id)
            }
            selectedItemLiveData.value = dto
            updateSummary()
        }
    }
    /**
     * Opening a sub-corporation loads its tree through loadOrgList. corpId changes only if the
     * response returns cur_corp. The checkbox toggles selectedCorps.
     */
    private val subCorpListener: CorporationListener2 = object : CorporationListener2 {
        override fun onCorporationSelected(
            corporation: MtCorporation,
        ) {
            loadOrgList(corporation.id)
        }

        override fun onDtoSelected(dto: CorporationItem3) {
            dto.setSelected(!dto.isSelected())
            if (dto.isSelected()) {
                val data = dto.data as MtCorporation
                selectedCorps[data.id] = data
            } else {
                selectedCorps.remove((dto.data as MtCorporation).id)
            }
            selectedItemLiveData.value = dto
            updateSummary()
        }
    }

    /**
     * Used by breadcrumb rows: tapping one jumps back to that level.
     */
    private val orgItemListener: CorpOrgCallback = object : CorpOrgCallback {
        override fun onOrgSelected(org: MtCorporationOrg) {
            loadOrgLevel(org)
        }
    }

    /**
     * Order matters: first the IM size cap, then the cross-corporation duplicate scan, and only
     * then the toggle. Either check can return early and leave the row unselected.
     */
    private val accountListener: DtoListener = object : DtoListener {
        override fun onSelect(dto: CorporationAccountItem) {
            // The cap applies only when an unselected row is about to be selected in the IM flow.
            // It counts checkedDisableList plus everything in SelectionHolder. For example, 480
            // disabled plus 20 already picked gives 500, so the pick is refused. If
            // checkedDisableList is null the sum is null and no cap applies.
            if (configBinder != null && configBinder!!.isFromIM && !dto.isSelected) { //选人 超过500
                val currentSelected = SelectionHolder.selectedAccounts.size
                val checkedAccountCount = configBinder?.checkedDisableList?.size?.plus(currentSelected)
                val isOverLimit = checkedAccountCount != null && checkedAccountCount >= 500
                if (isOverLimit) {
                    ToastUtils2.showMessageRes(R.string.ys_im_select_over)
                    dto.isSelected = false
                    selectedItemLiveData.value = dto
                    updateSummary()
                    return
                }
            }

            // This scan runs for both selecting and deselecting, and outside IM too. An entry with
            // the same im_acc_id but a different corp_id aborts the toggle, and a DuplicateEvent
            // is posted with both accounts.
            SelectionHolder.selectedAccounts.forEach { mEzmAccount ->
                if (
                    TextUtils.equals(mEzmAccount.im_acc_id, (dto.data as MtCorporationAccount).account.im_acc_id)
                    && !TextUtils.equals(mEzmAccount.corp_id, (dto.data as MtCorporationAccount).account.corp_id)
                ) { //跨企业 重名IM ID
                    dto.isSelected = false
                    selectedItemLiveData.value = dto
                    EventBus.getDefault().post(
                        DuplicateEvent(
                            mEzmAccount,
                            (dto.data as MtCorporationAccount).account
                        )
                    )
                    Logger.log("====m${mEzmAccount}dto= ${dto.data}")
                    return
                }
            }
            // The toggle happens only after both checks pass. The new value decides whether the
            // account is added or removed below.
            dto.isSelected = !dto.isSelected
            if (dto.isSelected) {
                val account = (dto.data as MtCorporationAccount).account.id
                // The stored bean wraps only the account, so member_type, role and third_corp_name
                // stay at their defaults until submitSelection fetches full data.
                val corporationAccount = MtGetMemberBean()
                corporationAccount.account = (dto.data as MtCorporationAccount).account
                if (configBinder != null && configBinder!!.isFromIM) {
                    SelectionHolder.addAccount((dto.data as MtCorporationAccount).account)
                }
                selectedMembers[account] = corporationAccount
            } else {
                selectedMembers.remove((dto.data as MtCorporationAccount).account.id)
                if (configBinder != null && configBinder!!.isFromIM) {
                    // An explicit iterator allows removal during the walk. Every entry with a
                    // matching id is removed, not just the first.
                    val iterator = SelectionHolder.selectedAccounts.iterator()
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(
                            iterator.next().id,
                            (dto.data as MtCorporationAccount).account.id
                        )
                        ) {
                            iterator.remove()
                        }
                    }
                }
            }
            selectedItemLiveData.value = dto
            updateSummary()
        }
    }

    /**
     * Joins the names of all members, then orgs, then corps, with "、", and drops the one trailing
     * separator. For example, members A and B plus org X give "A、B、X", and an empty selection
     * gives "". The three counts are published alongside.
     */
    private fun updateSummary() {
        val names = StringBuilder()
        for ((_, value1) in selectedMembers) {
            names.append(value1.account.nickname).append("、")
        }
        for ((_, value) in selectedOrgs) {
            names.append(value.name).append("、")
        }
        for ((_, value) in selectedCorps) {
            names.append(value.name).append("、")
        }
        if (names.isNotEmpty()) {
            names.deleteCharAt(names.length - 1)
        }
        selectedNamesLiveData.value = names.toString()

        val stats = SelectionStats()
        stats.memberCount = selectedMembers.size
        stats.orgCount = selectedOrgs.size
        stats.corpCount = selectedCorps.size
        statsLiveData.value = stats
    }

    /**
     * Entry point for the first browsing path. It records the corp and binder, seeds the picks
     * from the room's current members, and then starts loading the root level.
     */
    fun setup(corpId: String?, configBinder: IMConfigBinder?) {
        this.corpId = corpId
        this.configBinder = configBinder
        isNotFromIm = configBinder == null || !configBinder.isFromIM
        val members = RoomLiveData.members.value
        if (members != null) {
            for (member in members) {
                // Checking account?.id covers both a null account and a null id. Such members go
                // to unresolvedMembers instead of the map.
                if ((member.account?.id == null) || (member.account == null)) { //无account id 不能选中
                    unresolvedMembers.add(member)
                } else {
                    selectedMembers[member.account.id] = member
                }
                // Remembers the signed-in user's id if they are already in the room. buildResult
                // lets only this id keep role 1.
                if (member.account != null && EzmHelper.getInstance().accountId.equals(member.account.id)) {
                    selfAccountId = member.account.id
                }
            }
            updateSummary()
        }
        // For the user's own corporation the name is already known locally, so no request is made.
        // Otherwise the name is fetched first. On failure the loading flag is cleared and no tree
        // is loaded.
        if (corpId == EzmHelper.getInstance().accountData.corp.id) { //是自己的企业
            val corpName = EzmHelper.getInstance().accountData.corp.name
            createRootOrg(corpName)
        } else {
            loadingLiveData.setValue(true)
            MeetingApi.getCorporation(
                corpId,
                object : YsCallback<BaseResponse<MtCorporation>>() {
                    override fun onNext(response: BaseResponse<MtCorporation>) {
                        if (response.succeed()) {
                            val corpName = response.data.name
                            createRootOrg(corpName)
                        } else {
                            loadingLiveData.setValue(false)
                            ToastUtils2.showMessage(response.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLiveData.setValue(false)
                    }
                })
        }
    }

    /**
     * Builds a placeholder root org with no id, the corp's name and org_count 1. Top-level child
     * orgs get it as their parent. loadOrgList is then called with the default empty pid.
     */
    private fun createRootOrg(corpName: String) {
        currentOrg = MtCorporationOrg()
        currentOrg!!.name = corpName
        currentOrg!!.corp_id = corpId
        currentOrg!!.org_count = 1
        loadOrgList(corpId)
    }

    /**
     * Hands the search screen the currently picked members plus the disabled accounts. The
     * disabled accounts are rebuilt as beans carrying only account id, im_acc_id and corp_id. The
     * search result comes back through onActivityResult.
     */
    fun openMemberSearch(activity: Activity) {
        val members = ArrayList<MtGetMemberBean>()
        for ((_, value) in selectedMembers) {
            members.add(value)
        }
        val checkedMemberBeans = ArrayList<MtGetMemberBean>()
        if (configBinder != null) {
            val checkedDisableList = configBinder?.checkedDisableList
            if (checkedDisableList != null) {
                for (disableSelect in checkedDisableList) {
                    val memberBean = MtGetMemberBean()
                    val account = MtAccount()
                    account.id = disableSelect.account_id
                    account.im_acc_id = disableSelect.im_acc_id
                    account.corp_id = disableSelect.corp_id
                    memberBean.account = account
                    checkedMemberBeans.add(memberBean)
                }
            }
        }
        if (configBinder != null && configBinder!!.isFromIM) { //从IM进入
            MemberSearchIMActivity.launch(true, activity, corpId, configBinder?.sessionId,
                members, checkedMemberBeans,
                3,
                MtCons.MEMBER_QUERY_TYPE_INTERNAL,
                false, false
            )
        } else { //非从IM进入
            // In this branch the first argument evaluates to false, because the IM case was
            // handled above.
            MemberSearchActivity.launchFromIm(
                configBinder != null && configBinder!!.isFromIM,
                activity,
                corpId,
                members,
                checkedMemberBeans,
                3,
                MtCons.MEMBER_QUERY_TYPE_INTERNAL
            )
        }
    }

    /**
     * Gives the selected-list screen the three selection maps. Any edits made there are picked up
     * by refreshAfterSelectedList through the dirty flag.
     */
    fun openSelectedList(activity: Activity) {
        SelectedListActivity.setMemberMap(selectedMembers)
        SelectedListActivity.setOrgMap(selectedOrgs)
        SelectedListActivity.setCorporationMap(selectedCorps)
        SelectedListActivity.start(activity)
    }

    /**
     * Does work only when the list screen reported changes. It recomputes the summary and reloads
     * the current level so row checks match the maps, then clears the flag so the next return is a
     * no-op.
     */
    fun refreshAfterSelectedList() {
        if (SelectedListActivity.isDirty()) {
            updateSummary()
            loadOrgLevel(currentOrg)
            SelectedListActivity.setDirty(false)
        }
    }

    /**
     * Prepends each org and recurses to its parent, so the list reads root to leaf with an
     * EmptyDto2 separator between levels. For example, A→B→C yields [A, sep, B, sep, C]. It stops
     * at a null parent or a parent whose id is "-1".
     */
    private fun addOrgPath(org: MtCorporationOrg) {
        breadcrumbItems.add(0, OrgListItem(org, orgItemListener))
        val parent = org.parent
        if (parent != null && (parent.id != "-1")) {
            breadcrumbItems.add(0, EmptyDto2())
            addOrgPath(parent)
        }
    }

    /**
     * Loads the level for org. With a null org it reloads the corporation root using pidp, which
     * defaults to null rather than "". pageNo is reset only on the request branch.
     */
    private fun loadOrgLevel(
        org: MtCorporationOrg?,
        pidp: String? = null
    ) {
        if (org == null) {
            loadingLiveData.value = true
            loadOrgList(corpId, pidp)
        } else {
            currentOrgId = org.id
            currentOrg = org
            // The placeholder root from createRootOrg has a null id, so showing it sets
            // rootLiveData to true.
            rootLiveData.value = ((currentOrgId == null || currentOrgId!!.isBlank()) == true)
            // For id "-1" no request is made. The list becomes a single org row built from
            // lastOrg, expanded in the IM flow.
            if (currentOrgId == "-1") {
                memberItems.clear()
                val orgDto = CorporationOrgDto(lastOrg!!, orgListener)
                orgDto.isExpanded = configBinder != null && configBinder!!.isFromIM
                memberItems.add(orgDto)
                memberItemsLiveData.value = memberItems
            } else {
                pageNo = 0
                loadingLiveData.value = true
                // A null id maps to loadOrgList's default empty pid, and a real id becomes the pid
                // to list under.
                if (currentOrgId == null) {
                    loadOrgList(corpId)
                } else {
                    loadOrgList(corpId, currentOrgId)
                }
            }
        }
    }

    /**
     * Switching corporation resets the view to that corp's root. pid is left at its default "".
     */
    private fun enterCorp(corporation: MtCorporation) {
        corpId = corporation.id
        loadingLiveData.value = true
        loadOrgList(
            corpId
        )
    }

    /**
     * Exposes the breadcrumb list instance itself, whose contents are replaced on every successful
     * loadOrgList.
     */
    val selectedBreadcrumbItems: MutableList<BaseDto<*>>
        get() = breadcrumbItems


    /**
     * One request returns the whole level: open corporations, the current corp, the path org,
     * direct accounts, direct orgs and sub-corporations. On success, corpItems, memberItems and
     * breadcrumbItems are all rebuilt from scratch, and row check states are taken from the
     * selection maps.
     */
    fun loadOrgList(corpId: String?, pid: String? = "") {
        MeetingApi.listHxOrganizations(corpId, pid, object :
            YsCallback<BaseResponse<MtListOrgHxResponseData>>() {
            // Clears and posts the list on error so stale rows from the previous level do not
            // remain.
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                errorLiveData.value = true
                loadingLiveData.value = false
                memberItems.clear()
                memberItemsLiveData.value = memberItems
            }

            override fun onNext(response: BaseResponse<MtListOrgHxResponseData>) {
                // The loading flag is cleared before the success check, so it drops on both
                // outcomes.
                loadingLiveData.value = false
                val data = response.data
                if (response.succeed()) {
                    memberItems.clear()
                    corpItems.clear()
                    breadcrumbItems.clear()
                    // Each open corporation is followed by a separator item in the strip.
                    data.open_corp_list?.let {//开放协作企业
                        for (corporation in it) {
                            corpItems.add(CorporationItem(corporation, corpListener))
                            corpItems.add(EmptyDto2())
                        }
                    }
                    if (data.cur_corp != null) {
                        // The server's current corp replaces corpId, so later requests and
                        // createRootOrg-style paths use it.
                        this@MemberSelectViewModel.corpId = data.cur_corp.id
                        val corpItem = CorporationItem(data.cur_corp, corpListener)
                        corpItems.add(corpItem)
                        // A separator follows the corp row only when a breadcrumb will come after
                        // it. Otherwise the corp row is the last item and is marked unchecked.
                        if (data.search_pid_org != null) {
                            corpItems.add(EmptyDto2())
                        } else {
                            corpItem.isChecked = false
                        }
                    }
                    if (data.search_pid_org != null) {
                        addOrgPath(data.search_pid_org)
                    } else {
                        // With no path org the view is at the root, so a later reload through
                        // loadOrgLevel(null) lists the corp root.
                        this@MemberSelectViewModel.currentOrg = null
                    }
                    corpItems.addAll(breadcrumbItems)
                    // The last strip item is the current level, and an OrgListItem there is set to
                    // not selected.
                    if (corpItems.size > 0) {
                        val lastItem = corpItems[corpItems.size - 1]
                        if (lastItem is OrgListItem) {
                            lastItem.setSelected(false)
                        }
                    }
                    // Fewer than two strip items, for example only the current corp row, means the
                    // view is at the root.
                    rootLiveData.value = (corpItems.size < 2)
                    corpsLiveData.value = corpItems
                    data.directly_acc_list?.let {//直属成员列表
                        for (account in it) {
                            // Accounts with role 1 are left out of the list. The signed-in user's
                            // own row is shown but disabled, and a row is pre-checked when its id
                            // is in selectedMembers.
                            if (account.role != 1) {
                                val corporationAccount = CorporationAccountItem(account, accountListener)
                                corporationAccount.isEnabled =
                                    (account.account.id != EzmHelper.getInstance().accountData.account.id)
                                corporationAccount.isSelected =
                                    (selectedMembers[account.account.id] != null)
                                // Marked expanded when the account is in the binder's
                                // checkedDisableList, and highlighted whenever the IM flow is
                                // active.
                                corporationAccount.isExpanded = configBinder != null &&
                                    AccountChecker.containsAccount(configBinder?.checkedDisableList, account.account.id)
                                corporationAccount.isHighlighted =
                                    configBinder != null && configBinder!!.isFromIM
                                memberItems.add(corporationAccount)
                            }
                        }
                    }

                    data.directly_org_list?.let { //直属组织列表
                        for (org in it) {
                            // Linking each child to currentOrg is what lets addOrgPath rebuild the
                            // breadcrumb once the user descends into it.
                            org.parent = currentOrg
                            val orgDto = CorporationOrgDto(org, orgListener)
                            orgDto.isChecked = (selectedOrgs[org.id] != null)
                            orgDto.isEnabled = isNotFromIm
                            orgDto.isExpanded =
                                configBinder != null && configBinder!!.isFromIM
                            memberItems.add(orgDto)
                        }
                    }
                    data.son_obj_list?.let {//企业
                        for (corporation in it) {
                            val corporationItem3 = CorporationItem3(corporation, subCorpListener)
                            // Sub-corporation rows are pre-selected from selectedCorps.
                            corporationItem3.setSelected(selectedCorps[corporation.id] != null)
                            memberItems.add(corporationItem3)
                        }
                    }
                    memberItemsLiveData.value = memberItems
                } else {
                    errorLiveData.value =true
                    loadingLiveData.value = false
                    memberItemsLiveData.value = memberItems
                    ToastUtils2.showMessage(response.msg)
                }
            }
        })
    }

    /**
     * The refresh flag is ignored. It always reloads the current level, or the root through
     * loadOrgLevel(null) when currentOrg is null.
     */
    fun reload(refresh: Boolean) {
        loadOrgLevel(currentOrg)
    }

    /**
     * Builds comma-separated id lists for the server: orgs as corp_id_id, corps as id, and members
     * as account id. For example, orgs (c1,o1) and (c1,o2) give "c1_o1,c1_o2". With nothing
     * picked, it goes straight to buildResult, which then holds only unresolved members and any IM
     * additions.
     */
    fun submitSelection() {
        selectedResult.clear()
        totalCount = 0
        val corpIdPair = StringBuilder()
        val orgIdPair = StringBuilder()
        val accIdPair = StringBuilder()
        for ((_, value1) in selectedOrgs) {
            orgIdPair.append(value1.corp_id).append("_").append(value1.id).append(",")
        }
        for ((_, value) in selectedCorps) {
            corpIdPair.append(value.id).append(",")
        }
        for ((_, value1) in selectedMembers) {
            accIdPair.append(value1.account.id).append(",")
        }
        if (orgIdPair.isEmpty() && corpIdPair.isEmpty() && accIdPair.isEmpty()) {
            buildResult()
        } else {
            // Each list ends with one trailing comma from the loops, removed here before sending.
            if (orgIdPair.isNotEmpty()) orgIdPair.deleteCharAt(orgIdPair.length - 1)
            if (corpIdPair.isNotEmpty()) corpIdPair.deleteCharAt(corpIdPair.length - 1)
            if (accIdPair.isNotEmpty()) accIdPair.deleteCharAt(accIdPair.length - 1)
            loadSelectedAccounts(corpIdPair.toString(), orgIdPair.toString(), accIdPair.toString())
        }
    }

    /**
     * Asks the server to expand the picked corps, orgs and members into concrete accounts. Each
     * item is copied into a fresh bean with nickname, portrait, id, corp id, member type and role.
     * On failure nothing is published and doneLiveData stays unchanged.
     */
    private fun loadSelectedAccounts(corpIdPair: String, orgIdPair: String, accIdPair: String) {
        loadingLiveData.value = true
        MeetingApi.listAllCorpAccounts(corpIdPair, orgIdPair, accIdPair,
            object : YsCallback<BaseResponse<MtCorporationAllAccount>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLiveData.value = false
                }

                override fun onNext(response: BaseResponse<MtCorporationAllAccount>) {
                    if (response.succeed()) {
                        val accounts = response.data.items
                        for (account in accounts) {
                            val bean = MtGetMemberBean()
                            val mtAccount = MtAccount()
                            mtAccount.corp_nickname = account.corp_nickname
                            mtAccount.portrait = account.portrait
                            mtAccount.id = account.account_id
                            mtAccount.corp_id = account.corp_id
                            mtAccount.member_type = account.member_type
                            bean.account = mtAccount
                            bean.member_type = account.member_type
                            bean.role = account.role
                            selectedResult.add(bean)
                        }
                        loadingLiveData.value = false
                        buildResult()
                    } else {
                        loadingLiveData.value = false
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })
    }

    /**
     * Merges the server result with the locally picked members, deduplicates by id, and adds
     * unresolved members. It then applies the IM rules and publishes. selectedResult is reused as
     * the output list.
     */
    private fun buildResult() {
        val existing: MutableSet<String> = LinkedHashSet()
        for (item in selectedResult) {
            existing.add(item.account.id)
        }
        // Picked members that the server did not return are added with role 1 only if they are the
        // signed-in user, otherwise 0.
        for ((_, value) in selectedMembers) {
            if (!existing.contains(value.account.id)) {
                val bean = MtGetMemberBean()
                bean.account = value.account
                bean.member_type = value.member_type
                bean.third_corp_name = value.third_corp_name
                bean.role =
                    if (selfAccountId != null && (bean.account.id == selfAccountId)) 1 else 0
                selectedResult.add(bean)
            }
        }
        // Keep role 1 only for self
        val deduped = HashMap<String?, MtGetMemberBean>()
        for (item in selectedResult) {
            val id = item.account.id
            if (id == null) continue
            val keepAdminOnlyIfSelf = item.role != 1 || (id == selfAccountId)
            if (keepAdminOnlyIfSelf) {
                deduped[id] = item
            }
        }
        selectedResult.clear()
        selectedResult.addAll(deduped.values)
        selectedResult.addAll(unresolvedMembers)
        if (configBinder != null && configBinder!!.isFromIM) {
            // fromIMType 2 removes already-present disabled accounts from the result. Any other IM
            // type appends the disabled accounts, but only when the result is non-empty.
            val isAddMember = configBinder!!.fromIMType == 2
            if (isAddMember) {//群聊成员添加
                if ((configBinder?.checkedDisableList?.isNotEmpty() == true) && selectedResult.size > 0) {
                    val iterator = selectedResult.iterator()
                    while (iterator.hasNext()) {
                        val bean = iterator.next()
                        if (configBinder !=null && AccountChecker.containsAccount(
                                configBinder!!.checkedDisableList,
                                bean.account.id
                            )
                        ) {
                            iterator.remove()
                        }
                    }
                }
            } else {
                if ((configBinder?.checkedDisableList?.isNotEmpty() == true)) {
                    if (selectedResult.size > 0) {
                        if (configBinder != null) {
                            // Appended beans carry only account id, im_acc_id and corp_id.
                            configBinder!!.checkedDisableList?.forEach { diableSelect ->
                                val bean = MtGetMemberBean()
                                val account = MtAccount()
                                account.id = diableSelect.account_id
                                account.im_acc_id = diableSelect.im_acc_id
                                account.corp_id = diableSelect.corp_id
                                bean.account = account
                                selectedResult.add(bean)
                            }
                        }
                    }
                }
            }

            if (selectedResult.size > 0) {
                // mutableListOf returns an ArrayList, so this cast holds. A non-empty IM result is
                // delivered by event, and doneLiveData is not set on this branch.
                EventBus.getDefault().post(SelectedMemberSuccessEvent(selectedResult as java.util.ArrayList<MtGetMemberBean>?))
            } else {
                doneLiveData.value = true
            }
        } else {
            // Outside IM, the merged result replaces the room's member list before finishing.
            RoomLiveData.members.value = selectedResult
            doneLiveData.value = true
        }
    }

    /**
     * Only an OK result with data is used. The returned members replace selectedMembers entirely,
     * while org and corp picks are kept. Visible account rows are re-checked against the new map
     * before the summary is recomputed.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            val members = data.getParcelableArrayListExtra<MtGetMemberBean>(
                "EXTRA_MEMBERS")
            if (members != null) {
                selectedMembers.clear()
                for (member in members) {
                    selectedMembers[member.account.id] = member
                }
                // Refresh member item states
                for (memberDto in memberItems) {
                    if (memberDto is CorporationAccountItem) {
                        memberDto.isSelected = (selectedMembers[(memberDto.data as MtCorporationAccount).account.id] != null)
                    }
                }
                memberItemsLiveData.value = memberItems
                updateSummary()
            }
        }
    }

    /**
     * Counts published with every updateSummary. This is a plain holder with no logic.
     */
    class SelectionStats {
        var memberCount: Int = 0
        var orgCount: Int = 0
        var corpCount: Int = 0
    }
    /**
     * Chooses the cooperation endpoints in the second browsing path.
     */
    private var isCooperate = false;
    /**
     * Shown as the single row when the current org id is "-1".
     */
    private var rootOrg: MtCorporationOrg? = null//root
    private var pageOffset = 0

    /**
     * Set in init from the last room member with role above 0.
     */
    private var adminMemberId: String? = null
    /**
     * Room members that are not selectable here: those with no account or id, or whose member_type
     * is not 0.
     */
    private val otherMembers = mutableListOf<MtGetMemberBean>()

    /**
     * Second-path list: child orgs first, then member pages appended after them.
     */
    val orgItems = mutableListOf<BaseDto<*>>()
    /**
     * Breadcrumb for the second path, built by buildOrgPath.
     */
    private val orgPath = mutableListOf<BaseDto<*>>()
    private val allMembers = mutableListOf<MtGetMemberBean>()
    /**
     * Second-path counterpart of isNotFromIm, deciding whether org checkboxes are enabled.
     */
    private var notFromIm = true

    val orgItemsLive = MutableLiveData<List<BaseDto<*>>>(mutableListOf())
    val listItemsLive = MutableLiveData<List<BaseDto<*>>>(mutableListOf())
    val selectedItemLive: MutableLiveData<BaseDto<*>> = MutableLiveData()
    val loadingLive = MutableLiveData(false)
    /**
     * True while fewer account rows are loaded than the server's reported total.
     */
    val hasMoreLive = MutableLiveData(false)
    val errorLive = MutableLiveData(false)
    val refreshLive = MutableLiveData(false)
    val countsLive: MutableLiveData<SelectionCounts> = MutableLiveData()
    /**
     * True when the current org id is null or blank.
     */
    val emptyLive = MutableLiveData(false)

    /**
     * Counts for the second path. Corporations are not counted here.
     */
    class SelectionCounts {
        var memberCount = 0
        var orgCount = 0
    }

    /**
     * Breadcrumb taps in the second path, routed to the cooperation or normal loader by
     * isCooperate.
     */
    private val orgItemCallback = object : CorpOrgCallback {
        override fun onOrgSelected(org: MtCorporationOrg) {
            if (isCooperate) {
                loadCooperateOrg(org)
            } else {
                loadOrg(org)
            }
        }
    }

    /**
     * Org rows in the second path: the name descends through the loader chosen by isCooperate, and
     * the checkbox toggles selectedOrgs.
     */
    private val orgCallback = object : CorpOrgListener {
        override fun onOrgSelected(org: MtCorporationOrg) {
            if (isCooperate) {
                loadCooperateOrg(org)
            } else {
                loadOrg(org)
            }
        }

        override fun onDtoSelected(orgDto: CorporationOrgDto) {
            // 切换选中状态
            orgDto.isChecked = !orgDto.isChecked
            // The flag was flipped just above, so true means the org was just selected.
            if (orgDto.isChecked) {
                selectedOrgs[orgDto.data.id] = orgDto.data
            } else {
                selectedOrgs.remove(orgDto.data.id)
            }

            // 通知UI更新
            selectedItemLive.value = orgDto
            updateCounts()
        }


    }

    /**
     * Same order as accountListener: IM cap, cross-corporation duplicate scan, then toggle. It
     * reports through selectedItemLive and updateCounts.
     */
    private val memberCallback = object : DtoListener {
        override fun onSelect(accountItem: CorporationAccountItem) {
            //组织架构选择，暂定选择人数不超过500
            if (configBinder?.isFromIM == true) {
                if (!accountItem.isSelected) {
                    val size: Int? =
                        configBinder?.checkedDisableList?.size
                    if (size != null) {
                        // The cap is checked only when checkedDisableList is non-null. An empty
                        // list means the holder alone must reach 500 before the pick is refused.
                        if (size + SelectionHolder.selectedAccounts.size >= 500) {
                            ToastUtils2.showMessageRes(R.string.ys_im_select_over)
                            //组织架构选择，暂定选择人数不超过500
                            accountItem.isSelected = false
                            selectedItemLive.value = accountItem
                            updateCounts()
                            return
                        }
                    }
                }
            }
            // An entry with the same IM id but a different corp blocks the pick, posts a
            // DuplicateEvent and leaves the row unselected.
            for (mAccount: MtAccount in SelectionHolder.selectedAccounts) {
                if (TextUtils.equals(mAccount.im_acc_id, accountItem.data.account.im_acc_id) && !TextUtils.equals(
                        mAccount.corp_id,
                        accountItem.data.account.corp_id
                    )
                ) {
                    accountItem.isSelected = false
                    selectedItemLive.value = accountItem
                    EventBus.getDefault()
                        .post(DuplicateEvent(mAccount, accountItem.data.account))
                    Logger.log("====m" + mAccount + "dto= " + accountItem.data)
                    return
                }
            }
            accountItem.isSelected = !accountItem.isSelected
            if (accountItem.isSelected) {
                // The bean holds only the account. Full fields come later from submitSelection.
                selectedMembers[accountItem.data.account.id] =
                    MtGetMemberBean().apply { account =
                        accountItem. data.account}
                if (configBinder?.isFromIM == true) {
                    SelectionHolder.addAccount(accountItem.data.account)
                }
            } else {
                selectedMembers.remove(accountItem.data.account.id)
                if (configBinder?.isFromIM == true) {
                    //从全局已选账号中移除该用户
                    SelectionHolder.selectedAccounts.let {
                        // Removes every holder entry with this account id, using the iterator so
                        // removal during the walk is allowed.
                        var iterator = it.iterator()
                        while (iterator.hasNext()) {
                            val account = iterator.next()
                            if (TextUtils.equals(account.id, accountItem.data.account.id)) {
                                iterator.remove()
                            }
                        }
                    }
                }
            }
            selectedItemLive.value = accountItem
            updateCounts()
        }
    }

    /**
     * Publishes a fresh object each time, so every change reaches observers as a new value.
     */
    private fun updateCounts() {
        countsLive.value = SelectionCounts().apply {
            memberCount = selectedMembers.size
            orgCount = selectedOrgs.size
        }
    }

    /**
     * Entry point for the second browsing path. Only room members with an account, an id and
     * member_type 0 are seeded into selectedMembers; all others go to otherMembers.
     */
    fun init(
        corpId: String?,
        configBinder: IMConfigBinder?,
        isCooperate: Boolean
    ) {
        this.corpId = corpId
        this.isCooperate = isCooperate;
        this.configBinder = configBinder;
        notFromIm = configBinder == null || !configBinder.isFromIM
        val roomData = RoomLiveData.members.value
        if (roomData != null) {
            for (member in roomData) {
                val accountId = member.account?.id
                val account = member.account;
                if (account != null && accountId != null && member.member_type === 0) {
                    selectedMembers[accountId] = member
                } else {
                    otherMembers.add(member)
                }
                if (member.role > 0) {
                    adminMemberId = member.account.id
                }
            }

            updateCounts()
        }
        // The own-corporation check mirrors setup. createRootOrg loads through loadOrgList, so the
        // root level arrives on corpsLiveData and memberItemsLiveData.
        val currentCorpId = EzmHelper.getInstance().accountData.corp.id
        if (corpId == currentCorpId) {
            createRootOrg(EzmHelper.getInstance().accountData.corp.name)
        } else {

            loadingLive.value = true

            MeetingApi.getCorporation(
                corpId,
                object : YsCallback<BaseResponse<MtCorporation>>() {
                    override fun onNext(response: BaseResponse<MtCorporation>) {
                        if (response.succeed()) {
                            createRootOrg(response.data.name)
                        } else {
                            loadingLive.value = false
                            ToastUtils2.showMessage(response.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                        loadingLive.value = false
                    }
                })
        }
    }

    /**
     * Acts only while SelectionHolder.currentId is positive. It resets it to 0, republishes counts
     * and reloads the current level, which requires currentOrg to be non-null.
     */
    fun clearSelection() {
        if (SelectionHolder.currentId > 0) {
            SelectionHolder.currentId = 0
            updateCounts()
            if (isCooperate) {
                loadCooperateOrg(currentOrg!!)
            } else {
                loadOrg(currentOrg!!)
            }
        }
    }

    /**
     * Rebuilds the breadcrumb for org, sets the last row, the current level, to not selected, and
     * posts it.
     */
    private fun showOrgPath(org: MtCorporationOrg) {
        orgPath.clear()
        buildOrgPath(org);
        if (orgPath.size > 0 && orgPath[orgPath.size - 1] is OrgListItem) {
            (orgPath[orgPath.size - 1] as OrgListItem).setSelected(false)
        }
        orgItemsLive.value = orgPath
    }

    /**
     * Same root-first recursion as addOrgPath, stopping at a null parent or a parent whose id is
     * "-1". Rows use orgItemCallback so taps route through isCooperate.
     */
    private fun buildOrgPath(org: MtCorporationOrg) {
        orgPath.add(0, OrgListItem(org, orgItemCallback));

        // 递归找到所有父级部门
        if (org.parent != null && org.parent.id != "-1") {
            orgPath.add(0, EmptyDto2())
            buildOrgPath(org.parent)
        }
    }

    /**
     * Shows a level through the cooperation endpoints. It fetches child orgs with both corpId and
     * the binder's corpId, then the first member page. The list is posted only once members
     * arrive, so loadingLive stays true between the two requests.
     */
    private fun loadCooperateOrg(org: MtCorporationOrg) {
        this.currentOrgId = org.id
        this.currentOrg = org
        showOrgPath(org);

        emptyLive.value = this.currentOrgId === null || this.currentOrgId!!.isBlank()
        // For id "-1" no request is made, and the list is just rootOrg as one row.
        if (currentOrgId == "-1") {
            orgItems.clear()
            val item = CorporationOrgDto(rootOrg!!, orgCallback)
            item.isExpanded = configBinder?.isFromIM == true
            orgItems.add(item)
            listItemsLive.value = orgItems
            return
        }
        // Resets paging so this level starts again at offset 0.
        pageOffset = 0;
        loadingLive.value = true;

        MeetingApi.getCooperationOrgs(
            corpId,
            configBinder?.corpId,
            currentOrgId,
            object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
                override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                    // Cleared before the success check, so a failed response posts an empty org
                    // section.
                    orgItems.clear()
                    if (response.succeed()) {
                        for (item in response.data.items) {
                            // Each child gets the tapped org as its parent so buildOrgPath can
                            // walk back up.
                            item.parent = org
                            val itemDto = CorporationOrgDto(item, orgCallback)
                            itemDto.isChecked = selectedOrgs[item.id] != null
                            itemDto.isEnabled = notFromIm
                            itemDto.isExpanded = configBinder?.isFromIM ?: false
                            orgItems.add(itemDto)
                        }
                        if (org.id != "-1") {
                            loadCooperateMembers(currentOrgId, pageOffset)
                        }
                    } else {
                        errorLive.value = true
                        loadingLive.value = false
                        listItemsLive.value = orgItems
                        ToastUtils2.showMessage(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    errorLive.value = true
                    loadingLive.value = false
                    orgItems.clear()
                    listItemsLive.value = orgItems
                }
            })
    }

    /**
     * Non-cooperation twin of loadCooperateOrg. It lists child orgs with listOrganizations, then
     * the first member page through loadMembers.
     */
    private fun loadOrg(org: MtCorporationOrg) {
        this.currentOrgId = org.id
        this.currentOrg = org
        showOrgPath(org);

        emptyLive.value = this.currentOrgId === null || this.currentOrgId!!.isBlank()
        if (currentOrgId == "-1") {
            orgItems.clear()
            val item = CorporationOrgDto(rootOrg!!, orgCallback)
            item.isExpanded = configBinder?.isFromIM == true
            orgItems.add(item)
            listItemsLive.value = orgItems
            return
        }
        // Paging restarts at 0 for every level change.
        pageOffset = 0

        loadingLive.value = true

        MeetingApi.listOrganizations(
            corpId,
            currentOrgId,
            object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
                override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                    orgItems.clear()
                    if (response.succeed()) {
                        for (item in response.data.items) {
                            // Parent links drive the breadcrumb built by buildOrgPath.
                            item.parent = org
                            val itemDto = CorporationOrgDto(item, orgCallback)
                            itemDto.isChecked = selectedOrgs[item.id] != null
                            itemDto.isEnabled = notFromIm
                            itemDto.isExpanded = configBinder?.isFromIM ?: false
                            orgItems.add(itemDto)
                        }
                        if (org.id != "-1") {
                            loadMembers(currentOrgId, pageOffset)
                        }
                    } else {
                        errorLive.value = true
                        loadingLive.value = false
                        listItemsLive.value = orgItems
                        ToastUtils2.showMessage(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    errorLive.value = true
                    loadingLive.value = false
                    orgItems.clear()
                    listItemsLive.value = orgItems
                }

            })
    }

    /**
     * Appends one member page to orgItems without clearing it, so pages accumulate under the org
     * rows. The rate argument comes from AppSettings, swapped for its null placeholder in the IM
     * flow.
     */
    private fun loadCooperateMembers(pid: String?, offset: Int) {
        var rate: String = AppSettings.getFrameRateOptions()
        if (configBinder?.isFromIM == true) {
            rate = AppSettings.getNullPlaceholder()
        }

        MeetingApi.listMembers(
            corpId,
            configBinder?.corpId,
            pid ?: "",
            offset,
            rate,
            object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
                override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                    errorLive.value = false
                    loadingLive.value = false
                    if (response.succeed()) {
                        // The offset is recorded only on success, so a failed page can be
                        // requested again at the same offset.
                        pageOffset = offset
                        for (item in response.data.items) {
                            val itemDto = CorporationAccountItem(item, memberCallback)
                            itemDto.isEnabled =
                                item.account.id != EzmHelper.getInstance().accountData.account.id
                            //已在全局选择中的账号标记为选中
                            for (mAccount: MtAccount in SelectionHolder.selectedAccounts) {
                                if (TextUtils.equals(
                                        mAccount.id,
                                        item.account.id
                                    ) && TextUtils.equals(
                                        mAccount.im_acc_id,
                                        item.account.im_acc_id
                                    ) && TextUtils.equals(
                                        mAccount.corp_id,
                                        item.account.corp_id
                                    )
                                ) {
                                    itemDto.isSelected = true
                                }
                            }
                            itemDto.isExpanded =
                                configBinder?.let {
                                    AccountChecker.containsAccount(
                                        it.checkedDisableList,
                                        item.account.id
                                    )
                                } ?: false
                            itemDto.isHighlighted = configBinder?.isFromIM ?: false;
                            orgItems.add(itemDto)
                        }
                        // Counts all account rows loaded so far. For example, with total 45, two
                        // pages of 20 give 40 < 45, so more remain; a third page brings 45 and
                        // hasMore becomes false.
                        var memberCount = 0;
                        for (itemDto in orgItems) {
                            if (itemDto is CorporationAccountItem) {
                                memberCount++
                            }
                        }
                        hasMoreLive.value = memberCount < response.data.total
                    } else {
                        ToastUtils2.showMessage(response.msg)
                    }
                    // Posted on both success and failure, so the org rows and earlier pages always
                    // reach the UI.
                    listItemsLive.value = orgItems
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    errorLive.value = true
                    loadingLive.value = false
                    listItemsLive.value = orgItems
                }
            })
    }

    /**
     * Non-cooperation twin of loadCooperateMembers using searchMembers. Pages accumulate in
     * orgItems the same way.
     */
    private fun loadMembers(pid: String?, offset: Int) {
        var rate: String = AppSettings.getFrameRateOptions()
        if (configBinder?.isFromIM == true) {
            rate = AppSettings.getNullPlaceholder()
        }
        MeetingApi.searchMembers(
            corpId,
            pid ?: "",
            offset,
            rate,
            object : YsCallback<BaseResponse<MtListMemberResponseData>>() {
                override fun onNext(response: BaseResponse<MtListMemberResponseData>) {
                    errorLive.value = false
                    loadingLive.value = false
                    if (response.succeed()) {
                        // Only a successful page advances the stored offset.
                        pageOffset = offset
                        for (item in response.data.items) {
                            val itemDto = CorporationAccountItem(item, memberCallback)
                            itemDto.isEnabled =
                                item.account.id != EzmHelper.getInstance().accountData.account.id
                            //已在全局选择中的账号标记为选中
                            for (mAccount: MtAccount in SelectionHolder.selectedAccounts) {
                                if (TextUtils.equals(
                                        mAccount.id,
                                        item.account.id
                                    ) && TextUtils.equals(
                                        mAccount.im_acc_id,
                                        item.account.im_acc_id
                                    ) && TextUtils.equals(
                                        mAccount.corp_id,
                                        item.account.corp_id
                                    )
                                ) {
                                    itemDto.isSelected = true
                                }
                            }
                            itemDto.isExpanded =
                                configBinder?.let {
                                    AccountChecker.containsAccount(
                                        it.checkedDisableList,
                                        item.account.id
                                    )
                                } ?: false
                            itemDto.isHighlighted = configBinder?.isFromIM ?: false;
                            orgItems.add(itemDto)
                        }
                        // hasMore compares the account rows loaded so far with the server total.
                        var memberCount = 0;
                        for (itemDto in orgItems) {
                            if (itemDto is CorporationAccountItem) {
                                memberCount++
                            }
                        }
                        hasMoreLive.value = memberCount < response.data.total
                    } else {
                        ToastUtils2.showMessage(response.msg)
                    }
                    listItemsLive.value = orgItems
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    errorLive.value = true
                    loadingLive.value = false
                    listItemsLive.value = orgItems
                }
            })
    }

    /**
     * A refresh reloads the current level from offset 0. Otherwise it fetches the next page at
     * pageOffset + 20, for example 20 → 40. Both branches use the cooperation loaders whatever
     * isCooperate is.
     */
    fun reloadOrgs(refresh: Boolean) {
        if (refresh) {
            currentOrg?.let { loadCooperateOrg(it) }
        } else {
            loadCooperateMembers(currentOrgId, pageOffset + 20)
        }
    }

    /**
     * The breadcrumb ends [..., parent, separator, current], so index size-3 is the parent row.
     * For example, [A, sep, B] loads A. It returns true, consuming the back press, whenever the
     * path has more than two items, and false otherwise so the caller can close.
     */
    fun navigateBack(): Boolean {
        if (orgPath.size > 2) {
            if (orgPath[orgPath.size - 3] is OrgListItem) {
                val orgDto = orgPath[orgPath.size - 3] as OrgListItem
                if (isCooperate) {
                    loadCooperateOrg(orgDto.data as MtCorporationOrg)
                } else {
                    loadOrg(orgDto.data as MtCorporationOrg)
                }
            }
            return true
        }
        return false
    }
}

// CorporationAccountItem and CorporationItem keep plain property names; these give them the
// is-prefixed names used above.
private var CorporationAccountItem.isSelected: Boolean get() = selected; set(value) { selected = value }
/**
 * These extension properties hold no state of their own. Each get and set goes straight to the
 * item's existing property.
 */
private var CorporationAccountItem.isEnabled: Boolean get() = enabled; set(value) { enabled = value }
private var CorporationAccountItem.isExpanded: Boolean get() = expanded; set(value) { expanded = value }
private var CorporationAccountItem.isHighlighted: Boolean get() = highlighted; set(value) { highlighted = value }
private var CorporationItem.isChecked: Boolean get() = checked; set(value) { checked = value }
