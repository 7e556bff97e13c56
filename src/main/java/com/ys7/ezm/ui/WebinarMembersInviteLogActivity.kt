/*
 * Shows the invite log of one webinar conference as a pull-to-refresh list backed by
 * WebinarInviteLogRefreshViewModel. The conference arrives as a Parcelable extra set by start.
 * initView builds the list, the adapter and the click handlers. initData wires the view model's
 * LiveData to the list, the footer, the spinner and a waiting dialog, then asks for the first load
 * with the conference's log_id. Pulls in either direction call loadPage with an empty query, and
 * the search button hands the same conference to WebinarMembersInviteLogSearchActivity.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.InviteLogItem
import com.pellalio.vcs.WebinarInviteLogRefreshViewModel
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarInviteLogHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.EzmSearchView
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

class WebinarMembersInviteLogActivity : YsBaseActivity() {

    companion object launcher {
        private const val KEY_CONF_LOG = "KEY_CONF_LOG"

        /**
         * Puts conf under KEY_CONF_LOG, the key initView reads back, and starts the screen from
         * the given context.
         */
        @JvmStatic
        fun start(context: Context,conf:MtConference){
            with(Intent(context, WebinarMembersInviteLogActivity::class.java)) {
                context.startActivity(putExtra(KEY_CONF_LOG, conf))
            }
        }
    }

    private lateinit var viewModel: WebinarInviteLogRefreshViewModel
    /**
     * Stays null if the intent carries no KEY_CONF_LOG extra. In that case the title and subtitle
     * get null text, a null log id reaches the view model, and the search button does nothing.
     */
    private var conference: MtConference? = null

    private lateinit var  mAdapter:BaseAdapter

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_webinar_member_invite_log
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(WebinarInviteLogRefreshViewModel::class.java)
        conference = intent.getParcelableExtra(KEY_CONF_LOG)

        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setLoadingLayoutCreator { _, headerOrFooter, _ ->
            if (headerOrFooter)
                HeaderLoadingLayout(this@WebinarMembersInviteLogActivity)
            else
                FooterLoadingLayout(this@WebinarMembersInviteLogActivity)
        }

        // The loadMore flag is forwarded unchanged as loadPage's first argument. The query is
        // always the empty string, since this screen does not filter; results come back through
        // itemsLiveData.
        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setOnRefreshListener { refreshView, loadMore ->

            if (loadMore) {
                viewModel.loadPage(true, "")
            } else {
                viewModel.loadPage(false, "")
            }
        }

        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setMode(Mode.BOTH)

        val recyclerView = findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).refreshableView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter picks a row layout and holder by the item's class: InviteLogItem rows use
        // WebinarInviteLogHolder and EmptyItem rows use InviterEmptyHolder, so the view model's
        // list may mix both kinds.
        mAdapter = BaseAdapter(
            this, listOf(
                DtoStyle(InviteLogItem::class, R.layout.ys_mt_item_webinar_member_invite_log,WebinarInviteLogHolder::class),
                DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty,InviterEmptyHolder::class)
            )
        )
        recyclerView.adapter = mAdapter

        findViewById<EzmSearchView>(R.id.searchView).setSearchText(R.string.ys_mt_webinar_search_member_name)

        findViewById<FrameLayout>(R.id.flNavBack).setOnClickListener {
            finish()
        }
        findViewById<EzmSearchView>(R.id.searchView).setOnSearchClickListener(object : EzmSearchView.SearchClickListener{
            override fun onClick() {
                conference?.apply {
                    WebinarMembersInviteLogSearchActivity.start(this@WebinarMembersInviteLogActivity,this)
                }
            }
        })
    }

    /**
     * Uses viewModel and mAdapter, which are lateinit and only assigned in initView, so initView
     * must have run before this.
     */
    override fun initData() {

        viewModel.hasMoreLiveData.observe(this, {
            findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setFooterRefreshEnabled(
                it
            )
        })

        // Ends the header or footer spinner only when the view model reports the load finished; a
        // false value leaves it running.
        viewModel.loadEndLiveData.observe(this, {
            if (it) {
                findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).onRefreshComplete()
            }
        })

        viewModel.itemsLiveData.observe(this, {
            mAdapter.update(it)
        })

        viewModel.loadingLiveData.observe(this, {
            if(it){
                showWaitingDialog(false)
            }else{
                dismissWaitingDialog()
            }
        })

        // A null conference or room passes null here, which a TextView shows as an empty label.
        findViewById<TextView>(R.id.tvTitle).setText(conference?.title)
        findViewById<TextView>(R.id.subTitle).setText(conference?.room?.no)

        // All observers are registered above, so every state this first load posts is reflected in
        // the list, the footer and the dialog.
        viewModel.setCorpIdAndRefresh(conference?.log_id)
    }
}
