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
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtListMemberResponseData
import com.ys7.ezm.http.response.MtListOrgResponseData
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.MemberSearchActivity
import com.ys7.ezm.ui.MemberSearchIMActivity
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

/**
 * Backs the organisation-tree member picker. Picks are kept in selectedMembers and selectedOrgs,
 * and also in the shared SelectionHolder when configBinder.isFromIM is true.
 */
class MemberSelectViewModel : ViewModel() {
    private var corpId: String? = null
    private var isCooperate = false;
    private var configBinder: IMConfigBinder? = null
    private var currentOrgId: String? = null//当前选中的部门ID
    private var currentOrg: MtCorporationOrg? = null
    private var rootOrg: MtCorporationOrg? = null//root
    private var pageOffset = 0

    private var adminMemberId: String? = null
    /**
     * Keyed by account id, so an account is held once. The linked map keeps the order in which
     * accounts were picked.
     */
    private val selectedMembers: MutableMap<String, MtGetMemberBean> = linkedMapOf()
    private val selectedOrgs: MutableMap<String, MtCorporationOrg> = linkedMapOf()
    private val otherMembers = mutableListOf<MtGetMemberBean>()

    val orgItems = mutableListOf<BaseDto<*>>()
    /**
     * Breadcrumb rows with the root first, one OrgListItem per level and an EmptyDto2 separator
     * between levels. Example: root, separator, A, separator, B.
     */
    private val orgPath = mutableListOf<BaseDto<*>>()
    private val allMembers = mutableListOf<MtGetMemberBean>()
    private var notFromIm = true

    val orgItemsLive = MutableLiveData<List<BaseDto<*>>>(mutableListOf())
    val listItemsLive = MutableLiveData<List<BaseDto<*>>>(mutableListOf())
    val selectedItemLive: MutableLiveData<BaseDto<*>> = MutableLiveData()
    val loadingLive = MutableLiveData(false)
    val hasMoreLive = MutableLiveData(false)
    val errorLive = MutableLiveData(false)
    val refreshLive = MutableLiveData(false)
    val countsLive: MutableLiveData<SelectionCounts> = MutableLiveData()
    val emptyLive = MutableLiveData(false)

    class SelectionCounts {
        var memberCount = 0
        var orgCount = 0
    }

    /**
     * Breadcrumb taps only navigate. They never change the selection.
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

    private val orgCallback = object : CorpOrgListener {
        override fun onOrgSelected(org: MtCorporationOrg) {
            if (isCooperate) {
                loadCooperateOrg(org)
            } else {
                loadOrg(org)
            }
        }

        // Toggles an organisation row's check and keeps selectedOrgs, keyed by org id, in step
        // with it.
        override fun onDtoSelected(orgDto: CorporationOrgDto) {
            // 切换选中状态
            orgDto.isChecked = !orgDto.isChecked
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

    private val memberCallback = object : DtoListener {
        override fun onSelect(accountItem: CorporationAccountItem) {
            //组织架构选择，暂定选择人数不超过500
            if (configBinder?.isFromIM == true) {
                if (!accountItem.isSelected) {
                    val size: Int? =
                        configBinder?.getCheckedDisableList()?.size
                    if (size != null) {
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
            // The same im_acc_id under a different corp_id is refused and reported through
            // DuplicateEvent. This check runs before the toggle, so such a row is left unchanged.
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
                        // The explicit iterator allows removal while walking the list. It removes
                        // every entry with this account id, not just the first.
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
     * A new object is posted on every call so observers always get a fresh value.
     */
    private fun updateCounts() {
        countsLive.value = SelectionCounts().apply {
            memberCount = selectedMembers.size
            orgCount = selectedOrgs.size
        }
    }

    /**
     * Expected to be called once before any loading. Members already in the room are taken from
     * RoomLiveData.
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
        val roomData = RoomLiveData.memberListLive.value as List<MtGetMemberBean>?
        if (roomData != null) {
            for (member in roomData) {
                val accountId = member.account?.id
                val account = member.account;
                // Only members with an account and member_type 0 start as selected. All others are
                // kept apart in otherMembers.
                if (account != null && accountId != null && member.member_type === 0) {
                    selectedMembers[accountId] = member
                } else {
                    otherMembers.add(member)
                }
                // With several members whose role is above 0, the last one in the list ends up in
                // adminMemberId.
                if (member.role > 0) {
                    adminMemberId = member.account.id
                }
            }

            updateCounts()
        }
        val currentCorpId = EzmHelper.getInstance().accountData.corp.id
        // For the logged-in user's own corp the name is already known locally. Any other corp
        // needs a request for its name before the tree can load. Loading stays true until that
        // tree load finishes.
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
     * The root org has a name, the corp id and org_count only. Its children are then fetched
     * through the loader for the current mode.
     */
    private fun createRootOrg(corpName: String) {
        currentOrg = MtCorporationOrg().apply {
            name = corpName
            corp_id = this@MemberSelectViewModel.corpId
            org_count = 1
        }
        if (isCooperate!!) {
            currentOrg?.let { loadCooperateOrg(it) }
        } else {
            currentOrg?.let { loadOrg(it) }
        }
    }


