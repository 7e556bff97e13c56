/*
 * Hosts the one-to-one audio/video call screen. The companion launchers pack a RoomParam, optional
 * enter-room data and an auto-answer flag into the intent, and initData hands these, with the
 * layout container, to MediaCallViewModel.start. After that the activity mostly observes
 * view-model LiveData to swap the content view and update the timer, share title bar, invite
 * button and watermark. Clicks, EventBus events and lifecycle callbacks are forwarded to the view
 * model, and screen broadcasts go to a registered receiver. initData uses the view model that
 * initView assigns, so initView must have run first, and orientation changes only through
 * onConfigurationChanged.
 */
package com.ys7.ezm.ui.mediacall

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MediaCallNotificationHelper
import com.pellalio.vcs.Models
import com.pellalio.vcs.OverlayPermissionHelper
import com.pellalio.vcs.ScreenStateReceiver
import com.pellalio.vcs.ShareTitleBarBinding
import com.pellalio.vcs.TitleBarTimeBinding
import com.pellalio.vcs.WatermarkDrawable
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent
import com.ys7.ezm.event.MtExitRoomEvent
import com.ys7.ezm.event.MtMediaCallCancelEvent
import com.ys7.ezm.event.MtOnPhoneCallEvent
import com.ys7.ezm.event.MtOnWaitingBroadcast
import com.ys7.ezm.event.MtOnWaitingUpdate
import com.ys7.ezm.event.ScreenOnOffEvent
import com.ys7.ezm.http.response.MtEnterRoomResponseData
import com.ys7.ezm.strategy.RoomController
import com.ys7.ezm.ui.AirActivity
import com.ys7.ezm.ui.CallInActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.viewmodel.MediaCallViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 音视频通话页面
 */
class MediaCallActivity : YsBaseActivity() {

