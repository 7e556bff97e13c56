/*
 * Lets the user pick colleagues from a company org tree and hands them to an IM action, for a new
 * session or for an existing one. A view model drives the screen through its LiveData streams.
 * They feed a horizontal path row and a pull-to-refresh tree list, toggle a waiting dialog, and
 * close the screen on failure. The picked accounts live in the shared SelectionHolder object,
 * which the summary reads and the save button passes on. EventBus events on the main thread either
 * forward the chosen members to the SetsController action or finish the screen. initData needs the
 * view model that initView creates, so initView has to run first.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorpMemberViewModel
import com.pellalio.vcs.CorporationAccountItem
import com.pellalio.vcs.CorporationDto2
import com.pellalio.vcs.CorporationItem
import com.pellalio.vcs.CorporationItem2
import com.pellalio.vcs.CorporationOrgDto
import com.pellalio.vcs.DuplicateAccountDialog
import com.pellalio.vcs.EmptyDto2
import com.pellalio.vcs.OrgListItem
import com.pellalio.vcs.SelectionHolder
import com.pellalio.vcs.UiUtils
import com.jakewharton.rxbinding2.view.RxView
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.DuplicateEvent
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.entity.UpdateDuplicateEvent
import com.ys7.ezm.event.IMChatAddMembersEvent
import com.ys7.ezm.event.IMCreateSessionSuccessEvent
import com.ys7.ezm.event.SelectedMemberSuccessEvent
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.ui.adapter.org.EsSubCorporationHolder
import com.ys7.ezm.ui.adapter.org.EsSubExtCorporationHolder
import com.ys7.ezm.ui.adapter.org.MemberChooseHolder
import com.ys7.ezm.ui.adapter.org.OrgChooseHolder
import com.ys7.ezm.ui.adapter.org.PathArrowHolder
import com.ys7.ezm.ui.adapter.org.PathTxtCorpHolder
import com.ys7.ezm.ui.adapter.org.PathTxtHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import com.ys7.ezm.util.ToastUtils2
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.ys_mt_activity_internal_member_choose_im.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InternalMemberChooseIMHxActivity : YsBaseActivity() {
    /**
     * Set in initData from the logged-in account's corporation and passed to viewModel.initialize.
     */
    private var corpId: String? = null
    /**
     * Read from the "KEY_isCooperate" extra, defaulting to false; it decides whether a pull
     * reloads or refreshes the current org, and it is passed to initialize.
     */
    private var isCooperate = false
    /**
     * Non-null only when the "KEY_BINDER" extra is an IMConfigBinder; while null, the internal
     * title is used, external corporations are not forwarded, and member results are sent with
     * false and an empty session id.
     */
    private var imConfig: IMConfigBinder? = null
    private lateinit var viewModel: CorpMemberViewModel
    private lateinit var pathAdapter: BaseAdapter
    private lateinit var orgTreeAdapter: BaseAdapter
    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_internal_member_choose_im
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(CorpMemberViewModel::class.java)
        // SelectionHolder is shared static state, so currentId is reset each time this screen
        // builds its views.
        SelectionHolder.currentId = 0
        titleBar.setivNavLeftSvgListener {
            finish()
        }
        // Maps each path entry type to its row layout and holder; EmptyDto2 entries are drawn as
        // arrows.
        pathAdapter = BaseAdapter(this, listOf(
            DtoStyle(
                CorporationItem::class,
                R.layout.ezm_item_path_text,
                PathTxtCorpHolder::class
            ),
            DtoStyle(
                OrgListItem::class,
                R.layout.ys_mt_item_org_path_text,
                PathTxtHolder::class
            ),
            DtoStyle(
                EmptyDto2::class,
                R.layout.ys_mt_item_org_path_arrow,
                PathArrowHolder::class
            )
        ))
        // The tree list shows four row kinds, and each DTO class decides which layout and holder a
        // row gets.
        orgTreeAdapter = BaseAdapter(this, listOf(
            DtoStyle(
                CorporationOrgDto::class,
                R.layout.ys_mt_item_org_choose,
                OrgChooseHolder::class
            ),
            DtoStyle(
                CorporationAccountItem::class,
                R.layout.ys_mt_item_member_choose_im,
                MemberChooseHolder::class
            ),
            DtoStyle(
                CorporationItem2::class,
                R.layout.ezm_sub_corporation_item_hx,
                EsSubCorporationHolder::class
            ),
            DtoStyle(
                CorporationDto2::class,
                R.layout.ezm_sub_ext_corporation_item_hx,
                EsSubExtCorporationHolder::class
            )
        ))
        // Used only as the right inset after the last path entry, in pixels for this screen's
        // density.
        val dp16 = UiUtils.dpToPx(this@InternalMemberChooseIMHxActivity, 16f)
        rvPath.layoutManager = LinearLayoutManager(this@InternalMemberChooseIMHxActivity).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvPath.adapter = pathAdapter
        rvPath.addItemDecoration(PathSpacingDecoration(dp16, this))
        pullToRefreshRecyclerView.refreshableView.layoutManager =
            LinearLayoutManager(this@InternalMemberChooseIMHxActivity)
        pullToRefreshRecyclerView.refreshableView.adapter = orgTreeAdapter
        (pullToRefreshRecyclerView.refreshableView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object :
            PullToRefreshBase.LoadingLayoutCreator {
            override fun createLoadingLayout(
                context: Context,
                headerOrFooter: Boolean,
                orientation: PullToRefreshBase.Orientation
            ): LoadingLayout {
                // true asks for the top loading view and false for the bottom one.
                return if (headerOrFooter) HeaderLoadingLayout(this@InternalMemberChooseIMHxActivity)
                else FooterLoadingLayout(this@InternalMemberChooseIMHxActivity)
            }
        })
        // Pulling starts disabled; footer loading is switched later through emptyLiveData.
        pullToRefreshRecyclerView.setMode(Mode.DISABLED)
        // The isHeader flag is passed straight through, so the view model can tell a top pull from
        // a bottom pull.
        pullToRefreshRecyclerView.setOnRefreshListener { refreshView, isHeader ->
            if (isCooperate) {
                viewModel.reloadCurrentOrg(isHeader)
            } else {
                viewModel.refreshCurrentOrg(isHeader)
            }
        }
        cvSearch.setOnClickListener {
            viewModel.openMemberSearch(this)
        }
        // Only the first tap in each 2.5 s window reaches chooseMember; taps at 0, 1000 and 2600
        // ms submit at 0 and 2600 only.
        RxView.clicks(btnSave)
            .throttleFirst(2500, TimeUnit.MILLISECONDS)
            .subscribe {
                SelectionHolder.chooseMember(this)
            }
        tvSelected.setOnClickListener {
            SetsController.getAction()!!.onStartSelected(this)
        }
    }

    override fun initData() {
        corpId = EzmHelper.getInstance().accountData.corp.id
        isCooperate = intent.getBooleanExtra("KEY_isCooperate", false)
        val bd = intent.extras
        if (bd != null) {
            // updateTitleAndSave runs for any non-null binder, so a binder of another type still
            // gets the internal title with imConfig left null.
            val binder: IBinder? = bd.getBinder("KEY_BINDER")
            if (binder != null) {
                if (binder is IMConfigBinder) {
                    imConfig = binder
                    SelectionHolder.configBinder = binder
                }
                updateTitleAndSave()
            }
        }
        viewModel.emptyLiveData.observe(this) { enabled: Boolean ->
            pullToRefreshRecyclerView.setFooterRefreshEnabled(enabled)
        }
        viewModel.rootLiveData.observe(this) { root: Boolean ->
            if (root) {
                titleBar.ivNavLeftSvg.visibility = View.GONE
            } else {
                titleBar.ivNavLeftSvg.visibility = View.VISIBLE
            }
        }
        // The pull indicator is stopped on every loading change, whether loading starts or ends.
        viewModel.loadingLiveData.observe(this) { loading: Boolean ->
            pullToRefreshRecyclerView.onRefreshComplete()
            if (loading) {
                showWaitingDialog()
            } else {
                dismissWaitingDialog()
            }
        }
        viewModel.contentLiveData.observe(this) { path: MutableList<BaseDto<*>> ->
            pathAdapter.update(path)
            // Scrolls to the newest path entry so the current org level stays visible.
            rvPath.scrollToPosition(path.size - 1)
        }
        viewModel.itemsLiveData.observe(this) { items: MutableList<BaseDto<*>> ->
            orgTreeAdapter.update(items)
        }
        viewModel.selectedItemLiveData.observe(this) { item: BaseDto<*>? ->
            orgTreeAdapter.onItemChange(item!!)
        }
        // The emitted value is ignored; the summary is rebuilt from SelectionHolder.
        viewModel.countLiveData.observe(this) {
            refreshSelectedSummary()
        }
        viewModel.errorLiveData.observe(this) { failed: Boolean ->
            if (failed) {
                finish()
            }
        }
        // The corpLiveData observer is attached after initialize, but LiveData still delivers its
        // latest value to a newly active observer.
        viewModel.initialize(corpId, imConfig, isCooperate)
        viewModel.corpLiveData.observe(this) { corporation: MtCorporation? ->
            if (imConfig != null) {
                val action = SetsController.getAction()
                if (action != null) {
                    action.onChooseExtMember(this, corporation!!, imConfig!!)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectedMemberSuccessEvent) {
        val action = SetsController.getAction()
        if (action != null) {
            // The third argument is true only when a config exists and isCreate is false; the
            // session id falls back to an empty string without a config.
            action.onChooseMember(
                this,
                event.MtGetMemberBeanList,
                imConfig != null && !imConfig!!.isCreate,
                imConfig?.sessionId ?: ""
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IMCreateSessionSuccessEvent) {
        // Closes the picker once the action reports that the session was created.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IMChatAddMembersEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DuplicateEvent) {
        val action = SetsController.getAction()
        // When the action reports isHiXun, a toast replaces the duplicate-account dialog.
        if (action != null && action.isHiXun()) {
            ToastUtils2.showMessageRes(R.string.ys_im_select_dumps)
            return
        }
        val dupDialog = DuplicateAccountDialog(this, event)
        dupDialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateDuplicateEvent?) {
        // Scans only the rows now loaded in the tree; each account row whose im_acc_id equals the
        // new account's is marked selected and redrawn.
        for (t in viewModel.items) {
            if (t is CorporationAccountItem) {
                val account = t.data as MtCorporationAccount
                if (TextUtils.equals(account.account.im_acc_id, event?.newAccount?.im_acc_id)) {
                    t.selected = true
                    orgTreeAdapter.onItemChange(t)
                }
            }
        }
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    private fun updateTitleAndSave() {
        // Save stays disabled until refreshSelectedSummary finds at least one selected account.
        btnSave.isEnabled = false
        if (imConfig != null && imConfig!!.isFromIM) {
            titleBar.setTitle(R.string.ys_im_select_contacts)
        } else {
            titleBar.setTitle(R.string.ys_mt_reserve_add_invite_type_internal)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, clearSelection runs first, so the summary shows the state
        // after that call.
        viewModel.clearSelection()
        refreshSelectedSummary()
    }

    /**
     * Shows the selection count and a name preview and enables save; with no selection it hides
     * the count, clears both texts and disables save.
     */
    private fun refreshSelectedSummary() {
        if (SelectionHolder.selectedAccounts.size > 0) {
            tvSelected.visibility = View.VISIBLE
            tvSelected.visibility = View.VISIBLE
            tvSelected.text = getString(
                R.string.ys_im_group_sets_manage_member_select_format2,
                SelectionHolder.selectedAccounts.size
            )
            val sb = StringBuilder()
            for (data in SelectionHolder.selectedAccounts) {
                // The 50-character cap is checked before each append, so the preview can run over:
                // at 48 characters a 10-character name plus separator makes 59, and then the loop
                // stops.
                if (sb.length >= 50) {
                    break
                }
                sb.append(data.nickname).append("、")
            }
            if (sb.length > 0) {
                // Drops the trailing one-character "、" separator left by the last append.
                sb.deleteCharAt(sb.length - 1)
            }
            tvSelectedNames.text = sb.toString()
            btnSave.isEnabled = true
        } else {
            // INVISIBLE keeps the label's space in the layout, so the row does not shift when the
            // selection empties.
            tvSelected.visibility = View.INVISIBLE
            tvSelected.text = ""
            tvSelectedNames.text = ""
            btnSave.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result goes to the view model with its result code, whatever the request
        // code.
        viewModel.onMemberResult(resultCode, data)
    }

    override fun onBackPressed() {
        // A true return from navigateBack means the view model consumed the press; only false lets
        // the default back behaviour close the screen.
        if (!viewModel.navigateBack()) {
            super.onBackPressed()
        }
    }

    // Adds spacing after the last item of the org path row.
    class PathSpacingDecoration(
        private val spacing: Int,
        private val activity: InternalMemberChooseIMHxActivity
    ) : RecyclerView.ItemDecoration() {
        /**
         * Reads the path adapter's live item count at each layout pass, so only the current last
         * entry gets the right inset; with 5 entries, position 4 gets right = dp16.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            if (position == activity.pathAdapter.itemCount - 1) {
                outRect.right = spacing
            }
        }
    }

    companion object
}
