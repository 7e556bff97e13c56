/*
 * A member picker that browses an organization tree through a view model and draws two lists: a
 * horizontal breadcrumb of the levels opened so far, and the rows of the current level. All
 * selection and paging state lives in MemberSelectViewModel2. The activity only forwards user
 * actions (pulls, search, the selected list, save, returning results) and redraws from the view
 * model's LiveData. initView builds the adapters and listeners, and initData attaches the
 * observers before it starts the view model. The screen closes itself once doneLive reports true.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorporationAccountItem
import com.pellalio.vcs.CorporationOrgDto
import com.pellalio.vcs.EmptyDto2
import com.pellalio.vcs.MemberSelectViewModel2
import com.pellalio.vcs.OrgListItem
import com.ys7.ezm.R
import com.ys7.ezm.ui.adapter.org.MemberChooseHolder
import com.ys7.ezm.ui.adapter.org.OrgChooseHolder
import com.ys7.ezm.ui.adapter.org.PathArrowHolder
import com.ys7.ezm.ui.adapter.org.PathTxtHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.android.synthetic.main.ys_mt_activity_internal_member_choose.*

/**
 * Lets the user pick a meeting's internal members from the corporation tree. The picks start
 * from RoomLiveData.members and go back there on Done (MemberSelectViewModel2).
 */
class InternalMemberChooseActivity : YsBaseActivity() {
    // Comes from ViewModelProvider with this activity as owner, so a recreated activity gets the
    // same instance and its state.
    private lateinit var viewModel: MemberSelectViewModel2
    private lateinit var pathAdapter: BaseAdapter
    private lateinit var orgTreeAdapter: BaseAdapter

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_internal_member_choose
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(MemberSelectViewModel2::class.java)
        titleBar.setTitle(R.string.ys_mt_reserve_add_invite_type_internal)
        // Each DtoStyle maps a data class to a row layout and a holder: OrgListItem entries render
        // as path text and EmptyDto2 entries as the arrows between them.
        pathAdapter = BaseAdapter(this, listOf(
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
        // Organization nodes (CorporationOrgDto) and member accounts (CorporationAccountItem)
        // share one list, and each class gets its own row layout and holder.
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
            )
        ))
        // The breadcrumb scrolls sideways so that a deep path stays on one line.
        rvPath.layoutManager = LinearLayoutManager(this@InternalMemberChooseActivity).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvPath.adapter = pathAdapter
        pullToRefreshRecyclerView.refreshableView.layoutManager =
            LinearLayoutManager(this@InternalMemberChooseActivity)
        pullToRefreshRecyclerView.refreshableView.adapter = orgTreeAdapter
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object :
            PullToRefreshBase.LoadingLayoutCreator {
            override fun createLoadingLayout(
                context: Context,
                headerOrFooter: Boolean,
                orientation: PullToRefreshBase.Orientation
            ): LoadingLayout {
                // The creator is asked once for the header and once for the footer: true gives the
                // pull-down header layout and false gives the load-more footer.
                return if (headerOrFooter) HeaderLoadingLayout(this@InternalMemberChooseActivity)
                else FooterLoadingLayout(this@InternalMemberChooseActivity)
            }
        })
        // Pulling down reloads the current org; pulling up loads the next page while hasMoreLive
        // allows it.
        pullToRefreshRecyclerView.setMode(Mode.BOTH)
        pullToRefreshRecyclerView.setOnRefreshListener { refreshView, isHeader ->
            viewModel.reload(isHeader)
        }
        cvSearch.setOnClickListener {
            viewModel.openMemberSearch(this)
        }
        tvSelected.setOnClickListener {
            viewModel.openSelectedList(this)
        }
        // Save does not close the screen here. The view model resolves the chosen organizations
        // into members, and the doneLive observer finishes the screen afterwards.
        btnSave.setOnClickListener {
            viewModel.loadSelectedOrgMembers()
        }
    }

    override fun initData() {
        viewModel.breadcrumbLive.observe(this) { path ->
            pathAdapter.update(path)
            // Scrolls to the last breadcrumb entry, the level now open; with 3 entries that is
            // position 2.
            rvPath.scrollToPosition(path.size - 1)
        }
        viewModel.itemsLive.observe(this) { items ->
            orgTreeAdapter.update(items)
        }
        viewModel.toggledItemLive.observe(this) { item ->
            if (item != null) {
                // Only the toggled row is redrawn, not the whole list; a null item is ignored.
                orgTreeAdapter.onItemChange(item)
            }
        }
        viewModel.loadingLive.observe(this) { loading: Boolean ->
            if (loading) {
                showWaitingDialog()
            } else {
                dismissWaitingDialog()
            }
        }
        // The footer pull is enabled only while the view model reports another page to load.
        viewModel.hasMoreLive.observe(this) { enabled: Boolean ->
            pullToRefreshRecyclerView.setFooterRefreshEnabled(enabled)
        }
        viewModel.finishedLive.observe(this) { finished: Boolean ->
            if (finished) {
                // Ends the header or footer refresh animation started by a pull.
                pullToRefreshRecyclerView.onRefreshComplete()
            }
        }
        viewModel.countsLive.observe(this) { counts ->
            tvSelected.text = getString(
                R.string.ys_im_group_sets_manage_member_select_format2,
                counts.memberCount + counts.orgCount
            )
        }
        viewModel.titleLive.observe(this) { title ->
            tvSelectedNames.text = title
        }
        viewModel.doneLive.observe(this) { done: Boolean ->
            if (done) {
                finish()
            }
        }
        // Called after every observer is attached, so the first values the view model publishes
        // reach the views. corpId may be null when start was given null.
        viewModel.initialize(intent.getStringExtra(KEY_CORP_ID), null)
    }

    override fun onResume() {
        super.onResume()
        // Edits made on the selected-list screen are picked up on return.
        viewModel.syncSelectionFromList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The member search hands back the whole member selection.
        viewModel.onActivityResult(resultCode, data)
    }

    companion object {
        private const val KEY_CORP_ID = "KEY_CORP_ID"

        @JvmStatic
        fun start(context: Context, corpId: String?) {
            context.startActivity(
                Intent(context, InternalMemberChooseActivity::class.java)
                    .putExtra(KEY_CORP_ID, corpId)
            )
        }
    }
}