    companion object {

        /**
         * 发起音视频通话
         * ========================================
         * [roomData] 进房返回的数据
         * [roomParam] 房间参数
         *
         */
        @JvmStatic
        fun startForCreator(context: Context, roomData: MtEnterRoomResponseData?, roomParam: RoomParam) {
            // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK clears the target task, so the call
            // screen starts as the root of a fresh task. No KEY_AUTO_ANSWER extra is put, so
            // initData reads false for it.
            Logger.d("MediaCallActivity===startForCreator:$roomParam")
            val intent = Intent(context, MediaCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("KEY_PARAM", roomParam)
            intent.putExtra("KEY_DATA", roomData)
            context.startActivity(intent)
        }

        /**
         * 对方发起音视频通话（会议呼叫跳转到来电页面，单聊呼叫进入本页面）
         * ========================================
         * [roomData] 进房返回的数据
         * [roomParam] 房间参数
         */
        @JvmStatic
        fun startCall(context: Context, roomData: MtEnterRoomResponseData?, roomParam: RoomParam, autoAnswer: Boolean) {
            // Meeting calls go to CallInActivity with autoAnswer. Other calls open this screen
            // with only NEW_TASK, so an existing task is kept, and autoAnswer travels as
            // KEY_AUTO_ANSWER.
            if (roomParam.isCallTypeMeeting) {
                Logger.d("MediaCallActivity===跳转会议呼叫:$roomParam")
                CallInActivity.launch(context, roomParam, autoAnswer)
            } else {
                Logger.d("MediaCallActivity===跳转单聊呼叫:$roomParam")
                val intent = Intent(context, MediaCallActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("KEY_PARAM", roomParam)
                intent.putExtra("KEY_DATA", roomData)
                intent.putExtra("KEY_AUTO_ANSWER", autoAnswer)
                context.startActivity(intent)
            }
        }

        /**
         * Carries only KEY_PARAM and sets no flags, so initData passes a null roomData and
         * autoAnswer false to the view model.
         */
        fun createIntent(context: Context, roomParam: RoomParam): Intent {
            Logger.d("MediaCallActivity===createIntent===roomParam$roomParam")
            val intent = Intent(context, MediaCallActivity::class.java)
            intent.putExtra("KEY_PARAM", roomParam)
            return intent
        }
    }

    /**
     * Assigned in initView after the SDK check; initData, every LiveData observer, click listener
     * and event handler reach the view model through this field.
     */
    private lateinit var viewModel: MediaCallViewModel
    /**
     * Configuration-specific context built in onConfigurationChanged and handed to the view model;
     * until the first change it stays null and the activity itself is passed instead.
     */
    private var context: Context? = null


    /**
     * Only onConfigurationChanged updates this; the back handling, rotation toggle and share bar
     * slide all branch on it.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT


    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_media_call
    }

    /**
     * 窗口设置
     */
    private fun setupWindowFlags() {
        //保持亮屏、锁屏时显示并点亮屏幕
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        //API 27 及以上的锁屏显示设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // On API 27 and above the activity-level setters are applied in addition to the window
            // flags added above.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
    }

    //===========================视图构建===========================

    private lateinit var titleBarBinding: TitleBarTimeBinding
    private lateinit var shareTitleBarBinding: ShareTitleBarBinding
    override fun initView() {
        //SDK未初始化时直接结束页面
        if (EzmSDK.getContext() == null) {
            // Ends the activity and removes its task from recents; the return skips creating the
            // view model and the title bar bindings.
            finishAndRemoveTask()
            return
        }
        //创建ViewModel
        viewModel = ViewModelProvider(this)[MediaCallViewModel::class.java]
        //窗口设置
        setupWindowFlags()

        //沉浸式状态栏
        ImmersionBar.with(this).init()
        // Registers viewStatusBarRoot as the status bar view with the immersion bar helper;
        // onConfigurationChanged hides this view in landscape and shows it again in portrait.
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.viewStatusBarRoot))
        titleBarBinding = TitleBarTimeBinding.bind(findViewById(R.id.viewTitleBar))
        shareTitleBarBinding = ShareTitleBarBinding.bind(findViewById(R.id.viewTitleBarShare))

        // Observers follow this activity's lifecycle. They map contentView to the container, the
        // timer to the title text, the selected account to the share bar, and callVisible to the
        // add button. The video flag drives title bar visibility, the audio flag the share bar
        // slide, retry the share bar position, and the dialog flag the forced return to portrait.
        viewModel.contentViewLiveData.observe(this, this::showContentView)
        viewModel.timerLiveData.observe(this, this::setTitleText)
        viewModel.selectedAccountLiveData.observe(this, this::updateShareTitleBar)
        viewModel.callVisibleLiveData.observe(this, this::updateCallAddition)
        viewModel.videoFlagLiveData.observe(this, this::updateTitleBarVisibility)
        viewModel.audioFlagLiveData.observe(this, this::animateShareBarTranslation)
        viewModel.retryLiveData.observe(this, this::applyShareBarPosition)
        viewModel.dialogLiveData.observe(this, this::lockPortraitIfNeeded)

        // Each new member list replaces the watermark background with one built from that list.
        viewModel.membersLiveData.observe(this, this::updateWatermark)


        //顶部时间栏缩小为悬浮窗
        titleBarBinding.ivTitleBarScale.setOnClickListener(this::onShareButtonClick)
        //增加联系人
        titleBarBinding.ivTitleBarAdd.setOnClickListener(this::onInviteClick)

        //返回接听页面
        shareTitleBarBinding.ivShareBack.setOnClickListener(this::onBackButtonClick)
        //横竖屏切换
        shareTitleBarBinding.ivShareLandscape.setOnClickListener(this::toggleOrientation)

    }


    /**
     * 更新视图数据
     */
    private fun showContentView(view: View?) {
        // The container holds at most one child. A new non-null view replaces whatever is there
        // and shows the time bar. The same view arriving again is ignored, so it is not detached
        // and re-added. A null view leaves the current content as it is.
        val layoutContainer = findViewById<FrameLayout>(R.id.flLayoutContainer)
        if (view != null && (layoutContainer.childCount == 0 || layoutContainer.getChildAt(0) != view)) {
            layoutContainer.removeAllViews()
            layoutContainer.addView(view)
            titleBarBinding.root.visibility = View.VISIBLE
        }
    }


    /**
     * 顶部标题显示计时器
     */
    private fun setTitleText(text: String) {
        titleBarBinding.tvTimeFlow.text = text
    }




    /**
     * 设置共享标题栏
     */
    private fun updateShareTitleBar(account: Models.Account?) {
        // A null account means nothing is being shared, so the time bar shows and the share bar
        // hides; otherwise the bars swap and the share title is formatted with the account's
        // nickname.
        if (account == null) {
            titleBarBinding.root.visibility = View.VISIBLE
            shareTitleBarBinding.root.visibility = View.GONE
        } else {
            titleBarBinding.root.visibility = View.GONE
            shareTitleBarBinding.root.visibility = View.VISIBLE
            shareTitleBarBinding.tvShareTitle
                .text = getString(R.string.ys_mt_mediacall_share_title_format, account.nickname)
        }
    }

