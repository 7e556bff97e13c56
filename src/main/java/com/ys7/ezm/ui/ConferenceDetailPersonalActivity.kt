/*
 * Shows one meeting's details, reading a conference and its log from the launching intent and
 * passing them to a MeetingDetailViewModel. The view model's conferenceLiveData drives the whole
 * screen. Each emission re-renders the title, state, times, duration, room settings, the record
 * row and the invite row, and sets which actions are visible for the current user. Button clicks
 * are forwarded to view model calls that receive this activity. onResume asks the view model to
 * refresh, so the observers redraw whenever the screen comes back to the foreground.
 */
package com.ys7.ezm.ui

import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.MeetingDetailViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog
import com.ys7.ezm.ui.base.YsBaseActivity

import kotlinx.android.synthetic.main.ys_mt_activity_conference_detail_personal.*

class ConferenceDetailPersonalActivity : YsBaseActivity() {
override fun provideLayoutId(): Int = R.layout.ys_mt_activity_conference_detail_personal
    companion object {


    }

    // Assigned in initView. initData and every click handler use it, so they depend on initView
    // having run first, otherwise access throws UninitializedPropertyAccessException.
    private lateinit var viewModel: MeetingDetailViewModel



    private fun bindHostAvatar(conference: MtConference) {
        // Clears the previous image so a stale portrait is not shown while Glide loads the new
        // one.
        ivAvatar.setImageDrawable(null)
        ivAvatar.apply {

            setText(conference.account?.nickname)

            // Glide.with(activity) ties the load to this activity's lifecycle. A null portrait URL
            // is passed through as is.
            Glide.with(this@ConferenceDetailPersonalActivity)
                .load(conference.account?.portrait)
                .into(ivAvatar)
        }
    }

