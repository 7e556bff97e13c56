/*
 * Drives the in-meeting settings screen. It reads launch options from the Intent, wires seven
 * switches and several rows, and keeps them in step with the RoomLiveData room and connected
 * values. Switch touches go through one touch listener that turns them into performClick calls.
 * performClick flips the switch before the shared SafeClickListener reads its new isChecked value
 * and then calls MeetingApi, writes AppSettings or posts an EventBus event. Lock state, mute mode
 * and recording resolution come back through the room observer, which overwrites isLocked and
 * muteMode.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.BottomMenuDialog
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.Models
import com.pellalio.vcs.SafeClickListener
import com.ys7.ezm.R
import com.ys7.ezm.event.MtAudioModeEvent
import com.ys7.ezm.event.MtHostRoomCtrlEvent
import com.ys7.ezm.event.MtSwitchAudioDisplayEvent
import com.ys7.ezm.event.MtSwitchMemberToastEvent
import com.ys7.ezm.event.MtSwitchStimulationEvent
import com.ys7.ezm.event.MtToTestEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.base.YsBaseActivity

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MtSetsActivity : YsBaseActivity() {

    companion object {

        /**
         * Packs the arguments into Intent extras under the same keys that initData reads back.
         */
        fun start(
            activity: Activity,
            roomId: String?,
            confId: String?,
            isAudioMode: Boolean,
            videoRecordEnable: Boolean,
            aiEnable: Boolean,
            confType: Int
        ) {
            val inte = Intent(activity, MtSetsActivity::class.java)
            inte.putExtra("EXTRA_ROOM_ID", roomId)
            inte.putExtra("EXTRA_CONF_ID", confId)
            inte.putExtra("EXTRA_AUDIO_MODE", isAudioMode)
            inte.putExtra("EXTRA_VIDEO_RECORD_ENABLE", videoRecordEnable)
            inte.putExtra("EXTRA_AI_ENABLE", aiEnable)
            inte.putExtra("EXTRA_CONF_TYPE", confType)
            activity.startActivity(inte)
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_meeting_sets
    }

    private var roomId: String? = null
    private var confId: String? = null

    /**
     * Last known lock state, set by lockRoom on success and by every non-null room update; the
     * lock switch is reset to it whenever a lock request fails.
     */
    private var isLocked = false

    /**
     * Conference type from the Intent; 5 swaps two labels and hides the enter/exit row while
     * disconnected, and the value is forwarded to AutoMuteActivity.
     */
    private var confType = 0

    /**
     * When this runs, the switch has already toggled itself through performClick, so the callbacks
     * only confirm or roll back. On success, lock becomes both the switch state and isLocked; on
     * an error or a failed response, the switch goes back to isLocked. The waiting dialog shown
     * here is dismissed on every callback path.
     */
    private fun lockRoom(lock: Boolean) {
        showWaitingDialog()
        MeetingApi.lockRoom(roomId, lock, object : YsCallback<BaseResponse<*>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                (findCachedView(R.id.swLock) as Switch).isChecked = isLocked
                dismissWaitingDialog()
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(baseResponse: BaseResponse<*>) {
                if (baseResponse.succeed()) {
                    (findCachedView(R.id.swLock) as Switch).isChecked = lock.also {
                        isLocked = it
                    }
                } else {
                    (findCachedView(R.id.swLock) as Switch).isChecked = isLocked
                    showToast(baseResponse.msg)
                }
                dismissWaitingDialog()
            }
        })
    }

    /**
     * Only the plain rows are wired here; the switches, the AI minutes row and the LiveData
     * observers are set up in initData.
     */
    override fun initView() {
        (findCachedView(R.id.llAutoMute) as LinearLayout).setOnClickListener { v: View ->
            onAutoMuteClick(
                v
            )
        }
        (findCachedView(R.id.llFeedback) as LinearLayout).setOnClickListener { v: View ->
            onFeedbackClick(
                v
            )
        }
        (findCachedView(R.id.llNetwork) as LinearLayout).setOnClickListener { v: View ->
            onNetworkClick(
                v
            )
        }
        (findCachedView(R.id.llRecordResolution) as LinearLayout).setOnClickListener { v: View ->
            onRecordResolutionClick(
                v
            )
        }
        (findCachedView(R.id.llRecordLayout) as LinearLayout).setOnClickListener { v: View ->
            onRecordLayoutClick(
                v
            )
        }
    }

    private fun onAutoMuteClick(v: View) {
        // Passes the mute mode last received from the room (2 until the first update) together
        // with confType.
        AutoMuteActivity.start(this, muteMode, confType)
    }

    private fun onFeedbackClick(v: View) {
        FeedbackActivity.start(this)
    }

    private fun onNetworkClick(v: View) {
        // Only posts MtToTestEvent; this screen does nothing else for the network row.
        EventBus.getDefault().post(MtToTestEvent())
    }

    private fun onRecordResolutionClick(v: View) {
        // Each item maps to the resolution code that setRecordResolution sends and onRoomUpdated
        // reads: 1080P sends 2, 720P sends 1 and 480P sends 3.
        val dialog = BottomMenuDialog.Builder(this)
            .setTitle(getString(R.string.ys_mt_sets_record_resolution_title))
            .addItem(getString(R.string.ys_mt_sets_record_resolution_1080P)) { view: View ->
                onResolution1080Click(
                    view
                )
            }
            .addItem(getString(R.string.ys_mt_sets_record_resolution_720P)) { view: View ->
                onResolution720Click(
                    view
                )
            }
            .addItem(getString(R.string.ys_mt_sets_record_resolution_480P)) { view: View ->
                onResolution480Click(
                    view
                )
            }
            .create()
        dialog.show()
    }

    private fun onResolution1080Click(v: View) {
        setRecordResolution(2)
    }

    private fun onResolution720Click(v: View) {
        setRecordResolution(1)
    }

    private fun onResolution480Click(v: View) {
        setRecordResolution(3)
    }

    private fun onRecordLayoutClick(v: View) {
        // confId may be null if the extra was missing; the built URL is opened in HybridActivity
        // under the record layout title.
        var url = AppSettings.buildSettingUrl(confId)
        HybridActivity.start(
            this, url, getString(R.string.ys_mt_sets_record_layout),
            null
        )
    }

    override fun initData() {
        roomId = intent.getStringExtra("EXTRA_ROOM_ID")
        confId = intent.getStringExtra("EXTRA_CONF_ID")
        // A missing extra defaults to 1, so only an explicit 5 enables the alternate labels below.
        confType = intent.getIntExtra("EXTRA_CONF_TYPE", 1)
        if (confType == 5) {
            (findCachedView(R.id.tvAutoMuteTxt) as TextView).setText(R.string.ys_mt_webinar_security_mute_sets)
            (findCachedView(R.id.tvEnterExit) as TextView).setText(R.string.ys_mt_my_member_guest_toast)
        }
        (findCachedView(R.id.tvSdkVersion) as TextView).setText(
            getString(
                R.string.ys_mt_sets_version,
                "V2.0.7_2.9.5_1.2.29_bugfix_1"
            )
        )
        (findCachedView(R.id.swAudioMode) as Switch).setChecked(
            intent.getBooleanExtra(
                "EXTRA_AUDIO_MODE", false
            )
        )
        (findCachedView(R.id.swMirror) as Switch).setChecked(AppSettings.isMirrorDisplay)


        //是否允许录制 判断
        val videoRecordEnable = intent.getBooleanExtra("EXTRA_VIDEO_RECORD_ENABLE", false)
        // Hides the whole recording section, including the resolution and layout rows wired in
        // initView, when recording is not allowed.
        if (videoRecordEnable) {
            (findCachedView(R.id.llRecordRoot) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.llRecordRoot) as LinearLayout).visibility = View.GONE
        }

        //是否允许AI 判断
        val aiEnable = intent.getBooleanExtra("EXTRA_AI_ENABLE", false)
        // The minutes row only gets a click listener when AI is enabled; otherwise the section is
        // hidden and stays unwired.
        if (aiEnable) {
            (findCachedView(R.id.llAiRoot) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.clAiMinutes) as ConstraintLayout).setOnClickListener {
                MinutesSetsActivity.start(this@MtSetsActivity)
            }
        } else {
            (findCachedView(R.id.llAiRoot) as LinearLayout).visibility = View.GONE
        }


        // Uses the connected value at this moment only: null or true keeps the row, and later
        // connection changes neither hide it nor bring it back.
        if (confType == 5 && RoomLiveData.connected.value == false) {
            (findCachedView(R.id.llEnterExitRoot) as LinearLayout).setVisibility(View.GONE)
        }

        // One listener for all seven switches. Because onSwitchTouch always returns true, the
        // Switch never handles the touch itself, so dragging the thumb cannot change its state and
        // performClick is the only toggle path.
        val touchListener = View.OnTouchListener { view: View, motionEvent: MotionEvent ->
            onSwitchTouch(view, motionEvent)
        }
        (findCachedView(R.id.swLock) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swMuteSets) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swToast) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swVoice) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swAudioMode) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swAudioDisplay) as Switch).setOnTouchListener(touchListener)
        (findCachedView(R.id.swMirror) as Switch).setOnTouchListener(touchListener)

        // Runs after performClick has toggled the switch, so every branch reads isChecked as the
        // new value. For example, tapping an unchecked swMuteSets makes it checked and posts
        // MtHostRoomCtrlEvent with RelieveAstate_Active.
        val clickListener: View.OnClickListener = object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                when (v.id) {
                    R.id.swLock -> {
                        // Inverts the last confirmed state rather than the switch, whose state has
                        // already flipped.
                        lockRoom(!isLocked)
                    }

                    R.id.swMuteSets -> {
                        val event = MtHostRoomCtrlEvent(
                            if ((findCachedView(R.id.swMuteSets) as Switch).isChecked)
                                Models.RelieveAstate.RelieveAstate_Active
                            else
                                Models.RelieveAstate.RelieveAstate_Disabled
                        )
                        EventBus.getDefault().post(event)
                    }

                    R.id.swToast -> {
                        // The toast, voice and audio display branches store the new value in
                        // AppSettings before posting, which is what onResume later reads back.
                        AppSettings.isMemberToast =
                            (findCachedView(R.id.swToast) as Switch).isChecked
                        EventBus.getDefault().post(
                            MtSwitchMemberToastEvent(
                                (findCachedView(R.id.swToast) as Switch).isChecked
                            )
                        )
                    }

                    R.id.swVoice -> {
                        AppSettings.isVoiceStimulation =
                            (findCachedView(R.id.swVoice) as Switch).isChecked
                        EventBus.getDefault().post(
                            MtSwitchStimulationEvent(
                                (findCachedView(R.id.swVoice) as Switch).isChecked
                            )
                        )
                    }

                    R.id.swAudioMode -> {
                        // Audio mode is not persisted here; while this activity is registered, the
                        // posted event also reaches onMessageEvent, which sets the switch to the
                        // same value.
                        EventBus.getDefault().post(
                            MtAudioModeEvent(
                                (findCachedView(R.id.swAudioMode) as Switch).isChecked
                            )
                        )
                    }

                    R.id.swAudioDisplay -> {
                        AppSettings.isAudioDisplay =
                            (findCachedView(R.id.swAudioDisplay) as Switch).isChecked
                        EventBus.getDefault().post(
                            MtSwitchAudioDisplayEvent(
                                (findCachedView(R.id.swAudioDisplay) as Switch).isChecked
                            )
                        )
                    }

                    R.id.swMirror -> {
                        // Mirror is only written to AppSettings, with no event, and only initData
                        // reads it back into the switch.
                        AppSettings.isMirrorDisplay =
                            (findCachedView(R.id.swMirror) as Switch).isChecked
                    }
                }
            }
        }
        (findCachedView(R.id.swLock) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swMuteSets) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swToast) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swVoice) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swAudioMode) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swAudioDisplay) as Switch).setOnClickListener(clickListener)
        (findCachedView(R.id.swMirror) as Switch).setOnClickListener(clickListener)

        // LiveData delivers its current value on registration, so both handlers run with existing
        // state as soon as the activity is active, then again on every change.
        RoomLiveData
            .room.observe(this) { room ->
                this.onRoomUpdated(
                    room
                )
            }
        RoomLiveData
            .connected.observe(this) { visible ->
                this.onMtSetsVisibilityChanged(
                    visible
                )
            }


    }

    /**
     * Touch-down position shared by all switches and read by the matching ACTION_UP.
     */
    private var downX = 0f
    private var downY = 0f

    // Consumes the touch and only treats it as a click when the finger barely moved
    private fun onSwitchTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val upX = event.x
                val upY = event.y
                // The check is a 50-pixel box around the down point in view coordinates. Down at
                // (10, 10) and up at (55, 30) gives 45 and 20, which counts as a click; up at (70,
                // 10) gives 60, so nothing happens. Other actions are swallowed.
                if (abs(upX - downX) < 50 && abs(upY - downY) < 50) {
                    view.performClick()
                }
            }

            else -> {

            }
        }

        return true
    }

    /**
     * Null rooms are ignored, so the views keep their last state.
     */
    private fun onRoomUpdated(room: Models.Room?) {
        if (room != null) {
            updateRecordTip()
            // Uses the same codes as the menu: 1 is 720P, 2 is 1080P and 3 is 480P. Any other
            // value hides the label with INVISIBLE, which keeps its space.
            when (room.res) {
                1 -> {
                    (findCachedView(R.id.tvRecordResolution) as TextView).setText(
                        R.string.ys_mt_sets_record_resolution_720P
                    )
                    (findCachedView(R.id.tvRecordResolution) as TextView).setVisibility(
                        View.VISIBLE
                    )
                }

                2 -> {
                    (findCachedView(R.id.tvRecordResolution) as TextView).setText(
                        R.string.ys_mt_sets_record_resolution_1080P
                    )
                    (findCachedView(R.id.tvRecordResolution) as TextView).setVisibility(
                        View.VISIBLE
                    )
                }

                3 -> {
                    (findCachedView(R.id.tvRecordResolution) as TextView).setText(
                        R.string.ys_mt_sets_record_resolution_480P
                    )
                    (findCachedView(R.id.tvRecordResolution) as TextView).setVisibility(
                        View.VISIBLE
                    )
                }

                else -> {
                    (findCachedView(R.id.tvRecordResolution) as TextView).setVisibility(
                        View.INVISIBLE
                    )
                }
            }

            (findCachedView(R.id.swMuteSets) as Switch).isChecked =
                room.getRelieveAstate() === Models.RelieveAstate.RelieveAstate_Active
            // Overwrites isLocked, so a lock change made elsewhere becomes the base that the next
            // swLock click inverts.
            isLocked = room.locked
            (findCachedView(R.id.swLock) as Switch).isChecked = isLocked
            // Stores the numeric mute value for AutoMuteActivity; values outside 0 to 2 leave the
            // previous label in place.
            muteMode = room.getMute().number
            updateAutoMuteText()
        }
    }

    /**
     * Null means no value yet and is ignored; true shows the llMtSets section, and false removes
     * it with GONE.
     */
    private fun onMtSetsVisibilityChanged(visible: Boolean?) {
        if (visible != null) {
            updateRecordTip()
            if (visible) {
                (findCachedView(R.id.llMtSets) as LinearLayout).setVisibility(View.VISIBLE)
            } else {
                (findCachedView(R.id.llMtSets) as LinearLayout).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Called from both observers because the tip depends on room and connected together. It only
     * acts when both are non-null and connected is true: McuMode_None hides the tip and any other
     * mode shows it. While disconnected, the tip keeps whatever visibility it last had.
     */
    private fun updateRecordTip() {
        val accessor = RoomLiveData
        if (accessor.room.value != null && accessor.connected
                .value != null && accessor.connected.value == true
        ) {
            if (accessor.room.value!!.getMcuMode() === Models.McuMode.McuMode_None) {
                (findCachedView(R.id.llRecordTip) as LinearLayout).setVisibility(View.GONE)
            } else if (accessor.connected.value!!) {
                (findCachedView(R.id.llRecordTip) as LinearLayout).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Defaults to 2, which shows the limit label, until a room update supplies the real value.
     */
    private var muteMode = 2

    private fun updateAutoMuteText() {
        when (muteMode) {
            0 -> (findCachedView(R.id.tvAutoMute) as TextView).setText(R.string.ys_mt_sets_mute_auto_close)
            1 -> (findCachedView(R.id.tvAutoMute) as TextView).setText(R.string.ys_mt_sets_mute_auto_open)
            2 -> (findCachedView(R.id.tvAutoMute) as TextView).setText(R.string.ys_mt_sets_mute_auto_limit)
            else -> {}
        }
    }

    private fun setRecordResolution(res: Int) {
        // No waiting dialog and no local label change; the resolution label only changes when a
        // later room update carries the new res. A failure only produces a toast.
        MeetingApi.setRecordingResolution(roomId, res, object : YsCallback<BaseResponse<*>>() {
            //record
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
            }

            override fun onNext(baseResponse: BaseResponse<*>) {
                if (!baseResponse.succeed()) {
                    showToast(baseResponse.msg)
                }
            }
        })
    }

    override fun registerEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so the switch can be set directly; this keeps swAudioMode in
     * step with audio mode events from any poster, including this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAudioModeEvent) {
        (findCachedView(R.id.swAudioMode) as Switch).setChecked(event.enable)
    }

    /**
     * Rereads three flags each time the screen returns to the foreground, so values stored in
     * AppSettings while it was hidden show up; swMirror and swAudioMode are not refreshed here.
     */
    override fun onResume() {
        super.onResume()
        (findCachedView(R.id.swVoice) as Switch).setChecked(AppSettings.isVoiceStimulation)
        (findCachedView(R.id.swToast) as Switch).setChecked(AppSettings.isMemberToast)
        (findCachedView(R.id.swAudioDisplay) as Switch).setChecked(AppSettings.isAudioDisplay)
    }
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * getOrPut treats a stored null as absent, so an id that findViewById cannot find is looked up
     * again on each call instead of being cached as null.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) { findViewById(resId) }
    }
}
