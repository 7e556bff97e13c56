/*
 * Drives a form for creating or editing a personal meeting reservation, with every field kept in a
 * ReserveViewModel and redrawn from its bodyLive conference body. initView wires click handlers,
 * switches and the password field, and initData subscribes to the view model's LiveData streams
 * before seeding it from the intent extras through applyConference. Title and content are edited
 * in separate input screens, and their results come back through activity-result launchers that
 * write into both the views and the view model. Switch toggles write straight into the current
 * body object, while submit, back-press drafts and the resume prompt are delegated to the view
 * model. Two EventBus handlers pass member-limit events on to it.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceBody
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.viewmodel.ReserveViewModel
import com.ys7.ezm.ui.widget.ChooseMeetingTypeDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.util.ToastUtils2

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppointmentMeetingPersonalActivity : YsBaseActivity(), View.OnClickListener {

    /**
     * Assigned at the start of initView, so any callback that reads it must run after initView.
     */
    private lateinit var viewModel: ReserveViewModel
    /**
     * Returns from the single-line title editor started in onClick; handled by onTitleResult.
     */
    private val titleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onTitleResult(it) }
    /**
     * Delivers results to onBodyResult, which replaces the whole conference body.
     */
    private val bodyLauncher  = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onBodyResult(it) }
    /**
     * Returns from the multi-line content editor; handled by onContentResult.
     */
    private val contentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onContentResult(it) }

    override fun registerEventBus(): Boolean = true

    override fun provideLayoutId(): Int = R.layout.ys_mt_activity_create_meeting_personal

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ReserveViewModel::class.java)

        findViewById<LinearLayout>(R.id.llBeginTime).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDuration).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llTitle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llMuteSets).setOnClickListener(this)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)

        // Calling isChecked from bindConference also fires this listener, so the access-password
        // flag is written back to the view model on every rebind.
        findViewById<Switch>(R.id.swPassword)
            .setOnCheckedChangeListener { button, isChecked -> onPasswordToggled(button, isChecked) }

        val content = findViewById<EditText>(R.id.etPassword)
        // Pushes each edit of the password field into the view model as it happens, including the
        // setText call made by bindConference.
        content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.setPassword(s.toString())
                // Puts the cursor at the end of the text, so after a programmatic setText the
                // caret is not left at the start.
                findViewById<EditText>(R.id.etPassword).setSelection(s.toString().length)
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<LinearLayout>(R.id.llContent).setOnClickListener { openTitleEditor(it) }
        findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener { openContentEditor(it) }

        // These three switches are also set from bindConference, so each rebind fires them and
        // writes the same values back into the body.
        findViewById<Switch>(R.id.swWaiting)
            .setOnCheckedChangeListener { button, isChecked -> setWaitingRoomState(button, isChecked) }
        findViewById<Switch>(R.id.swWatermark)
            .setOnCheckedChangeListener { button, isChecked -> setWatermarkState(button, isChecked) }
        findViewById<Switch>(R.id.swRecord)
            .setOnCheckedChangeListener { button, isChecked -> setScreenShotState(button, isChecked) }
    }

    /**
     * Needs RESULT_OK and a non-null Intent; otherwise the current title is kept.
     */
    private fun onTitleResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            val title = data.getStringExtra("KEY_RESULT")
            // Skips the update when the returned text matches what is shown; TextUtils.equals
            // treats a null title as different from the shown string.
            if (!TextUtils.equals(title, findViewById<TextView>(R.id.tvTitle).text.toString())) {
                setTitleText(title)
            }
        }
    }

    /**
     * Replaces the view model's body and posts it to bodyLive, so bindConference redraws every
     * field.
     */
    private fun onBodyResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            // The KEY_BODY extra must be present; without it the non-null assertion throws.
            val body = data.getParcelableExtra<MtConferenceBody>("KEY_BODY")!!
            viewModel.conferenceBody = body
            viewModel.bodyLive.value = viewModel.conferenceBody
        }
    }

    private fun onContentResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            val content = data.getStringExtra("KEY_RESULT")
            setContentText(content)
        }
    }

    /**
     * Shows the raw text but stores the trimmed text, so "  Demo " is displayed as typed and saved
     * as "Demo"; null or empty input is stored as "".
     */
    private fun setTitleText(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
        if (!title.isNullOrEmpty()) viewModel.setTitle(title.trim()) else viewModel.setTitle("")
    }

    private fun setContentText(content: String?) {
        findViewById<AppCompatTextView>(R.id.tvContent).text = content
        if (!content.isNullOrEmpty()) viewModel.setContent(content.trim()) else viewModel.setContent("")
    }

    private fun onPasswordToggled(button: CompoundButton, checked: Boolean) {
        viewModel.setAccessPassword(checked)
    }

    /**
     * Opens the multi-line editor with the current body content as its starting text and 200 as a
     * limit argument; the result comes back through contentLauncher.
     */
    private fun openContentEditor(view: View) {
        val title = getString(R.string.ys_mt_reserve_item_content_txt)
        val content = viewModel.conferenceBody?.content
        val intent = MultiLineInputActivity.Launcher
            .createIntent(this, title, content, 200, true)
        contentLauncher.launch(intent)
    }

    private fun openTitleEditor(view: View) {
        val title = getString(R.string.ys_mt_reserve_item_content_txt)
        val content = viewModel.conferenceBody?.content
        val intent = MultiLineInputActivity.Launcher
            .createIntent(this, title, content, 200, true)
        contentLauncher.launch(intent)
    }

    /**
     * Stores 1 for on and 0 for off, the same encoding bindConference reads. The change goes
     * straight into the current body without posting to bodyLive, so observers are not notified,
     * and if bodyLive holds no value the toggle is dropped.
     */
    private fun setWaitingRoomState(button: CompoundButton, external_waiting_room_state: Boolean) {
        viewModel.bodyLive.value?.external_waiting_room_state =
            if (external_waiting_room_state) 1 else 0
    }

    private fun setWatermarkState(button: CompoundButton, water_mark: Boolean) {
        viewModel.bodyLive.value?.water_mark = water_mark
    }

    private fun setScreenShotState(button: CompoundButton, screen_shot: Boolean) {
        viewModel.bodyLive.value?.screen_shot = screen_shot
    }

    /**
     * Observers are registered before applyConference, so the values it produces reach the screen
     * once it is active.
     */
    override fun initData() {
        viewModel.bodyLive.observe(this) { bindConference(it) }
        viewModel.restartLive.observe(this) { bindRoomInfo(it) }
        viewModel.loadingLive.observe(this) { toggleWaitingDialog(it) }
        viewModel.createdLive.observe(this) { onFinishRequested(it) }
        viewModel.titleResLive.observe(this) { setTitleRes(it) }
        viewModel.buttonResLive.observe(this) { setButtonTextRes(it) }
        // RoomLiveData.members is shared outside this activity; each list it emits is copied into
        // the view model through setMembers.
        RoomLiveData.members.observe(this) { setMemberList(it) }
        viewModel.cachedLive.observe(this) { showResumeDialog(it) }
        viewModel.conferenceLive.observe(this) { openConferenceDetail(it) }
        // A null EXTRA_CONFERENCE is passed through as is, and a missing KEY_RESTART counts as
        // false.
        viewModel.applyConference(
            intent.getParcelableExtra<MtConference>("EXTRA_CONFERENCE"),
            intent.getBooleanExtra("KEY_RESTART", false)
        )
    }

    /**
     * Redraws every field from one body. Setting the switches here triggers their listeners, which
     * write back into the view model.
     */
    private fun bindConference(body: MtConferenceBody) {
        findViewById<Switch>(R.id.swWaiting).isChecked  = body.external_waiting_room_state == 1
        findViewById<Switch>(R.id.swWatermark).isChecked  = body.water_mark
        findViewById<Switch>(R.id.swRecord).isChecked  = body.screen_shot

        findViewById<TextView>(R.id.tvBeginTime).apply {
            // begin_time is multiplied by 1000 for each of the three calls, so a value of
            // 1700000000 reaches DateTimeUtils as 1700000000000. The date, weekday and time are
            // joined with single spaces.
            text =
                DateTimeUtils.formatTime(body.begin_time * 1000L, "yyyy-MM-dd") + " " +
                DateTimeUtils.weekdayName(body.begin_time * 1000L) + " " +
                DateTimeUtils.formatTime(body.begin_time * 1000L, "HH:mm")
        }

        findViewById<TextView>(R.id.tvDuration).apply {
            val dur = body.duration
            // Duration is in the same unit as 1800. Exactly 1800 uses a fixed string, and whole
            // multiples of 3600 go through the "half" format with the hour count, for example 7200
            // gives 2.0. Any other value, such as 5400, uses the "full" format with 1.5.
            text = when {
                dur == 1800L -> getString(R.string.ys_mt_duration_30)
                dur % 3600 == 0L -> getString(R.string.ys_mt_duration_format_half, dur / 3600.0)
                else -> getString(R.string.ys_mt_duration_format_full, dur / 3600.0)
            }
        }

        findViewById<TextView>(R.id.tvTitle).apply { text = body.title }
        findViewById<AppCompatTextView>(R.id.tvContent).apply { text = body.content }

        // The password field is visible only while access_pwd is set, and its text is refilled
        // from the body on each bind.
        if (body.access_pwd) {
            findViewById<Switch>(R.id.swPassword).isChecked = true
            findViewById<EditText>(R.id.etPassword).apply {
                setText(body.password)
                visibility = View.VISIBLE
            }
        } else {
            findViewById<Switch>(R.id.swPassword).isChecked = false
            findViewById<EditText>(R.id.etPassword).apply { visibility = View.GONE }
        }

        // Mute codes 0, 1 and 2 each pick a label; any other value leaves the previous text in
        // place.
        when (body.mute) {
            0 -> findViewById<TextView>(R.id.tvMuteSets).apply { setText(R.string.ys_mt_sets_mute_auto_close) }
            1 -> findViewById<TextView>(R.id.tvMuteSets).apply { setText(R.string.ys_mt_sets_mute_auto_open) }
            2 -> findViewById<TextView>(R.id.tvMuteSets).apply { setText(R.string.ys_mt_sets_mute_auto_limit) }
        }

        // Type 1 hides the begin-time row and type 2 shows it. These codes match the ones
        // showMeetingTypeDialog sends to setMeetingType.
        when (body.type) {
            1 -> {
                findViewById<TextView>(R.id.tvConfType).apply { setText(R.string.ys_mt_reserve_type_immediate) }
                findViewById<LinearLayout>(R.id.llBeginTime).apply { visibility = View.GONE }
            }
            2 -> {
                findViewById<TextView>(R.id.tvConfType).apply { setText(R.string.ys_mt_reserve_type_reserve) }
                findViewById<LinearLayout>(R.id.llBeginTime).apply { visibility = View.VISIBLE }
            }
            else -> {}
        }
    }

    /**
     * Runs only when restartLive emits. It reveals the room number and makes the meeting-type row
     * visible and clickable.
     */
    private fun bindRoomInfo(body: MtConferenceBody) {
        findViewById<LinearLayout>(R.id.llConfId).apply { visibility = View.VISIBLE }
        findViewById<TextView>(R.id.tvConfId).apply { text = body.roomNo }

        findViewById<LinearLayout>(R.id.llConfType).apply { visibility = View.VISIBLE }
        findViewById<LinearLayout>(R.id.llConfType).setOnClickListener { showMeetingTypeDialog(it) }
    }

    private fun showMeetingTypeDialog(view: View) {
        ChooseMeetingTypeDialog(this, object : ChooseMeetingTypeDialog.MeetingTypeListener {
            override fun onInstantSelected() {
                viewModel.setMeetingType(1)
            }
            override fun onOrderSelected() {
                viewModel.setMeetingType(2)
            }
        }).show()
    }
    private fun toggleWaitingDialog(show: Boolean) {
        if (show) showWaitingDialog(false)
        else dismissWaitingDialog()
    }

    private fun onFinishRequested(shouldFinish: Boolean) {
        if (shouldFinish) finish()
    }

    private fun setTitleRes(@StringRes res: Int) {
        findViewById<MtTitleBar>(R.id.titleBar).setTitle(res)
    }

    private fun setButtonTextRes(@StringRes res: Int) {
        findViewById<Button>(R.id.btnOk).apply { setText(res) }
    }

    /**
     * Runs on every member-list emission.
     */
    private fun setMemberList(memberList: List<com.ys7.ezm.http.response.bean.MtGetMemberBean>) {
        viewModel.setMembers(memberList)
    }

    /**
     * Offers to restore a cached draft. "No" asks the view model to clear the cache, and "yes"
     * restores this body.
     */
    private fun showResumeDialog(body: MtConferenceBody) {
        CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_reserve_resume_title)
            .setMessage(R.string.ys_mt_reserve_resume_msg).setNegativeButton(
                R.string.ezm_no
            ) { dialog, which -> clearDraft(dialog, which) }
            .setPositiveButton(R.string.ezm_yes) { dialog, which ->
                onResumeConfirmed(body, dialog, which)
            }.create().show()
    }

    private fun clearDraft(di: DialogInterface, which: Int) {
        viewModel.clearCache()
    }

    private fun onResumeConfirmed(body: MtConferenceBody, di: DialogInterface, which: Int) {
        viewModel.restoreFromCache(body)
    }

    /**
     * A null conference emitted by conferenceLive is ignored; otherwise the detail screen opens.
     */
    private fun openConferenceDetail(conference: MtConference?) {
        conference?.let { ConferenceDetailActivity.start(this, it) }
    }

    /**
     * The verification banner is set up again on every resume, using the container, button and
     * close views from the layout.
     */
    override fun onResume() {
        super.onResume()

        ToastUtils2.setupVerifyBanner(
            findViewById<FrameLayout>(R.id.verify_tips),
            findViewById(R.id.btn_verify),
            findViewById(R.id.iv_verify_close), this
        )
    }

    /**
     * Branches compare the clicked id against ids looked up from the layout at click time.
     */
    override fun onClick(v: View) {
        when (v.id) {
            findViewById<LinearLayout>(R.id.llBeginTime).id -> viewModel.showDurationPicker(this)
            findViewById<LinearLayout>(R.id.llDuration).id -> viewModel.showDurationDialog(this)
            findViewById<LinearLayout>(R.id.llTitle).id -> {
                val title = getString(R.string.ys_mt_reserve_item_title)
                val text = viewModel.conferenceBody?.title
                val intent = InputActivity.Companion.createIntent(this, title, text, 50)
                titleLauncher.launch(intent)
            }
            findViewById<LinearLayout>(R.id.llMuteSets).id -> viewModel.showMuteChoice(this)
            findViewById<Button>(R.id.btnOk).id -> {
                // Checks the displayed title, trimmed, rather than the view model copy; a blank
                // title shows a toast and stops before submitReserve.
                if (findViewById<TextView>(R.id.tvTitle).text.toString().trim().isEmpty()) {
                    showToast(R.string.ys_mt_reserve_item_alert_title)
                    return
                }
                viewModel.submitReserve(this)
            }
        }
    }

    /**
     * Clears the view model's member list before the base class tears the activity down.
     */
    override fun onDestroy() {
        viewModel.clearMemberList()
        super.onDestroy()
    }

    /**
     * With unsaved changes, the back press opens a choice: give up clears the cache, save stores
     * it, and both then finish the screen. With no changes, the normal back behaviour runs.
     */
    override fun onBackPressed() {
        if (viewModel.isModified()) {
            CommonDialog.CommonDialogBuilder(this).setTitle(R.string.ys_mt_reserve_save_title)
                .setMessage(R.string.ys_mt_reserve_save_msg).setNegativeButton(
                    R.string.ezm_gave_up
                ) { dialog, which ->
                    discardAndFinish(dialog, which)
                }.setPositiveButton(R.string.ezm_save_txt) { dialog, which ->
                    saveAndFinish(dialog, which)
                }.create().show()
        } else super.onBackPressed()
    }

    private fun discardAndFinish(di: DialogInterface, which: Int) {
        viewModel.clearCache(); finish()
    }

    private fun saveAndFinish(di: DialogInterface, which: Int) {
        viewModel.saveCache(); finish()
    }

    /**
     * Delivered on the main thread and passed unchanged to the view model; the overload below does
     * the same for the non-corp event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCorpExternalMemberLimitAllowEvent) {
        viewModel.onCorpMemberLimitAllowed(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExternalMemberLimitAllowEvent) {
        viewModel.onMemberLimitAllowed(event)
    }

    /**
     * Builds the Intent whose EXTRA_CONFERENCE and KEY_RESTART extras initData reads back.
     */
    companion object Launcher {
        @JvmStatic
        fun start(context: Context, conf: MtConference?) {
            // A plain start is a non-restart launch, which is the same default initData uses when
            // the flag is absent.
            startResumed(context, conf, false)
        }

        @JvmStatic
        fun startResumed(
            context: Context, conf: MtConference?, isRestart: Boolean
        ) {
            // conf may be null. putExtra stores the null value, and initData then passes null to
            // applyConference.
            val intent = Intent(context, AppointmentMeetingPersonalActivity::class.java)
                .putExtra("EXTRA_CONFERENCE", conf).putExtra("KEY_RESTART", isRestart)
            context.startActivity(intent)
        }
    }
}