    /**
     * The add button is shown only when visible is true and the room strategy enables call
     * addition; false changes nothing, so the button keeps its current visibility.
     */
    private fun updateCallAddition(visible: Boolean) {
        if (visible) {
            if (RoomController.getInstance().roomStrategy.enableCallAddition()) {
                titleBarBinding.ivTitleBarAdd.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 标题栏隐藏/显示
     */
    private fun updateTitleBarVisibility(visible: Boolean) {
        titleBarBinding.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置共享标题的位移
     */
    private fun animateShareBarTranslation(visible: Boolean) {
        // Each call toggles a visible share bar. If it is already offset, it animates back to 0
        // over 300 ms; if it sits at 0, it slides up out of view. A hidden share bar is left
        // untouched.
        if (shareTitleBarBinding.root.visibility == View.VISIBLE &&
            shareTitleBarBinding.root.translationY != 0f
        ) {
            //恢复到初始位置
            val animator = ObjectAnimator.ofFloat(
                shareTitleBarBinding.root,
                "translationY", shareTitleBarBinding.root.translationY, 0f
            )
            animator.duration = 300
            animator.start()
        } else if (shareTitleBarBinding.root.visibility == View.VISIBLE) {
            val value: Float
            // In landscape, onConfigurationChanged hides the status bar, so only the bar height is
            // used. For example, a 120 px bar slides 0 to -120 in landscape, and with a 72 px
            // status bar it slides 0 to -192 in portrait.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                value = shareTitleBarBinding.root.height.toFloat()
            } else {
                value = shareTitleBarBinding.root.height.toFloat() + ImmersionBar.getStatusBarHeight(this)
            }
            val animator = ObjectAnimator.ofFloat(
                shareTitleBarBinding.root,
                "translationY", 0f, -value
            )
            animator.duration = 300
            animator.start()
        }
    }

    /**
     *  重置共享标题栏的平移位置
     */
    private fun applyShareBarPosition(visible: Boolean) {
        // Jumps without animation and, unlike the slide above, hides by the bar height alone; for
        // example, a 120 px bar is placed at -120 in either orientation.
        if (shareTitleBarBinding.root.visibility == View.VISIBLE) {
            if (visible) {
                shareTitleBarBinding.root.translationY = 0f
            } else {
                shareTitleBarBinding.root.translationY = -shareTitleBarBinding.root.height.toFloat()
            }
        }
    }

    /**
     * 横屏弹窗时切回竖屏
     */
    private var restoreOrientationPending = false //切回竖屏的配置回调到达后再切换视图
    /**
     * Acts only when the flag is true and the tracked orientation is landscape. It sets the
     * pending flag and requests portrait, and onConfigurationChanged then switches to the answer
     * view. In portrait nothing happens.
     */
    private fun lockPortraitIfNeeded(mustPortrait: Boolean) {
        if (mustPortrait && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            restoreOrientationPending = true
            // 切回竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Builds a new WatermarkDrawable for every list and sets it as the background of tvWaterMark,
     * replacing the previous one.
     */
    private fun updateWatermark(members: List<String>) {
        findViewById<TextView>(R.id.tvWaterMark).background =
            WatermarkDrawable(this, members, -30, 16)
    }

    //===========================按键逻辑===========================

    /**
     * 多窗口模式（可拖动浮窗）
     */
    private fun onShareButtonClick(view: View) {
        // With overlay permission already granted, it launches AirActivity and shows the float
        // window at once; otherwise it asks for permission and continues in onPermissionResult.
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            AirActivity.launch()
            viewModel.showFloatWindow(this)
        } else {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(this) { granted ->
                onPermissionResult(granted)
            }
        }
    }

    /**
     * A denied permission does nothing, so the call stays on this screen.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            AirActivity.launch()
            viewModel.showFloatWindow(this)
        }
    }

    /** 邀请成员 */
    private fun onInviteClick(view: View) {
        // Uses the no-argument overload, while member lists that come back through
        // onActivityResult go to the list overload.
        viewModel.addMembers()
    }

    /** 返回接听页面 */
    private fun onBackButtonClick(view: View) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the switch waits for the portrait configuration callback. In portrait
            // it runs at once.
            restoreOrientationPending = true
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            viewModel.switchToAnswerView()
        }
    }

    private fun refreshCallViewDelayed() = viewModel.switchToAnswerView()


    /** 切换横竖屏 */
    private fun toggleOrientation(view: View) {
        //只能选择固定的屏幕方向
        requestedOrientation = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            // Each click requests the opposite fixed orientation of the tracked one; the field
            // itself changes only when onConfigurationChanged reports the new configuration.
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    /**
     * 获取通话数据
     */
    override fun initData() {
        Logger.record("MediaCallActivity initData")
        // A missing KEY_PARAM finishes the task. KEY_DATA may be absent, in which case roomData is
        // null, and auto answer defaults to false.
        val roomParam = intent.getParcelableExtra<RoomParam>("KEY_PARAM")
        if (roomParam != null) {
            val roomData = intent.getParcelableExtra<MtEnterRoomResponseData>("KEY_DATA")
            val layoutContainer = findViewById<FrameLayout>(R.id.flLayoutContainer)
            val autoAnswer = intent.getBooleanExtra("KEY_AUTO_ANSWER", false)
            viewModel.start(this, roomData, roomParam, layoutContainer, autoAnswer)
        } else {
            Logger.d("MediaCallActivity initData data is null,finish")
            finishAndRemoveTask()
        }
        // The receiver is registered on both branches, matching the unregister that onDestroy
        // always performs.
        registerScreenReceiver()
    }

    private val screenReceiver = ScreenStateReceiver()
    private fun registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at runtime like this one,
        // not ones declared in the manifest.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        registerReceiver(screenReceiver, filter)
    }

    private fun unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver)
    }

