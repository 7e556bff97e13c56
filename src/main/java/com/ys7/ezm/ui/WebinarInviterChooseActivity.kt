/*
 * Lets the user pick members to invite and hands the picked list back to the activity that
 * launched this screen. The launcher builds the start intent with newIntent, and the preselected
 * members travel in a MemberListBinder. The screen wires a pull-to-refresh list and buttons to
 * MemberSelectViewModel6, then mirrors that view model's live data into the adapter, the save
 * button, the title and the refresh state. Loading, selection, search and the final return are all
 * driven through the view model. The view model later calls back onMembersSelected, which finishes
 * the screen with the result.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.AccountItem2
import com.pellalio.vcs.MemberSelectViewModel6
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.adapter.list.InviterChooseHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

import kotlinx.android.synthetic.main.ys_mt_activity_inviter_choose.*

import kotlin.jvm.JvmStatic

class WebinarInviterChooseActivity : YsBaseActivity(), MemberSelectViewModel6.MembersCallback {
    /**
     * Assigned in initView, and initData reads it, so initView must run first or this lateinit
     * access throws.
     */
    private lateinit var viewModel: MemberSelectViewModel6
    private lateinit var adapter: BaseAdapter
    private var corpId: String? = null
    private var selectedMembers: List<MtGetMemberBean>? = null
    private var type = -1
    override fun provideLayoutId() = R.layout.ys_mt_activity_inviter_choose
    override fun initData() {
        corpId = intent.extras?.getString(KEY_CORP_ID)
        // Bundle.getInt yields 0 for a missing key, so -1 is only kept when the intent has no
        // extras at all.
        type = intent.extras?.getInt(KEY_TYPE) ?: -1
        val binder = intent.extras?.getBinder(KEY_SELECTED_MEMBER)
        // When the binder is absent or of another type, selectedMembers stays null and setup
        // receives null.
        if (binder is WebinarInviterListActivity.MemberListBinder) {
            selectedMembers = binder.members
        }
        viewModel.members.observe(this) { members: List<BaseDto<*>>? -> updateMembers(members) }
        viewModel.selectedItem.observe(this) { dto: BaseDto<*> -> onItemChanged(dto) }
        viewModel.count.observe(this) { count: Int? -> updateSaveButton(count) }
        viewModel.corpName.observe(this) { name: String? -> showCompanyName(name) }
        viewModel.hasMore.observe(this) { hasMore: Boolean -> setFooterRefreshEnabled(hasMore) }
        // Only a true value ends the spinner; false leaves any pull in progress still running.
        viewModel.loading.observe(this) { stopRefresh: Boolean -> stopRefreshing(stopRefresh) }
        viewModel.title.observe(this) { title: Int -> setTitleResource(title) }
        // Passes a fresh mutable copy, so changes the view model makes to it do not touch the
        // binder's list; this activity is the callback for the final selection.
        viewModel.setup(selectedMembers?.toMutableList(), corpId, type, this)
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(MemberSelectViewModel6::class.java)
        // Ignores the supplied context and orientation and builds header or footer layouts on this
        // activity.
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object : PullToRefreshBase.LoadingLayoutCreator {
            override fun createLoadingLayout(
                context: Context,
                isHeader: Boolean,
                orientation: PullToRefreshBase.Orientation
            ): LoadingLayout =
                if (isHeader) {
                    HeaderLoadingLayout(this@WebinarInviterChooseActivity)
                } else {
                    FooterMtLoadingLayout(this@WebinarInviterChooseActivity)
                }
        })
        // Both pulls are allowed here, but the footer is later switched on or off by the hasMore
        // observer.
        pullToRefreshRecyclerView.setMode(Mode.BOTH)
        // A header pull reloads and a footer pull pages on, with the direction handed to
        // loadMembers as isFooter.
        pullToRefreshRecyclerView.setOnRefreshListener { refreshView: PullToRefreshBase<RecyclerView?>?, isFooter: Boolean -> handleRefresh(refreshView, isFooter) }
        val recyclerView = pullToRefreshRecyclerView.refreshableView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Only AccountItem2 rows have a style, so the list binds them to the inviter item layout
        // and holder.
        adapter = BaseAdapter(
            this, listOf(
                DtoStyle(
                    AccountItem2::class,
                    R.layout.ys_mt_item_inviter_choose,
                    InviterChooseHolder::class
                )
            )
        )
        recyclerView.adapter = adapter
        btnSave.setOnClickListener { view: View -> onSaveClick(view) }
        cvSearch.setOnClickListener { view: View -> onSearchClick(view) }
    }

    private fun handleRefresh(refreshView: PullToRefreshBase<RecyclerView?>?, isFooter: Boolean) {
        viewModel.loadMembers(isFooter)
    }

    private fun onSaveClick(view: View?) {
        viewModel.returnSelectedMembers()
    }

    private fun onSearchClick(view: View?) {
        viewModel.openMemberSearch(this)
    }

    private fun updateMembers(members: List<BaseDto<*>>?) {
        adapter.update(members)
    }

    private fun onItemChanged(item: BaseDto<*>) {
        adapter.onItemChange(item)
    }

    private fun updateSaveButton(count: Int?) {
        // A count of 3 fills the confirm format with the text 3; a null count is formatted as the
        // text null.
        btnSave.text = getString(
            R.string.ezm_confirm_format,
            count.toString()
        )
    }

    private fun showCompanyName(name: String?) {
        // Hidden until a company name first arrives, then it stays visible for later updates.
        tvCompanyName.visibility = View.VISIBLE
        tvCompanyName.text = name
    }

    private fun setFooterRefreshEnabled(hasMore: Boolean) {
        pullToRefreshRecyclerView.setFooterRefreshEnabled(hasMore)
    }

    private fun stopRefreshing(stopRefresh: Boolean) {
        if (stopRefresh) {
            pullToRefreshRecyclerView.onRefreshComplete()
        }
    }

    private fun setTitleResource(title: Int) {
        titleBar.setTitle(title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the view model, whatever the request code, which leaves it to judge
        // the result code and data.
        viewModel.onSearchResult(resultCode, data)
    }

    /**
     * Invoked by the view model after returnSelectedMembers, and returns RESULT_OK with the chosen
     * list.
     */
    override fun onMembersSelected(members: List<MtGetMemberBean>) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBinder(KEY_SELECTED_MEMBER, WebinarInviterListActivity.MemberListBinder(members))
        intent.putExtras(bundle)
        // The selection travels back wrapped in the same binder type that initData unwraps.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_CORP_ID = "KEY_CORP_ID"
        private const val KEY_SELECTED_MEMBER = "KEY_SELECTED_MEMBER"
        @JvmStatic
        fun newIntent(
            context: Context,
            corpId: String,
            type: Int,
            selectedMembers: List<MtGetMemberBean>?
        ): Intent {
            // Always attaches a MemberListBinder, even for a null list, so initData finds the
            // expected binder type either way.
            return Intent(context, WebinarInviterChooseActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putInt(KEY_TYPE, type)
                    putString(KEY_CORP_ID, corpId)
                    putBinder(
                        KEY_SELECTED_MEMBER, WebinarInviterListActivity.MemberListBinder(
                            selectedMembers
                        )
                    )
                })
            }
        }
    }
}
