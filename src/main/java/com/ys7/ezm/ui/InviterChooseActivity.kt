/*
 * Lets the user pick members from a paged pull-to-refresh list and confirm the choice. The
 * activity only connects views to MemberListViewModel: pulls call loadMembers, the save button
 * publishes the selection and closes the screen, and the search card hands off to the view model,
 * whose result comes back through onActivityResult. Observers registered in initData push the
 * list, single-item changes, the selected count, company name, footer availability, refresh
 * completion and title into the views. initMembers runs after those observers are attached and is
 * seeded with the shared RoomLiveData members plus the corp id and type from the intent.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.pellalio.vcs.AccountItem2
import com.pellalio.vcs.MemberListViewModel
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.ui.adapter.list.InviterChooseHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.android.synthetic.main.ys_mt_activity_inviter_choose.*

class InviterChooseActivity : YsBaseActivity() {

    // Assigned in initView and read in initData and every click handler, so initView must run
    // before any of them or Kotlin throws UninitializedPropertyAccessException.
    private lateinit var viewModel: MemberListViewModel
    private lateinit var mAdapter: BaseAdapter

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_inviter_choose
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(MemberListViewModel::class.java)

        pullToRefreshRecyclerView
            .setLoadingLayoutCreator(object : PullToRefreshBase.LoadingLayoutCreator {
                override fun createLoadingLayout(
                    context: Context,
                    headerOrFooter: Boolean,
                    orientation: PullToRefreshBase.Orientation,
                ): LoadingLayout {
                    // A true headerOrFooter builds the pull-down header and false builds the
                    // load-more footer; both use the activity as context instead of the passed-in
                    // context.
                    return if (headerOrFooter) {
                        HeaderLoadingLayout(this@InviterChooseActivity)
                    } else {
                        FooterMtLoadingLayout(this@InviterChooseActivity)
                    }
                }
            })
        pullToRefreshRecyclerView.setMode(Mode.BOTH)
        // Header and footer pulls both reach onRefreshRequested, and the reset flag tells them
        // apart. The footer itself is switched on and off by hasMoreLiveData through
        // setFooterEnabled.
        pullToRefreshRecyclerView.setOnRefreshListener { refreshView, reset ->
            onRefreshRequested(
                refreshView,
                reset
            )
        }
        val rv = pullToRefreshRecyclerView.refreshableView
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = BaseAdapter(
            this, listOf(
                DtoStyle(
                    AccountItem2::class,
                    R.layout.ys_mt_item_inviter_choose,
                    InviterChooseHolder::class
                )
            )
        )
        rv.adapter = mAdapter
        btnSave.setOnClickListener { view -> onSaveClicked(view) }
        cvSearch.setOnClickListener { view -> onSearchClicked(view) }
    }

    // Only the reset flag is forwarded. The spinner is stopped later, when loadingLiveData emits
    // true and reaches finishRefresh.
    private fun onRefreshRequested(refreshBase: PullToRefreshBase<*>?, reset: Boolean) {
        viewModel.loadMembers(reset)
    }

    private fun onSaveClicked(view: View) {
        // The selection is published before finish(), while the activity and its view model still
        // exist.
        viewModel.publishSelectedMembers()
        finish()
    }

    private fun onSearchClicked(view: View) {
        viewModel.openMemberSearch(this)
    }

    override fun initData() {
        viewModel.membersLiveData.observe(this) { list -> updateList(list) }
        viewModel.selectedItemLiveData.observe(this) { dto -> onItemChanged(dto) }
        viewModel.selectedCountLiveData.observe(this) { count -> showSelectedCount(count) }
        viewModel.corpNameLiveData.observe(this) { name -> showCompanyName(name) }
        viewModel.hasMoreLiveData.observe(this) { hasMore -> setFooterEnabled(hasMore) }
        viewModel.loadingLiveData.observe(this) { finished -> finishRefresh(finished) }
        viewModel.tipLiveData.observe(this) { titleRes -> setTitleRes(titleRes) }

        // When the activity is opened without start(), the type falls back to -1 and the corp id
        // may be null.
        viewModel.initMembers(
            RoomLiveData.members.value,
            intent.getStringExtra(KEY_CORP_ID),
            intent.getIntExtra(KEY_TYPE, -1)
        )
    }

    private fun updateList(list: List<BaseDto<*>>?) {
        mAdapter.update(list)
    }

    private fun onItemChanged(dto: BaseDto<*>) {
        mAdapter.onItemChange(dto)
    }

    private fun showSelectedCount(count: Int?) {
        btnSave.text = getString(R.string.ezm_confirm_format, count.toString())
    }

    private fun showCompanyName(name: String?) {
        // The company name row is shown only once a name has been emitted.
        tvCompanyName.visibility = View.VISIBLE
        tvCompanyName.text = name
    }

    private fun setFooterEnabled(enabled: Boolean) {
        pullToRefreshRecyclerView.setFooterRefreshEnabled(enabled)
    }

    private fun finishRefresh(finished: Boolean) {
        // False emissions are ignored, so only a true value ends an ongoing refresh.
        if (finished) {
            pullToRefreshRecyclerView.onRefreshComplete()
        }
    }

    private fun setTitleRes(titleRes: Int) {
        titleBar.setTitle(titleRes)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, whatever its requestCode, and the view model alone decides
        // what to do with resultCode and data.
        viewModel.onMemberSearchResult(resultCode, data)
    }

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_CORP_ID = "KEY_CORP_ID"

        @JvmStatic
        fun start(context: Context, corpId: String, type: Int) {
            context.startActivity(
                Intent(context, InviterChooseActivity::class.java)
                    .putExtra(KEY_TYPE, type)
                    .putExtra(KEY_CORP_ID, corpId)
            )
        }
    }
}
