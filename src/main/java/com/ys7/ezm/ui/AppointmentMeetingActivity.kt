/*
 * Runs the screen for creating or editing a meeting reservation. The conference passed in the
 * intent goes to ReserveViewModel.applyConference, and the view model's LiveData streams then fill
 * every label, switch and button on the form. User edits go the other way: some go straight into
 * view model setters (password, switches), and others go through three Activity Result launchers
 * whose results are written back into the view model. The shared ReserveViewModel holds the
 * conference body, so initView must create it before initData attaches observers or any callback
 * fires. Leaving with unsaved changes asks whether to save or discard, and EventBus events about
 * external member limits are forwarded to the view model on the main thread.
 */
package com.ys7.ezm.ui

import android.app.Activity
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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

class AppointmentMeetingActivity : YsBaseActivity(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun start(context: Context, conf: MtConference?) {
            // A plain start is a non-restart launch; only startResumed can set the restart flag.
            startResumed(context, conf, false)
        }

        @JvmStatic
        fun startResumed(
            context: Context,
            conf: MtConference?,
            isRestart: Boolean
        ) {
            // The extra keys written here are the ones initData reads back, so they must stay in
            // sync. A null conf is still put and read back as null.
            val intent = Intent(context, AppointmentMeetingActivity::class.java)
            intent.putExtra("EXTRA_CONFERENCE", conf)
            intent.putExtra("KEY_RESTART", isRestart)
            context.startActivity(intent)
        }
    }

    /**
     * It is assigned in initView, and every observer, launcher callback and click handler reads it
     * afterwards, so none of them may run before initView.
     */
    private lateinit var viewModel: ReserveViewModel

    /**
     * The launchers are registered in property initializers because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    private val titleLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onTitleResult(result) }

    private val manageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onManageResult(result) }

    private val contentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onContentResult(result) }

    private fun onTitleResult(result: ActivityResult) {
        val data = result.data
        // A cancelled editor or a result without data leaves the title untouched.
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        val newTitle = data.getStringExtra("KEY_RESULT")
        val oldTitle = findViewById<TextView>(R.id.tvTitle).text.toString()
        // The title is only pushed when it differs from the shown text, so confirming an unchanged
        // title does not call viewModel.setTitle again.
        if (!TextUtils.equals(newTitle, oldTitle)) {
            updateTitle(newTitle)
        }
    }

    private fun onManageResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        // Both management screens return through this launcher and must put a KEY_BODY parcelable.
        // If it is missing, the !! throws a NullPointerException.
        val body = data.getParcelableExtra<MtConferenceBody>("KEY_BODY")!!
        viewModel.conferenceBody = body
        // Republishing the body makes showConferenceBody redraw the whole form from the edited
        // copy, not just the changed row.
        viewModel.bodyLive.setValue(viewModel.conferenceBody)
    }

    private fun onContentResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        val newContent = data.getStringExtra("KEY_RESULT")
        updateContent(newContent)
    }

    private fun updateTitle(title: String?) {
        // The view shows the text exactly as entered, but the view model gets a trimmed copy. For
        // example, "  Weekly  " is shown with its spaces and stored as "Weekly". Null and empty
        // both become "".
        findViewById<TextView>(R.id.tvTitle).text = title
        if (!title.isNullOrEmpty()) {
            viewModel.setTitle(title.trim())
        } else {
            viewModel.setTitle("")
        }
    }

    private fun updateContent(content: String?) {
        // Same rule as updateTitle: the raw text is displayed, a trimmed copy or "" goes to the
        // view model.
        findViewById<AppCompatTextView>(R.id.tvContent).text = content
        if (!content.isNullOrEmpty()) {
            viewModel.setContent(content.trim())
        } else {
            viewModel.setContent("")
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_create_meeting_new
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not once, with the banner container, its button and its close
        // icon.
        ToastUtils2.setupVerifyBanner(
            findViewById<FrameLayout>(R.id.verify_tips),
            findViewById<Button>(R.id.btn_verify),
            findViewById<ImageView>(R.id.iv_verify_close),
            this
        )
    }

    override fun initView() {
        viewModel = ViewModelProvider(this)[ReserveViewModel::class.java]

        // These rows share one onClick. Content rows are handled separately, and the type row only
        // gets a listener later, in bindConfIdAndType.
        listOf(
            R.id.llBeginTime, R.id.llDuration, R.id.llTitle,
            R.id.llInviteList, R.id.llInternal, R.id.llExternal,
            R.id.llMuteSets, R.id.btnOk
        ).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }

        // The listener also fires when showConferenceBody sets isChecked and the state actually
        // changes, so redrawing the form calls viewModel.setAccessPassword again with the body's
        // own value.
        findViewById<Switch>(R.id.swPassword).setOnCheckedChangeListener { button, isChecked ->
            onPasswordCheckedChanged(button, isChecked)
        }
        findViewById<Switch>(R.id.swSensitive).setOnCheckedChangeListener { button, isChecked ->
            onSensitiveCheckedChanged(button, isChecked)
        }
        findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Setting the text in showConferenceBody also triggers this, so viewModel.setPassword
            // receives the body's own password back.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setPassword(s.toString())
                // Moves the cursor to the end of the text after each change, including after a
                // programmatic setText.
                findViewById<EditText>(R.id.etPassword).setSelection(s.toString().length)
            }
        })
        // The row and the text inside it open the same editor with the same arguments, so a tap on
        // either one behaves the same.
        findViewById<LinearLayout>(R.id.llContent).setOnClickListener(::onContentLayoutClick)
        findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener(::onContentTextClick)
    }

    private fun onPasswordCheckedChanged(button: CompoundButton, checked: Boolean) {
        viewModel.setAccessPassword(checked)
    }

    private fun onSensitiveCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        viewModel.setMemberSensitive(isChecked)
    }

    private fun onContentLayoutClick(view: View) {
        val title = getString(R.string.ys_mt_reserve_item_content_txt)
        val defContent = viewModel.conferenceBody?.content
        // The current content from the view model is passed as the starting text, not the label's
        // text.
        val intent = MultiLineInputActivity.createIntent(
            this, title, defContent,
            200, true
        )
        contentLauncher.launch(intent)
    }

    private fun onContentTextClick(view: View) {
        val title = getString(R.string.ys_mt_reserve_item_content_txt)
        val defContent = viewModel.conferenceBody?.content
        val intent = MultiLineInputActivity.createIntent(
            this, title, defContent,
            200, true
        )
        contentLauncher.launch(intent)
    }

    override fun initData() {
        // The observers are attached before applyConference runs below, so each LiveData it
        // updates already has a view bound to it.
        viewModel.bodyLive.observe(this) { body -> showConferenceBody(body) }
        viewModel.restartLive.observe(this) { body -> bindConfIdAndType(body) }
        viewModel.loadingLive.observe(this) { show -> toggleWaitingDialog(show) }
        viewModel.createdLive.observe(this) { ok -> finishOnTrue(ok) }
        viewModel.conferenceLive.observe(this) { conf -> openConferenceDetail(conf) }
        viewModel.titleResLive.observe(this) { res -> setTitleRes(res) }
        viewModel.buttonResLive.observe(this) { res -> setButtonText(res) }
        // RoomLiveData.members feeds both the count label and the view model's member list.
        RoomLiveData.members.observe(this) { list -> updateInviteCount(list) }
        viewModel.cachedLive.observe(this) { body -> showResumeDialog(body) }

        // Reads the extras written by startResumed; a missing restart flag counts as false.
        val conf = intent.getParcelableExtra<MtConference>("EXTRA_CONFERENCE")
        val isRestart = intent.getBooleanExtra("KEY_RESTART", false)
        viewModel.applyConference(conf, isRestart)
    }

    private fun showConferenceBody(body: MtConferenceBody) {
        // begin_time is in seconds, and DateTimeUtils is given milliseconds. The label joins date,
        // weekday name and hour:minute with spaces.
        val beginTimeStr: String = DateTimeUtils.formatTime(
            body.begin_time * 1000L,
            "yyyy-MM-dd"
        ) + " " + DateTimeUtils.weekdayName(body.begin_time * 1000L) + " " +
                DateTimeUtils.formatTime(body.begin_time * 1000L, "HH:mm")
        findViewById<TextView>(R.id.tvBeginTime).text = beginTimeStr

        val duration = body.duration
        // The duration is in seconds. 1800 takes the fixed 30-minute string. Whole hours such as
        // 7200 take ys_mt_duration_format_half with 2.0. Anything else, such as 5400, takes
        // ys_mt_duration_format_full with 1.5.
        findViewById<TextView>(R.id.tvDuration).text = if (duration == 30 * 60L) {
            getString(R.string.ys_mt_duration_30)
        } else if (duration % 3600 == 0L) {
            getString(R.string.ys_mt_duration_format_half, duration / 3600.0)
        } else {
            getString(R.string.ys_mt_duration_format_full, duration / 3600.0)
        }

        findViewById<TextView>(R.id.tvTitle).text = body.title
        findViewById<TextView>(R.id.tvContent).text = body.content
        findViewById<TextView>(R.id.tvInternal).text = getString(
            if (body.access_wl) R.string.ys_mt_room_security_internal_per_invited
            else R.string.ys_mt_room_security_internal_per_all
        )

        // Only the two matching pairs get a label: both limits 0 means disallow all, both 1 means
        // allow all. A mixed pair such as 1 and 0 clears the label.
        if (body.corp_external_member_limit == 0 && body.external_member_limit == 0) {
            findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_disallow_all)
        } else if (body.corp_external_member_limit == 1 && body.external_member_limit == 1) {
            findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_allow_all)
        } else findViewById<TextView>(R.id.tvExternal).text = ""

        // When the password is off, the field is hidden but its text is not cleared.
        if (body.access_pwd) {
            findViewById<Switch>(R.id.swPassword).isChecked = true
            findViewById<EditText>(R.id.etPassword).setText(body.password)
            findViewById<EditText>(R.id.etPassword).visibility = View.VISIBLE
        } else {
            findViewById<Switch>(R.id.swPassword).isChecked = false
            findViewById<EditText>(R.id.etPassword).visibility = View.GONE
        }

        // A mute value other than 0, 1 or 2 leaves the previous label as it was.
        when (body.mute) {
            0 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_close)
            1 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_open)
            2 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_limit)
        }

        findViewById<Switch>(R.id.swSensitive).isChecked = body.member_sensitive_state

        // Type 1 hides the begin-time row and type 2 shows it. These are the same codes
        // showMeetingTypeDialog sends, and any other value changes neither the type label nor the
        // row.
        when (body.type) {
            1 -> {
                findViewById<TextView>(R.id.tvConfType).setText(R.string.ys_mt_reserve_type_immediate)
                findViewById<LinearLayout>(R.id.llBeginTime).visibility = View.GONE
            }

            2 -> {
                findViewById<TextView>(R.id.tvConfType).setText(R.string.ys_mt_reserve_type_reserve)
                findViewById<LinearLayout>(R.id.llBeginTime).visibility = View.VISIBLE
            }
        }
    }

    /**
     * This only runs from restartLive. It reveals the id and type rows and makes the type row
     * clickable, which no other path does.
     */
    private fun bindConfIdAndType(body: MtConferenceBody) {
        findViewById<LinearLayout>(R.id.llConfId).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvConfId).text = body.roomNo
        findViewById<LinearLayout>(R.id.llConfType).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llConfType).setOnClickListener(::showMeetingTypeDialog)
    }

    private fun showMeetingTypeDialog(view: View?) {
        // The instant choice maps to type 1 and the order choice to type 2, matching the branches
        // in showConferenceBody.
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
        if (show) {
            showWaitingDialog(false)
        } else {
            dismissWaitingDialog()
        }
    }

    private fun finishOnTrue(shouldFinish: Boolean) {
        // createdLive with false is ignored; only true closes the screen.
        if (shouldFinish) finish()
    }

    private fun openConferenceDetail(conf: MtConference?) {
        // A null conference from conferenceLive opens nothing.
        if (null != conf) {
            ConferenceDetailActivity.start(this, conf)
        }
    }

    private fun setTitleRes(res: Int) {
        findViewById<MtTitleBar>(R.id.titleBar).setTitle(res)
    }

    private fun setButtonText(res: Int) {
        findViewById<Button>(R.id.btnOk).setText(res)
    }

    /**
     * A null or empty list clears the count label. Otherwise the size is shown as text, for
     * example 3 members gives the format filled with "3".
     */
    private fun updateInviteCount(members: List<com.ys7.ezm.http.response.bean.MtGetMemberBean>?) {
        if (members != null && members.size > 0) {
            findViewById<TextView>(R.id.tvInviteNum).text = getString(
                R.string.ys_mt_reserve_invite_count_format,
                members.size.toString()
            )
        } else {
            findViewById<TextView>(R.id.tvInviteNum).text = ""
        }
        // The list is forwarded even when it is null or empty, so the view model always follows
        // RoomLiveData.members.
        viewModel.setMembers(members)
    }

    /**
     * Offered when the view model publishes a cached body. "No" drops the cache and "yes" restores
     * from that body.
     */
    private fun showResumeDialog(body: MtConferenceBody) {
        val dialog = CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_reserve_resume_title)
            .setMessage(R.string.ys_mt_reserve_resume_msg)
            .setNegativeButton(R.string.ezm_no) { dialogInterface, which -> onResumeDeclined(dialogInterface, which) }
            .setPositiveButton(R.string.ezm_yes) { dialogInterface, which -> onResumeAccepted(body, dialogInterface, which) }
            .create()
        dialog.show()
    }

    private fun onResumeDeclined(dialog: DialogInterface, which: Int) {
        viewModel.clearCache()
    }

    private fun onResumeAccepted(body: MtConferenceBody, dialog: DialogInterface, which: Int) {
        viewModel.restoreFromCache(body)
    }

    override fun onClick(view: View) {
        // Each branch compares against the id of the view found by that id, which is the same R.id
        // value the listener list in initView registered.
        when (view.id) {
            // The begin-time row calls viewModel.showDurationPicker, and the duration row calls
            // showDurationDialog.
            findViewById<LinearLayout>(R.id.llBeginTime).id -> viewModel.showDurationPicker(this)
            findViewById<LinearLayout>(R.id.llDuration).id -> viewModel.showDurationDialog(this)
            findViewById<LinearLayout>(R.id.llInviteList).id -> viewModel.inviteMembers(this)

            findViewById<LinearLayout>(R.id.llTitle).id -> {
                val title = getString(R.string.ys_mt_reserve_item_title)
                val defTitle = viewModel.conferenceBody?.title
                // The current title from the view model is the starting text, with 50 passed to
                // InputActivity.createIntent.
                val intent = InputActivity.createIntent(
                    this, title, defTitle,
                    50
                )
                titleLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llInternal).id -> {
                val intent = Intent(this, AppointmentInternalManageActivity::class.java)
                // Both management screens receive the body as bodyLive currently holds it and
                // answer through the shared manageLauncher.
                intent.putExtra("KEY_BODY", viewModel.bodyLive.value)
                manageLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llExternal).id -> {
                val intent = Intent(this, AppointmentExternalManageActivity::class.java)
                intent.putExtra("KEY_BODY", viewModel.bodyLive.value)
                manageLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llMuteSets).id -> viewModel.showMuteChoice(this)

            findViewById<Button>(R.id.btnOk).id -> {
                // The title is checked as it is shown, after trimming, so a title of only spaces
                // such as "   " blocks submitting with a toast.
                val title = findViewById<TextView>(R.id.tvTitle).text.toString().trim()
                if (title.isEmpty()) {
                    showToast(R.string.ys_mt_reserve_item_alert_title)
                    return
                }
                viewModel.submitReserve(this)
            }
        }
    }

    override fun onDestroy() {
        // The member list is cleared before super.onDestroy, on every destroy of this activity,
        // including after a successful create.
        viewModel.clearMemberList()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Unchanged forms close straight away. A changed form must choose between saving and
        // discarding, and both choices close the screen.
        if (viewModel.isModified()) {
            val dialog = CommonDialog.CommonDialogBuilder(this@AppointmentMeetingActivity)
                .setTitle(R.string.ys_mt_reserve_save_title)
                .setMessage(R.string.ys_mt_reserve_save_msg)
                .setNegativeButton(R.string.ezm_gave_up) { dialogInterface, which -> onDiscardConfirmed(dialogInterface, which) }
                .setPositiveButton(R.string.ezm_save_txt) { dialogInterface, which -> onSaveConfirmed(dialogInterface, which) }
                .create()
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    private fun onDiscardConfirmed(dialog: DialogInterface, which: Int) {
        // Discarding clears the cache before finishing, so no resume offer is built from this
        // form.
        viewModel.clearCache()
        finish()
    }

    private fun onSaveConfirmed(dialog: DialogInterface, which: Int) {
        // Saving keeps the form in the cache.
        viewModel.saveCache()
        finish()
    }

    /**
     * Runs on the main thread, so the view model can update LiveData with setValue-safe timing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCorpExternalMemberLimitAllowEvent) {
        viewModel.onCorpMemberLimitAllowed(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExternalMemberLimitAllowEvent) {
        viewModel.onMemberLimitAllowed(event)
    }

    override fun registerEventBus(): Boolean {
        return true
    }
}