    fun openMemberSearch(activity: Activity) {
        val selected: ArrayList<MtGetMemberBean> = arrayListOf<MtGetMemberBean>()
        for ((key, value) in selectedMembers) {
            selected.add(value)
        }
        // The search screen receives the disabled entries rebuilt as member beans that carry only
        // id, im_acc_id and corp_id.
        val disabled: ArrayList<MtGetMemberBean> = arrayListOf<MtGetMemberBean>()
        if (configBinder?.getCheckedDisableList() !== null) {
            for (parcelable in configBinder?.getCheckedDisableList()!!) {
                val disableMember: MtGetMemberBean = MtGetMemberBean();
                val mtAccount = MtAccount()
                mtAccount.id = parcelable.account_id;
                mtAccount.im_acc_id = parcelable.im_acc_id;
                mtAccount.corp_id = parcelable.corp_id;
                disableMember.account = mtAccount;
                disabled.add(disableMember)
            }
        }
        if (configBinder?.isFromIM == true) {
            val rootCorp =
                if (isCooperate) {
                    configBinder?.corpId
                } else {
                    this@MemberSelectViewModel.corpId;
                }
            MemberSearchIMActivity.launchWithMyCorp(
                true,
                activity,
                this@MemberSelectViewModel.corpId,
                rootCorp,
                configBinder?.sessionId,
                selected, disabled, 3, MtCons.MEMBER_QUERY_TYPE_INTERNAL, isCooperate,false
            )
        } else {
            MemberSearchActivity.launchFromIm(
                configBinder?.isFromIM == true,
                activity,
                this@MemberSelectViewModel.corpId,
                selected,
                disabled,
                3, MtCons.MEMBER_QUERY_TYPE_INTERNAL
            )

        }
    }

