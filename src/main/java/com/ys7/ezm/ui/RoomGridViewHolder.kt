/*
 * Shows conference participants in a ViewPager2. Position 0 is one big-view item (AccountItem)
 * that shows a single account. Every later position is a grid page (AccountPage) holding the self
 * account plus one page of accounts from the presenter's account sorter. Presenter callbacks for
 * members entering, leaving or changing edit adapter.data directly, notify the adapter, and pick
 * which received streams to drop whenever the user settles on a page. Decoded frames from the
 * local source and from remote client ids go to the big view, the current page's tile or the PIP
 * view. The MCU layout and track JSON are built from whatever is visible. Most methods read the
 * shared firstDto, currentDto and presenter, and many dereference presenter with !!, so
 * setAudioController must run before them.
 */
package com.ys7.ezm.ui

import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.pellalio.vcs.AccountItem
import com.pellalio.vcs.AccountPage
import com.pellalio.vcs.MemberDto
import com.pellalio.vcs.Models
import com.pellalio.vcs.RoomRecordUi
import com.pellalio.vcs.SpeechViewListener
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.MeetingView
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.Logger
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.McuParams
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.grid.FirstHolder
import com.ys7.ezm.ui.widget.grid.GridHolder
import com.ys7.ezm.ui.widget.indicator.FigureIndicatorView
import com.ys7.ezm.ui.widget.indicator.IndicatorView
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorOrientation
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorSlideMode
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorStyle
import com.ys7.ezm.ui.widget.indicator.utils.IndicatorUtils
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * contentView must contain viewPager2, and indicatorLayout must contain rlIndicator,
 * indicatorTextView and indicatorCycleView. Construction looks all of them up, so a missing id
 * fails here.
 */
class RoomGridViewHolder(private val contentView: View, private val indicatorLayout: View) : MeetingView {

    /**
     * Assigned through setAudioController. It stays null until then, and every method that uses
     * presenter!! throws if called earlier.
     */
    internal var presenter: ConferencePresenter? = null
    /**
     * Assigned through setEventListener. It supplies the view for createSlideAnimator and receives
     * the security tip calls.
     */
    internal var chatView: SpeechViewListener? = null
    internal val viewPager = contentView.findViewById<ViewPager2>(R.id.viewPager2)
    /**
     * AccountItem rows use the first-item layout with FirstHolder, and AccountPage rows use the
     * grid layout with GridHolder. This class edits adapter.data in place and then calls the
     * matching notify helper itself.
     */
    internal val adapter = BaseAdapter(contentView.context, mutableListOf(
        DtoStyle(AccountItem::class, R.layout.ys_mt_room_mode_grid_item_first, FirstHolder::class),
        DtoStyle(AccountPage::class, R.layout.ys_mt_room_mode_grid_item_grid, GridHolder::class),
    ))
    private val indicatorContainer = indicatorLayout.findViewById<RelativeLayout>(R.id.rlIndicator)
    private val figureIndicator = indicatorLayout.findViewById<FigureIndicatorView>(R.id.indicatorTextView)
    private val cycleIndicator = indicatorLayout.findViewById<com.ys7.ezm.ui.widget.indicator.IndicatorView>(R.id.indicatorCycleView)
    /**
     * Bound to the main looper, so blocks posted through postToMainThread run on the UI thread
     * after the current callback returns.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The big-view item at position 0. Its data is the account drawn large. Grid selection, member
     * removal, voice stimulation, clearState and updateRoom replace that data.
     */
    internal var firstDto: AccountItem? = null
    /**
     * The item at the last settled page. It is set on idle scroll, in onLayoutChanged and
     * clearState, and lazily by the MCU methods. It stays null until one of those runs, and
     * isFeatureEnabled returns false meanwhile.
     */
    internal var currentDto: MemberDto<*>? = null