    //===========================屏幕旋转===========================

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        context = createConfigurationContext(newConfig)
        // The orientation field is updated before the view model is told, so later clicks and the
        // share bar slide see the new value.
        orientation = newConfig.orientation
        val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
        // Portrait shows the status bar placeholder and resets the bars; landscape hides both the
        // placeholder and the status bar.
        if (isPortrait) {
            findViewById<View>(R.id.viewStatusBarRoot).visibility = View.VISIBLE
            ImmersionBar.with(this).reset().init()
        } else {
            findViewById<View>(R.id.viewStatusBarRoot).visibility = View.GONE
            ImmersionBar.with(this).reset().hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
        }
        //横竖屏变化交给ViewModel处理
        viewModel.onConfigurationChanged(isPortrait, context ?: this)

        // The flag is set by the back button or by lockPortraitIfNeeded. It is cleared before the
        // switch, so a later rotation does not switch again; any configuration change that arrives
        // while it is set triggers the switch.
        if (restoreOrientationPending) { //已切回竖屏，切换到接听视图
            restoreOrientationPending = false
            viewModel.switchToAnswerView()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK, request code 4, non-null data and a non-empty EXTRA_MEMBERS list reach
        // addMembers; a cancelled result or an empty list is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                if (data != null) {
                    val list: ArrayList<MtGetMemberBean>? = data.getParcelableArrayListExtra("EXTRA_MEMBERS")
                    if (list != null) {
                        if (list.size > 0) {
                            viewModel.addMembers(list)
                        }
                    }
                }
            }
        }
    }


    //===========================通话广播===========================
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtOnWaitingBroadcast) {
        // ThreadMode.MAIN delivers each event on the main thread; each handler forwards one event
        // type to the matching view-model method.
        viewModel.onWaitingBroadcast(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtOnWaitingUpdate) {
        viewModel.onWaitingUpdate(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ExitOutputDeviceChangeEvent) {
        viewModel.onExitOutputDevice(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActiveOutputDeviceChangeEvent) {
        // Events arriving while the activity is finishing or destroyed are dropped here before
        // they reach the view model.
        if (isFinishing || isDestroyed) {
            return
        }
        viewModel.onActiveOutputDevice(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtOnPhoneCallEvent) {
        viewModel.onPhoneCall(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExitRoomEvent) {
        viewModel.onExitRoom(event)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ScreenOnOffEvent) {
        viewModel.onScreenOnOff(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMediaCallCancelEvent) {
        viewModel.onMediaCallCancel(event)
    }

    /**
     * 开始
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * 恢复
     */
    override fun onResume() {
        super.onResume()
        // Resume and pause are forwarded after the framework call, so the view model runs on an
        // already resumed or paused activity.
        viewModel.onResume()
    }

    /**
     * 暂停
     */
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }


    /**
     * 停止
     */
    override fun onStop() {
        super.onStop()
        // Passes isFinishing, so the view model can tell a stop caused by finishing from one
        // caused by going to the background.
        viewModel.onDestroyed(isFinishing)
    }

    /**
     * 横屏时切回竖屏，否则进入悬浮窗
     */
    override fun onBackPressed() {
        // In landscape only portrait is requested, without setting the pending flag, so the
        // content view is not switched. In portrait it behaves like tapping the scale button: it
        // either opens the float window or asks for overlay permission.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            titleBarBinding.ivTitleBarScale.performClick()
        }
    }


    /**
     * 销毁
     */
    override fun onDestroy() {
        // Unregisters the receiver, releases view-model resources and cancels the call
        // notification before the framework teardown.
        unregisterScreenReceiver()
        viewModel.releaseResources()
        MediaCallNotificationHelper.cancelNotification()
        super.onDestroy()

    }

    override fun registerEventBus(): Boolean {
        return true
    }
}
