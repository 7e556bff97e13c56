/*
 * Shows the details of one webinar and lets the user act on it. initData reads a conference and
 * its log from the launching intent and passes them to WebinarViewModel. It then observes three
 * streams from the view model: conference, loading and finished. Each conference emission re-runs
 * renderConference, which rewrites the detail rows and the enter, copy-link and nav-right buttons
 * from that one object. The click handlers wired in initView pass straight to the view model, and
 * onResume asks the view model to refresh each time the screen returns.
 */
package com.ys7.ezm.ui

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.ToastHelper
import com.pellalio.vcs.WebinarViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.MtTextViewWithPassword
import com.ys7.ezm.ui.widget.TextCircleImageView

/**
 * viewModel is lateinit and is assigned in initView, so any click handler, observer or onResume
 * call that reaches it before then throws.
 */
class WebinarDetailActivity: YsBaseActivity() {

    /**
     * Passed to viewModel.load as the mode argument; this class never reassigns it from 0.
     */
    private var mode: Int = 0
    private lateinit var viewModel: WebinarViewModel

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; the same launcher is handed to both member-list openings.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_webinar_detail
    }

    override fun initView() {
        // Obtained through ViewModelProvider scoped to this activity, so the same instance
        // survives configuration changes.
        viewModel = ViewModelProvider(this).get(WebinarViewModel::class.java)
        findViewById<FrameLayout>(R.id.flNavBack).setOnClickListener(this::onNavBackClick)
        findViewById<MtTextView>(R.id.ivNavRight).setOnClickListener(this::onMoreClick)
        findViewById<LinearLayout>(R.id.llGuest).setOnClickListener(this::onGuestClick)
        findViewById<LinearLayout>(R.id.llAudience).setOnClickListener(this::onAudienceClick)
        findViewById<LinearLayout>(R.id.llRecord).setOnClickListener(this::onRecordClick)
        findViewById<Button>(R.id.btnOk).setOnClickListener(this::onEnterClick)
        findViewById<Button>(R.id.btnCopyLink).setOnClickListener(this::onCopyLinkClick)
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener(this::onCopyIdClick)
        // The ID text and the copy icon beside it both end in the same copyId call.
        findViewById<TextView>(R.id.tvId).setOnClickListener(this::onIdClick)
    }

    private fun onNavBackClick(view: View) {
        onBackPressed()
    }

    private fun onMoreClick(view: View) {
        viewModel.showMore(this)
    }

    private fun onGuestClick(view: View) {
        // The guest row passes 1 and the audience row passes 2 to the same openMemberList call,
        // both with the shared resultLauncher.
        viewModel.openMemberList(this, 1, resultLauncher)
    }

    private fun onAudienceClick(view: View) {
        viewModel.openMemberList(this, 2, resultLauncher)
    }

    private fun onRecordClick(view: View) {
        viewModel.openRecord(this)
    }

    private fun onEnterClick(view: View) {
        // enter runs only when ToastHelper.shouldToast() returns false.
        if (!ToastHelper.shouldToast()) {
            viewModel.enter(this)
        }
    }

    private fun onCopyLinkClick(view: View) {
        viewModel.copyLink(this)
    }

    private fun onCopyIdClick(view: View) {
        viewModel.copyId()
    }

    private fun onIdClick(view: View) {
        viewModel.copyId()
    }

    override fun initData() {
        // An absent extra yields null, and both values go to load unchanged, so the view model
        // must accept null for either.
        val conf: MtConference? = intent.getParcelableExtra(KEY_CONF)
        val confLog: MtConferenceLog? = intent.getParcelableExtra(KEY_CONF_LOG)
        viewModel.load(conf, confLog, mode)
        // Every conference emission re-renders the whole screen from that single object rather
        // than patching individual rows.
        viewModel.conference().observe(this) { renderConference(it) }
        viewModel.loading().observe(this) { onLoadingChanged(it) }
        viewModel.finished().observe(this) { onFinishChanged(it) }
    }

    private fun renderConference(conf: MtConference) {
        findViewById<TextView>(R.id.tvTitle).text = conf.title

        // 会议状态
        when (conf.state) {
            // States 1 and 2 share the ezm_ErrorFC colour and differ only in text, and state 3
            // uses ezm_c3_lite; any other value leaves the previous colour and text in place.
            1 -> {
                findViewById<TextView>(R.id.tvState).setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                findViewById<TextView>(R.id.tvState).setText(R.string.ys_mt_home_item_state_ing)
            }

            2 -> {
                findViewById<TextView>(R.id.tvState).setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                findViewById<TextView>(R.id.tvState).setText(R.string.ys_mt_home_item_state_pre2)
            }

            3 -> {
                findViewById<TextView>(R.id.tvState).setTextColor(resources.getColor(R.color.ezm_c3_lite))
                findViewById<TextView>(R.id.tvState).setText(R.string.ys_mt_home_item_state_end)
            }
        }

        // 开始时间
        findViewById<TextView>(R.id.tvBeginTime).text = DateTimeUtils.formatTime(conf.begin_time * 1000L, "HH:mm")
        // begin_time is multiplied by 1000 before formatting, so it is held in seconds; the date
        // line joins the M月d日 date and the weekday name with one space.
        findViewById<TextView>(R.id.tvBeginDate).text = "${DateTimeUtils.formatTime(conf.begin_time * 1000L, "M月d日")} ${DateTimeUtils.weekdayName(conf.begin_time * 1000L)}"

        // 时长
        if (conf.duration < 3600) {
            // duration is treated as seconds: below 3600 only whole minutes are shown, e.g. 2700
            // gives 45 and 59 gives 0.
            findViewById<TextView>(R.id.tvDuration).text = resources.getString(
                R.string.ys_mt_duration_format_min,
                (conf.duration / 60).toInt()
            )
        } else {
            // Exact hours show hours only, e.g. 7200 gives 2; otherwise hours plus leftover
            // minutes are shown, e.g. 5430 gives 1 and 30, and the extra 30 seconds are dropped.
            if (conf.duration % 3600 == 0L) {
                findViewById<TextView>(R.id.tvDuration).text = resources.getString(
                    R.string.ys_mt_duration_format_hour,
                    conf.duration / 3600
                )
            } else {
                findViewById<TextView>(R.id.tvDuration).text = resources.getString(
                    R.string.ys_mt_duration_format_hour_min,
                    conf.duration / 3600,
                    conf.duration % 3600 / 60
                )
            }
        }

        // 结束时间
        findViewById<TextView>(R.id.tvEndTime).text = DateTimeUtils.formatTime(conf.end_time * 1000L, "HH:mm")
        // Uses the same seconds-to-milliseconds conversion and date layout as the begin time.
        findViewById<TextView>(R.id.tvEndDate).text = "${DateTimeUtils.formatTime(conf.end_time * 1000L, "M月d日")} ${DateTimeUtils.weekdayName(conf.end_time * 1000L)}"

        // 会议号
        findViewById<TextView>(R.id.tvId).text = conf.room.no

        // 主持人
        findViewById<TextView>(R.id.tvHostName).text = conf.account?.nickname
        bindAvatar(conf)
        // The certification layout is shown only when cert_status is exactly 1; every other value
        // hides it.
        if (conf.account.cert_status == 1) {
            findViewById<View>(R.id.layout_cert).isVisible = true

        } else {
            findViewById<View>(R.id.layout_cert).isVisible = false
        }
        // 简介
        if (conf.content.isNullOrEmpty()) {
            // Null and empty content both hide the heading and the body together, so neither is
            // shown without the other.
            findViewById<TextView>(R.id.tvContentTitle).isVisible = false
            findViewById<TextView>(R.id.tvContent).isVisible = false
        } else {
            findViewById<TextView>(R.id.tvContentTitle).isVisible = true
            findViewById<TextView>(R.id.tvContent).isVisible = true
            findViewById<TextView>(R.id.tvContent).text = conf.content
        }

        // Ended conferences show guest_num and audience_num under the manage titles; every other
        // state shows guest_total and audience_total under the invite titles, using the same count
        // format.
        if (conf.state == MtConference.STATE_END) {
            findViewById<TextView>(R.id.tvInviteTxt).text = getString(R.string.ys_mt_room_mem_manage_title_guest)
            findViewById<TextView>(R.id.tvAudienceText)
                .text = getString(R.string.ys_mt_room_mem_manage_title_audience)
            findViewById<TextView>(R.id.tvGuestNum).text = getString(
                R.string.ys_mt_reserve_invite_count_format,
                conf.guest_num.toString()
            )
            findViewById<TextView>(R.id.tvAudienceNum).text = getString(
                R.string.ys_mt_reserve_invite_count_format,
                conf.audience_num.toString()
            )
        } else {
            // 嘉宾
            findViewById<TextView>(R.id.tvInviteTxt).text = getString(R.string.ys_mt_webinar_invite_title_guest)
            findViewById<TextView>(R.id.tvAudienceText)
                .text = getString(R.string.ys_mt_webinar_invite_title_audience)
            findViewById<TextView>(R.id.tvGuestNum).text = getString(
                R.string.ys_mt_reserve_invite_count_format,
                conf.guest_total.toString()
            )
            findViewById<TextView>(R.id.tvAudienceNum).text = getString(
                R.string.ys_mt_reserve_invite_count_format,
                conf.audience_total.toString()
            )
        }

        // 内部观众
        if (conf.room.access_whitelist) {
            // true shows the invite-only text and false shows the allow-all text, which are the
            // same two strings bindMemberLimit uses for values 2 and 1.
            findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_webinar_security_invite_join)
        } else {
            findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_webinar_security_allow_all_join)
        }

        // 外部通讯录联系人
        val isAllowExternalContacts = conf.room.corp_external_member_limit
        // corp_external_member_limit is an Int code here, mapped to text by bindMemberLimit.
        bindMemberLimit(isAllowExternalContacts, findViewById(R.id.tvExternalContacts))

        // 外部观众
        val isAllowExternalAudience = conf.room.external_member_limit
        bindMemberLimit(isAllowExternalAudience, findViewById(R.id.tvExternal))

        // A null or empty password hides the whole row; otherwise the password is handed to the
        // widget before the row is made visible.
        if (conf.room.password.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llPassword).isVisible = false
        } else {
            findViewById<MtTextViewWithPassword>(R.id.tvPasswordWithPassword).setPassword(conf.room.password)
            findViewById<LinearLayout>(R.id.llPassword).isVisible = true
        }

        // 水印
        findViewById<Switch>(R.id.swWaterMark).animation = null
        // Only reflects water_mark; this class sets no change listener on the switch.
        findViewById<Switch>(R.id.swWaterMark).isChecked = conf.room.water_mark

        bindScreenShot(conf)
        bindChat(conf)
        bindMuteState(conf)
        
        // isCreator decides whether the restart label, the nav-right menu and the clickable guest
        // and audience rows are available.
        val isCreator = EzmHelper.getInstance().isManager(conf.account_id)
        updateEnterButton(conf, isCreator)
        updateCopyLink(conf)
        updateNavRight(conf, isCreator)
        setInviteEnabled(isCreator)

        findViewById<TextView>(R.id.tvDesensitization).setText(
            if (conf.room.member_sensitive_state) {
                R.string.ys_mt_detail_desensitization_on
            } else {
                R.string.ys_mt_detail_desensitization_off
            }
        )

        // Each flag that is set appends its label followed by "/", so the builder is empty only
        // when all three flags are false.
        StringBuilder().run {
            if (conf.isRecord) {
                append(resources.getString(R.string.ys_mt_history_record_exist_file)).append("/")
            }
            if (conf.is_speech) {
                append(resources.getString(R.string.ys_mt_room_more_transmit)).append("/")
            }
            if (conf.is_summary) {
                append(resources.getString(R.string.ys_mt_room_more_minutes)).append("/")
            }
            if (isNotEmpty()) {
                findViewById<LinearLayout>(R.id.llRecord).isVisible = true
                // deleteCharAt removes the trailing slash, e.g. recording plus summary gives
                // "A/B/", which becomes "A/B".
                findViewById<TextView>(R.id.tvRecordTxt).text = deleteCharAt(this.lastIndex).toString()
                // The numeric record count appears only when recording is the only flag set; any
                // mix falls back to the generic exists text.
                if (conf.isRecord && !conf.is_speech && !conf.is_summary) {
                    findViewById<TextView>(R.id.tvRecordNum).text = getString(
                        R.string.ys_mt_history_record_num_format,
                        viewModel.recordCount()
                    )
                } else {
                    findViewById<TextView>(R.id.tvRecordNum).setText(R.string.ys_mt_history_record_exist)
                }
            } else {
                findViewById<LinearLayout>(R.id.llRecord).isVisible = false
            }
        }
    }

    private fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            // Loading true shows the waiting dialog and false dismisses it, so the stream must
            // eventually emit false or the dialog stays up.
            showWaitingDialog(false)
        } else {
            dismissWaitingDialog()
        }
    }

    /**
     * Only true closes the screen; false is ignored.
     */
    private fun onFinishChanged(boolean: Boolean) {
        if (boolean) {
            finish()
        }
    }

    private fun bindAvatar(conf: MtConference) {
        // The drawable is cleared before the new load starts, so an earlier portrait is not left
        // in place while the new one loads.
        findViewById<TextCircleImageView>(R.id.ivAvatar).setImageDrawable(null)
        findViewById<TextCircleImageView>(R.id.ivAvatar).setText(conf.account?.nickname)
        Glide.with(this)
            .load(conf.account?.portrait)
            .into(findViewById<TextCircleImageView>(R.id.ivAvatar))
    }

    /**
     * Non-creators lose both arrows and have both rows disabled, so onGuestClick and
     * onAudienceClick cannot fire for them.
     */
    private fun setInviteEnabled(isCreator: Boolean) {
        if (isCreator) {
            findViewById<ImageView>(R.id.ivGuestArrow).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llGuest).setEnabled(true)
            findViewById<ImageView>(R.id.ivAudienceArrow).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAudience).setEnabled(true)
        } else {
            findViewById<ImageView>(R.id.ivGuestArrow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llGuest).setEnabled(false)
            findViewById<ImageView>(R.id.ivAudienceArrow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAudience).setEnabled(false)
        }
    }

    /** 进入会议室按钮 */
    private fun updateEnterButton(conf: MtConference, isCreator: Boolean) {
        // States 1 and 2 show the enter text, state 3 shows restart only for the creator, and any
        // other state hides the button; onEnterClick calls the same viewModel.enter for either
        // label.
        when (conf.state) {
            2 -> {
                findViewById<Button>(R.id.btnOk).isVisible = true
                findViewById<Button>(R.id.btnOk).setText(R.string.ys_mt_detail_enter)
            }

            1 -> {
                findViewById<Button>(R.id.btnOk).isVisible = true
                findViewById<Button>(R.id.btnOk).setText(R.string.ys_mt_detail_enter)
            }

            3 -> {
                if (isCreator) {
                    findViewById<Button>(R.id.btnOk).isVisible = true
                    findViewById<Button>(R.id.btnOk).setText(R.string.ys_mt_history_button_restart)
                } else {
                    findViewById<Button>(R.id.btnOk).isVisible = false
                }
            }

            else -> {
                findViewById<Button>(R.id.btnOk).isVisible = false
            }
        }
    }

    private fun updateNavRight(conf: MtConference, isCreator: Boolean) {
        // The nav-right button is visible only when the conference has not ended and the user is
        // the creator.
        if (conf.state == MtConference.STATE_END) {
            findViewById<MtTextView>(R.id.ivNavRight).isVisible = false
        } else {
            if (isCreator) {
                findViewById<MtTextView>(R.id.ivNavRight).isVisible = true
            } else {
                findViewById<MtTextView>(R.id.ivNavRight).isVisible = false
            }
        }
    }

    private fun updateCopyLink(conf: MtConference) {
        // Copy-link is hidden only for STATE_END; every other state, including unknown ones, shows
        // it.
        if (conf.state == MtConference.STATE_END) {
            findViewById<Button>(R.id.btnCopyLink).isVisible = false
        } else {
            findViewById<Button>(R.id.btnCopyLink).isVisible = true
        }
    }

    private fun bindMuteState(conf: MtConference) {
        // 静音状态
        when (conf.room.mute) {
            // Values outside 0 to 2 leave the previous mute text unchanged.
            0 -> {
                findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_close)
            }

            1 -> {
                findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_open)
            }

            2 -> {
                findViewById<TextView>(R.id.tvMuteSets).setText(R.string.ys_mt_sets_mute_auto_limit)
            }
        }
    }

    private fun bindScreenShot(conf: MtConference) {
        // Each of the values 0 to 3 picks one text; any other value leaves tvScreenShot as it was.
        when (conf.room.webinar_screen_shot) {
            0 -> findViewById<TextView>(R.id.tvScreenShot)
                .setText(R.string.ys_mt_webinar_security_all_screenshot)

            1 -> findViewById<TextView>(R.id.tvScreenShot)
                .setText(R.string.ys_mt_webinar_security_only_audience_screenshot)

            2 -> findViewById<TextView>(R.id.tvScreenShot)
                .setText(R.string.ys_mt_webinar_security_only_guest_screenshot)

            3 -> findViewById<TextView>(R.id.tvScreenShot)
                .setText(R.string.ys_mt_webinar_security_not_allow_screenshot)
        }
    }

    private fun bindChat(webinarBodyData: MtConference) {
        // Same 0 to 3 mapping pattern as bindScreenShot, applied to webinar_chat; other values
        // leave tvChat unchanged.
        when (webinarBodyData.room.webinar_chat) {
            0 -> findViewById<TextView>(R.id.tvChat)
                .setText(R.string.ys_mt_webinar_security_all_chat)

            1 -> findViewById<TextView>(R.id.tvChat)
                .setText(R.string.ys_mt_webinar_security_only_audience_chat)

            2 -> findViewById<TextView>(R.id.tvChat)
                .setText(R.string.ys_mt_webinar_security_only_guest_chat)

            3 -> findViewById<TextView>(R.id.tvChat)
                .setText(R.string.ys_mt_webinar_security_not_allow_chat)
        }
    }

    private fun bindMemberLimit(memberLimit: Int, textView: TextView) {
        // Shared by the external-contacts row and the external-audience row; any code other than
        // 0, 1 or 2 leaves the text untouched.
        when (memberLimit) {
            1 -> textView.setText(R.string.ys_mt_webinar_security_allow_all_join)
            2 -> textView.setText(R.string.ys_mt_webinar_security_invite_join)
            0 -> textView.setText(R.string.ys_mt_room_security_external_disallow_all)
        }
    }

    override fun onResume() {
        super.onResume()
        // refresh is requested on every resume, including the first, so data is reloaded after
        // returning from the member list or record screens.
        viewModel.refresh()
    }

    companion object {
        /**
         * Callers must put a Parcelable MtConference and MtConferenceLog under these keys for
         * initData to read them.
         */
        const val KEY_CONF = "KEY_CONF"
        const val KEY_CONF_LOG = "KEY_CONF_LOG"
    }
}

/**
 * Private to this file; setting false uses GONE, so the view also gives up its layout space, and
 * the getter treats INVISIBLE as not visible.
 */
private var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) { visibility = if (value) View.VISIBLE else View.GONE }