    init {
        // Keeps one neighbouring page on each side bound, so a swipe to an adjacent page finds its
        // holder already created.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Starts at -1, so the first idle state counts as a page change even when the pager is
            // still on position 0.
            private var lastPageIndex = -1

            // Only logs. The stream switching waits for the scroll to settle, so passing over
            // intermediate pages during a fling does nothing.
            override fun onPageSelected(position: Int) {
                Logger.d("Grid===onPageSelected===$position")
            }

            override fun onPageScrollStateChanged(state: Int) {
                try {
                    // Works only on IDLE, and only when the settled index differs from the
                    // previous one. A drag that springs back to the same page changes nothing.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        if (lastPageIndex != viewPager.currentItem) {
                            // The index is stored before the work below. If that work throws, the
                            // catch at the end swallows the exception and the same page is not
                            // processed again.
                            lastPageIndex = viewPager.currentItem

                            Logger.d("Grid===onPageScrollStateChanged===${viewPager.currentItem} state:$state")
                            // The ignore flag is raised on the outgoing item before currentDto
                            // moves, and then cleared on the incoming one.
                            currentDto?.extra?.setIgnoreFlag(true)
                            setCurrentDto(adapter.data[viewPager.currentItem] as MemberDto<*>)
                            currentDto?.extra?.setIgnoreFlag(false)

                            // Adapter position p maps to sorter page p - 1 because position 0 is
                            // the big view. For example, position 2 loads getPageAccounts(1).
                            if (currentDto is AccountPage) {
                                val accounts = presenter?.getAccountSorter()?.getPageAccounts(viewPager.currentItem - 1)
                                // The keep set is built from the page accounts before self is
                                // prepended, so the self streamId is not part of it.
                                val streamIds = ArrayList<Int>()
                                accounts?.forEach { streamIds.add(it.streamId) }
                                // 停止接收不在当前页的流
                                presenter?.getPickedStreams()?.filter { !streamIds.contains(it) }?.forEach { streamId ->
                                    presenter?.disableReceiveStream(streamId)
                                }
                                (currentDto as AccountPage).accounts = accounts
                                (currentDto as AccountPage).accounts?.add(0, presenter?.getSelfAccount()!!)
                                // The adapter refresh is posted rather than run inline, so it
                                // happens after this scroll callback has finished.
                                postToMainThread {
                                    notifyItemChanged(viewPager.currentItem)
                                }
                            } else if (currentDto is AccountItem) {
                                // On the big view every picked stream except the one shown large
                                // is dropped. The loop walks a toList snapshot, not the
                                // presenter's collection.
                                if ((presenter?.getPickedStreams()?.size ?: 0) > 0) {
                                    // 只保留大画面的流
                                    for (streamId in presenter!!.getPickedStreams()!!.toList()) {
                                        if (streamId != (firstDto?.data as Models.Account?)?.streamId) {
                                            presenter?.disableReceiveStream(streamId)
                                        }
                                    }
                                }
                                postToMainThread {
                                    notifyItemChanged(viewPager.currentItem)
                                }
                            }
                        }
                    }
                } catch (e: Exception) { }
            }
        })

        // Radius and text size are converted from dp to pixels. The figure indicator is the
        // numeric one that updateIndicator shows once there are more than five items.
        figureIndicator.setRadius(IndicatorUtils.dp2px(4f))
        figureIndicator.setTextSize(IndicatorUtils.dp2px(14f))
        figureIndicator.setBackgroundColor(ContextCompat.getColor(contentView.context, R.color.ezm_transparent))
        figureIndicator.setupWithViewPager(viewPager)

        // The dot indicator is styled as smooth-sliding 8dp circles with 4dp gaps, tinted with two
        // colour resources. updateIndicator shows it for two to five items.
        cycleIndicator.setSliderColor(
            ContextCompat.getColor(contentView.context, R.color.ezm_white_4D), 
            ContextCompat.getColor(contentView.context, R.color.ezm_white_E6)
        )
        cycleIndicator.setSliderGap(IndicatorUtils.dp2px(4f))// 间隔
        cycleIndicator.setSliderWidth(IndicatorUtils.dp2px(8f), IndicatorUtils.dp2px(8f))
        cycleIndicator.setSliderHeight(IndicatorUtils.dp2px(8f))
        cycleIndicator.setSlideMode(IndicatorSlideMode.SMOOTH)
        cycleIndicator.setIndicatorStyle(IndicatorStyle.CIRCLE)
        cycleIndicator.setOrientation(IndicatorOrientation.INDICATOR_HORIZONTAL)
        cycleIndicator.setupWithViewPager(viewPager)


        // ViewPager2 hosts a RecyclerView as a child. Overscroll glow and change animations are
        // switched off on it, so notifyItemChanged redraws a page without a cross-fade. The loop
        // stops at the first RecyclerView whose animator is a SimpleItemAnimator.
        for (i in 0 until viewPager.childCount) {
            if (viewPager.getChildAt(i) is RecyclerView) {
                (viewPager.getChildAt(i) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
                val itemAnimator = (viewPager.getChildAt(i) as RecyclerView).itemAnimator
                if (itemAnimator is SimpleItemAnimator) {
                    itemAnimator.supportsChangeAnimations = false
                    break
                }
            }
        }

    }

    /**
     * crossinline lets the inlined block be captured inside the Runnable lambda that is posted to
     * mainHandler.
     */
    private inline fun postToMainThread(crossinline block: () -> Unit) {
        mainHandler.post { block() }
    }

    /**
     * All four parameters are ignored. The whole list is rebuilt from presenter state whatever
     * changed.
     */
    override fun onLayoutChanged(
        newConfig: Configuration?,
        screenWidth: Int,
        screenHeight: Int,
        isSwitch: Boolean,
    ) {
        // The data list is rebuilt on Main, and the adapter is notified afterwards. The big view
        // item is added first, so it always sits at position 0.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // The list is cleared without a notify. The adapter is told only once, through
            // notifyAllChanged after every item has been added.
            adapter.data.clear()

            presenter?.getSelfAccount()?.let {
                // The big view starts with the self account and gets the click, swipe-lock and
                // account listeners. It also becomes the new firstDto.
                adapter.data.add(AccountItem(it).also { item ->
                    item.presenter = presenter
                    item.clickListener = clickListener
                    item.surfaceListener = swipeLockListener
                    item.listener = accountListener
                    firstDto = item
                })
            }

            // One AccountPage is appended per sorter page. Each page receives adapter.data.size as
            // its index, which equals its own position. With the big view plus three pages, the
            // pages get 1, 2 and 3.
            val totalPage = presenter?.getAccountSorter()?.getPageCount() ?: 0
            if (totalPage > 0) {
                repeat(totalPage) {
                    adapter.data.add(AccountPage(adapter.data.size, presenter!!).also { page ->
                        page.gridListener = gridListener
                        page.listener = accountListener
                    })
                }
            }

            withContext(Dispatchers.Main) {
                notifyAllChanged()
                // The current position is clamped to the last index. When the list is empty, size
                // - 1 is -1, getOrNull returns null, and currentDto becomes null.
                currentDto = adapter.data.getOrNull(viewPager.currentItem.coerceAtMost(adapter.data.size - 1)) as MemberDto<*>?
                updateIndicator(viewPager.currentItem)
            }
        }
    }

    /**
     * Attached to every grid page. It reacts to tile selection and single taps.
     */
    private val gridListener = object : AccountPage.Listener {
        override fun onAccountSelected(account: Models.Account) {
            Logger.d("Grid===onDoubleClick===${account.nickname}")

            // With getSharingStreamId() of 0, selecting a tile moves that account into the big view
            // (unless it is already there) and jumps to page 0. Otherwise, the jump happens only
            // when the account is already in the big view and its streamId equals
            // getSharingStreamId().
            if (presenter != null && presenter?.getSharingStreamId() == 0) {
                // Despite its name, the flag is true when the selected tile's streamId equals the
                // account already in the big view.
                var selfAccount = false
                if ((firstDto?.data as Models.Account?)?.streamId == account.streamId) {
                    selfAccount = true
                }
                if (!selfAccount) {
                    firstDto?.data = account
                    // updateDto passes firstDto to the adapter's onItemChange and then tells the
                    // presenter the room changed.
                    this@RoomGridViewHolder.updateDto(this@RoomGridViewHolder.firstDto!!)
                    Logger.d("Grid===onDoubleClick===" + account.nickname + "===onItemChange")
                }

                viewPager.currentItem = 0
            } else {
                var selfAccount = false
                if ((firstDto?.data as Models.Account?)?.streamId == account.streamId) {
                    selfAccount = true
                }
                if (selfAccount && presenter != null && account.streamId == presenter?.getSharingStreamId()) {
                    viewPager.currentItem = 0
                }
            }
        }

        // A single tap on a grid page toggles the call controls, the same as clickListener does on
        // the big view.
        override fun onSingleTap() {
            presenter?.getVideoCallView()?.toggleControlBars()
        }
    }

    /**
     * Shared by the big view and every page. Each item reports its adapter position with the
     * action.
     */
    private val accountListener = object : MemberDto.OnAccountActionListener {
        override fun onAccountAction(account: Models.Account, subStream: Boolean, showFlow: Boolean, adapterPosition: Int) {
            // Events from any position other than the visible one are ignored, so offscreen
            // holders cannot change streams or the window state.
            if (adapterPosition == viewPager.currentItem) {
                var needRefresh = false
                // With active video and getSharingStreamId() of 0, subStream adds the account and
                // anything else removes it. In either case onStatusChanged below is skipped.
                if (account.videoState == Models.DeviceState.DS_Active && (presenter?.getSharingStreamId() ?: 0) == 0) {
                    if (subStream) {
                        presenter?.addAccount(account)
                    } else {
                        presenter?.removeAccount(account)
                    }
                    // needRefresh only records that addAccount or removeAccount ran. It is used
                    // solely to skip disableReceiveStream below.
                    needRefresh = true
                }

                // onStatusChanged is also skipped when the account's streamId equals
                // getSharingStreamId().
                if (!needRefresh && !(presenter != null && account.streamId == presenter?.getSharingStreamId())) {
                    presenter?.disableReceiveStream(account.streamId)
                }

                // The net level and audio state come from getCurrentAccount(), the big-view
                // account, not from the account that raised the event. They throw when firstDto is
                // null.
                presenter?.getVideoCallView()?.setKpsLevel(getCurrentAccount()!!.netLevel)
                // 音频状态
                presenter?.getVideoCallView()?.setWindowAudioState(getCurrentAccount()!!.audioState == Models.DeviceState.DS_Active)

                // 这里需要把大画面名字与语音， 显示用户信息
                if (showFlow) {
                    presenter?.getVideoCallView()?.setSoundEnabled(true)
                    // The nickname is looked up by streamId through AccountBrief. The remaining
                    // fields come straight from the account.
                    presenter?.getVideoCallView()?.showMemberInfo(
                        AccountBrief.getNickname(account.streamId),
                        account.audioState == Models.DeviceState.DS_Active,
                        account.certStatus,
                        account.ipArea,
                    )
                } else {
                    presenter?.getVideoCallView()?.setSoundEnabled(false)
                }
            }
        }

        // Reports the sharing stream id, or 0 when there is no presenter.
        override val position: Int
            get() = presenter?.getSharingStreamId() ?: 0
    }

    /**
     * Attached to the big view. A click toggles the call control bars.
     */
    private val clickListener = View.OnClickListener {
        presenter?.getVideoCallView()?.toggleControlBars()
    }

    // 画面锁定时禁止 ViewPager2 滑动
    private val swipeLockListener = EzmTextureView.SwipeLockListener { locked ->
        viewPager.isUserInputEnabled = !locked
        // Logs the resulting input state each time the lock changes.
        Logger.debug("isUserInputEnabled[ViewPager2\u80fd\u5426\u6ed1\u52a8]===" + viewPager.isUserInputEnabled)
    }

    /**
     * Hops to the UI thread through the call view's activity. If the presenter, the view or the
     * activity is null, the member is not added at all.
     */
    override fun addMember(account: Models.Account?) {
        presenter?.getVideoCallView()?.activity?.runOnUiThread {
            onMemberEnter(account)
        }
    }

    /**
     * The order of checks matters. An empty list first gets the big view, so the size == 1 branch
     * below then adds the first page in the same call.
     */
    private fun onMemberEnter(account: Models.Account?) {
        if (adapter.data.size == 0) {
            presenter?.getSelfAccount()?.let {
                val item = AccountItem(it)
                item.presenter = presenter
                item.clickListener = clickListener
                item.surfaceListener = swipeLockListener
                item.listener = accountListener
                firstDto = item
                addItem(item)
            }
        }

        // The first grid page is created and the pager jumps to it. Its constructor index of 1
        // matches its position.
        if (adapter.data.size == 1) {
            val page = AccountPage(adapter.data.size, presenter!!)
            page.gridListener = gridListener
            page.listener = accountListener
            addItem(page)
            viewPager.currentItem = 1
        } else {
            try {
                // Items minus the big view gives the page count on screen. For example, with a
                // data size of 3, two pages are shown. If the sorter also reports 2, the current
                // page reloads in place. If it reports 3, one page is appended.
                val pageSizeBefore = adapter.data.size - 1
                val pageSizeAfter = presenter?.getAccountSorter()?.getPageCount() ?: 0
                Logger.d("pageSizeBefore===$pageSizeBefore pageSizeAfter===$pageSizeAfter")
                if (pageSizeBefore == pageSizeAfter) {
                    // Only a page is reloaded here. When the big view is showing, a join that does
                    // not change the page count redraws nothing.
                    val dto = adapter.data[viewPager.currentItem] as BaseDto<*>?
                    if (dto is AccountPage) {
                        dto.accounts = presenter?.getAccountSorter()?.getPageAccounts(viewPager.currentItem - 1)
                        dto.accounts?.add(0, presenter?.getSelfAccount()!!)
                        Logger.d("onNotifyEnter===\u9875\u6570\u672a\u53d8\u5316[currentItem:${viewPager.currentItem}]===size:${dto.accounts?.size}")
                        notifyItemChanged(viewPager.currentItem)
                    }
                } else {
                    Logger.d("grid===onNotifyEnter===onItemAdd")
                    // One page is appended per join, even if the sorter's page count grew by more
                    // than one.
                    val page = AccountPage(adapter.data.size, presenter!!)
                    page.gridListener = gridListener
                    page.listener = accountListener
                    addItem(page)
                    // The visible page is reloaded only when the new account has active video or
                    // isAccountInRoom reports true. Otherwise it stays as it was until a later
                    // refresh.
                    if (account?.videoState == Models.DeviceState.DS_Active
                        || presenter?.isAccountInRoom(account) == true
                    ) {
                        val dto = adapter.data[viewPager.currentItem] as BaseDto<*>?
                        if (dto is AccountPage) {
                            dto.accounts = presenter?.getAccountSorter()?.getPageAccounts(viewPager.currentItem - 1)
                            dto.accounts?.add(0, presenter?.getSelfAccount()!!)
                            notifyItemChanged(viewPager.currentItem)
                            Logger.d(
                                "onNotifyEnter===\u9875\u6570\u6709\u53d8\u5316\uff0c\u4e14\u6b64\u7528\u6237\u9ad8\u4f18\u5148\u7ea7\uff0c\u66f4\u65b0\u5f53\u524d\u9875[videoState:${account?.videoState}][isAccountHostOrUnionHost:${presenter?.isAccountInRoom(account)}]"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.d("grid===onNotifyEnter===\u9519\u8bef===${e.message}")
                e.printStackTrace()
            }
        }

        // These steps run on every entry, including the first. The member count passed on is
        // MeetingRoomPresenter.accountList.size plus one.
        updateIndicator(viewPager.currentItem)
        presenter?.setMemberCount(MeetingRoomPresenter.accountList.size + 1)
        // The same event object goes to the room callback and is posted on the default EventBus.
        val event = MtMemberEnterEvent(account)
        presenter?.getRoomCallback()?.onMemberEnter(event)
        EventBus.getDefault().post(event)
    }

    /**
     * The grid is reordered only for accounts with active video. The PIP binding is refreshed for
     * every account.
     */
    override fun setHandRaised(account: Models.Account) {
        if (account.videoState == Models.DeviceState.DS_Active) {
            presenter?.getVideoCallView()?.activity?.runOnUiThread {
                refreshGridVideo()
            }
        }
        updatePipAccount(account)
    }

    // 当前页除自己外有成员未开视频时重新整理列表
    private fun refreshGridVideo() {
        if (currentDto is AccountPage) {
            val accounts = (currentDto as AccountPage).accounts
            if (accounts != null) {
                for ((index, value) in accounts.withIndex()) {
                    if (index > 0 && value.videoState != Models.DeviceState.DS_Active) {
                        (currentDto as AccountPage).loadAccounts()
                        notifyItemChanged(viewPager.currentItem)
                        return
                    }
                }
            }
        }
    }

    /**
     * Shrinks the list to the big view alone, reset to the self account. With one item,
     * updateIndicator hides the indicator container.
     */
    override fun clearState() {
        val dto = firstDto
        if (dto != null) {
            dto.data = presenter?.getSelfAccount()!!
            adapter.update(mutableListOf<BaseDto<*>>(dto))
            setCurrentDto(dto)
            updateIndicator(0)
        }
    }

    /**
     * Rebinds PIP only when it is running and already showing this streamId. The second
     * bindAccount argument is true when the account is the current sharer.
     */
    private fun updatePipAccount(account: Models.Account) {
        if (presenter?.getPipHelper()?.isStarted == true) {
            if (presenter?.getPipHelper()?.getCurrentAccount()?.streamId == account.streamId) {
                presenter?.getVideoCallView()?.activity?.runOnUiThread {
                    presenter?.getPipHelper()?.bindAccount(account, presenter?.getSharingStreamId() == account.streamId, false)
                }
            }
        }
    }

    /**
     * The member list argument is ignored. The current position is clamped and redrawn with
     * payload 1, so the holder can update partially. For example, with item 4 and a data size of
     * 3, item 2 is redrawn.
     */
    override fun updateMembers(mAccountList: List<Models.Account>?) {
        var currentItem = viewPager.currentItem
        if (currentItem < 0) {
            currentItem = 0
        } else if (currentItem >= adapter.data.size) {
            if (currentItem != 0) {
                currentItem = adapter.data.size - 1
            }
        }
        notifyItemChangedWithPayload(currentItem, 1)
        updateIndicator(currentItem)
    }

    /**
     * Replaces the presenter's entry with the same streamId while holding that list's lock. An
     * unknown streamId leaves the list unchanged and is not appended.
     */
    override fun updateAccount(account: Models.Account, videoChange: Boolean, roleChange: Boolean) {
        val list = presenter!!.getAccountList()
        synchronized(list) {
            var index = -1
            for (i in list.indices) {
                if (list[i].streamId == account.streamId) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                list[index] = account
            }
        }

        // Everything that touches adapter items is skipped while the list is empty, but the
        // indicator and PIP updates below still run.
        if (adapter.data.size > 0) {
            var currentItem = viewPager.currentItem
            if (currentItem < 0) {
                currentItem = 0
            } else if (currentItem >= adapter.data.size) {
                if (currentItem != 0) {
                    currentItem = adapter.data.size - 1
                }
            }

            val dto = adapter.data[currentItem] as BaseDto<*>?
            if (dto is AccountItem) {
                val currentAccount = dto.data as Models.Account
                if (currentAccount.streamId == account.streamId) {
                    dto.data = account
                    notifyItemChanged(currentItem)
                }
                if (presenter?.getPipHelper()?.isStarted == true) {
                    if (presenter?.getPipHelper()?.getCurrentAccount()?.streamId == account.streamId) {
                        if (account.videoState == Models.DeviceState.DS_Active) {
                            Logger.d("Grid===notifyItemChanged1===\u6b63\u5728\u663e\u793a\u60ac\u6d6e\u7a97===setLowStreamForce")
                            presenter?.addAccount(account)
                        } else {
                            Logger.d("Grid===notifyItemChanged2===\u6b63\u5728\u663e\u793a\u60ac\u6d6e\u7a97===disableReceiveStream")
                            presenter?.disableReceiveStream(account.streamId)
                        }
                    }
                }
                Logger.d("Grid===notifyItemChanged3[FirstDto]===${account.nickname} audioState:${account.audioState}")
            } else if (dto is AccountPage) {
                if (dto.hasStreamId(account.streamId)) {
                    if (!videoChange && !roleChange) {
                        notifyItemChangedWithPayload(currentItem, account)
                    } else {
                        dto.accounts = presenter?.getAccountSorter()?.getPageAccounts(currentItem - 1)
                        val streamIds = ArrayList<Int>()
                        dto.accounts?.forEach { streamIds.add(it.streamId) }
                        presenter?.getPickedStreams()?.filter { !streamIds.contains(it) }?.forEach { streamId ->
                            presenter?.disableReceiveStream(streamId)
                        }
                        dto.accounts?.add(0, presenter?.getSelfAccount()!!)
                        notifyItemChanged(currentItem)
                    }
                    Logger.d(
                        "Grid===notifyItemChanged4[GridDto:${viewPager.currentItem}]===${account.nickname} audioState:${account.audioState} videoState:${account.videoState} videoChange:$videoChange"
                    )
                } else if (videoChange || roleChange) {
                    Logger.d(
                        "Grid===notifyItemChanged5[GridDto:${viewPager.currentItem}]===${account.nickname} audioState:${account.audioState} videoState:${account.videoState} videoChange:$videoChange"
                    )
                    val pageAccounts = presenter?.getAccountSorter()?.getPageAccounts(currentItem - 1)
                    if (pageAccounts != null && pageAccounts.any { it.streamId == account.streamId }) {
                        dto.accounts = presenter?.getAccountSorter()?.getPageAccounts(currentItem - 1)
                        val streamIds = ArrayList<Int>()
                        dto.accounts?.forEach { streamIds.add(it.streamId) }
                        presenter?.getPickedStreams()?.filter { !streamIds.contains(it) }?.forEach { streamId ->
                            presenter?.disableReceiveStream(streamId)
                        }
                        dto.accounts?.add(0, presenter?.getSelfAccount()!!)
                        notifyItemChanged(currentItem)
                        Logger.d("Grid===notifyItemChanged6[GridDto:${viewPager.currentItem}]===\u5217\u8868\u6709\u53d8\u5316\uff0c\u91cd\u65b0\u52a0\u8f7d")
                    }
                }

                // Keeps the offscreen big view in step while a page is shown, so returning to
                // position 0 shows the new account state.
                if ((firstDto?.data as Models.Account?)?.streamId == account.streamId) {
                    firstDto?.data = account
                    notifyItemChanged(0)
                }
            }
        }

        // The indicator and PIP updates run whether or not the list is empty or the account was
        // found.
        updateIndicator(viewPager.currentItem)

        updatePipAccount(account)
    }

    /**
     * The page is clamped into range. More than one item shows the container, and more than five
     * switch from dots to the numeric figure. For example, six items use the figure, three use the
     * dots, and one hides the container.
     */
    internal fun updateIndicator(page2: Int) {
        var page = page2
        if (page < 0) {
            page = 0
        } else if (page >= adapter.data.size) {
            if (page != 0) {
                page = adapter.data.size - 1
            }
        }

        if (adapter.data.size > 1) {
            indicatorContainer.visibility = View.VISIBLE
            if (adapter.data.size > 5) {
                figureIndicator.setVisibility(View.VISIBLE)
                cycleIndicator.setVisibility(View.GONE)

                figureIndicator.notifyDataChanged()
                figureIndicator.onPageSelected(page)
            } else {
                figureIndicator.setVisibility(View.GONE)
                cycleIndicator.setVisibility(View.VISIBLE)

                cycleIndicator.notifyDataChanged()
                cycleIndicator.onPageSelected(page)
            }
        } else {
            indicatorContainer.visibility = View.GONE
        }
    }

    private fun setCurrentDto(dto: MemberDto<*>) {
        this.currentDto = dto
    }

    /**
     * Each adapter helper below follows the adapter call with presenter.onRoomUpdated, so the
     * presenter hears of every change made through them.
     */
    private fun addItem(dto: BaseDto<*>) {
        this.adapter.onItemAdd(dto)
        presenter?.onRoomUpdated()
    }

    internal fun updateDto(dto: BaseDto<*>) {
        this.adapter.onItemChange(dto)
        presenter?.onRoomUpdated()
    }

    /**
     * Notifies the adapter without a payload, so the holder binds again in full.
     */
    internal fun notifyItemChanged(position: Int) {
        this.adapter.notifyItemChanged(position)
        presenter?.onRoomUpdated()
    }

    private fun notifyItemChangedWithPayload(position: Int, payload: Any) {
        this.adapter.notifyItemChanged(position, payload)
        presenter?.onRoomUpdated()
    }

    private fun deleteItem(position: Int) {
        this.adapter.onItemDelete(position)
        presenter?.onRoomUpdated()
    }

    internal fun notifyAllChanged() {
        this.adapter.notifyDataSetChanged()
        presenter?.onRoomUpdated()
    }

    /**
     * Applies only to grid pages: position 0 and out-of-range positions are skipped, and any
     * exception is swallowed.
     */
    override fun updateSelection(streamIds: List<Int>) {
        try {
            if (viewPager.currentItem > 0 && viewPager.currentItem <= adapter.data.size - 1) {
                val dto = this.adapter.data[viewPager.currentItem] as MemberDto<*>?
                dto?.extra?.selectStreams(streamIds)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * The current position is clamped before anything is removed. It is recomputed only when a
     * page is deleted in the page branch below.
     */
    override fun removeMember(account: Models.Account) {
        var currentItem = viewPager.currentItem
        if (currentItem < 0) {
            currentItem = 0
        } else if (currentItem >= adapter.data.size) {
            if (currentItem != 0) {
                currentItem = adapter.data.size - 1
            }
        }

        // Only the first entry with a matching streamId is removed, while holding the list's lock.
        synchronized(presenter!!.getAccountList()) {
            val iterator = presenter!!.getAccountList().iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (account.streamId == item.streamId) {
                    iterator.remove()
                    break
                }
            }
        }

        // When the removed account was in the big view, it is replaced by the sorter's top
        // account, or by the self account if there is none.
        if ((firstDto?.data as Models.Account?)?.streamId == account.streamId) {
            firstDto?.data = presenter?.getAccountSorter()?.getTopAccount() ?: presenter?.getSelfAccount()!!
            updateDto(firstDto!!)
        }

        try {
            val dto = adapter.data[currentItem] as BaseDto<*>?
            if (dto is AccountPage) {
                if (dto.hasStreamId(account.streamId)) {
                    // getPageAccounts is called with viewPager.currentItem - 1, the live index,
                    // not the clamped currentItem.
                    val pageAccounts = presenter?.getAccountSorter()?.getPageAccounts(viewPager.currentItem - 1)
                    // An empty page removes the last adapter item and moves to the new last
                    // position. Otherwise the page is refilled with self prepended.
                    if (pageAccounts != null && pageAccounts.size == 0) {
                        deleteItem(adapter.data.size - 1)
                        viewPager.currentItem = adapter.data.size - 1
                    } else {
                        pageAccounts?.add(0, presenter?.getSelfAccount()!!)
                        dto.accounts = pageAccounts
                        updateDto(dto)
                    }
                }
                // If the sorter's page count still differs from the pages shown, one more trailing
                // page is deleted. The position is clamped again and the page now under it
                // reloads.
                if (presenter?.getAccountSorter()?.getPageCount() != adapter.data.size - 1) {
                    deleteItem(adapter.data.size - 1)
                    currentItem = viewPager.currentItem
                    if (currentItem < 0) {
                        currentItem = 0
                    } else if (currentItem >= adapter.data.size) {
                        if (currentItem != 0) {
                            currentItem = adapter.data.size - 1
                        }
                    }
                    val dto1 = adapter.data[currentItem] as BaseDto<*>
                    if (dto1 is AccountPage) {
                        dto1.loadAccounts()
                    }
                    updateDto(dto1)
                }
            } else if (dto is AccountItem) {
                // With no accounts left, the trailing page is removed if one exists. Otherwise a
                // single trailing page is removed when the count disagrees. At most one item is
                // deleted per call.
                if (presenter?.getAccountSorter()?.getAccountCount() == 0) {
                    if (adapter.data.size > 1) {
                        deleteItem(adapter.data.size - 1)
                    }
                } else if (presenter?.getAccountSorter()?.getPageCount() != adapter.data.size - 1) {
                    deleteItem(adapter.data.size - 1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If PIP was showing the removed account, it is rebound to the big-view account, or to
        // self when the big view is empty.
        if (presenter?.getPipHelper()?.isStarted == true) {
            if (presenter?.getPipHelper()?.getCurrentAccount()?.streamId == account.streamId) {
                val pipAccount = (if ((firstDto?.data as Models.Account?) != null) {
                    firstDto?.data as Models.Account?
                } else {
                    presenter?.getSelfAccount()
                })!!
                presenter?.getPipHelper()?.bindAccount(pipAccount, account.streamId == presenter?.getSharingStreamId(), false)
            }
        }

        updateIndicator(currentItem)
    }

    /**
     * A null account, an empty list, or a non-AccountItem at position 0 leaves everything
     * unchanged. The indicator is set to page 0 whatever page is showing.
     */
    fun updateFirstAccount(account: Models.Account?) {
        if (account != null && adapter.data.size > 0) {
            if (adapter.data[0] is AccountItem) {
                val mutableDto = adapter.data[0] as AccountItem
                mutableDto.data = account
                notifyItemChanged(0)
                updateIndicator(0)
            }
        }

    }

    /**
     * An account counts as online here only when its streamId is visible on the current item.
     */
    override fun isAccountOnline(account: Models.Account): Boolean {
        return isFeatureEnabled(account.streamId)
    }

    override fun isFeatureEnabled(streamId: Int): Boolean {
        try {
            // Returns false until a current item has been chosen, which happens on the first idle
            // scroll or in getMcuLayout.
            if (currentDto == null) {
                return false
            }

            // On the big view only the account shown large matches. On a page the page's own
            // stream list decides.
            if (currentDto is AccountItem) {
                return (firstDto?.data as Models.Account?)?.streamId == streamId
            } else if (currentDto is AccountPage) {
                val dto = currentDto as AccountPage
                return dto.hasStreamId(streamId)
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * clientId is ignored. Pic mode is switched on for the big view's local view and for the PIP
     * view when PIP is running, and each one redraws its last frame.
     */
    override fun setPicMode(clientId: Int) {
        val localView = firstDto?.extra?.getLocalView()
        if (localView != null) {
            localView.setPicMode(true)
            localView.refreshFrame()
        }
        if (presenter!!.getPipHelper().isStarted) {
            presenter!!.getPipHelper().getTextureView()!!.setPicMode(true)
            presenter!!.getPipHelper().getTextureView()!!.refreshFrame()
        }
    }


    /**
     * Forces low streams first in every case. Only when the big view shows another account with
     * active video is that account re-added and the first toast shown. Every other case shows the
     * second toast.
     */
    override fun showControls() {
        presenter!!.setForceLowStream(true)

        if (viewPager.currentItem == 0 && adapter.data.size > 0) {
            val account = getCurrentAccount()
            val isSelf = account != null && account.streamId == presenter!!.getSelfAccount().streamId
            if (!isSelf) {
                if (getCurrentAccount()?.videoState == Models.DeviceState.DS_Active) {
                    presenter!!.addAccount(getCurrentAccount())
                    presenter!!.getVideoCallView().showToast(R.string.ys_mt_room_down_stream_bad)
                    return
                }
                presenter!!.getVideoCallView().showToast(R.string.ys_mt_room_down_stream_bad_2)
                return
            }
        }
        presenter!!.getVideoCallView().showToast(R.string.ys_mt_room_down_stream_bad_2)
    }

    override fun onBadPerformance() {
        val account = getCurrentAccount()
        // Acts only when getSharingStreamId() is 0, the big view is shown, and it shows someone other
        // than the local account.
        if (account != null && presenter != null && presenter?.getSharingStreamId() == 0) {
            val isSelf = presenter?.getSelfAccount()?.streamId == account.streamId
            if (!isSelf && viewPager.currentItem == 0) {
               // Re-adds the big-view account through the presenter. No toast is shown, unlike
               // showControls.
               presenter?.addAccount(account)
            }
        }
    }

    /**
     * If the PIP account has active video but is not among the picked streams, it is added again.
     */
    override fun stopPlayback() {
        if (presenter?.getPipHelper()?.getCurrentAccount()?.videoState == Models.DeviceState.DS_Active) {
            val pickList = presenter?.getPickedStreams()
            if (pickList != null && !pickList.contains(presenter?.getPipHelper()?.getCurrentAccount()?.streamId)) {
                Logger.d("PIP===onPIPShow=============currentItem:${viewPager.currentItem}")

                presenter?.addAccount(presenter?.getPipHelper()?.getCurrentAccount())  // 小流
            }
        }
    }

    /**
     * The PIP account's stream is dropped only when it has active video, is not visible on the
     * current item, and is still picked.
     */
    override fun enterFullScreen() {
        if (presenter?.getPipHelper()?.getCurrentAccount()?.videoState == Models.DeviceState.DS_Active) {
            val streamId = presenter?.getPipHelper()?.getCurrentAccount()?.streamId ?: 0
            if (!isFeatureEnabled(streamId)) {
                val pickList = presenter?.getPickedStreams()
                if (pickList != null && pickList.contains(presenter?.getPipHelper()?.getCurrentAccount()?.streamId)) {
                    presenter?.disableReceiveStream(presenter?.getPipHelper()?.getCurrentAccount()?.streamId ?: 0)
                }
            }
        }
    }

    /**
     * True exactly when the big view is the current position.
     */
    override fun isRecording(): Boolean {
        return viewPager.currentItem == 0
    }

    /**
     * Always the big-view account, whichever page is showing. It is null before firstDto is
     * created.
     */
    override fun getCurrentAccount(): Models.Account? {
        return firstDto?.data as Models.Account?
    }

    /**
     * Searches only the current page, clamped into range. It returns null on the big view or when
     * the lookup throws.
     */
    fun findGridTexture(streamId : Int): EzmTextureView? {
        try {
            var currentItem = viewPager.currentItem
            if (currentItem < 0) {
                currentItem = 0
            } else if (currentItem >= adapter.data.size) {
                if (currentItem != 0) {
                    currentItem = adapter.data.size - 1
                }
            }
            val dtoNew = adapter.data[currentItem] as BaseDto<*>?
            if (dtoNew is AccountPage) {
                return dtoNew.extra?.getStreamView(streamId)
            }
        } catch (e: java.lang.Exception) {
        }

        return null
    }

    /**
     * The big view's local view. It is null until firstDto exists and its holder has set extra.
     */
    override fun getRenderView(): EzmTextureView? {
        return firstDto?.extra?.getLocalView()
    }

    override fun stopPreview() {
        firstDto?.extra?.getLocalView()?.clearPixels()
    }

    override fun setAudioController(presenter: ConferencePresenter?) {
        this.presenter = presenter
    }

    override fun setEventListener(chatView: SpeechViewListener?) {
        this.chatView = chatView
    }

    /**
     * On position 0 levels go to the big view only while its account's audio is active. The window
     * level is updated only for the account shown large. On pages every level is forwarded to the
     * page.
     */
    override fun setMemberAudioLevel(streamId: Int, level: Int) {
        try {
            if (viewPager.currentItem == 0 && (firstDto?.data as Models.Account?)?.audioState == Models.DeviceState.DS_Active) {
                firstDto?.extra?.setStreamLevel(streamId, level)

                val account = firstDto?.data as Models.Account?
                if (account?.streamId == streamId) {
                    presenter?.getVideoCallView()?.setWindowAudioLevel(level)
                }
            } else if (viewPager.currentItem > 0) {
                val dto = this.adapter.data[viewPager.currentItem] as MemberDto<*>?
                dto?.extra?.setStreamLevel(streamId, level)
            }
        } catch (e: Exception) {
            Logger.error("Grid===setMemberAudioLevel===error:${e.message}")
        }
    }

    override fun setPosition(myStreamId: Int, level: Int) {
    }

    override fun setVolume(percent: Int) {
    }

    override fun selectPage(page: Int) {
    }

    /**
     * On position 0 a speaker other than the big-view account is found in accountList and moved
     * into the big view on the UI thread.
     */
    override fun setMode(streamId: Int) {
        try {
            val currentItem = viewPager.currentItem
            if (currentItem == 0) {
                val account = firstDto?.data as Models.Account?
                if (account?.streamId != streamId) {
                    val accountList = MeetingRoomPresenter.accountList
                    for (i in accountList) {
                        if (i.streamId == streamId) {
                            Logger.d("[语音激励]VoiceStimulation==${i.nickname}")
                            // 这里是大画面处理语音激励
                            presenter?.getVideoCallView()?.activity?.runOnUiThread {
                                handleVoiceStimulation(i)
                            }
                            break
                        }
                    }
                }
            }

            // While PIP runs and shows a different account, PIP is rebound to the speaker. The
            // method returns whether or not the speaker is found.
            if (presenter?.getPipHelper()?.isStarted == true) {
                if (presenter?.getPipHelper()?.getCurrentAccount()?.streamId != streamId) {
                    for (i in MeetingRoomPresenter.accountList) {
                        if (i.streamId == streamId) {
                            Logger.d("[\u66f4\u65b0PIP]VoiceStimulation==${i.nickname}")
                            presenter?.getVideoCallView()?.activity?.runOnUiThread {
                                handlePipVoice(i, streamId)
                            }
                            return
                        }
                    }
                    return
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun handleVoiceStimulation(account: Models.Account) {
        // 语音激励
        this.updateFirstAccount(account)
    }

    /**
     * result is the speaker's streamId. PIP marks the account as the sharer when it equals the
     * sharing stream id.
     */
    private fun handlePipVoice(account: Models.Account, result: Int) {
        // 画中画大画面显示
        presenter?.getPipHelper()?.bindAccount(account, result == presenter?.getSharingStreamId(), false)
    }

    override fun createFadeAnimator(height: Int, isShow: Boolean): ObjectAnimator? {
        return null
    }

    /**
     * Without chatView there is nothing to animate. Showing moves the view up by i pixels from 0,
     * and hiding moves it back to 0.
     */
    override fun createSlideAnimator(i: Int, isShow: Boolean): ObjectAnimator? {
        val viewHolder = chatView ?: return null
        if (isShow) {
            return ObjectAnimator.ofFloat(viewHolder.getView(), "translationY", 0.0f, -i.toFloat())
        }
        return ObjectAnimator.ofFloat(viewHolder.getView(), "translationY", -i.toFloat(), 0.0f)
    }

    override fun showSecurityTip() {
        chatView?.showSecurityTip()
    }

    override fun showCorpSecurityTip(corpName: String) {
        chatView?.showCorpSecurityTip(corpName)
    }

    override fun removeShareView() {
    }

    /**
     * Layout precedence: the sharing account keyed by the sharer id while sharing, then the
     * PIP account, then whatever the current item shows.
     */
    override fun getMcuLayout(): String {
        // If the sharer id is missing from accountMap, only a debug line is logged and the PIP and
        // current-item checks below still apply.
        if (presenter?.isSharing() == true && presenter!!.getSharingStreamId() != 0) {
            val sharingAccount = MeetingRoomPresenter.accountMap[presenter!!.getSharerId()]
            if (sharingAccount != null) {
                return RoomRecordUi.buildGridMcuLayout(mutableListOf(sharingAccount), presenter!!)
                    ?: ""
            } else {
                Logger.debug("RoomGridViewHolder===getMcuLayout===sharingAccount is null:${presenter!!.getSharerId()}")
            }
        }

        if (presenter?.getPipHelper()?.isStarted == true) {
            val currentAccount = presenter?.getPipHelper()?.getCurrentAccount()
            if (currentAccount != null) {
                return RoomRecordUi.buildGridMcuLayout(
                    mutableListOf(
                        presenter?.getPipHelper()?.getCurrentAccount()!!
                    ), presenter!!
                ) ?: ""
            }
        }

        // Fills currentDto from the pager's position if no scroll or layout pass has set it yet. A
        // null builder result becomes an empty string.
        if (currentDto == null) {
            currentDto = adapter.data[viewPager.currentItem] as MemberDto<*>?
        }
        val dto = currentDto
        if (dto is AccountItem) {
            return RoomRecordUi.buildGridMcuLayout(
                mutableListOf(
                    dto.data as Models.Account
                ), presenter!!
            ) ?: ""
        } else if (dto is AccountPage) {
            // A page's account list already has self prepended, so the layout covers self and the
            // page's accounts.
            return RoomRecordUi.buildGridMcuLayout(dto.accounts!!, presenter!!) ?: ""
        }

        return ""
    }

    override fun getMcuStreamTracks(): String {
        // While sharing with a nonzero getSharingStreamId(), a single track is sent, built from
        // getSharingStreamId() and the local track mask.
        if (presenter?.isSharing() == true && presenter!!.getSharingStreamId() != 0) {
            val result = McuParams.McuStreamTrackParent()
            val track = McuParams.McuStreamTrack()
            track.u = presenter!!.getSharingStreamId().toString()
            track.mask = presenter!!.getSharingMask()
            result.v = listOf(track)
            return JsonUtils.toJson(result)
        }

        // Read before the PIP check, so presenter and its room client must be present past the
        // sharing case.
        val memberTrackMap = presenter!!.getRoomClient().memberTrackMap

        if (presenter?.getPipHelper()?.isStarted == true) {
            val currentAccount = presenter?.getPipHelper()?.getCurrentAccount()
            if (currentAccount != null) {
                val streamId = presenter!!.getPipHelper()!!.getCurrentAccount()!!.streamId
                val result = McuParams.McuStreamTrackParent()
                val track = McuParams.McuStreamTrack()
                track.u = streamId.toString()
                // PIP uses the sharing mask when its account is the sharer, and the account's
                // client type otherwise.
                track.mask = if (streamId == presenter!!.getSharingStreamId()) {
                    presenter!!.getSharingMask()
                } else {
                    RoomRecordUi.getClientType(presenter?.getPipHelper()?.getCurrentAccount()!!)
                }
                result.v = listOf(track)
                return JsonUtils.toJson(result)
            }
        }

        if (currentDto == null) {
            currentDto = adapter.data[viewPager.currentItem] as MemberDto<*>?
        }
        val dto = currentDto
        if (dto is AccountItem) {
            val result = McuParams.McuStreamTrackParent()
            val track = McuParams.McuStreamTrack()
            track.u = (dto.data as Models.Account).streamId.toString()
            val streamId = (dto.data as Models.Account).streamId
            // The big view's mask is the smaller of the stored track value and the client type.
            // For example, a stored 3 with a client type of 2 gives 2. A missing entry falls back
            // to the client type.
            track.mask = if (streamId == presenter!!.getSharingStreamId()) {
                presenter!!.getSharingMask()
            } else {
                memberTrackMap.get(
                    (dto.data as Models.Account).streamId,
                    RoomRecordUi.getClientType(dto.data as Models.Account)
                ).coerceAtMost(RoomRecordUi.getClientType(dto.data as Models.Account))
            }
            result.v = listOf(track)
            return JsonUtils.toJson(result)
        } else if (dto is AccountPage) {
            val accounts = dto.accounts
            if (accounts != null) {
                val trackList = ArrayList<McuParams.McuStreamTrack>()
                // Holds presenter.getSharingMask(). Stored masks equal to it are replaced below.
                val selfMask = presenter!!.getSharingMask()

                for (account in accounts) {
                    val track = McuParams.McuStreamTrack()
                    track.u = account.streamId.toString()
                    var mask: Int
                    // The mask rule depends on page size, self included. Up to two accounts use
                    // the stored mask, or the client type. Three or four use defaultVersion for
                    // everyone. Five or more use the stored mask, or defaultVersion. Any stored
                    // mask equal to selfMask is replaced by that fallback.
                    if (accounts.size <= 2) {
                        mask = memberTrackMap.get(account.streamId, RoomRecordUi.getClientType(account))
                        if (mask == selfMask) {
                            mask = RoomRecordUi.getClientType(account)
                        }
                    } else if (accounts.size <= 4) {
                        mask = RoomRecordUi.defaultVersion
                    } else {
                        mask = memberTrackMap.get(account.streamId, RoomRecordUi.defaultVersion)
                        if (mask == selfMask) {
                            mask = RoomRecordUi.defaultVersion
                        }
                    }
                    track.mask = mask

                    trackList.add(track)
                }

                val result = McuParams.McuStreamTrackParent()
                result.v = trackList
                return JsonUtils.toJson(result)
            }
        }
        return ""
    }

    override fun setMuted(account: Models.Account?) {
    }

    override fun startPreview() {}

    override fun onNetworkChanged() {}

    override fun onConfigurationChanged(newConfig: Configuration) {}

    /**
     * Frames for the self account. They reach the big view only on position 0 while it shows self,
     * the self tile on a grid page, and PIP when PIP shows self.
     */
    override fun onVideoData(
        isMirror: Boolean,
        yuv: ByteArray,
        width: Int,
        height: Int,
        stamp: Long,
        format: Int,
        angle: Int,
        cameraId: Int,
    ) {
        val item = viewPager.currentItem
        if (item == 0) {
            val firstStreamId = (firstDto?.data as Models.Account?)?.streamId
            val selfStreamId = presenter?.getSelfAccount()?.streamId

            if (firstStreamId == selfStreamId) {
                firstDto?.extra?.getLocalView()?.renderFrame(isMirror, yuv, width, height, stamp, format, angle, cameraId)
            }
        }

        if (viewPager.currentItem > 0) {
            val streamId = presenter?.getSelfAccount()?.streamId ?: 0
            findGridTexture(streamId)?.renderFrame(isMirror, yuv, width, height, stamp, format, angle, cameraId)
        }

        // 画中画
        if (presenter?.getPipHelper()?.isStarted == true) {
            // The self account is dereferenced with !!, so this throws without a presenter self
            // account while PIP runs. switchToPortrait runs before every PIP frame.
            val isPip = presenter?.getPipHelper()?.isCurrentAccount(presenter?.getSelfAccount()!!) == true
            if (isPip) {
                val pipView = presenter?.getPipHelper()?.getTextureView()
                if (pipView != null) {
                    presenter?.getPipHelper()?.switchToPortrait()
                    presenter?.getPipHelper()?.getTextureView()!!.renderFrame(isMirror, yuv, width, height, stamp, format, angle, cameraId)
                }
            }
        }
    }

    /**
     * Two paths. Mirrored frames, or a camera id other than 1, set the angle and camera id
     * directly. Otherwise custom display control is on, rotation comes from the room client, and
     * flipping is off. Geometry is always set before the size update and the frame upload.
     */
    private fun EzmTextureView.renderFrame(
        isMirror: Boolean,
        yuv: ByteArray,
        width: Int,
        height: Int,
        stamp: Long,
        format: Int,
        angle: Int,
        cameraId: Int,
    ) {
        if (isMirror || cameraId != 1) {
            this.setCustomDisplayCtrl(false)
            this.setLANDSCAPE(angle)

            this.setCameraId(cameraId)
            this.updateFrameAndHideLoading(width, height, format)
            this.updateFrame(yuv, format)
        } else {
            this.setCustomDisplayCtrl(true)
            this.setViewRotate(presenter!!.getRoomClient().calculateCameraDisplayOrientation(cameraId, angle))
            this.setViewFlip(false, false)

            this.updateFrameAndHideLoading(width, height, format)
            this.updateFrame(yuv, format)
        }
    }

    /**
     * Planar frames keyed by clientId. On a page they go to that client's tile, and on the big
     * view only when it shows the same client. mask and stamp are unused.
     */
    override fun onYuvFrame(
        ost: ByteArray?,
        tnd: ByteArray?,
        trd: ByteArray?,
        width: Int,
        height: Int,
        format: Int,
        clientId: Int,
        mask: Int,
        label: Int,
        stamp: Int,
        picMode: Boolean,
    ) {
        if (viewPager.currentItem > 0) {
            val findGridTexture = findGridTexture(clientId)
            if (findGridTexture != null) {
                findGridTexture.setCustomDisplayCtrl(false)
                findGridTexture.setPicMode(picMode)
                findGridTexture.updateFrameAndHideLoading(width, height, format)
                findGridTexture.updateYuvFrame(ost, tnd, trd, format, label)
            }
        } else {
            val streamId = (firstDto?.data as Models.Account?)?.streamId
            if (streamId == clientId) {
                val texture = firstDto?.extra?.getLocalView()
                if (texture != null) {
                    texture.setCustomDisplayCtrl(false)
                    texture.setPicMode(picMode)
                    texture.updateFrameAndHideLoading(width, height, format)
                    texture.updateYuvFrame(ost, tnd, trd, format, label)
                }
            }
        }


        // 画中画
        if (presenter?.getPipHelper()?.isStarted == true) {
            // PIP also receives the frame when it shows this client, with its orientation updated
            // from the frame size and label first.
            val isPip = presenter?.getPipHelper()?.getCurrentAccount()?.streamId == clientId
            if (isPip) {
                presenter!!.getPipHelper().updateOrientation(width, height, label)
                presenter!!.getPipHelper().getTextureView()!!.setCustomDisplayCtrl(false)
                presenter!!.getPipHelper().getTextureView()!!.setPicMode(picMode)
                presenter!!.getPipHelper().getTextureView()!!.updateFrameAndHideLoading(width, height, format)
                presenter!!.getPipHelper().getTextureView()!!.updateYuvFrame(ost, tnd, trd, format, label)
            }
        }
    }

    /**
     * Single-buffer variant with the same routing. rotation, mask and stamp are unused, and
     * display control and pic mode are left as they are.
     */
    override fun onFrame(
        yuv: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int,
        format: Int,
        clientId: Int,
        mask: Int,
        label: Int,
        stamp: Int,
    ) {
        if (viewPager.currentItem > 0) {
            val findGridTexture = findGridTexture(clientId)
            if (findGridTexture != null) {
                findGridTexture.updateFrameAndHideLoading(width, height, format)
                findGridTexture.updateFrame(yuv, format)
            }
        } else {
            val streamId = (firstDto?.data as Models.Account?)?.streamId
            if (streamId == clientId) {
                val texture = firstDto?.extra?.getLocalView()
                if (texture != null) {
                    texture.updateFrameAndHideLoading(width, height, format)
                    texture.updateFrame(yuv, format)
                }
            }
        }

        // 画中画
        if (presenter?.getPipHelper()?.isStarted == true) {
            val isPip = presenter?.getPipHelper()?.getCurrentAccount()?.streamId == clientId
            if (isPip) {
                presenter!!.getPipHelper().updateOrientation(width, height, label)
                presenter!!.getPipHelper().getTextureView()!!.updateFrameAndHideLoading(width, height, format)
                presenter!!.getPipHelper().getTextureView()!!.updateFrame(yuv, format)
            }
        }
    }

    /**
     * Returns a new empty set on each call. This view keeps no selection of its own.
     */
    override fun getSelectedIds(): Set<Int> {
        return LinkedHashSet()
    }

    /**
     * Only the big view's local view receives the listener. It has no effect before firstDto and
     * its holder exist.
     */
    override fun setRenderCallback(onLoadingListener: EzmTextureView.LoadingListener?) {
        firstDto?.extra?.getLocalView()?.setOnLoadingListener(onLoadingListener)
    }

    /**
     * Redraws the big view only, whatever page is showing.
     */
    override fun resetState() {
        notifyItemChanged(0)
    }

    /**
     * The big view switches to the sharer only if the sharer is found in accountMap. The pager
     * always returns to position 0, and shareStreamId is unused.
     */
    override fun updateRoom(room: Models.Room?, shareStreamId: Int) {
        val sharingAccount = MeetingRoomPresenter.accountMap[room?.sharingAccId]
        if (sharingAccount != null) {
            updateFirstAccount(sharingAccount)
        }

        viewPager.currentItem = 0
    }

    /**
     * Redraws position 0 regardless of the current page, as the log line records.
     */
    override fun refresh() {
        Logger.d("onShareModeNoneAfter===currentItem:${viewPager.currentItem} , update 0")
        notifyItemChanged(0)
    }

    override fun release() {
    }
}