    fun clearSelection() {
        // Does nothing unless SelectionHolder.currentId is above 0. Otherwise it resets that id
        // and reloads the current org.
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

    private fun showOrgPath(org: MtCorporationOrg) {
        orgPath.clear()
        buildOrgPath(org);
        // The last breadcrumb is the org being shown, so it is drawn unselected.
        if (orgPath.size > 0 && orgPath[orgPath.size - 1] is OrgListItem) {
            (orgPath[orgPath.size - 1] as OrgListItem).isSelected = false
        }
        orgItemsLive.value = orgPath
    }

    private fun buildOrgPath(org: MtCorporationOrg) {
        // Each parent is inserted at the front, so the finished path reads from the root down. The
        // walk stops at a null parent or at the parent with id "-1".
        orgPath.add(0, OrgListItem(org, orgItemCallback));

        // 递归找到所有父级部门
        if (org.parent != null && org.parent.id != "-1") {
            orgPath.add(0, EmptyDto2())
            buildOrgPath(org.parent)
        }
    }

    private fun loadCooperateOrg(org: MtCorporationOrg) {
        this.currentOrgId = org.id
        this.currentOrg = org
        showOrgPath(org);

        // emptyLive is true whenever the org has no usable id, which is checked before any
        // request.
        emptyLive.value = this.currentOrgId === null || this.currentOrgId!!.isBlank()
        // The "-1" org shows one expandable root row and sends no request.
        if (currentOrgId == "-1") {
            orgItems.clear()
            val item = CorporationOrgDto(rootOrg!!, orgCallback)
            item.isExpanded = configBinder?.isFromIM == true
            orgItems.add(item)
            listItemsLive.value = orgItems
            return
        }
        // A new org always starts member paging from offset 0.
        pageOffset = 0;
        loadingLive.value = true;

        MeetingApi.listOrgMembers(
            corpId,
            configBinder?.corpId,
            currentOrgId,
            object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
                override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                    // The list is cleared before the result is checked, so a failed response shows
                    // an empty list.
                    orgItems.clear()
                    if (response.succeed()) {
                        for (item in response.data.items) {
                            item.parent = org
                            val itemDto = CorporationOrgDto(item, orgCallback)
                            itemDto.isChecked = selectedOrgs[item.id] != null
                            itemDto.isEnabled = notFromIm
                            itemDto.isExpanded = configBinder?.isFromIM ?: false
                            orgItems.add(itemDto)
                        }
                        // Members are fetched only after the org list succeeds. Org rows therefore
                        // always come before member rows.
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
        pageOffset = 0

        loadingLive.value = true

        MeetingApi.listOrganizations(
            corpId,
            currentOrgId,
            object : YsCallback<BaseResponse<MtListOrgResponseData>>() {
                override fun onNext(response: BaseResponse<MtListOrgResponseData>) {
                    // The list is cleared before the result is checked, so a failed response shows
                    // an empty list.
                    orgItems.clear()
                    if (response.succeed()) {
                        for (item in response.data.items) {
                            item.parent = org
                            val itemDto = CorporationOrgDto(item, orgCallback)
                            itemDto.isChecked = selectedOrgs[item.id] != null
                            itemDto.isEnabled = notFromIm
                            itemDto.isExpanded = configBinder?.isFromIM ?: false
                            orgItems.add(itemDto)
                        }
                        // Members are fetched only after the org list succeeds. Org rows therefore
                        // always come before member rows.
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
                    errorLive.value = true
                    loadingLive.value = false
                    if (response.succeed()) {
                        // pageOffset moves only when a page succeeds, so a failed "more" request
                        // retries the same offset.
                        pageOffset = offset
                        for (item in response.data.items) {
                            val itemDto = CorporationAccountItem(item, memberCallback)
                            // The logged-in user's own account is shown but cannot be toggled.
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
                            // isExpanded marks accounts found in the binder's checked-disable
                            // list.
                            itemDto.isExpanded =
                                configBinder?.let {
                                    AccountChecker.containsAccount(
                                        it.getCheckedDisableList(),
                                        item.account.id
                                    )
                                } ?: false
                            itemDto.isHighlighted = configBinder?.isFromIM ?: false;
                            // Rows are appended, so pages build up in orgItems until the next org
                            // load clears it.
                            orgItems.add(itemDto)
                        }
                        var memberCount = 0;
                        // Only account rows are counted against total; org rows are not. Example:
                        // 40 members shown and total 45 means there is more; at 45 there is not.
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
                    // On failure the rows already loaded are kept rather than cleared.
                    listItemsLive.value = orgItems
                }
            })
    }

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
                    errorLive.value = true
                    loadingLive.value = false
                    if (response.succeed()) {
                        // pageOffset moves only when a page succeeds, so a failed "more" request
                        // retries the same offset.
                        pageOffset = offset
                        for (item in response.data.items) {
                            val itemDto = CorporationAccountItem(item, memberCallback)
                            // The logged-in user's own account is shown but cannot be toggled.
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
                            // isExpanded marks accounts found in the binder's checked-disable
                            // list.
                            itemDto.isExpanded =
                                configBinder?.let {
                                    AccountChecker.containsAccount(
                                        it.getCheckedDisableList(),
                                        item.account.id
                                    )
                                } ?: false
                            itemDto.isHighlighted = configBinder?.isFromIM ?: false;
                            // Rows are appended, so pages build up in orgItems until the next org
                            // load clears it.
                            orgItems.add(itemDto)
                        }
                        var memberCount = 0;
                        // Only account rows are counted against total; org rows are not. Example:
                        // 40 members shown and total 45 means there is more; at 45 there is not.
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
                    // On failure the rows already loaded are kept rather than cleared.
                    listItemsLive.value = orgItems
                }
            })
    }

    /**
     * With refresh, the current org is reloaded from offset 0. Without it, the next page is
     * fetched, 20 past the last offset that succeeded.
     */
    fun reload(refresh: Boolean) {
        if (refresh) {
            currentOrg?.let {
                if (isCooperate) {
                    loadCooperateOrg(it)
                } else {
                    loadOrg(it)
                }
            }
        } else {
            if (isCooperate) {
                loadCooperateMembers(currentOrgId, pageOffset + 20)
            } else {
                loadMembers(currentOrgId, pageOffset + 20)
            }
        }
    }

    /**
     * Always uses the cooperate loaders, whatever isCooperate holds.
     */
    fun reloadOrgs(refresh: Boolean) {
        if (refresh) {
            currentOrg?.let { loadCooperateOrg(it) }
        } else {
            loadCooperateMembers(currentOrgId, pageOffset + 20)
        }
    }

    /**
     * Returns false at the root so the caller can close the screen. The parent sits three entries
     * from the end because each level adds an org and a separator. Example: with root, separator,
     * A, separator, B, index 2 is A.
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


    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.getParcelableArrayListExtra<MtGetMemberBean>("EXTRA_MEMBERS")
                ?.let { memberList ->
                    val editMember: MutableMap<String, MtGetMemberBean> = linkedMapOf()
                    for (member in memberList) {
                        var accountId: String = member.account.id;
                        editMember[accountId] = member
                    }
                    // The search result replaces the local selection. SelectionHolder is not
                    // touched.
                    selectedMembers.clear()
                    for (editMap in editMember) {
                        selectedMembers[editMap.key] = editMap.value
                    }

                    // Only the checkmarks on rows already loaded are updated. Org rows are left
                    // alone.
                    for (item in orgItems) {
                        if (item is CorporationAccountItem) {
                            item.isSelected = selectedMembers[item.data.account.id] != null
                        }
                    }
                    listItemsLive.value = orgItems
                    updateCounts()
                }
        }
    }
}
