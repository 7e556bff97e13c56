/*
 * Home screen listing the user's meetings from InvolvedMeetingViewModel in a pull-to-refresh list,
 * with entries for joining, starting an instant meeting, history and settings. initView builds the
 * list, loading layouts and click handlers. initData then gets the view model, observes its list,
 * paging, end-of-request and removal signals, and calls initialize. A header pull reloads and a
 * footer pull loads more. Event-bus events reload the list or remove one conference by room
 * number, and the CreateRoomParams passed to start travels in the intent until an instant meeting
 * is opened.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.pellalio.vcs.ConferencePositionDto
import com.pellalio.vcs.InvolvedMeetingViewModel
import com.pellalio.vcs.VoidDataDto
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.CreateRoomParams
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.event.MtCreateEvent
import com.ys7.ezm.event.MtMeetingEndEvent
import com.ys7.ezm.event.MtSwitchCropEvent
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.home.EmptyHolder
import com.ys7.ezm.ui.adapter.home.ShortCutHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.base.YsBaseAdapter
import com.ys7.ezm.ui.base.YsDtoStyle
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout
import com.ys7.ezm.ui.widget.pulltorefresh.Mode
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase

import kotlinx.android.synthetic.main.ys_mt_activity_meeting_home.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MtHomeActivity : YsBaseActivity() {
    /**
     * Assigned only in initData, so handleRefresh, onResume and the event handlers throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var viewModel: InvolvedMeetingViewModel
    /**
     * Nullable, so the observers reach it through safe calls.
     */
    private var adapter: YsBaseAdapter? = null

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_meeting_home
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        ImmersionBar.setStatusBarView(this, viewStatusBar)

        // The header slot gets HeaderLoadingLayout and the footer slot gets FooterMtLoadingLayout;
        // the context argument is ignored in favour of the activity.
        pullToRefreshRecyclerView.setLoadingLayoutCreator(object : PullToRefreshBase.LoadingLayoutCreator {
            override fun createLoadingLayout(context: Context, headerOrFooter: Boolean, orientation: PullToRefreshBase.Orientation): LoadingLayout {
                return if (headerOrFooter) {
                    HeaderLoadingLayout(this@MtHomeActivity)
                } else {
                    FooterMtLoadingLayout(this@MtHomeActivity)
                }
            }
        })
        // Starts with both header and footer pulls enabled; the listData observer may narrow this
        // to PULL_FROM_START.
        pullToRefreshRecyclerView.setMode(Mode.BOTH)
        pullToRefreshRecyclerView.setOnRefreshListener { refreshView, fromHeader ->
            handleRefresh(refreshView, fromHeader)
        }

        pullToRefreshRecyclerView.refreshableView.layoutManager = LinearLayoutManager(this)
        adapter = YsBaseAdapter(this, DtoStyleList())
        pullToRefreshRecyclerView.refreshableView.adapter = adapter

        llJoin.setOnClickListener {
            onJoinClick(it)
        }
        llImmediate.setOnClickListener {
            onImmediateClick(it)
        }
        ivNavBack.setOnClickListener {
            onBackClick(it)
        }
        iv_history.setOnClickListener {
            onHistoryClick(it)
        }
        iv_set.setOnClickListener {
            onSettingsClick(it)
        }
    }

    /**
     * This only asks the view model for data; the spinner is stopped later by the emptyState
     * observer, not here.
     */
    private fun handleRefresh(refreshView: PullToRefreshBase<*>, fromHeader: Boolean) {
        if (fromHeader) {
            viewModel.reload()
        } else {
            viewModel.loadMore()
        }
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(InvolvedMeetingViewModel::class.java)

        viewModel.listData.observe(this) {
            // Only pull-to-refresh from the start while the empty placeholder is shown
            pullToRefreshRecyclerView.setMode(if (it.any { data -> data is VoidDataDto }) Mode.PULL_FROM_START else Mode.BOTH)
            // The mode is switched before the adapter update, so a list holding only the
            // VoidDataDto placeholder never offers a footer pull while it is shown.
            adapter?.update(it)
        }

        viewModel.hasMore.observe(this) {
            // A false value turns off the footer pull even while the mode is BOTH.
            pullToRefreshRecyclerView.setFooterRefreshEnabled(it)
        }

        // True when a request has ended: the refresh ends; false leaves the current refresh state alone.
        viewModel.emptyState.observe(this) {
            if (it) {
                pullToRefreshRecyclerView.onRefreshComplete()
            }
        }

        viewModel.removedPosition.observe(this) {
            // Each emitted position is removed from the adapter without rebinding the whole list.
            adapter?.onItemDelete(it)
        }

        // Called only after every observer above is registered, so the first values emitted by
        // initialize reach them.
        viewModel.initialize()
    }

    private fun onJoinClick(view: View) {
        // Join, instant meeting and history need a token; settings opens without one.
        if (hasToken()) {
            EzmSDK.with(EzmHelper.getInstance().token)
                .openJoinPage(null, true, object : EzmCallback {
                    override fun onSuccess(conference: MtConference?, targets: ArrayList<MtCallTarget?>?) {
                    }

                    override fun onError(code: String, message: String) {
                    }
                })
        }
    }

    private fun onImmediateClick(view: View) {
        if (hasToken()) {
            // Null when start was given null params, because the extra is stored as passed.
            val param = intent.getParcelableExtra<CreateRoomParams>("KEY_PARAM")
            EzmSDK.with(EzmHelper.getInstance().token)
                .openImmediatePage(param, object : EzmCallback {
                    override fun onSuccess(conference: MtConference?, targets: ArrayList<MtCallTarget?>?) {
                    }

                    override fun onError(code: String, message: String) {
                    }
                })
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onHistoryClick(view: View) {
        if (hasToken()) {
            HistoryActivity.start(this)
        }
    }

    private fun onSettingsClick(view: View) {
        MtSetsActivity.start(this, null, null, false, false, false, 1)
    }

    /**
     * TextUtils.isEmpty treats a null token and an empty one alike, so both count as missing.
     */
    private fun hasToken() = !TextUtils.isEmpty(EzmHelper.getInstance().token)

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * Maps each DTO class to an item layout and holder: ConferencePositionDto becomes a shortcut
     * row and VoidDataDto the empty placeholder.
     */
    class DtoStyleList : ArrayList<YsDtoStyle>() {
        init {
            add(
                YsDtoStyle(
                    ConferencePositionDto::class.java,
                    R.layout.ys_mt_item_home_shortcut,
                    ShortCutHolder::class.java
                )
            )
            add(
                YsDtoStyle(
                    VoidDataDto::class.java,
                    R.layout.ys_mt_item_home_empty_yuns,
                    EmptyHolder::class.java
                )
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCreateEvent?) {
        viewModel.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtSwitchCropEvent?) {
        viewModel.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMeetingEndEvent) {
        // Removes just the ended conference by room number instead of reloading the whole list.
        viewModel.removeConference(event.roomNo)
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(createRoomParams: CreateRoomParams?) {
            val intent = Intent(EzmSDK.getContext(), MtHomeActivity::class.java)
            // Required because the launching context may not be an Activity, and Android refuses
            // such a start without NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("KEY_PARAM", createRoomParams)
            EzmSDK.getContext().startActivity(intent)
        }
    }
}
