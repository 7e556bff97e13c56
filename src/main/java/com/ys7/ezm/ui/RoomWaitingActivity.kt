/*
 * Shows a meeting waiting room. It fills the header from the conference, lists participants in a
 * RecyclerView, and lets the user toggle microphone, camera and beauty before entering. initView
 * creates the view model and adapter. initData must run after it, because it observes the view
 * model's LiveData and then calls enterRoom with the extras that start put into the intent.
 * Participant changes arrive through WaitingRoomCallback, and each signal (agreed, ended, kicked
 * out, refused, network error) leads to leaving the room, opening the room page, or a dialog whose
 * button finishes the activity.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator

import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.Logger
import com.pellalio.vcs.ParticipantDto
import com.pellalio.vcs.PermissionRequester
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.WaitingRoomViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent
import com.ys7.ezm.http.response.MtWaitingRoomResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.adapter.room.WaitingChatHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import com.ys7.ezm.util.EzmPermissionItem

import kotlinx.android.synthetic.main.ys_mt_activity_waiting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomWaitingActivity : YsBaseActivity() {

    private lateinit var viewModel: WaitingRoomViewModel
    private lateinit var mAdapter: BaseAdapter
    /**
     * Created on the first network error by showNetworkErrorDialog and reused after that. Null
     * until then.
     */
    private var networkErrorDialog: CommonDialog? = null

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_waiting
    }

    override fun initView() {
        // Scoped to this activity, so the same view model instance is returned for as long as the
        // activity's ViewModelStore lives.
        viewModel = ViewModelProvider(this).get(WaitingRoomViewModel::class.java)
        val itemAnimator = recyclerView.itemAnimator as DefaultItemAnimator?
        //解决item刷新闪烁
        itemAnimator!!.supportsChangeAnimations = false
        // A single row style: every ParticipantDto is bound with ys_mt_item_waiting through
        // WaitingChatHolder.
        val data = listOf(
            DtoStyle(
                ParticipantDto::class,
                R.layout.ys_mt_item_waiting, WaitingChatHolder::class
            )
        )
        mAdapter = BaseAdapter(this, data)
        recyclerView.adapter = mAdapter
        // The beauty preview opens only after the camera permission is granted. Cancelling does
        // nothing.
        llBeauty.setOnClickListener {
            PermissionRequester.requestPermission(this, EzmPermissionItem.CameraBeauty, object: PermissionRequester.PermissionCallback{
                override fun onGranted() {
                    ImmediateActivity.startWithBeauty(this@RoomWaitingActivity)
                }

                override fun onCancel() {
                }
            })
        }
        // Switch changes go to the view model, which reports the state back through audioOnLive
        // and videoOnLive.
        switchMicrophone.setOnCheckedChangeListener { _, isChecked ->
            viewModel!!.setAudioOn(isChecked)
        }
        switchCamera.setOnCheckedChangeListener { _, isChecked ->
            viewModel!!.setVideoOn(isChecked)
        }
    }

    override fun initData() {
        if (!EzmSDK.isBeautyEnable()) {
            llBeauty.visibility = View.GONE
        }
        // Begin and end times are multiplied by 1000 before formatting. Duration is divided by 60
        // with integer division, so 5,399 shows as 89.
        viewModel!!.conferenceLive.observe(this) { conference: MtConference ->
            tvMeetingName.text = conference.title
            tvBeginTime.text = DateTimeUtils.formatTime(
                conference.begin_time * 1000,
                "HH:mm"
            )
            tvBeginDate.text = (DateTimeUtils.formatTime(
                conference.begin_time * 1000,
                getString(R.string.ys_mt_waiting_time_format)
            ) + " "
                    + DateTimeUtils.weekdayName(conference.begin_time * 1000))
            tvEndTime.text = DateTimeUtils.formatTime(
                conference.end_time * 1000,
                "HH:mm"
            )
            tvEndDate.text = (DateTimeUtils.formatTime(
                conference.end_time * 1000,
                getString(R.string.ys_mt_waiting_time_format)
            ) + " "
                    + DateTimeUtils.weekdayName(conference.end_time * 1000))
            tvDuration.text = getString(
                R.string.ys_mt_waiting_duration_format,
                (conference.duration / 60).toString()
            )
        }
        // When the meeting ends, the room is left with release, the activity finishes, and the SDK
        // listener is told.
        viewModel!!.endLive.observe(this) { `is`: Boolean ->
            if (`is`) {
                leaveRoom(true)
                EzmSDK.getEzmListener().onMeetingEnd(1)
            }
        }
        viewModel!!.kickoutLive.observe(this) { `is`: Boolean ->
            if (`is`) {
                showKickoutDialog()
            }
        }
        // Setting isChecked calls the listeners from initView only when the value differs from the
        // switch's current state, so an echo of the same value is not sent back.
        viewModel!!.audioOnLive.observe(this) { isChecked: Boolean -> switchMicrophone.isChecked = isChecked }
        viewModel!!.videoOnLive.observe(this) { isChecked: Boolean -> switchCamera.isChecked = isChecked }
        viewModel!!.networkErrorLive.observe(
            this
        ) { networkError: Boolean ->
            if (networkError) {
                showNetworkErrorDialog()
            } else {
                dismissNetworkErrorDialog()
            }
        }
        // The room page is opened with the same RoomParam. Leaving without release is posted to a
        // later main-thread message, so it runs after the page has been requested.
        viewModel!!.agreedLive.observe(this) { isAgreed: Boolean ->
            if (isAgreed) {
                Logger.info("RoomWaitingActivity=====onAgree===========")
                val param = intent.getParcelableExtra<RoomParam>(KEY_PARAM)
                EzmHelper.getInstance().openRoomPage(param, null)
                recyclerView.post { leaveRoom(false) }
            }
        }

        // Extras are read with the keys that start uses. A missing extra arrives as null.
        viewModel!!.enterRoom(
            intent.getParcelableExtra(KEY_CONF),
            intent.getParcelableExtra(KEY_PARAM),
            this,
            object : WaitingRoomViewModel.WaitingRoomCallback {
                // Each adapter change is posted to the RecyclerView, so it runs on the main thread
                // in the order the callbacks posted it.
                override fun onDtoAppended(dto: ParticipantDto) {
                    recyclerView.post { mAdapter.onItemAdd(dto) }
                }

                // Hosts are inserted at position 0. Other participants are appended at the end.
                override fun onHostAdded(dto: ParticipantDto) {
                    recyclerView.post { mAdapter.onItemAdd(0, dto) }
                }

                override fun onDtoRemoved(dto: ParticipantDto) {
                    recyclerView.post { mAdapter.onItemDelete(dto) }
                }

                override fun onDtoUpdated(dto: ParticipantDto) {
                    recyclerView.post { mAdapter.onItemChange(dto) }
                }

                // The copy is taken when the posted block runs, so the adapter holds its own list,
                // separate from dtos.
                override fun onDtosReset(dtos: MutableList<ParticipantDto>) {
                    recyclerView.post {
                        val newDtos = ArrayList<ParticipantDto>().apply {
                            addAll(dtos)
                        }
                        mAdapter.update(newDtos)
                    }
                }

                // Only closes the network dialog. Opening the room is handled by the agreedLive
                // observer.
                override fun onAgreed() {
                    recyclerView.post {
                        Logger.info("RoomWaitingActivity=====onAgree===========")
                        dismissNetworkErrorDialog()
                    }
                }

                override fun onRefused() {
                    Logger.info("RoomWaitingActivity=====onRefuse===========")
                    recyclerView.post { showRefuseDialog() }
                }
            })
    }

    /**
     * resetChat runs each time the activity comes to the foreground, and resumeChat runs each time
     * it stops.
     */
    override fun onResume() {
        super.onResume()
        viewModel.resetChat()
    }

    override fun onStop() {
        super.onStop()
        viewModel.resumeChat()
    }

    /**
     * A main-thread subscriber that only receives events once the base class registers the
     * activity, which registerEventBus requests. Null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomSendChatEvent?){
        if (event != null) {
            viewModel.sendChat(event.chatBean)
        }
    }

    /**
     * The room is left with release before the dialog appears. The dialog cannot be cancelled, so
     * its button, which finishes the activity, is the only way out.
     */
    private fun showRefuseDialog() {
        viewModel!!.leaveRoom(true)
        CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_waiting_refuse_title)
            .setMessage(R.string.ys_mt_waiting_refuse_msg)
            .setPositiveButton(
                R.string.ys_mt_waiting_refuse_btn_pos
            ) { dialog: DialogInterface?, which: Int -> finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Same flow as showRefuseDialog, with its own title and message but the refuse button text.
     */
    private fun showKickoutDialog() {
        viewModel!!.leaveRoom(true)
        CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_waiting_kickout_title)
            .setMessage(R.string.ys_mt_waiting_kickout_msg)
            .setPositiveButton(
                R.string.ys_mt_waiting_refuse_btn_pos
            ) { dialog: DialogInterface?, which: Int -> finish() }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun showNetworkErrorDialog() {
        // Once agreed, a network error no longer blocks entry, so any open dialog is closed and
        // none is shown.
        Logger.debug("showNetworkErrorDialog===isAgreed:" + viewModel!!.agreedLive.value)
        if (viewModel!!.agreedLive.value == true) {
            dismissNetworkErrorDialog()
            Logger.debug("showNetworkErrorDialog===return by isAgreed")
            return
        }
        if (networkErrorDialog == null) {
            networkErrorDialog = CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.ys_mt_waiting_refuse_title)
                .setMessage(R.string.ys_mt_waiting_network_error_msg)
                .setPositiveButton(
                    R.string.ys_mt_waiting_refuse_btn_pos
                ) { dialog: DialogInterface?, which: Int -> finish() }
                .setCancelable(false)
                .create()
        }
        // The isShowing check stops repeated true values from showing the same dialog twice.
        if (networkErrorDialog != null) {
            if (!networkErrorDialog!!.isShowing) {
                networkErrorDialog!!.show()
            }
        }
    }

    private fun dismissNetworkErrorDialog() {
        if (networkErrorDialog != null) {
            if (networkErrorDialog!!.isShowing) {
                networkErrorDialog!!.dismiss()
            }
        }
    }

    /**
     * The base back handling is not called. The activity leaves, with release, only if the user
     * confirms.
     */
    override fun onBackPressed() {
        CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_waiting_leave_title)
            .setMessage(R.string.ys_mt_waiting_leave_msg)
            .setPositiveButton(
                R.string.ys_mt_waiting_leave_title
            ) { dialog: DialogInterface?, which: Int -> leaveRoom(true) }
            .setNegativeButton(
                R.string.ezm_cancel,
                null
            )
            .create()
            .show()
    }

    /**
     * Every exit that goes through here also resets RoomLiveData before finishing.
     */
    private fun leaveRoom(release: Boolean) {
        Logger.info("RoomWaitingActivity=====release===========release:$release")
        viewModel!!.leaveRoom(release)
        RoomLiveData.reset()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whichever path finished the activity, including after leaveRoom
        // has already run.
        viewModel!!.releaseRoom()
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    companion object {
        private const val KEY_CONF = "KEY_CONF"
        private const val KEY_PARAM = "KEY_PARAM"

        /**
         * Callable from Java as a static method. It stores the response and room parameters under
         * the keys that initData reads.
         */
        @JvmStatic
        fun start(context: Context, response: MtWaitingRoomResponse, roomParam: RoomParam) {
            val intent = Intent(context, RoomWaitingActivity::class.java)
                .putExtra(KEY_CONF, response)
                .putExtra(KEY_PARAM, roomParam)
            context.startActivity(intent)
        }
    }
}
