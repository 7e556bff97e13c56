/*
 * Lets the user search one webinar conference's invite log by text and shows the matches with a
 * record count. The conference comes in as a Parcelable extra, and its log_id is given to
 * WebinarInviteLogViewModel without loading anything. Nothing is fetched until the user submits a
 * query from the keyboard or pulls the list. Both paths read the current EditText text and skip
 * the request when it is empty. The view model's LiveData then drives the adapter, the count
 * label, the footer, the refresh spinner and a waiting dialog, while the clear and cancel buttons
 * manage the search box and keyboard.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.InviteLogItem
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.WebinarInviteLogViewModel
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarInviteLogSearchHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

class WebinarMembersInviteLogSearchActivity : YsBaseActivity() {

    companion object {
        private const val KEY_CONF_LOG = "KEY_CONF_LOG"

        /**
         * Uses the same extra key as the unfiltered screen, and initView reads the conference back
         * under KEY_CONF_LOG.
         */
        @JvmStatic
        fun start(context: Context,conf:MtConference){
            with(Intent(context, WebinarMembersInviteLogSearchActivity::class.java) ) {
                context.startActivity(putExtra(KEY_CONF_LOG, conf))
            }
        }
    }

    private lateinit var viewModel: WebinarInviteLogViewModel
    private var conference: MtConference? = null

    private lateinit var  mAdapter:BaseAdapter

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_webinar_search_member_invite_log
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(WebinarInviteLogViewModel::class.java)
        conference = intent.getParcelableExtra(KEY_CONF_LOG)

        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setLoadingLayoutCreator { _, headerOrFooter, _ ->
            if (headerOrFooter)
                HeaderLoadingLayout(this@WebinarMembersInviteLogSearchActivity)
            else
                FooterMtLoadingLayout(this@WebinarMembersInviteLogSearchActivity)
        }

        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setMode(Mode.BOTH)
        // Every pull re-reads the search box instead of keeping the last submitted query, so
        // edited but unsubmitted text is what gets loaded.
        findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setOnRefreshListener { refreshView, loadMore ->

            val searchStr = findViewById<EditText>(R.id.etSearch).text.toString()
            val isEmpty = TextUtils.isEmpty(searchStr)
            // With a query present, loadMore is forwarded as loadPage's first argument.
            if (!isEmpty) {
                if (loadMore) {
                    viewModel.loadPage(true, searchStr)
                } else {
                    viewModel.loadPage(false,searchStr)
                }
            } else {
                // With an empty box no request is made. Setting loadEndLiveData to true makes its
                // observer call onRefreshComplete, so the spinner started by the pull still stops.
                viewModel.loadEndLiveData.setValue(true)
            }
        }

        val recyclerView = findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).refreshableView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Same class-to-holder mapping as the unfiltered list, except that InviteLogItem rows bind
        // through WebinarInviteLogSearchHolder.
        mAdapter = BaseAdapter(
            this, listOf(
                DtoStyle(InviteLogItem::class, R.layout.ys_mt_item_webinar_member_invite_log,WebinarInviteLogSearchHolder::class),
                DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty,InviterEmptyHolder::class)
            )
        )
        recyclerView.adapter = mAdapter


        // Setting empty text fires onTextChanged below, which then hides this clear button.
        findViewById<MtTextView>(R.id.ivClear).setOnClickListener {
            findViewById<EditText>(R.id.etSearch).setText("")
        }

        // Only the IME search action with non-empty text triggers a load. It hides the keyboard
        // first, then calls loadPage with true as its first argument.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                val searchStr = findViewById<EditText>(R.id.etSearch).text.toString()
                if (!TextUtils.isEmpty(searchStr)) {
                    UiUtils.hideSoftInput(findViewById<EditText>(R.id.etSearch))
                    viewModel.loadPage(true, searchStr)
                }
            }
            // Returning false reports the action as not consumed, so the editor's default handling
            // still runs.
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The clear button is visible exactly while the box holds text. For example, typing
            // one character shows it and deleting that character hides it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<MtTextView>(R.id.ivClear).visibility =
                    if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        findViewById<EditText>(R.id.etSearch).requestFocus()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            UiUtils.hideSoftInput(findViewById<EditText>(R.id.etSearch))
            // The back press is posted 100 ms after the hide-keyboard request instead of running
            // in the same click.
            it.postDelayed(Runnable {
                onBackPressed()
            },100)
        }
    }

    override fun initData() {
        viewModel.hasMoreLiveData.observe(this, {
            findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).setFooterRefreshEnabled(
                it
            )
        })

        viewModel.loadEndLiveData.observe(this, {
            if (it) {
                findViewById<PullToRefreshRecyclerView>(R.id.pullToRefreshRecyclerView).onRefreshComplete()
            }
        })

        // The count includes only InviteLogItem entries. A list of three log items plus an
        // EmptyItem shows the format with 3, while a list holding only an EmptyItem, or nothing,
        // clears the label.
        viewModel.itemsLiveData.observe(this, {
            mAdapter.update(it)
            var count = 0
            it.forEach{ any ->
                if(any is InviteLogItem)
                    count ++
            }
            if(count > 0){
                findViewById<TextView>(R.id.tvRecordCount).text = resources.getString(
                    R.string.ys_mt_search_record_format,
                    count
                )
            }else{
                findViewById<TextView>(R.id.tvRecordCount).text = ""
            }

        })

        // True shows the waiting dialog and false dismisses it, so the dialog stays up until the
        // view model posts false.
        viewModel.loadingLiveData.observe(this, {
            if(it){
                showWaitingDialog(false)
            }else{
                dismissWaitingDialog()
            }
        })

        // Unlike the unfiltered screen, this only stores the id; no page is loaded until a query
        // is submitted or the list is pulled.
        viewModel.setCorpId(conference?.log_id)


    }
}
