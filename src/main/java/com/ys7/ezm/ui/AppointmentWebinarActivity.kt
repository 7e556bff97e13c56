/*
 * Edits a webinar reservation whose state lives in WebinarReserveViewModel. initData first
 * registers LiveData observers that repaint the form, then calls initWithConference with the
 * intent extras. Row taps open text-input screens, member pickers or choice dialogs. Text results
 * come back through activity-result launchers, which show the raw text and pass a trimmed copy to
 * the view model. Member lists come back as binders. The corp-external and external security
 * choices change the body held in webinarBodyLiveData in place, and after a confirm dialog they
 * can first remove matching members from both lists. On back, the screen offers to save or drop a
 * draft when the view model reports unsaved changes.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.pellalio.vcs.DateTimeUtils
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtWebinarBody
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.viewmodel.WebinarReserveViewModel
import com.ys7.ezm.ui.widget.BaseChoiceDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.ui.widget.RoomExternalCorpSecurityDialog
import com.ys7.ezm.ui.widget.RoomExternalSecurityDialog
import com.ys7.ezm.ui.widget.WebinarSecurityDialog
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as both the click listener and the checked-change listener, so one onClick and one
 * onCheckedChanged handle every row and switch, picking the branch by comparing view ids.
 */
class AppointmentWebinarActivity : YsBaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Assigned in initView. Every launcher callback, observer and handler below reads it, so none
     * of them may run before initView.
     */
    private lateinit var viewModel: WebinarReserveViewModel

    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the activity is started. This one compares the returned title with the title shown
     * and calls updateTitle only when they differ. Example: a null result while the view shows ""
     * is not equal under TextUtils.equals, so updateTitle(null) runs and stores "".
     */
    private val titleLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val title = result.data?.getStringExtra("KEY_RESULT")

            if (!TextUtils.equals(title, findViewById<TextView>(R.id.tvTitle).text.toString())) {
                updateTitle(title)
            }
        }
    }

    /**
     * The picked members travel as an IBinder in the result extras, and only a
     * WebinarInviterListActivity.MemberListBinder is used. KEY_TYPE_MEMBER defaults to 1, so a
     * result without a type goes to the guests. Type 1 fills guestMembers and type 2 fills
     * audienceMembers, matching the codes onClick passes to openInviterList; any other type is
     * ignored.
     */
    private val memberLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val binder = result.data?.extras?.getBinder("KEY_SELECTED_MEMBER")
            val type = result.data?.getIntExtra("KEY_TYPE_MEMBER", 1)

            // The type check also rejects a null binder, which leaves both lists unchanged.
            if (binder is WebinarInviterListActivity.MemberListBinder) {
                if (type?.equals(1) == true) {
                    // toMutableList copies the binder's list, so later removals in the security
                    // dialogs edit this screen's copy only. A null members list sets the LiveData
                    // to null, and the count observer then shows 0.
                    viewModel.guestMembers.value = binder.members?.toMutableList()
                    return@registerForActivityResult
                }

                if (type?.equals(2) == true) {
                    viewModel.audienceMembers.value = binder.members?.toMutableList()
                    return@registerForActivityResult
                }
            }

        }
    }
    
    /**
     * The view keeps the raw text while the view model gets the trimmed text. Example: "  Q3
     * review " is displayed as typed and stored as "Q3 review". A whitespace-only title passes the
     * empty check and trims to "", and null also becomes "".
     */
    private fun updateTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
        
        if (!title.isNullOrEmpty()) {
            viewModel.setTitle(title.trim())
        } else {
            viewModel.setTitle("")
        }
    }
    
    /**
     * Same flow as the title launcher: the content editor's result is applied only when it differs
     * from the text in tvContent.
     */
    private val contentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val content = result.data?.getStringExtra("KEY_RESULT")

            if (!TextUtils.equals(content, findViewById<AppCompatTextView>(R.id.tvContent).text.toString())) {
                updateContent(content)
            }
        }
    }
    
    /**
     * Same trimming rule as updateTitle, applied to the description. Null or empty content is
     * stored as "".
     */
    private fun updateContent(content: String?) {
        findViewById<AppCompatTextView>(R.id.tvContent).text = content
        
        if (!content.isNullOrEmpty()) {
            viewModel.setContent(content.trim())
        } else {
            viewModel.setContent("")
        }
    }
    
    /**
     * The password result is applied only when it differs from the text in tvPassword, so
     * reopening and confirming an unchanged password does nothing.
     */
    private val passwordLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val password = result.data?.getStringExtra("KEY_RESULT")

            if (!TextUtils.equals(password, findViewById<TextView>(R.id.tvPassword).text.toString())) {
                updatePassword(password)
            }
        }
    }
    
    /**
     * The view shows the untrimmed password and the view model receives it trimmed, or "" when it
     * is null or empty.
     */
    private fun updatePassword(password: String?) {
        findViewById<TextView>(R.id.tvPassword).text = password
        
        if (!password.isNullOrEmpty()) {
            viewModel.setPassword(password.trim())
        } else {
            viewModel.setPassword("")
        }
    }
    
    /**
     * Replaces the whole body. The result must carry KEY_BODY, because the !! throws without it.
     * The body is set as the view model's field and then posted to webinarBodyLiveData, so the
     * body observer repaints every row.
     */
    private val bodyLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val webinarBody = result.data?.getParcelableExtra<MtWebinarBody>("KEY_BODY")!!
            viewModel.webinarBody = webinarBody
            viewModel.webinarBodyLiveData.value = viewModel.webinarBody
            
            // The audience and guest binders are optional. When one is missing or of another type,
            // that list keeps its current members.
            val audienceBinder = result.data?.extras?.getBinder("KEY_SELECTED_AUDIENCE")
            if (audienceBinder is WebinarInviterListActivity.MemberListBinder) {
                viewModel.audienceMembers.value = audienceBinder.members?.toMutableList()
            }
            
            val guestBinder = result.data?.extras?.getBinder("KEY_SELECTED_GUEST")
            if (guestBinder is WebinarInviterListActivity.MemberListBinder) {
                viewModel.guestMembers.value = guestBinder.members?.toMutableList()
            }
        }
    }

    /**
     * Passes the verify tip, its button and its close icon to ToastUtils2.setupVerifyBanner each
     * time the screen comes to the foreground, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        ToastUtils2.setupVerifyBanner(
            findViewById(R.id.verify_tips),
            findViewById(R.id.btn_verify),
            findViewById(R.id.iv_verify_close),
            this
        )
    }


    /**
     * Entry points for opening this screen. The conference may be null.
     */
    companion object {
        @JvmStatic
        fun start(context: Context, conf: MtConference?) {
            // A plain start is startResumed with isRestart false.
            startResumed(context, conf, false)
        }
        
        /**
         * Writes EXTRA_CONFERENCE and KEY_RESTART, which initData reads back and passes to
         * initWithConference.
         */
        @JvmStatic
        fun startResumed(context: Context, conf: MtConference?, isRestart: Boolean) {
            val intent = Intent(
                context,
                AppointmentWebinarActivity::class.java
            )
                .putExtra("EXTRA_CONFERENCE", conf)
                .putExtra("KEY_RESTART", isRestart)
            context.startActivity(intent)
        }
    }

    /**
     * Layout inflated by YsBaseActivity. It must contain every id looked up below, or findViewById
     * returns null and the non-null calls fail.
     */
    override fun provideLayoutId(): Int = R.layout.ys_mt_activity_create_webinar_meeting

    /**
     * ViewModelProvider scopes the view model to this activity, so the reservation state survives
     * configuration changes instead of being rebuilt.
     */
    override fun initView() {
        viewModel = ViewModelProvider(this).get(WebinarReserveViewModel::class.java)
        
        findViewById<LinearLayout>(R.id.llTitle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llContent).setOnClickListener(this)
        // tvContent gets its own listener as well as its row. A clickable TextView takes the
        // touch, so tapping the text still opens the content editor.
        findViewById<AppCompatTextView>(R.id.tvContent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBeginTime).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llDuration).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llGuest).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llAudience).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llInternal).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llExternalContacts).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llExternal).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llPassword).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llScreenShot).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llChat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llMuteSets).setOnClickListener(this)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        
        // The switches report through onCheckedChanged. That includes changes made in code by the
        // body observer, not only user taps.
        findViewById<Switch>(R.id.swPassword).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.swWaterMark).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.swSensitive).setOnCheckedChangeListener(this)
    }
    
    /**
     * Maps a member-limit code to its label: 0 means joining is not allowed, 1 lets anyone join,
     * and 2 lets invited members join. Any other value leaves the existing text as it is.
     */
    private fun setJoinPermissionText(choice: Int, textView: TextView) {
        when (choice) {
            0 -> textView.setText(R.string.ys_mt_webinar_security_not_allow_join)
            1 -> textView.setText(R.string.ys_mt_webinar_security_allow_all_join)
            2 -> textView.setText(R.string.ys_mt_webinar_security_invite_join)
        }
    }
    
    /**
     * Shows the error banner when guests plus audience exceed the concurrency limit. A null limit
     * hides it, and a null list counts as 0. Example: a limit of 100 with 60 guests and 50
     * audience gives 110 > 100, so the banner names 100. Exactly 100 members hides it.
     */
    private fun updateMemberNumError() {
        val concData = viewModel.concLiveData.value
        val conc = concData?.conc
        if (conc == null) {
            findViewById<FrameLayout>(R.id.flMemberNumError).visibility = View.GONE
            return
        }
        
        val audienceMembers = viewModel.audienceMembers.value
        val guestMembers = viewModel.guestMembers.value
        val audienceCount = audienceMembers?.size ?: 0
        val guestCount = guestMembers?.size ?: 0
        val totalCount = audienceCount + guestCount
        
        if (totalCount > conc) {
            findViewById<FrameLayout>(R.id.flMemberNumError).visibility = View.VISIBLE
            val textView = findViewById<TextView>(R.id.tvMemberNumError)
            textView.text = getString(R.string.ys_mt_webinar_guest_audience_num_error, conc.toString())
        } else {
            findViewById<FrameLayout>(R.id.flMemberNumError).visibility = View.GONE
        }
    }

    /**
     * The audience count starts at 0 before any observer runs. The observers are registered before
     * initWithConference, so whatever that call posts is delivered to an observer that already
     * exists.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tvAudienceNum).text =
            getString(R.string.ys_mt_reserve_invite_count_format, "0")
        
        // 观察webinarBody变化
        viewModel.webinarBodyLiveData.observe(this) { webinarBody ->
            webinarBody!!.let {
                // The observer dereferences the body with !!, so posting null to
                // webinarBodyLiveData throws here.
                findViewById<TextView>(R.id.tvTitle).text = it.title
                findViewById<TextView>(R.id.tvConfId).text = it.roomNo
                findViewById<AppCompatTextView>(R.id.tvContent).text = it.content
                // begin_at holds seconds and DateTimeUtils takes milliseconds, hence each * 1000.
                // The label is built as date, then weekday name, then hour and minute.
                findViewById<TextView>(R.id.tvBeginTime).text =
                    DateTimeUtils.formatTime(it.begin_at * 1000, "yyyy-MM-dd") + " " +
                    DateTimeUtils.weekdayName(it.begin_at * 1000) + " " +
                    DateTimeUtils.formatTime(it.begin_at * 1000, "HH:mm")
                
                // Duration is in seconds; see setDurationText for the label rules.
                setDurationText(it.duration)

                // access_wl true shows the invite-only label and false shows the join-freely
                // label, the same mapping the internal-member dialog uses.
                findViewById<TextView>(R.id.tvInternal).text =
                    getString(
                        if (it.access_wl)
                            R.string.ys_mt_webinar_security_invite_join
                        else
                            R.string.ys_mt_webinar_security_allow_all_join
                    )

                val corpLimit = it.corp_external_member_limit
                val tvExternalContacts = findViewById<TextView>(R.id.tvExternalContacts)
                setJoinPermissionText(corpLimit, tvExternalContacts)

                val externalLimit = it.external_member_limit
                val tvExternal = findViewById<TextView>(R.id.tvExternal)
                setJoinPermissionText(externalLimit, tvExternal)
                // Setting a switch's isChecked here fires onCheckedChanged whenever the state
                // changes, so the view model receives the same value back through its setter.
                setPasswordState(it)
                findViewById<Switch>(R.id.swWaterMark).isChecked = it.water_mark

                // Codes 0 to 3 are mapped in setScreenShotText and setChatText; other codes keep
                // the previous text.
                setScreenShotText(it)
                setChatText(it)
                
                // Mute codes 0, 1 and 2 each have a label. Any other value leaves tvMuteSets
                // unchanged.
                when (it.mute) {
                    0 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_close)
                    1 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_open)
                    2 -> findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_limit)
                }

                // Like the other switches, this assignment calls back into
                // setMemberSensitiveEnabled when the state changes.
                findViewById<Switch>(R.id.swSensitive).isChecked = it.member_sensitive_state
            }
        }
        
        // 观察guest成员变化
        viewModel.guestMembers.observe(this) { guestMembers ->
            updateMemberNumError()
            // Both member observers first rerun the concurrency check, because either list
            // changing can cross the limit.
            if (!guestMembers.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvGuestNum).text =
                    getString(R.string.ys_mt_reserve_invite_count_format, guestMembers.size.toString())
            } else {
                findViewById<TextView>(R.id.tvGuestNum).text =
                    getString(R.string.ys_mt_reserve_invite_count_format, "0")
            }
        }
        
        // 观察audience成员变化
        viewModel.audienceMembers.observe(this) { audienceMembers ->
            updateMemberNumError()
            // A null or empty audience list shows 0.
            if (!audienceMembers.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvAudienceNum).text =
                    getString(R.string.ys_mt_reserve_invite_count_format, audienceMembers.size.toString())
            } else {
                findViewById<TextView>(R.id.tvAudienceNum).text =
                    getString(R.string.ys_mt_reserve_invite_count_format, "0")
            }
        }
        
        // 观察加载状态
        viewModel.loadingLiveData.observe(this) { isLoading ->
            if (isLoading!!) {
                // The loading flag is dereferenced with !!, so it must never be posted as null.
                showWaitingDialog(false)
            } else {
                dismissWaitingDialog()
            }
        }
        
        // 观察完成状态
        viewModel.finishedLiveData.observe(this) { finished ->
            if (finished!!) {
                // The view model signals that the screen should close by posting true. A false
                // value is ignored.
                finish()
            }
        }
        
        // 观察标题资源
        viewModel.titleResLiveData.observe(this) { titleRes ->
            findViewById<MtTitleBar>(R.id.titleBar).setTitle(titleRes!!)
        }
        
        // 观察按钮文本资源
        viewModel.buttonTextResLiveData.observe(this) { buttonTextRes ->
            findViewById<Button>(R.id.btnOk).setText(buttonTextRes!!)
        }
        
        // 观察恢复编辑事件
        viewModel.restoredBodyLiveData.observe(this) { webinarBody ->
            showResumeDialog(webinarBody)
        }
        
        // 观察历史模式
        viewModel.historyModeLiveData.observe(this) { historyMode ->
            if (historyMode == true) {
                // The conference-number row is shown only when historyMode is exactly true, so a
                // null value hides it.
                findViewById<LinearLayout>(R.id.llConfId).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llConfId).visibility = View.GONE
            }
        }
        
        // 观察并发数
        viewModel.concLiveData.observe(this) { conc ->
            updateMemberNumError()
        }
        
        // 观察会议详情跳转
        viewModel.conferenceLiveData.observe(this) { conference ->
            if (conference != null) {
                // Opens the detail screen for any non-null conference. Closing this screen is left
                // to finishedLiveData.
                ConferenceDetailActivity.start(this, conference)
            }
        }
        
        // Reads the extras written by startResumed. KEY_RESTART defaults to false when the screen
        // is started some other way.
        val conf = intent.getParcelableExtra<MtConference>("EXTRA_CONFERENCE")
        val isRestart = intent.getBooleanExtra("KEY_RESTART", false)
        viewModel.initWithConference(conf, isRestart)
    }
    
    /**
     * Asks whether to restore a draft. No clears the draft cache. Yes loads the restored body,
     * which must be non-null because of the !!.
     */
    private fun showResumeDialog(webinarBody: MtWebinarBody?) {
        CommonDialog.CommonDialogBuilder(this)
            .setTitle(R.string.ys_mt_reserve_resume_title)
            .setMessage(R.string.ys_mt_reserve_resume_msg)
            .setNegativeButton(R.string.ezm_no) { _, _ ->
                viewModel.clearDraftCache()
            }
            .setPositiveButton(R.string.ezm_yes) { _, _ ->
                viewModel.loadBody(webinarBody!!)
            }
            .create()
            .show()
    }
    
    /**
     * Screenshot codes: 0 lets everyone take screenshots, 1 only the audience, 2 only guests, and
     * 3 no one.
     */
    private fun setScreenShotText(webinarBodyData: MtWebinarBody) {
        when (webinarBodyData.webinar_screen_shot) {
            0 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_all_screenshot)
            1 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_only_audience_screenshot)
            2 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_only_guest_screenshot)
            3 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_not_allow_screenshot)
        }
    }
    
    /**
     * Chat codes use the same scheme: 0 everyone, 1 only the audience, 2 only guests, 3 no one.
     */
    private fun setChatText(webinarBodyData: MtWebinarBody) {
        when (webinarBodyData.webinar_chat) {
            0 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_all_chat)
            1 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_only_audience_chat)
            2 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_only_guest_chat)
            3 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_not_allow_chat)
        }
    }
    
    /**
     * The switch and the password row's visibility both follow access_pwd. Turning the switch on
     * in code also calls setAccessPwdEnabled(true) through onCheckedChanged.
     */
    private fun setPasswordState(webinarBodyData: MtWebinarBody) {
        if (webinarBodyData.access_pwd) {
            findViewById<Switch>(R.id.swPassword).isChecked = true
            findViewById<LinearLayout>(R.id.llPassword).visibility = View.VISIBLE
        } else {
            findViewById<Switch>(R.id.swPassword).isChecked = false
            findViewById<LinearLayout>(R.id.llPassword).visibility = View.GONE
        }

        // 回显会议密码
        if (!TextUtils.isEmpty(webinarBodyData.password)) {
            // Only a non-empty password replaces the text, so an empty body password leaves
            // whatever tvPassword already showed.
            findViewById<TextView>(R.id.tvPassword).text = webinarBodyData.password
        }
    }
    
    /**
     * Duration is in seconds. Exactly 1800 uses the fixed 30-minute text. Whole hours use
     * ys_mt_duration_format_half and everything else uses ys_mt_duration_format_full, both given
     * hours as a Double. Example: 7200 gives format_half with 2.0, and 5400 gives format_full with
     * 1.5.
     */
    private fun setDurationText(duration: Long) {
        findViewById<TextView>(R.id.tvDuration).text = when {
            duration == (30 * 60).toLong() -> getString(R.string.ys_mt_duration_30)
            duration % 3600 == 0L -> getString(R.string.ys_mt_duration_format_half, duration / 3600.0)
            else -> getString(R.string.ys_mt_duration_format_full, duration / 3600.0)
        }
    }
    
    /**
     * Writes the choice into the body held in webinarBodyLiveData without reassigning it, so no
     * observer runs and the label is refreshed here by hand. bean.type must be non-null. A null
     * body skips both steps.
     */
    private fun setCorpLimit(bean: BaseChoiceDialog.ChoiceBean) {
        viewModel.webinarBodyLiveData.value?.corp_external_member_limit = bean.type!!
        viewModel.webinarBodyLiveData.value?.let {
            setJoinPermissionText(it.corp_external_member_limit, findViewById<TextView>(R.id.tvExternalContacts))
        }
    }

    /**
     * Same in-place update as setCorpLimit, applied to external_member_limit and tvExternal.
     */
    private fun setExternalLimit(bean: BaseChoiceDialog.ChoiceBean) {
        viewModel.webinarBodyLiveData.value?.external_member_limit = bean.type!!
        viewModel.webinarBodyLiveData.value?.let {
            setJoinPermissionText(it.external_member_limit, findViewById<TextView>(R.id.tvExternal))
        }
    }

    /**
     * Branches compare v.id with ids fetched again from the layout on each click, so every listed
     * id must be distinct.
     */
    override fun onClick(v: View?) {
        v ?: return
        
        when (v.id) {
            findViewById<LinearLayout>(R.id.llTitle).id -> {
                // The input screen is prefilled with the current title, and its result returns
                // through titleLauncher.
                val intent = InputActivity.createIntent(
                    this,
                    getString(R.string.ys_mt_reserve_item_title),
                    viewModel.webinarBodyLiveData.value?.title,
                    50
                )

                titleLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llContent).id,
            findViewById<AppCompatTextView>(R.id.tvContent).id -> {
                // Opens the multi-line editor prefilled with the current content; the result
                // returns through contentLauncher.
                val intent = MultiLineInputActivity.createIntent(
                    this,
                    getString(R.string.ys_mt_reserve_item_content_txt),
                    viewModel.webinarBodyLiveData.value?.content,
                    200,
                    true
                )

                contentLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llBeginTime).id -> {
                // The view model owns the time and duration pickers and updates the body itself.
                viewModel.showBeginTimePicker(this)
            }

            findViewById<LinearLayout>(R.id.llDuration).id -> {
                viewModel.showDurationDialog(this)
            }

            findViewById<LinearLayout>(R.id.llGuest).id -> {
                // Type 1 picks guests and type 2 picks the audience, the codes memberLauncher uses
                // to pick the list to fill.
                viewModel.openInviterList(this, 1, memberLauncher)
            }

            findViewById<LinearLayout>(R.id.llAudience).id -> {
                viewModel.openInviterList(this, 2, memberLauncher)
            }

            findViewById<LinearLayout>(R.id.llInternal).id -> {
                // Turns access_wl into the dialog's preselected code: true becomes 2 for
                // invite-only, and false or a missing body becomes 1 for free join.
                val accessWl = if (viewModel.webinarBodyLiveData.value?.access_wl == true) 2 else 1

                //内部成员设置弹窗
                WebinarSecurityDialog(
                    this,
                    object : WebinarSecurityDialog.WebinarSecurityListener {
                        // Code 1 clears access_wl and code 2 sets it, directly on the held body.
                        // Other codes leave it unchanged, but the label below is still rewritten
                        // from the current value.
                        override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                            if (bean.type == 1) {
                                //自由加入
                                viewModel.webinarBodyLiveData.value?.access_wl = false
                            } else if (bean.type == 2) {
                                //邀请加入
                                viewModel.webinarBodyLiveData.value?.access_wl = true
                            }

                            // 设置对应文字
                            findViewById<TextView>(R.id.tvInternal).setText(
                                getString(
                                    if (viewModel.webinarBodyLiveData.value?.access_wl == true)
                                        R.string.ys_mt_webinar_security_invite_join
                                    else
                                        R.string.ys_mt_webinar_security_allow_all_join
                                )
                            )
                        }
                    },
                    accessWl
                ).show()
            }

            // The dialog starts on the current corp_external_member_limit, which the !! requires
            // the body to have.
            findViewById<LinearLayout>(R.id.llExternalContacts).id -> {
                //外部企业联系人成员设置弹窗
                RoomExternalCorpSecurityDialog(this, object: RoomExternalCorpSecurityDialog.RoomExternalCorpSecurityListener {
                    // Both lists are copied before any dialog appears, so cancelling the confirm
                    // step leaves the view model's lists untouched. Choosing code 0 (not allowed)
                    // while hasInternalMember is true asks for confirmation first.
                    // hasInternalMember tests for ROLE_CORP_EXTERNAL members. Any other choice is
                    // applied at once.
                    override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                        val guestMembers = viewModel.guestMembers.value?.toMutableList()
                        val audienceMembers = viewModel.audienceMembers.value?.toMutableList()
                        
                        if (bean.type == 0) {
                            val noInternalMember = hasInternalMember()
                            
                            if (noInternalMember) {
                                CommonDialog.CommonDialogBuilder(this@AppointmentWebinarActivity)
                                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title2)
                                    .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg3)
                                    .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                                        if (guestMembers != null && guestMembers.isNotEmpty()) {
                                            // An explicit iterator lets entries be removed during
                                            // the loop without a ConcurrentModificationException.
                                            val iterator = guestMembers.iterator()
                                            while (iterator.hasNext()) {
                                                if (iterator.next().member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL) {
                                                    iterator.remove()
                                                }
                                            }
                                            // Reassigning the LiveData runs the guest observer,
                                            // which refreshes the count and the concurrency
                                            // banner.
                                            viewModel.guestMembers.value = guestMembers
                                        }
                                        
                                        if (audienceMembers != null && audienceMembers.isNotEmpty()) {
                                            val iterator = audienceMembers.iterator()
                                            while (iterator.hasNext()) {
                                                if (iterator.next().member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL) {
                                                    iterator.remove()
                                                }
                                            }
                                            viewModel.audienceMembers.value = audienceMembers
                                        }
                                        
                                        // The limit is applied only after both lists are cleaned.
                                        // Cancelling keeps both the old limit and the old members.
                                        setCorpLimit(bean)
                                    }
                                    .setNegativeButton(R.string.ezm_cancel, null)
                                    .setOnDismissListener { _ ->
                                    }
                                    .setKeepShowingOnButtonClick(false)
                                    .create()
                                    .show()
                            } else {
                                setCorpLimit(bean)
                            }
                        } else {
                            setCorpLimit(bean)
                        }
                    }
                }, viewModel.webinarBodyLiveData.value?.corp_external_member_limit!!).show()
            }

            // Same flow as the corp-external dialog, except that members are matched with
            // AccountExtendInfo.isOuterMember, and the choice updates external_member_limit, which
            // the !! requires the body to have.
            findViewById<LinearLayout>(R.id.llExternal).id -> {
                //外部成员设置弹窗
                RoomExternalSecurityDialog(this, object: RoomExternalSecurityDialog.RoomExternalSecurityListener {
                    // Choosing code 0 while any guest or audience member passes isOuterMember asks
                    // for confirmation first. Confirming removes those members from both copies
                    // and publishes them.
                    override fun onChoice(bean: BaseChoiceDialog.ChoiceBean) {
                        val guestMembers = viewModel.guestMembers.value?.toMutableList()
                        val audienceMembers = viewModel.audienceMembers.value?.toMutableList()
                        
                        if (bean.type == 0) {
                            val noExternalMember = hasExternalMember()
                            
                            if (noExternalMember) {
                                CommonDialog.CommonDialogBuilder(this@AppointmentWebinarActivity)
                                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title3)
                                    .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg4)
                                    .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                                        if (guestMembers != null && guestMembers.isNotEmpty()) {
                                            val iterator = guestMembers.iterator()
                                            while (iterator.hasNext()) {
                                                // next() is called once per pass, so each member is
                                                // tested once and the element just returned is the
                                                // one removed.
                                                if (AccountExtendInfo.isOuterMember(iterator.next().member_type)) {
                                                    iterator.remove()
                                                }
                                            }
                                            viewModel.guestMembers.value = guestMembers
                                        }
                                        
                                        if (audienceMembers != null && audienceMembers.isNotEmpty()) {
                                            val iterator = audienceMembers.iterator()
                                            while (iterator.hasNext()) {
                                                if (AccountExtendInfo.isOuterMember(iterator.next().member_type)) {
                                                    iterator.remove()
                                                }
                                            }
                                            viewModel.audienceMembers.value = audienceMembers
                                        }
                                        
                                        // Applied after the lists are published, matching the
                                        // order in the corp-external branch.
                                        setExternalLimit(bean)
                                    }
                                    .setNegativeButton(R.string.ezm_cancel, null)
                                    .setOnDismissListener { _ ->
                                    }
                                    .setKeepShowingOnButtonClick(false)
                                    .create()
                                    .show()
                            } else {
                                setExternalLimit(bean)
                            }
                        } else {
                            setExternalLimit(bean)
                        }
                    }
                }, viewModel.webinarBodyLiveData.value?.external_member_limit!!).show()
            }
            
            // The password input is prefilled with the current password and shows
            // ys_mt_reserve_pwd_hint; its result returns through passwordLauncher.
            findViewById<LinearLayout>(R.id.llPassword).id -> {
                val intent = InputActivity.createIntentWithOptions(
                    this,
                    getString(R.string.ys_mt_reserve_item_password),
                    viewModel.webinarBodyLiveData.value?.password,
                    R.string.ys_mt_reserve_pwd_hint,
                    4,
                    true
                )

                passwordLauncher.launch(intent)
            }

            findViewById<LinearLayout>(R.id.llScreenShot).id -> {
                // The screenshot, chat and mute choices are handled by dialogs owned by the view
                // model.
                viewModel.showScreenShotDialog(this)
            }

            findViewById<LinearLayout>(R.id.llChat).id -> {
                viewModel.showChatDialog(this)
            }

            findViewById<LinearLayout>(R.id.llMuteSets).id -> {
                viewModel.showMuteDialog(this)
            }

            findViewById<Button>(R.id.btnOk).id -> {
                // Only starts the submission. This screen reacts to the outcome through the
                // loading, finished and conference observers.
                viewModel.submitWebinar()
            }
        }
    }
    
    /**
     * Despite its name, returns true when either list holds a ROLE_CORP_EXTERNAL member. Null or
     * empty lists count as having none.
     */
    fun hasInternalMember(): Boolean {
        val guestMembers = viewModel.guestMembers.value
        var guestHasInternal = false
        if (!guestMembers.isNullOrEmpty() && guestMembers.any { it.member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL }) {
            guestHasInternal = true
        }
        
        val audienceMembers = viewModel.audienceMembers.value
        var audienceHasInternal = false
        if (!audienceMembers.isNullOrEmpty() && audienceMembers.any { it.member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL }) {
            audienceHasInternal = true
        }
        
        return guestHasInternal || audienceHasInternal
    }

    /**
     * Returns true when a guest or audience member passes AccountExtendInfo.isOuterMember. Null or
     * empty lists count as having none.
     */
    fun hasExternalMember(): Boolean {
        val guestMembers = viewModel.guestMembers.value
        var guestHasExternal = false
        if (!guestMembers.isNullOrEmpty() && guestMembers.any { AccountExtendInfo.isOuterMember(it.member_type) }) {
            guestHasExternal = true
        }
        
        val audienceMembers = viewModel.audienceMembers.value
        var audienceHasExternal = false
        if (!audienceMembers.isNullOrEmpty() && audienceMembers.any { AccountExtendInfo.isOuterMember(it.member_type) }) {
            audienceHasExternal = true
        }
        
        return guestHasExternal || audienceHasExternal
    }

    /**
     * Runs for user toggles and for isChecked assignments in the body observer, and each branch
     * forwards the new state to the view model.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView ?: return
        
        when (buttonView.id) {
            findViewById<Switch>(R.id.swPassword).id -> {
                // Only the view model is told here. The password row's visibility changes in
                // setPasswordState when the body observer runs.
                viewModel.setAccessPwdEnabled(isChecked)
            }

            findViewById<Switch>(R.id.swWaterMark).id -> {
                viewModel.setWaterMarkEnabled(isChecked)
            }

            findViewById<Switch>(R.id.swSensitive).id -> {
                viewModel.setMemberSensitiveEnabled(isChecked)
            }
        }
    }
    
    /**
     * When the view model reports unsaved changes, the user must choose to give up or to save
     * before leaving. Otherwise back behaves as usual.
     */
    override fun onBackPressed() {
        // 检查表单是否有变化
        if (viewModel.hasUnsavedChanges()) {
            CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.ys_mt_reserve_save_title)
                .setMessage(R.string.ys_mt_reserve_save_msg)
                .setNegativeButton(R.string.ezm_gave_up) { _, _ ->
                    viewModel.clearDraftCache()
                    // 放弃后退出
                    finish()
                }
                .setPositiveButton(R.string.ezm_save_txt) { _, _ ->
                    // 保存后退出
                    viewModel.saveDraftCache()
                    // The draft is saved before finish, so the screen closes only after
                    // saveDraftCache returns.
                    finish()
                }
                .create()
                .show()
        } else {
            // No unsaved changes, so the default back handling runs.
            super.onBackPressed()
        }
    }

    /**
     * The EventBus handlers run on the main thread and only take effect while this instance is
     * registered with the bus. Each forwards its allow event to the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCorpExternalMemberLimitAllowEvent) {
        // Forwards the corp-external allow event to onCorpMemberLimitAllowed.
        viewModel.onCorpMemberLimitAllowed(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExternalMemberLimitAllowEvent) {
        // Forwards the external-member allow event to onExternalMemberLimitAllowed.
        viewModel.onExternalMemberLimitAllowed(event)
    }

    /**
     * Adds nothing beyond the base class's teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