    override fun initView() {

        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so the observed data survives rotation.
        viewModel = ViewModelProvider(this).get(MeetingDetailViewModel::class.java)

        flNavBack.setOnClickListener { onBackClick(it) }
        ivNavRight.setOnClickListener { onNavRightClick(it) }
        btnOk.setOnClickListener { onOkClick(it) }
        ivNavRightSub.setOnClickListener { onNavRightSubClick(it) }
        ivCopy.setOnClickListener { onCopyClick(it) }
        llInvite.setOnClickListener { onInviteClick(it) }
        llRecord.setOnClickListener { onRecordClick(it) }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onNavRightClick(view: View) {
        viewModel.showMoreDialog(this@ConferenceDetailPersonalActivity)
    }

    private fun onOkClick(view: View) {
        viewModel.joinMeeting(this@ConferenceDetailPersonalActivity)
    }

    private fun onNavRightSubClick(view: View) {
        viewModel.shareConference(this@ConferenceDetailPersonalActivity)
    }

    private fun onCopyClick(view: View) {
        viewModel.copyMeetingId()
    }

    private fun onInviteClick(view: View) {
        viewModel.openInviterList(this@ConferenceDetailPersonalActivity)
    }

    private fun onRecordClick(view: View) {
        viewModel.openRecord(this@ConferenceDetailPersonalActivity)
    }

    override fun initData() {
        // Either extra may be null. Both are handed to updateConference unchecked.
        val conferenceLog = intent.getParcelableExtra<MtConferenceLog>("KEY_CONF_LOG")
        val conf = intent.getParcelableExtra<MtConference>("KEY_CONF")

        viewModel.updateConference(conf, conferenceLog)
        // Captured by the observer below and recomputed on every emission. It gates the restart
        // button, the nav actions and the invite row.
        var isManager = false

        viewModel.conferenceLiveData.observe(this) {
            this@ConferenceDetailPersonalActivity.tvTitle.text = it.title
            // Only states 1, 2 and 3 set the label. Any other value leaves tvState as it was.
            when (it.state) {
                1 -> {
                    tvState.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                    tvState.setText(R.string.ys_mt_home_item_state_ing)
                }
                2 -> {
                    tvState.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                    tvState.setText(R.string.ys_mt_home_item_state_pre2)
                }
                3 -> {
                    tvState.setTextColor(resources.getColor(R.color.ezm_c3_lite))
                    tvState.setText(R.string.ys_mt_home_item_state_end)
                }
            }

            if (it.state == 3) {
                llType.visibility = View.VISIBLE
            } else {
                llType.visibility = View.GONE
            }

            // Type 1 shows the immediate label, and every other value shows the reserve label.
            if (it.type == 1) {
                tvType.setText(R.string.ys_mt_reserve_type_immediate)
            } else {
                tvType.setText(R.string.ys_mt_reserve_type_reserve)
            }

            bindHostAvatar(it)
            // begin_time and end_time are multiplied by 1000, so they are treated as seconds and
            // converted to milliseconds for formatting.
            tvBeginTime.text = DateTimeUtils.formatTime(it.begin_time * 1000, "HH:mm")
            tvBeginDate.text = "${DateTimeUtils.formatTime(it.begin_time * 1000, "M月d日")} ${DateTimeUtils.weekdayName(it.begin_time * 1000)}"
            val duration = it.duration
            // Duration is in seconds. For example, 1800 gives 30 minutes; 7200 has no remainder
            // and gives 2 hours; 5400 gives 1 hour and 5400 % 3600 / 60 = 30 minutes.
            if (duration < 3600) {
                tvDuration.text = resources.getString(R.string.ys_mt_duration_format_min, it.duration / 60)
            } else {
                if (duration % 3600 == 0L) {
                    tvDuration.text = resources.getString(R.string.ys_mt_duration_format_hour, it.duration / 3600)
                } else {
                    tvDuration.text = resources.getString(R.string.ys_mt_duration_format_hour_min, it.duration / 3600, (it.duration % 3600) / 60)
                }
            }
            tvEndTime.text = DateTimeUtils.formatTime(it.end_time * 1000, "HH:mm")
            tvEndDate.text = "${DateTimeUtils.formatTime(it.end_time * 1000, "M月d日")} ${DateTimeUtils.weekdayName(it.end_time * 1000)}"
            tvId.text = it.room.no
            tvHostName.text = it.account?.nickname
            // The password row appears only when the room has a non-empty password.
            if (it.room.password.isNullOrEmpty()) {
                llPassword.visibility = View.GONE
            } else {
                tvPasswordWithPassword.setPassword(it.room.password)
                llPassword.visibility = View.VISIBLE
            }

            // Only mute values 0 to 2 set the text. Other values leave the previous text.
            when(it.room.mute) {
                0 -> tvMuteSets.setText(R.string.ys_mt_sets_mute_auto_close)
                1 -> tvMuteSets.setText(R.string.ys_mt_sets_mute_auto_open)
                2 -> tvMuteSets.setText(R.string.ys_mt_sets_mute_auto_limit)
            }

            ///////// 权限///////
            isManager = EzmHelper.getInstance().isManager(it.account_id)

            // These switches only mirror the conference settings here. Nothing in this screen
            // listens for changes to them.
            swWaiting.isChecked = it.room.external_waiting_room_state == 1
            swWatermark.isChecked = it.water_mark
            swRecord.isChecked = it.screen_shot

            // Ongoing (1) and upcoming (2) meetings offer entering. An ended meeting (3) offers a
            // restart only to a manager, and any other state hides the button.
            when(it.state) {
                1, 2 -> {
                    btnOk.visibility = View.VISIBLE
                    btnOk.setText(R.string.ys_mt_detail_enter)
                }
                3 -> {
                    if (isManager) {
                        btnOk.visibility = View.VISIBLE
                        btnOk.setText(R.string.ys_mt_history_button_restart)
                    } else {
                        btnOk.visibility = View.GONE
                    }
                }
                else -> {
                    btnOk.visibility = View.GONE
                }
            }

            //title
            if (it.state == 3) {
                ivNavRight.visibility = View.GONE
                ivNavRightSub.visibility = View.GONE
            } else if (isManager) {
                ivNavRight.visibility = View.VISIBLE
                ivNavRightSub.visibility = View.VISIBLE
            } else {
                ivNavRight.visibility = View.GONE
                ivNavRightSub.visibility = View.VISIBLE
            }

            // Disabling llInvite stops its click listener from reaching openInviterList for
            // non-managers.
            if (isManager) {
                iconArrow.visibility = View.VISIBLE
                llInvite.isEnabled = true
            } else {
                iconArrow.visibility = View.GONE
                llInvite.isEnabled = false
            }

            if (it.content.isNullOrEmpty()) {
                llContent.visibility = View.GONE
            } else {
                llContent.visibility = View.VISIBLE
                tvContent.text = it.content
            }

            // Collects a label for each present item (recording, transcript, minutes), each
            // followed by "/". For example, recording plus minutes builds "A/B/", and the trailing
            // slash is removed below to give "A/B".
            var recordTxt = StringBuilder()
            if (it.isRecord) {
                recordTxt.append(resources.getString(R.string.ys_mt_history_record_exist_file)).append("/")
            }

            if (it.is_speech) {
                recordTxt.append(resources.getString(R.string.ys_mt_room_more_transmit)).append("/")
            }

            if (it.is_summary) {
                recordTxt.append(resources.getString(R.string.ys_mt_room_more_minutes)).append("/")
            }
            if(recordTxt.isNotEmpty()) {
                llRecord.visibility = View.VISIBLE
                view_gap2.visibility = View.VISIBLE
                // Safe to drop the last character because the builder is non-empty here and always
                // ends with "/".
                tvRecordTxt.text = recordTxt.deleteCharAt(recordTxt.length - 1).toString()
                // The file count is shown only when recordings are the sole item. Any mix shows
                // the generic "exists" label.
                if (it.isRecord && !it.is_speech && !it.is_summary) {
                    tvRecordNum.text = getString(R.string.ys_mt_history_record_num_format, viewModel.getRecordFileCount())
                } else {
                    tvRecordNum.setText(R.string.ys_mt_history_record_exist)
                }
            } else {
                llRecord.visibility = View.GONE
                view_gap2.visibility = View.GONE
            }
            if (it.state == 3) {
                llInvite.visibility = View.VISIBLE
                view_gap.visibility = View.VISIBLE
                tvInviteTxt.text = getString(R.string.ys_mt_detail_invite_member)
                // Initial count from the intent's log. memberCountLiveData may later overwrite the
                // same view.
                tvMemberCount.text = getString(R.string.ys_mt_reserve_invite_count_format, conferenceLog?.attend_num.toString())
            } else {
                llInvite.visibility = View.GONE
                view_gap.visibility = View.GONE
            }
        }

        viewModel.loadingLiveData.observe(this) {
            if (it) showWaitingDialog() else dismissWaitingDialog()
        }

        // Closes the screen once the view model reports a successful cancel. A false value is
        // ignored.
        viewModel.cancelSuccessLiveData.observe(this) {
            if (it) finish()
        }

        viewModel.memberCountLiveData.observe(this) {
            tvMemberCount.text = getString(R.string.ys_mt_reserve_invite_count_format, it.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including the first start after initData.
        viewModel.refreshConference()
    }

}
