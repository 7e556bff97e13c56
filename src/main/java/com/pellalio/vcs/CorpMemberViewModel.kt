/*
 * Drives a paged corporation directory picker in which the user walks from a corporation down
 * through its organizations and checks accounts and organizations. Each level is fetched by
 * loadOrgChildren, which rebuilds the breadcrumb path (published on contentLiveData) and the row
 * list (published on itemsLiveData) from one server response. Checked accounts and organizations
 * are kept in two insertion-ordered maps whose sizes go out through countLiveData. When
 * configBinder reports isFromIM, account choices are also mirrored into the shared
 * SelectionHolder.selectedAccounts, which caps the total and blocks the same IM account from a
 * second corporation. initialize must run first, because corpId and configBinder steer every later
 * load and every row flag.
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
import com.ys7.ezm.entity.IMAccount
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtListOrgHxResponseData
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.MemberSearchIMActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

class CorpMemberViewModel : ViewModel() {
    /**
     * Set by initialize and onCorpSelected, then replaced by cur_corp.id on each successful load,
     * so later loads target the corporation the server last reported.
     */
    private var corpId: String? = null
    private var isCooperate = false
    /**
     * Null means non-IM mode; its isFromIM flag gates the 500 cap, the SelectionHolder mirroring
     * and the expanded/highlighted row flags.
     */
    private var configBinder: IMConfigBinder? = null
    /**
     * The value "-1" is treated as the top marker: loadOrg then shows only the topOrg row and
     * makes no request.
     */
    private var currentOrgId: String? = null
    private var currentOrg: MtCorporationOrg? = null
    /**
     * Read with !! only in loadOrg's "-1" branch, so it must be non-null whenever an org with id
     * "-1" is loaded.
     */
    private var topOrg: MtCorporationOrg? = null
    private var offset = 0
    /**
     * Taken from the room members in initialize; when several have role > 0, the last one in the
     * list wins.
     */
    private var ownerId: String? = null
    /**
     * Keyed by account id, so selecting the same id again replaces the entry; LinkedHashMap keeps
     * selection order, which openMemberSearch hands on.
     */
    private val selectedMembers: MutableMap<String, MtGetMemberBean?> =
        LinkedHashMap<String, MtGetMemberBean?>()
    /**
     * Keyed by org id and changed only by orgCheckListener; onMemberResult leaves it as it is.
     */
    private val selectedOrgs: MutableMap<String, MtCorporationOrg> =
        LinkedHashMap<String, MtCorporationOrg>()
    /**
     * Room members that initialize could not pre-select (missing account id or member_type other
     * than 0).
     */
    private val pendingMembers: MutableList<MtGetMemberBean?> = ArrayList<MtGetMemberBean?>()
    /**
     * One list instance, cleared and refilled on each load, and the same reference is pushed to
     * itemsLiveData each time. It mixes account, org and corporation rows, so the unchecked casts
     * in loadOrgChildren only change the static type.
     */
    val items: MutableList<BaseDto<*>> = ArrayList<BaseDto<*>>()
    /**
     * Path rows in order: open corporations, the current corporation, then the org chain, with an
     * EmptyDto2 separator between entries. navigateBack relies on this: the last entry is the
     * current level, size-2 is a separator and size-3 is the previous level.
     */
    private val breadcrumb: MutableList<BaseDto<*>> = ArrayList<BaseDto<*>>()
    private val memberList: MutableList<MtGetMemberBean> = ArrayList<MtGetMemberBean>()
    /**
     * True when there is no binder or it is not from IM; it decides whether org checkboxes are
     * enabled.
     */
    private var notFromIM = true

    /**
     * Receives the breadcrumb list itself after each successful load.
     */
    val contentLiveData: MutableLiveData<MutableList<BaseDto<*>>> =
        MutableLiveData<MutableList<BaseDto<*>>>(ArrayList<BaseDto<*>>())
    val itemsLiveData: MutableLiveData<MutableList<BaseDto<*>>> =
        MutableLiveData<MutableList<BaseDto<*>>>(ArrayList<BaseDto<*>>())
    /**
     * Carries the account or org row whose check state was just changed or refused.
     */
    val selectedItemLiveData: MutableLiveData<BaseDto<*>?> = MutableLiveData<BaseDto<*>?>()
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val emptyLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val searchLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val errorLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    /**
     * Gets a new SelectionCounts on every updateCounts call.
     */
    val countLiveData: MutableLiveData<SelectionCounts?> = MutableLiveData<SelectionCounts?>()
    /**
     * True at the top level: set from currentOrgId == "-1" in loadOrg and from breadcrumb.size < 2
     * after each load.
     */
    val rootLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    /**
     * Written only by corpDisplayListener; no load is triggered.
     */
    val corpLiveData: MutableLiveData<MtCorporation?> = MutableLiveData<MtCorporation?>()
    /**
     * Scratch list that pushOrg fills with the org chain; it is cleared on each successful load
     * and then appended to the breadcrumb.
     */
    val corpItems: MutableList<BaseDto<*>> = ArrayList<BaseDto<*>>()

    
    /**
     * Used by breadcrumb corporation rows; switching goes through onCorpSelected so corpId is
     * updated before the load.
     */
    private val corpListener: CorporationSelectListener = CorporationSelectListener { mtCorporation ->
        this.onCorpSelected(mtCorporation)
    }

    
    /**
     * Used by sub-corporation rows. It loads the top level of that corporation without setting
     * corpId or the loading flag first; corpId then comes from cur_corp in the response.
     */
    private val corpSelectListener: CorporationListener = object : CorporationListener {
        public override fun onCorporationSelected(corporation: MtCorporation) {
            this@CorpMemberViewModel.loadOrgChildren(corporation.id)
        }
    }

    
    /**
     * Used by the current-corporation row appended at the end of items; it only publishes the
     * corporation.
     */
    private val corpDisplayListener: CorporationListener3 = object : CorporationListener3 {
        public override fun onCorporationSelected(corporation: MtCorporation) {
            this@CorpMemberViewModel.corpLiveData.setValue(corporation)
        }
    }

    
    /**
     * Used by org rows: onOrgSelected drills into the org, onDtoSelected toggles its checkbox.
     */
    private val orgCheckListener: CorpOrgListener = object : CorpOrgListener {
        public override fun onOrgSelected(org: MtCorporationOrg) {
            this@CorpMemberViewModel.loadOrg(org)
        }

        public override fun onDtoSelected(dto: CorporationOrgDto) {
            // The flag is flipped before the map is updated, so the new state decides whether the
            // org is added or removed.
            dto.isChecked = !dto.isChecked
            if (dto.isChecked) {
                this@CorpMemberViewModel.selectedOrgs.put(
                    (dto.getData() as MtCorporationOrg).id,
                    dto.getData() as MtCorporationOrg
                )
            } else {
                this@CorpMemberViewModel.selectedOrgs.remove((dto.getData() as MtCorporationOrg).id)
            }
            this@CorpMemberViewModel.selectedItemLiveData.setValue(dto)
            this@CorpMemberViewModel.updateCounts()
        }
    }

    
    /**
     * Used by org entries in the breadcrumb, so tapping one reloads that level.
     */
    private val orgSelectListener: CorpOrgCallback = object : CorpOrgCallback {
        public override fun onOrgSelected(org: MtCorporationOrg) {
            this@CorpMemberViewModel.loadOrg(org)
        }
    }

    
    /**
     * Account rows go through three steps in order: the IM cap check, the cross-corporation
     * duplicate check, then the actual toggle. Either check can return early with the row forced
     * unchecked.
     */
    private val accountCheckListener: DtoListener =
        object : DtoListener {
            public override fun onSelect(dto: CorporationAccountItem) {
                // Applies only in IM mode and only when the row is being checked. The cap is
                // checkedDisableList size plus SelectionHolder size: 10 disabled plus 490 held
                // gives 500, so the click is refused. If checkedDisableList is null, total is null
                // and no cap applies.
                if (this@CorpMemberViewModel.configBinder != null && this@CorpMemberViewModel.configBinder!!.isFromIM && !dto.selected) {
                    val disabledCount = this@CorpMemberViewModel.configBinder!!
                        .checkedDisableList?.size
                    val total = disabledCount?.plus(SelectionHolder.selectedAccounts.size)
                    if (total != null && total >= 500) {
                        ToastUtils2.showMessageRes(R.string.ys_im_select_over)
                        // Re-emitting the row lets observers see it stays unchecked.
                        dto.selected = false
                        this@CorpMemberViewModel.selectedItemLiveData.setValue(dto)
                        this@CorpMemberViewModel.updateCounts()
                        return
                    }
                }

                // Runs in every mode and for both check and uncheck clicks. A held account with
                // the same im_acc_id but the same corp_id does not match here and falls through to
                // the toggle.
                val accountIterator: Iterator<*> = SelectionHolder.selectedAccounts.iterator()

                // The same IM account may not be selected from two different corporations
                while (accountIterator.hasNext()) {
                    val selectedAccount = accountIterator.next() as MtAccount
                    if (TextUtils.equals(
                            selectedAccount.im_acc_id,
                            (dto.getData() as MtCorporationAccount).account.im_acc_id
                        ) && !TextUtils.equals(
                            selectedAccount.corp_id,
                            (dto.getData() as MtCorporationAccount).account.corp_id
                        )
                    ) {
                        dto.selected = false
                        this@CorpMemberViewModel.selectedItemLiveData.setValue(dto)
                        // Publishes both the held account and the clicked one; what subscribers do
                        // with them is outside this class.
                        EventBus.getDefault().post(
                            DuplicateEvent(
                                selectedAccount,
                                (dto.getData() as MtCorporationAccount).account
                            )
                        )
                        Logger.log("====m" + selectedAccount + "dto= " + dto.getData())
                        return
                    }
                }

                // Only reached when neither check returned early.
                dto.selected = !dto.selected
                if (dto.selected) {
                    // Keyed by account id. The MtGetMemberBean wraps only the account, and in IM
                    // mode the same account is added to SelectionHolder inside the also block, so
                    // both stores change in one step.
                    this@CorpMemberViewModel.selectedMembers.put(
                        (dto.getData() as MtCorporationAccount).account.id
                    ,
                        MtGetMemberBean().also {
                            it.account = (dto.getData() as MtCorporationAccount).account
                            if (this@CorpMemberViewModel.configBinder != null && this@CorpMemberViewModel.configBinder!!.isFromIM) {
                                val account = (dto.getData() as MtCorporationAccount).account
                                SelectionHolder.addAccount(account)
                            }
                        }
                    )
                } else {
                    // In IM mode the loop keeps going after a match, so every SelectionHolder
                    // entry with this account id is removed, not just the first.
                    this@CorpMemberViewModel.selectedMembers.remove((dto.getData() as MtCorporationAccount).account.id)
                    if (this@CorpMemberViewModel.configBinder != null && this@CorpMemberViewModel.configBinder!!.isFromIM) {
                        val iter = SelectionHolder.selectedAccounts.iterator()

                        while (iter.hasNext()) {
                            if (TextUtils.equals(
                                    iter.next().id,
                                    (dto.getData() as MtCorporationAccount).account.id
                                )
                            ) {
                                iter.remove()
                            }
                        }
                    }
                }

                this@CorpMemberViewModel.selectedItemLiveData.setValue(dto)
                this@CorpMemberViewModel.updateCounts()
            }
        }

    /**
     * Does nothing when currentOrg is null, which is the case after any load whose response had no
     * search_pid_org.
     */
    public fun reloadCurrentOrg(refresh: Boolean) {
        if (this.currentOrg != null) {
            this.loadOrg(this.currentOrg)
        }
    }

    /**
     * corpId must be set before the load because loadOrgChildren is passed it; the default pid ""
     * requests the corporation's top level.
     */
    private fun onCorpSelected(mtCorporation: MtCorporation) {
        this.corpId = mtCorporation.id
        this.loadingLiveData.setValue(true)
        this.loadOrgChildren(this.corpId)
    }

    /**
     * Counts only this view model's two maps; SelectionHolder and pendingMembers are not included.
     */
    private fun updateCounts() {
        val counts = SelectionCounts()
        counts.memberCount = this.selectedMembers.size
        counts.orgCount = this.selectedOrgs.size
        this.countLiveData.setValue(counts)
    }

    /**
     * Seeds the selection from the current room members, then resolves the corporation name and
     * starts the first load through addCorpRoot.
     */
    public fun initialize(corpId: String?, configBinder: IMConfigBinder?, isCooperate: Boolean) {
        this.corpId = corpId
        this.isCooperate = isCooperate
        this.configBinder = configBinder
        this.notFromIM = if (configBinder == null) true else !configBinder.isFromIM
        // Takes a snapshot of the room member list; if it is null, no pre-selection or count
        // update happens.
        val roomMembers = RoomLiveData.members.value as MutableList<MtGetMemberBean?>?
        val memberIterator: MutableIterator<*>
        var member: MtGetMemberBean
        if (roomMembers != null) {
            memberIterator = roomMembers.iterator()

            while (memberIterator.hasNext()) {
                member = memberIterator.next() as MtGetMemberBean
                // Example: a member with an account id and member_type 0 is pre-checked under that
                // id; one with member_type 1 goes to pendingMembers instead.
                if (member.account != null && member.account.id != null && member.member_type == 0) {
                    this.selectedMembers.put(member.account.id, member)
                } else {
                    this.pendingMembers.add(member)
                }

                if (member.role > 0) {
                    this.ownerId = member.account.id
                }
            }

            this.updateCounts()
        }

        // The signed-in user's own corporation needs no request, because its name comes from the
        // local account data; any other corporation is fetched first.
        if (corpId == EzmHelper.getInstance().getAccountData().corp.id) {
            val corpName = EzmHelper.getInstance().getAccountData().corp.name
            this.addCorpRoot(corpName)
        } else {
            this.loadingLiveData.setValue(true)
            MeetingApi.getCorporation(corpId, object : YsCallback<BaseResponse<MtCorporation>>() {
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    this@CorpMemberViewModel.loadingLiveData.setValue(false)
                }

                public override fun onNext(t: BaseResponse<MtCorporation>) {
                    // On success the name feeds addCorpRoot; a failed response hides the loading
                    // flag and shows the server message instead.
                    if (t.succeed()) {
                        val corpName = t.data.name
                        this@CorpMemberViewModel.addCorpRoot(corpName)
                    } else {
                        this@CorpMemberViewModel.loadingLiveData.setValue(false)
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        }
    }

    /**
     * Builds a placeholder root org that carries only the name, corp_id and org_count 1, and makes
     * it currentOrg so a reload works before the first response. It has no id, and the load uses
     * the default pid, so the top level is requested.
     */
    private fun addCorpRoot(corpName: String) {
        val rootOrg = MtCorporationOrg()
        rootOrg.name = corpName
        val rootCorpId = this.corpId
        rootOrg.corp_id = rootCorpId
        rootOrg.org_count = 1
        this.currentOrg = rootOrg
        this.loadOrgChildren(rootCorpId)
    }

    /**
     * Copies the selected members in insertion order. It also rebuilds each IMAccount in
     * checkedDisableList as a bare MtGetMemberBean that holds only id, im_acc_id and corp_id, and
     * passes both lists to the search screen that matches the mode.
     */
    public fun openMemberSearch(activity: Activity) {
        val members = ArrayList<MtGetMemberBean?>()
        val entryIterator: MutableIterator<*> = this.selectedMembers.entries.iterator()

        while (entryIterator.hasNext()) {
            val entry = entryIterator.next() as MutableMap.MutableEntry<*, *>
            val member = entry.value as MtGetMemberBean
            members.add(member)
        }

        val disabledMembers = ArrayList<MtGetMemberBean?>()
        if (this.configBinder != null) {
            if (this.configBinder!!.checkedDisableList != null) {
                val disabledIterator: Iterator<*> = this.configBinder!!.checkedDisableList!!.iterator()

                while (disabledIterator.hasNext()) {
                    val imAccount = disabledIterator.next() as IMAccount
                    val memberBean = MtGetMemberBean()
                    val account = MtAccount()
                    account.id = imAccount.account_id
                    account.im_acc_id = imAccount.im_acc_id
                    account.corp_id = imAccount.corp_id
                    memberBean.account = account
                    disabledMembers.add(memberBean)
                }
            }
        }

        if (this.configBinder != null && this.configBinder!!.isFromIM) {
            MemberSearchIMActivity.launch(
                true,
                activity,
                this.corpId,
                this.configBinder?.sessionId,
                members,
                disabledMembers,
                3,
                MtCons.MEMBER_QUERY_TYPE_INTERNAL,
                this.isCooperate,
                false
            )
        } else {
            // In this else branch the first argument always evaluates to false, because the branch
            // is only reached when the IM condition is false.
            MemberSearchActivity.launchFromIm(
                this.configBinder != null && this.configBinder!!.isFromIM,
                activity,
                this.corpId,
                members,
                disabledMembers,
                3,
                MtCons.MEMBER_QUERY_TYPE_INTERNAL
            )
        }
    }

    /**
     * Acts only when SelectionHolder.currentId is positive. It resets currentId to 0, republishes
     * the counts of the local maps and reloads currentOrg (or the top level if that is null).
     */
    public fun clearSelection() {
        if (SelectionHolder.currentId > 0) {
            SelectionHolder.currentId = 0
            this.updateCounts()
            this.loadOrg(this.currentOrg)
        }
    }

    /**
     * Builds the org chain by inserting at index 0 and recursing up the parent links, stopping at
     * a null parent or one with id "-1". Example: C with parent B and grandparent A (A has no
     * parent) yields [A, sep, B, sep, C].
     */
    private fun pushOrg(org: MtCorporationOrg) {
        this.corpItems.add(0, OrgListItem(org, this.orgSelectListener))
        if (org.parent != null && org.parent.id != "-1") {
            this.corpItems.add(0, EmptyDto2())
            this.pushOrg(org.parent)
        }
    }

    /**
     * pidp is only used when org is null, where it becomes the pid of the top-level request; for a
     * real org the org's own id is always the pid.
     */
    public fun loadOrg(org: MtCorporationOrg?, pidp: String? = "") {
        if (org == null) {
            this.loadingLiveData.setValue(true)
            this.loadOrgChildren(this.corpId, pidp)
        } else {
            if (pidp == null) {
                this.currentOrgId = org.id
            } else {
                this.currentOrgId = org.id
            }

            this.currentOrg = org
            // The "-1" test is evaluated here and again below; only the "-1" case skips the
            // network.
            this.rootLiveData.setValue(this.currentOrgId == "-1")
            if (this.currentOrgId == "-1") {
                this.items.clear()
                val topOrgItem = CorporationOrgDto(
                    this.topOrg!!, this.orgCheckListener
                )
                // Org rows are expanded only in IM mode, the same rule loadOrgChildren applies to
                // fetched org rows.
                topOrgItem.isExpanded = if (this.configBinder == null) false else this.configBinder!!
                    .isFromIM
                this.items.add(topOrgItem)
                this.itemsLiveData.setValue(this.items)
            } else {
                // Resets paging for the new org and shows loading until loadOrgChildren's callback
                // clears it.
                this.offset = 0
                this.loadingLiveData.setValue(true)
                if (this.currentOrgId == null) {
                    this.loadOrgChildren(this.corpId)
                } else {
                    this.loadOrgChildren(this.corpId, this.currentOrgId)
                }
            }
        }
    }

    /**
     * The one loader for a level. On success it clears and rebuilds the breadcrumb from
     * open_corp_list, cur_corp and search_pid_org. It then fills items in a fixed order: direct
     * accounts, direct orgs, sub-corporations, and optionally the current corporation. Both lists
     * are published at the end.
     */
    public fun loadOrgChildren(corpId: String?, pid: String? = "") {
        MeetingApi.listHxOrganizations(
            corpId,
            pid,
            object : YsCallback<BaseResponse<MtListOrgHxResponseData>>() {
                // On a failed call the row list is emptied and published, searchLiveData is
                // raised, and the breadcrumb is left as it was.
                public override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    this@CorpMemberViewModel.searchLiveData.setValue(true)
                    this@CorpMemberViewModel.loadingLiveData.setValue(false)
                    this@CorpMemberViewModel.items.clear()
                    this@CorpMemberViewModel.itemsLiveData.setValue(this@CorpMemberViewModel.items)
                }

                public override fun onNext(t: BaseResponse<MtListOrgHxResponseData>) {
                    // Loading is cleared before success is checked, so it goes off for both
                    // outcomes.
                    this@CorpMemberViewModel.loadingLiveData.setValue(false)
                    if (t.succeed()) {
                        this@CorpMemberViewModel.items.clear()
                        this@CorpMemberViewModel.breadcrumb.clear()
                        this@CorpMemberViewModel.corpItems.clear()
                        // Each open corporation is followed by a separator, so the current
                        // corporation starts right after the last separator.
                        if (t.data.open_corp_list != null) {
                            val corpIterator: Iterator<*> = t.data.open_corp_list.iterator()

                            while (corpIterator.hasNext()) {
                                val corporation = corpIterator.next() as MtCorporation
                                this@CorpMemberViewModel.breadcrumb.add(
                                    CorporationItem(
                                        corporation,
                                        this@CorpMemberViewModel.corpListener
                                    )
                                )
                                this@CorpMemberViewModel.breadcrumb.add(EmptyDto2())
                            }
                        }

                        // When the response names no org (search_pid_org null), the current
                        // corporation is the last breadcrumb entry and gets checked=false.
                        // Otherwise a separator follows it and the org chain comes next.
                        if (t.data.cur_corp != null) {
                            this@CorpMemberViewModel.corpId = t.data.cur_corp.id
                            val curCorpItem = CorporationItem(
                                t.data.cur_corp,
                                this@CorpMemberViewModel.corpListener
                            )
                            this@CorpMemberViewModel.breadcrumb.add(curCorpItem)
                            if (t.data.search_pid_org != null) {
                                this@CorpMemberViewModel.breadcrumb.add(EmptyDto2())
                            } else {
                                curCorpItem.checked = false
                            }
                        }

                        // At a corporation's top level currentOrg becomes null. After that,
                        // reloadCurrentOrg does nothing, while refreshCurrentOrg and
                        // clearSelection reload the top level through loadOrg(null).
                        if (t.data.search_pid_org != null) {
                            this@CorpMemberViewModel.pushOrg(t.data.search_pid_org)
                        } else {
                            this@CorpMemberViewModel.currentOrg = null
                        }

                        this@CorpMemberViewModel.breadcrumb.addAll(this@CorpMemberViewModel.corpItems)
                        // Only the last entry, which is the level now shown, is marked not
                        // selected, and only when it is an org.
                        if (this@CorpMemberViewModel.breadcrumb.size > 0 && this@CorpMemberViewModel.breadcrumb.get(
                                this@CorpMemberViewModel.breadcrumb.size - 1
                            ) is OrgListItem
                        ) {
                            val lastItem =
                                this@CorpMemberViewModel.breadcrumb[this@CorpMemberViewModel.breadcrumb.size - 1] as OrgListItem
                            lastItem.setSelected(false)
                        }

                        // Example: a breadcrumb holding just the current corporation has size 1,
                        // so this is the root; [corp, sep, org] has size 3, so it is not.
                        this@CorpMemberViewModel.rootLiveData.setValue(
                            this@CorpMemberViewModel.breadcrumb.size < 2
                        )
                        this@CorpMemberViewModel.contentLiveData.setValue(this@CorpMemberViewModel.breadcrumb)
                        if (t.data.directly_acc_list != null) {
                            val accountIterator: Iterator<*> = t.data.directly_acc_list.iterator()

                            while (accountIterator.hasNext()) {
                                val corpAccount = accountIterator.next() as MtCorporationAccount
                                // Accounts with role 1 get no row at all.
                                if (corpAccount.role != 1) {
                                    val accountItems =
                                        this@CorpMemberViewModel.items as MutableList<BaseDto<MtCorporationAccount>>
                                    val accountItem = CorporationAccountItem(
                                        corpAccount, this@CorpMemberViewModel.accountCheckListener
                                    )
                                    // The signed-in user's own row is shown but disabled.
                                    accountItem.enabled =
                                        corpAccount.account.id != EzmHelper.getInstance()
                                            .getAccountData().account.id
                                    val selectedIterator: Iterator<*> = SelectionHolder.selectedAccounts
                                        .iterator()

                                    while (selectedIterator.hasNext()) {
                                        val selected = selectedIterator.next() as MtAccount
                                        // An item is pre-selected when it is in selectedMembers,
                                        // or when id, im_acc_id and corp_id all match an entry in
                                        // SelectionHolder. The same
                                        // person reached through another corporation therefore
                                        // does not show as selected.
                                        if (TextUtils.equals(
                                                selected.id,
                                                corpAccount.account.id
                                            ) && TextUtils.equals(selected.im_acc_id, corpAccount.account.im_acc_id) && TextUtils.equals(
                                                selected.corp_id,
                                                corpAccount.account.corp_id
                                            )
                                        ) {
                                            accountItem.selected = true
                                        }
                                    }

                                    // Both pre-selection checks can only set selected to true;
                                    // nothing here sets it back to false.
                                    if (this@CorpMemberViewModel.selectedMembers[corpAccount.account.id] != null) {
                                        accountItem.selected = true
                                    }

                                    // Expanded comes from AccountChecker.containsAccount on
                                    // checkedDisableList and this account id; with no binder it is
                                    // always false.
                                    accountItem.expanded = if (this@CorpMemberViewModel.configBinder == null) false else AccountChecker.containsAccount(
                                        this@CorpMemberViewModel.configBinder!!.checkedDisableList,
                                        corpAccount.account.id
                                    )
                                    // In IM mode account rows are highlighted.
                                    accountItem.highlighted =
                                        this@CorpMemberViewModel.configBinder != null && this@CorpMemberViewModel.configBinder!!.isFromIM
                                    accountItems.add(accountItem)
                                }
                            }
                        }

                        if (t.data.directly_org_list != null) {
                            val orgIterator: Iterator<*> = t.data.directly_org_list.iterator()

                            while (orgIterator.hasNext()) {
                                val org = orgIterator.next() as MtCorporationOrg
                                // currentOrg here is the org passed to loadOrg, or null if this
                                // response had no search_pid_org, since it was cleared above.
                                org.parent = this@CorpMemberViewModel.currentOrg
                                val orgItems =
                                    this@CorpMemberViewModel.items as MutableList<BaseDto<MtCorporationOrg>>
                                val orgItem = CorporationOrgDto(
                                    org, this@CorpMemberViewModel.orgCheckListener
                                )
                                // The checked state is restored from selectedOrgs, so org checks
                                // survive moving between levels; the checkbox is enabled only
                                // outside IM mode.
                                orgItem.isChecked =
                                    this@CorpMemberViewModel.selectedOrgs.get(org.id) != null
                                orgItem.isEnabled = this@CorpMemberViewModel.notFromIM
                                orgItem.isExpanded = if (this@CorpMemberViewModel.configBinder == null) false else this@CorpMemberViewModel.configBinder!!
                                    .isFromIM
                                orgItems.add(orgItem)
                            }
                        }

                        if (t.data.son_obj_list != null) {
                            val sonIterator: Iterator<*> = t.data.son_obj_list.iterator()

                            while (sonIterator.hasNext()) {
                                val sonCorp = sonIterator.next() as MtCorporation
                                val sonItems =
                                    this@CorpMemberViewModel.items as MutableList<BaseDto<MtCorporation>>
                                val sonItem = CorporationItem2(
                                    sonCorp, this@CorpMemberViewModel.corpSelectListener
                                )
                                // Every sub-corporation row is created already selected.
                                sonItem.selected = true
                                sonItems.add(sonItem)
                            }
                        }

                        // Only at a corporation's top level (no search_pid_org), and only when
                        // AppSettings.isCurrentCorp rejects corpId, is a row for the current
                        // corporation appended last.
                        if (!AppSettings.isCurrentCorp(this@CorpMemberViewModel.corpId) && t.data.search_pid_org == null) {
                            val displayItems =
                                this@CorpMemberViewModel.items as MutableList<BaseDto<MtCorporation>>
                            val curCorpDto = CorporationDto2(
                                t.data.cur_corp, this@CorpMemberViewModel.corpDisplayListener
                            )
                            curCorpDto.selected = true
                            displayItems.add(curCorpDto)
                        }

                        this@CorpMemberViewModel.itemsLiveData.setValue(this@CorpMemberViewModel.items)
                    } else {
                        // A failed response keeps the previous rows, republishes them and shows
                        // the server message.
                        this@CorpMemberViewModel.searchLiveData.setValue(true)
                        this@CorpMemberViewModel.loadingLiveData.setValue(false)
                        this@CorpMemberViewModel.itemsLiveData.setValue(this@CorpMemberViewModel.items)
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }

    /**
     * Unlike reloadCurrentOrg, this calls loadOrg even when currentOrg is null, which loads the
     * top level of corpId.
     */
    public fun refreshCurrentOrg(refresh: Boolean) {
        this.loadOrg(this.currentOrg)
    }

    /**
     * Returns true when a previous level exists and opens it from breadcrumb[size-3]. Example:
     * [cur, sep, A, sep, B] has size 5, so index 2 (A) is loaded. With two entries or fewer it
     * returns false and changes nothing.
     */
    public fun navigateBack(): Boolean {
        if (this.breadcrumb.size > 2) {
            if (this.breadcrumb[this.breadcrumb.size - 3] is OrgListItem) {
                this.loadOrg(
                    (this.breadcrumb[this.breadcrumb.size - 3] as OrgListItem).getData()
                )
            }

            if (this.breadcrumb[this.breadcrumb.size - 3] is CorporationItem) {
                this.onCorpSelected(
                    (this.breadcrumb[this.breadcrumb.size - 3] as CorporationItem).getData()
                )
            }

            return true
        } else {
            return false
        }
    }

    public fun onMemberResult(resultCode: Int, data: Intent?) {
        // The returned list replaces selectedMembers entirely, and only
        // the account rows currently in items are resynced; selectedOrgs is left as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is missing, the intent is null or the result is not RESULT_OK, nothing
            // changes; members with a duplicate account id keep the later entry.
            val members =
                data.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS") as MutableList<MtGetMemberBean>?
            if (members != null) {
                this.selectedMembers.clear()
                val memberIterator: Iterator<*> = members.iterator()

                while (memberIterator.hasNext()) {
                    val member = memberIterator.next() as MtGetMemberBean
                    this.selectedMembers.put(member.account.id, member)
                }

                val itemIterator: Iterator<*> = this.items.iterator()

                while (itemIterator.hasNext()) {
                    val item = itemIterator.next() as BaseDto<*>
                    if (item is CorporationAccountItem) {
                        // Recomputed in both directions, so rows for members dropped in the search
                        // screen become unchecked.
                        item.selected = (
                                this.selectedMembers[(item.getData() as MtCorporationAccount).account.id]
                                        != null
                                )
                    }
                }

                this.itemsLiveData.setValue(this.items)
                this.updateCounts()
            }
        }
    }

    /**
     * A snapshot of the two map sizes, created afresh on each updateCounts call.
     */
    public class SelectionCounts {
        public var memberCount: Int = 0
        public var orgCount: Int = 0
    }
}
