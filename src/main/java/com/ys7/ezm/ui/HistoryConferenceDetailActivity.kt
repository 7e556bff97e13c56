/*
 * Shows an ended conference, using the conference log that Launcher.start puts into the launching
 * intent. initData passes that log to MeetingDetailViewModel and then observes its LiveData
 * streams. Conference updates fill the header, times, duration, host and member or webinar rows.
 * If the conference is not in state 3, the screen hands off to ConferenceDetailActivity instead.
 * Log updates fill the attendee count, the record card and its status. Clicks and onResume only
 * call the view model, so the shared state lives there and this activity just renders what it
 * emits.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.MeetingDetailViewModel
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog
import com.ys7.ezm.ui.base.YsBaseActivity
import kotlinx.android.synthetic.main.ys_mt_activity_history_conference_detail.*

class HistoryConferenceDetailActivity : YsBaseActivity() {

    // Assigned in initView. initData, onResume and every click handler read it, so initView must
    // run before any of them or the lateinit access throws.
    private lateinit var viewModel: MeetingDetailViewModel

    // Registered as a property initializer, so registration happens while the activity is being
    // constructed, before it is started. It is handed to the view model when the guest or audience
    // history screens are opened.
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> }

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_history_conference_detail
    }

    private fun loadAvatar(conf: MtConference) {
        // Clears the old image and sets the nickname text first, so the view shows the name until
        // Glide delivers the portrait. With a null account, both the text and the load receive
        // null.
        ivAvatar.setImageDrawable(null)
        ivAvatar.setText(conf.account?.nickname)
        Glide.with(this).load(conf.account?.portrait)
            .into(ivAvatar)
    }

    override fun initView() {
        // ViewModelProvider(this) scopes the instance to this activity, so the same view model
        // survives a configuration change.
        viewModel = ViewModelProvider(this).get(MeetingDetailViewModel::class.java)

        flNavBack.setOnClickListener { onNavBackClick(it) }
        llInvite.setOnClickListener { onInviteClick(it) }

        llGuest.setOnClickListener { onGuestClick(it) }

        llAudience.setOnClickListener { onAudienceClick(it) }

        clRecord.setOnClickListener { onRecordClick(it) }

        btnRestart.setOnClickListener { onRestartClick(it) }

        ivCopy.setOnClickListener { onCopyClick(it) }
    }

    private fun onNavBackClick(view: View) {
        onBackPressed()
    }

    private fun onInviteClick(view: View) {
        viewModel.openInviterList(this)
    }

    private fun onGuestClick(view: View) {
        viewModel.openInviterHistory(this, resultLauncher)
    }

    private fun onAudienceClick(view: View) {
        viewModel.openInviterHistoryByType(this, resultLauncher)
    }

    private fun onRecordClick(view: View) {
        viewModel.openRecord(this)
    }

    private fun onRestartClick(view: View) {
        viewModel.joinMeeting(this)
    }

    private fun onCopyClick(view: View) {
        viewModel.copyMeetingId()
    }

    override fun initData() {
        // This is null if the activity was started without the extra. It is passed with a null
        // conference, so the view model starts from the log alone.
        val conferenceLog = intent.getParcelableExtra<MtConferenceLog>(Launcher.KEY_CONF_LOG)
        viewModel.updateConference(null, conferenceLog)

        // These observers are added after updateConference. LiveData hands the latest value to an
        // observer once it becomes active, so values set earlier are still delivered.
        viewModel.conferenceLiveData.observe(
            this,
            { conf -> onConferenceChanged(conf)
        })

        viewModel.logLiveData.observe(this, { log ->
            bindConferenceLog(log)
        })

        viewModel.loadingLiveData.observe(this, { loading ->
            showLoading(loading)
        })

        viewModel.cancelSuccessLiveData.observe(this, { success ->
            onFinishRequested(success)
        })

        viewModel.memberCountLiveData.observe(this, { count ->
            showMemberCount(count)
        })
    }

    private fun onConferenceChanged(conf: MtConference) {
        // Only ended conferences are shown here; others open the regular detail screen
        if (conf.state != 3) {
            // Passing zero animations makes the swap to the regular detail screen look like a
            // single screen. Calling finish removes this one from the back stack.
            ConferenceDetailActivity.start(this, conf)
            overridePendingTransition(0, 0)
            finish()
            return
        }

        tvTitle.text = conf.title
        // Picks the state label and its colour from the conference state.
        when (conf.state) {
            2 -> {
                tvState.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                tvState.setText(R.string.ys_mt_home_item_state_pre2)
            }
            1 -> {
                tvState.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                tvState.setText(R.string.ys_mt_home_item_state_ing)
            }
            3 -> {
                tvState.setTextColor(resources.getColor(R.color.ezm_c3_lite))
                tvState.setText(R.string.ys_mt_home_item_state_end)
            }
        }

        loadAvatar(conf)

        if (conf.state == 3) {
            llType.visibility = View.VISIBLE
        } else {
            llType.visibility = View.GONE
        }

        // Type 1 is labelled immediate. Every other type, including webinar type 5, is labelled
        // reserved, and the restart button wording follows the same split.
        if (conf.type == 1) {
            tvType.setText(R.string.ys_mt_reserve_type_immediate)
            btnRestart.setText(R.string.ys_mt_detail_restart)
        } else {
            tvType.setText(R.string.ys_mt_reserve_type_reserve)
            btnRestart.setText(R.string.ys_mt_reserve_restart_title2)
        }

        // Only the conference owner, as judged by EzmHelper from account_id, keeps the restart
        // button and the row arrows. Disabled rows no longer deliver clicks to the handlers set in
        // initView.
        val isMgr = EzmHelper.getInstance().isManager(conf.account_id)
        if (!isMgr) {
            btnRestart.visibility = View.GONE
            iconArrowMember.visibility = View.GONE
            iconArrowGuest.visibility = View.GONE
            iconArrowAudience.visibility = View.GONE
            llInvite.isEnabled = false
            llGuest.isEnabled = false
            llAudience.isEnabled = false
        } else {
            iconArrowMember.visibility = View.VISIBLE
            iconArrowGuest.visibility = View.VISIBLE
            iconArrowAudience.visibility = View.VISIBLE
            llInvite.isEnabled = true
            llGuest.isEnabled = true
            llAudience.isEnabled = true
        }

        // begin_time is multiplied by 1000 before formatting, so it is in seconds while
        // DateTimeUtils receives milliseconds. The date line joins a month-and-day pattern with
        // the weekday name.
        tvBeginTime.text = DateTimeUtils.formatTime(conf.begin_time * 1000, "HH:mm")
        tvBeginDate.text = DateTimeUtils.formatTime(conf.begin_time * 1000, "M\u6708d\u65e5") + " " + DateTimeUtils.weekdayName(conf.begin_time * 1000)

        // Durations are in seconds. For example, 1500 gives the minutes format with 25. 7200
        // divides evenly into hours and gives the hours format with 2. 5400 leaves 1800, giving
        // the hours-and-minutes format with 1 and 30.
        if (conf.duration < 60 * 60) {
            tvDuration.text = resources.getString(R.string.ys_mt_duration_format_min, (conf.duration / 60))
        } else {
            if (conf.duration % (60 * 60) == 0L) {
                tvDuration.text = resources.getString(R.string.ys_mt_duration_format_hour, (conf.duration / (60 * 60)))
            } else {
                tvDuration.text = resources.getString(R.string.ys_mt_duration_format_hour_min, (conf.duration / (60 * 60)), (conf.duration % (60 * 60) / 60))
            }
        }

        tvEndTime.text = DateTimeUtils.formatTime(conf.end_time * 1000, "HH:mm")
        tvEndDate.text = DateTimeUtils.formatTime(conf.end_time * 1000, "M\u6708d\u65e5") + " " + DateTimeUtils.weekdayName(conf.end_time * 1000)

        // Reads room without a null check, so this relies on the conference always carrying a
        // room.
        tvId.text = conf.room.no
        tvHostName.text = conf.account?.nickname

        if (conf.content.isNullOrEmpty()) {
            llContent.visibility = View.GONE
        } else {
            llContent.visibility = View.VISIBLE
            tvContent.text = conf.content
        }

        // Type 5 is a webinar with guests and audience instead of invited members
        if (conf.type == 5) {
            tvWebinarTag.visibility = View.VISIBLE
            llInvite.visibility = View.GONE
            llGuest.visibility = View.VISIBLE
            llAudience.visibility = View.VISIBLE
            // The counts are converted to strings because the format resource receives a string
            // argument.
            tvGuestNum.text = getString(R.string.ys_mt_reserve_invite_count_format, conf.guest_num.toString())
            tvAudienceNum.text = getString(R.string.ys_mt_reserve_invite_count_format, conf.audience_num.toString())
        } else {
            tvWebinarTag.visibility = View.GONE
            llInvite.visibility = View.VISIBLE
            llGuest.visibility = View.GONE
            llAudience.visibility = View.GONE
        }
    }

    // A null log returns early and leaves the previously shown values unchanged.
    private fun bindConferenceLog(log: MtConferenceLog?) {
        if (log == null) return
        tvMemberCount.text = getString(R.string.ys_mt_reserve_invite_count_format, log.attend_num.toString())
        // Builds the record card label from three flags. The record label comes first when
        // isRecord is set. Otherwise the speech or summary label is used alone.
        val sb = StringBuilder()
        if (log.isRecord) {
            if (!log.is_speech && !log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_record))
            } else if (log.is_speech && !log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_record)).append("/").append(getString(R.string.ezm_meeting_end_share_speech))
            } else if (!log.is_speech && log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_record)).append("/").append(getString(R.string.ezm_meeting_end_share_summary))
            } else if (log.is_speech && log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_record)).append("/").append(getString(R.string.ezm_meeting_end_share_speech))
            }
        } else {
            if (log.is_speech && !log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_speech))
            } else if (!log.is_speech && log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_summary))
            } else if (log.is_speech && log.is_summary) {
                sb.append(getString(R.string.ezm_meeting_end_share_speech))
            }
        }
        // An empty label means there is nothing to show, so both the section title and the card
        // are hidden.
        if (sb.isNotEmpty()) {
            tvRecordTitle.visibility = View.VISIBLE
            clRecord.visibility = View.VISIBLE
            tvRecordTxt.text = sb.toString()
            // Chooses the cover. A plain record uses the record cover, a record with speech or
            // summary uses the AI record cover, and speech or summary alone uses the AI cover. All
            // three get 4dp rounded corners.
            if (log.isRecord && !log.is_speech && !log.is_summary) {
                Glide.with(this).load(R.drawable.ezm_bg_cover_record).apply(RequestOptions().transform(RoundedCorners(UiUtils.dpToPx(this, 4f)))).into(ivCover)
            } else {
                if (log.isRecord) {
                    Glide.with(this).load(R.drawable.ezm_bg_cover_ai_record).apply(RequestOptions().transform(RoundedCorners(UiUtils.dpToPx(this, 4f)))).into(ivCover)
                } else {
                    Glide.with(this).load(R.drawable.ezm_bg_cover_ai).apply(RequestOptions().transform(RoundedCorners(UiUtils.dpToPx(this, 4f)))).into(ivCover)
                }
            }
        } else {
            tvRecordTitle.visibility = View.GONE
            clRecord.visibility = View.GONE
        }

        // Maps record_state to text and colour. Values not listed here keep whatever status text
        // was set before.
        when (log.record_state) {
            0 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_SecondFCW))
                tvRecordStatus.setText(R.string.ezm_meeting_end_share_result_ing)
            }
            1 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_SecondFCW))
                tvRecordStatus.setText(R.string.ezm_meeting_end_share_result_done)
            }
            2 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_SecondFCW))
                tvRecordStatus.setText(R.string.ezm_meeting_end_share_result_fail)
            }
            5 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_FF7700))
                // record_expire_at is scaled by 1000 like the other timestamps before the expiry
                // date is formatted into the message.
                tvRecordStatus.text = getString(R.string.ezm_meeting_end_share_result_to_expire, DateTimeUtils.formatDate(log.record_expire_at * 1000))
            }
            3 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_ErrorFC))
                tvRecordStatus.setText(R.string.ezm_meeting_end_share_result_expired)
            }
            4 -> {
                tvRecordStatus.setTextColor(getColor(R.color.ezm_ErrorFC))
                tvRecordStatus.setText(R.string.ezm_meeting_end_share_result_deleted)
            }
        }
    }

    // Mirrors the view model's loading flag onto the base activity's waiting dialog.
    private fun showLoading(show: Boolean) {
        if (show) {
            showWaitingDialog()
        } else {
            dismissWaitingDialog()
        }
    }

    // Only a true value closes the screen; false is ignored.
    private fun onFinishRequested(success: Boolean) {
        if (success) {
            finish()
        }
    }

    private fun showMemberCount(count: Int?) {
        // This writes the same view as bindConferenceLog, so whichever of the two LiveData streams
        // emits last decides the shown count.
        tvMemberCount.text = getString(R.string.ys_mt_reserve_invite_count_format, count.toString())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from the invite, guest, audience or
        // record screens. Fresh data arrives through the observers set in initData.
        viewModel.refreshConference()
    }

    // The companion is named Launcher, and initData reads the extra key through that name.
    companion object Launcher {
        private const val KEY_CONF_LOG = "KEY_CONF_LOG"

        @JvmStatic
        fun start(context: Context, confLog: MtConferenceLog) {
            val intent = Intent(context, HistoryConferenceDetailActivity::class.java)
                .putExtra(KEY_CONF_LOG, confLog)
            context.startActivity(intent)
        }
    }

}
