/*
 * Searches a webinar's member access log by keyword through AccessLogViewModel and shows the
 * matches in a paged pull-to-refresh list, with a count of matching records. A search uses the
 * trimmed text of etSearch and runs on the keyboard search action or on a pull; empty text never
 * reaches loadPage. initView sets up the list and input handlers. initData attaches observers for
 * paging, completion, results and loading, then copies the conference's log_id into the view
 * model's corpId. The screen is opened through launch, which puts the conference under
 * KEY_CONF_LOG.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pellalio.vcs.AccessLogViewModel
import com.pellalio.vcs.EmptyItem
import com.pellalio.vcs.MemberAccessLogItem
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.list.InviterEmptyHolder
import com.ys7.ezm.ui.adapter.list.WebinarAccessLogSearchHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.android.synthetic.main.ezm_activity_webinar_search_member_access_log.*

class WebinarMembersAccessLogSearchActivity: YsBaseActivity() {
    private var conference: MtConference? = null
    private lateinit var viewModel: AccessLogViewModel
    private lateinit var mAdapter: BaseAdapter
    override fun provideLayoutId(): Int = R.layout.ezm_activity_webinar_search_member_access_log

    override fun initView() {
        viewModel = ViewModelProvider(this).get(AccessLogViewModel::class.java)
        // Null if the extra is missing, in which case corpId is later set to null.
        conference = intent.getParcelableExtra(KEY_CONF_LOG)
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object : PullToRefreshBase.LoadingLayoutCreator{
            override fun createLoadingLayout(
                context: Context,
                headerOrFooter: Boolean,
                orientation: PullToRefreshBase.Orientation
            ): LoadingLayout {
                return if (headerOrFooter) {
                    HeaderLoadingLayout(this@WebinarMembersAccessLogSearchActivity)
                } else {
                    FooterMtLoadingLayout(this@WebinarMembersAccessLogSearchActivity)
                }
            }
        })
        // The keyword is read at pull time, so text edited since the last search is what gets
        // loaded.
        pullToRefreshRecyclerView.setOnRefreshListener { _, isPullDown ->
            val keyword = etSearch.text.toString().trim()
            val isEmpty = TextUtils.isEmpty(keyword)
            if(!isEmpty){
                if(isPullDown){
                    viewModel.loadPage(true, keyword)
                }else{
                    viewModel.loadPage(false, keyword)
                }
            }else{
                // Nothing loads without a keyword. Setting loaded to true makes its observer call
                // onRefreshComplete, so the pull indicator does not wait for a load that never
                // starts.
                viewModel.loaded.value = true
            }
        }
        pullToRefreshRecyclerView.mode = Mode.BOTH
        val rc = pullToRefreshRecyclerView.refreshableView
        rc.layoutManager = LinearLayoutManager(this)
        mAdapter = BaseAdapter(this, listOf(DtoStyle(
            MemberAccessLogItem::class,
            R.layout.ys_mt_item_webinar_member_access_log,
            WebinarAccessLogSearchHolder::class),
            DtoStyle(EmptyItem::class, R.layout.ys_mt_item_inviter_empty, InviterEmptyHolder::class)
        ))
        rc.adapter = mAdapter
        ivClear.setOnClickListener {
            etSearch.setText("")
        }
        // Only IME_ACTION_SEARCH with non-empty trimmed text hides the keyboard and loads, with
        // the same true flag a pull-down passes. Returning false leaves the event unconsumed.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH ->{
                    val keyword = etSearch.text.toString().trim()
                    val isEmpty = TextUtils.isEmpty(keyword)
                    if(!isEmpty){
                        UiUtils.hideSoftInput(etSearch)
                        viewModel.loadPage(true, keyword)
                    }
                }
            }
            false
        }
        // Only onTextChanged does work. The clear button shows for any non-empty text, including
        // spaces only. For example, "  " shows the button but triggers no search, because the
        // search handlers trim it.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                ivClear.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        etSearch.requestFocus()
        // The keyboard is hidden first, and the back action is posted 100 ms later on the clicked
        // view.
        tvCancel.setOnClickListener { view ->
            UiUtils.hideSoftInput(etSearch)
            view.postDelayed({
                onBackPressed()
            }, 100)
        }
    }

    override fun initData() {
        viewModel.hasMore.observe(this){
            // Footer pull-up loading follows the hasMore value.
            pullToRefreshRecyclerView.setFooterRefreshEnabled(it)
        }
        viewModel.loaded.observe(this){
            if(it){
                pullToRefreshRecyclerView.onRefreshComplete()
            }
        }
        viewModel.accessLogs.observe(this) {
            mAdapter.update(it)
            // Only MemberAccessLogItem entries are counted, so an EmptyItem row is excluded. Three
            // log rows give the format string the value 3; a list holding only EmptyItem gives 0,
            // and the label is cleared.
            var records = 0
            it.forEach { item ->
                if (item is MemberAccessLogItem) {
                    records++
                }
            }
            if (records > 0) {
                tvRecordCount.text = resources.getString(R.string.ys_mt_search_record_format, records)
            } else {
                tvRecordCount.text = ""
            }
        }
        viewModel.loading.observe(this){
            if(it){
                showWaitingDialog(false)
            }else{
                dismissWaitingDialog()
            }
        }
        // Set after all observers are attached. It is null when no conference was passed.
        viewModel.corpId = conference?.log_id
    }
    // launch writes the conference under KEY_CONF_LOG. This class declares its own private
    // constant with the same string as the list screen, and initView reads it back.
    companion object Launcher{
        private const val KEY_CONF_LOG = "KEY_CONF_LOG"

        @JvmStatic
        fun launch(context: Context, conf: MtConference){
            context.startActivity(
                Intent(
                    context,
                    WebinarMembersAccessLogSearchActivity::class.java
                )
                    .putExtra(KEY_CONF_LOG, conf)
            )
        }
    }
}
