/*
 * Shows one webinar's member access log as a paged pull-to-refresh list, with its data coming from
 * AccessLogViewModel2. initView must run before initData. It gets the view model, reads the
 * conference from the intent, and sets up the list, adapter and handlers. initData then attaches
 * observers that push items, footer state, refresh completion and a waiting dialog into those
 * views, and starts the load with the conference's log_id. Tapping the search box opens the search
 * screen for the same conference.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pellalio.vcs.AccessLogViewModel2
import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.MemberAccessLogItem
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarAccessLogHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.EzmSearchView
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.android.synthetic.main.ezm_activity_webinar_member_access_log.*

class WebinarMembersAccessLogActivity: YsBaseActivity() {
    // Read from the launching intent. It stays null if the extra is missing; then the titles are
    // blank and tapping search does nothing.
    private var conference : MtConference? = null
    private lateinit var viewModel: AccessLogViewModel2
    private lateinit var mAdapter: BaseAdapter
    override fun provideLayoutId(): Int = R.layout.ezm_activity_webinar_member_access_log
    override fun initView() {
        viewModel = ViewModelProvider(this).get(AccessLogViewModel2::class.java)
        conference = intent.getParcelableExtra(KEY_CONF_LOG)
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object: PullToRefreshBase.LoadingLayoutCreator{
            override fun createLoadingLayout(
                context: Context,
                headerOrFooter: Boolean,
                orientation: PullToRefreshBase.Orientation
            ): LoadingLayout {
                // A true flag asks for the pull-down header layout, false for the pull-up footer
                // layout.
                return if (headerOrFooter) {
                    HeaderLoadingLayout(this@WebinarMembersAccessLogActivity)
                } else {
                    FooterLoadingLayout(this@WebinarMembersAccessLogActivity)
                }
            }
        })
        // The flag passed to loadPage follows the pull direction: true for pull-down, false for
        // pull-up. The keyword is always empty on this screen.
        pullToRefreshRecyclerView.setOnRefreshListener { _, isPullDown ->
            if(isPullDown){
                viewModel.loadPage(true, "")
            }else{
                viewModel.loadPage(false, "")
            }
        }
        // BOTH allows header and footer pulls. The footer is later switched on or off by the
        // hasMoreLiveData observer.
        pullToRefreshRecyclerView.mode = Mode.BOTH
        val rc = pullToRefreshRecyclerView.refreshableView

        rc.layoutManager = LinearLayoutManager(this)
        // Each DtoStyle pairs an item class with a row layout and a holder class, so the list can
        // mix access-log rows with an EmptyItem row.
        mAdapter = BaseAdapter(
            this,
            listOf(
                DtoStyle(
                    MemberAccessLogItem::class,
                    R.layout.ys_mt_item_webinar_member_access_log,
                    WebinarAccessLogHolder::class
                ),
                DtoStyle(
                    EmptyItem::class,
                    R.layout.ys_mt_item_inviter_empty,
                    InviterEmptyHolder::class
                )
            )
        )
        rc.adapter = mAdapter
        searchView.setSearchText(R.string.ys_mt_webinar_search_member_name)
        flNavBack.setOnClickListener {
            finish()
        }
        searchView.setOnSearchClickListener(object : EzmSearchView.SearchClickListener {
            override fun onClick() {
                // Skips opening search when no conference was passed in.
                if (conference != null) {
                    WebinarMembersAccessLogSearchActivity.launch(this@WebinarMembersAccessLogActivity, conference!!)
                }
            }
        })
    }

    override fun initData() {
        viewModel.hasMoreLiveData.observe(this){
            // Comparing with true treats a null value as false, which turns the footer pull off.
            pullToRefreshRecyclerView.setFooterRefreshEnabled(it == true)
        }
        viewModel.completedLiveData.observe(this){
            // Only a true value ends the refresh indicator; false leaves it as it is.
            if(it){
                pullToRefreshRecyclerView.onRefreshComplete()
            }
        }
        viewModel.itemsLiveData.observe(this){
            mAdapter.update(it)
        }
        viewModel.loadingLiveData.observe(this){
            if(it){
                showWaitingDialog(false)
            }else{
                dismissWaitingDialog()
            }
        }
        tvTitle.text = conference?.title
        subTitle.text = conference?.room?.no
        // log_id is null when no conference was passed, and it is handed on as is.
        viewModel.startLoad(conference?.log_id)
    }
    // start stores the conference under KEY_CONF_LOG, the same key initView reads back.
    companion object launcher{
        private const val KEY_CONF_LOG = "KEY_CONF_LOG"

        @JvmStatic
        fun start(context: Context, conf: MtConference){
            context.startActivity(
                Intent(context, WebinarMembersAccessLogActivity::class.java)
                    .putExtra(KEY_CONF_LOG, conf)
            )
        }
    }
}
