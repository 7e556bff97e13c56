/*
 * Shows the details of one conference and forwards the user's actions on it to
 * MeetingDetailViewModel. The conference passed in the Intent goes to the view model through
 * updateConference. The view model then pushes data back through four LiveData streams: the
 * conference, a loading flag, a close request and a member count. renderConference redraws the
 * page from each conference value it receives. What is shown depends on the conference state and
 * type, on whether the viewer is the creator, and on whether the account is personal. onResume
 * asks the view model to refresh, so the page is redrawn whenever it comes back to the front.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.MeetingDetailViewModel
import com.pellalio.vcs.ToastHelper
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.TextCircleImageView

/**
 * 会议详情页面
 */
class ConferenceDetailActivity : YsBaseActivity() {

    /**
     * Assigned in initView. Every click handler, initData and onResume use it, so none of them may
     * run before initView.
     */
    private lateinit var viewModel: MeetingDetailViewModel

    override fun provideLayoutId(): Int {
        return R.layout.ys_mt_activity_conference_detail
    }

    override fun initView() {
        // ViewModelProvider(this) scopes the view model to this activity, so the same instance and
        // its LiveData survive a configuration change.
        viewModel = ViewModelProvider(this).get(MeetingDetailViewModel::class.java)
        findViewById<FrameLayout>(R.id.flNavBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<MtTextView>(R.id.ivNavRight).setOnClickListener {
            viewModel.showMoreDialog(this@ConferenceDetailActivity)
        }
        findViewById<AppCompatImageView>(R.id.ivEdit).setOnClickListener {
            // 编辑
            viewModel.startAppointment(this@ConferenceDetailActivity)
        }
        findViewById<LinearLayout>(R.id.llInvite).setOnClickListener {
            viewModel.openInviterList(this@ConferenceDetailActivity)
        }
        //webinar
        findViewById<LinearLayout>(R.id.llGuest).setOnClickListener {
            // The guest row passes 1 and the audience row passes 2. Both share resultLauncher,
            // whose callback ignores the result, so the page refreshes only through onResume.
            viewModel.openMemberInviterList(this@ConferenceDetailActivity, 1, resultLauncher)
        }
        findViewById<LinearLayout>(R.id.llAudience).setOnClickListener {
            viewModel.openMemberInviterList(this@ConferenceDetailActivity, 2, resultLauncher)
        }
        findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk).setOnClickListener {
            // When shouldToast returns true, the click is dropped and joinMeeting is not called.
            if (ToastHelper.shouldToast()) {
                return@setOnClickListener
            }
            // 进入会议
            viewModel.joinMeeting(this@ConferenceDetailActivity)
        }
        findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.ivNavRightSub)
            .setOnClickListener {
                // 分享
                viewModel.shareConference(this@ConferenceDetailActivity)
            }
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener {
            //复制会议号
            viewModel.copyMeetingId()
        }
        // 微信
        findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareWx)
            .setOnClickListener {
                // 分享内容
                viewModel.shareInvitation(this@ConferenceDetailActivity)
            }
        findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareQq)
            .setOnClickListener {
                // 复制邀请
                viewModel.copyInvitation(this@ConferenceDetailActivity)
            }
        findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareLink)
            .setOnClickListener {
                // 发送通知
                viewModel.sendInvitationQuick()
            }
        findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareChat)
            .setOnClickListener {
                // 发送通知签到
                viewModel.sendInvitationDialog(this@ConferenceDetailActivity)
            }

        // enableShare is true only while rbGuestInvite is checked; checking any other button sets
        // it to false. renderConference shows this group only to the creator of a webinar (type 5)
        // that has not ended.
        findViewById<View>(R.id.viewShareRoot).findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                viewModel.enableShare = checkedId == R.id.rbGuestInvite
            }
    }

    // 返回结果无需处理
    private val onActivityResult: ActivityResultCallback<ActivityResult> =
        ActivityResultCallback<ActivityResult> { result ->

        }

    /**
     * Registered in a property initializer, so registration happens while the activity is being
     * constructed, before it is started, as AndroidX requires. onActivityResult must stay declared
     * above this property, because property initializers run in declaration order.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), onActivityResult)


    override fun initData() {
        // tvShareChat is set only here. renderConference never touches it, so its visibility is
        // fixed once per activity instance by the account type.
        if (EzmHelper.getInstance().getAccountData().isPersonalAccount) {
            findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareChat)
                .visibility = View.GONE
        } else {
            findViewById<View>(R.id.viewShareRoot).findViewById<AppCompatTextView>(R.id.tvShareChat)
                .visibility = View.VISIBLE
        }

        // The log extra is nullable, and start() never puts it, so a page opened through start()
        // passes null here.
        val log = intent.getParcelableExtra<MtConferenceLog>("KEY_CONF_LOG")
        // The conference is handed over before any observer is attached. LiveData gives a newly
        // attached observer its current value once the activity is started, so a value posted here
        // still reaches renderConference.
        viewModel.updateConference(intent.getParcelableExtra<MtConference>("KEY_CONF"), log)
        // Each new conference value redraws the whole page. Any view a branch below leaves
        // untouched keeps the visibility set by the layout or by an earlier call.
        viewModel.conferenceLiveData.observe(this, this::renderConference)
        viewModel.loadingLiveData.observe(this, this::onLoadingChanged)
        viewModel.cancelSuccessLiveData.observe(this, this::onFinishRequested)
        viewModel.memberCountLiveData.observe(this, this::onMemberCountChanged)
    }

    private fun renderConference(conf: MtConference) {
        findViewById<TextView>(R.id.tvTitle).setText(conf.title)

        // State 1 and state 2 share the error color and differ only in text, while state 3 uses
        // the lighter color. Any other state leaves tvState with its earlier text and color.
        when (conf.state) {
            1 -> {
                findViewById<TextView>(R.id.tvState)
                    .setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                findViewById<TextView>(R.id.tvState)
                    .setText(R.string.ys_mt_home_item_state_ing)
            }

            2 -> {
                findViewById<TextView>(R.id.tvState)
                    .setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                findViewById<TextView>(R.id.tvState)
                    .setText(R.string.ys_mt_home_item_state_pre2)
            }

            3 -> {
                findViewById<TextView>(R.id.tvState)
                    .setTextColor(resources.getColor(R.color.ezm_c3_lite))
                findViewById<TextView>(R.id.tvState)
                    .setText(R.string.ys_mt_home_item_state_end)
            }
        }

        bindHostAvatar(conf)
        // The type row appears only for state 3. There, type 1 shows the immediate-meeting label,
        // and every other type, including webinar type 5, shows the reserved label.
        if (conf.state == 3) {
            findViewById<LinearLayout>(R.id.llType).visibility = View.VISIBLE
            if (conf.type == 1) {
                findViewById<TextView>(R.id.tvType).setText(R.string.ys_mt_reserve_type_immediate)
            } else {
                findViewById<TextView>(R.id.tvType).setText(R.string.ys_mt_reserve_type_reserve)
            }

        } else {
            findViewById<LinearLayout>(R.id.llType).visibility = View.GONE
        }

        // begin_time is scaled by 1000 before formatting. The date line below uses the same
        // scaling, so the time and the date always come from the same instant.
        findViewById<TextView>(R.id.tvBeginTime).setText(
            DateTimeUtils.formatTime(
                conf.begin_time * 1000, "HH:mm"
            )
        )
        findViewById<TextView>(R.id.tvBeginDate).setText(
            DateTimeUtils.formatTime(
                conf.begin_time * 1000,
                "M月d日"
            ) + " " + DateTimeUtils.weekdayName(
                conf.begin_time * 1000
            )
        )
        // duration is split into whole hours and leftover minutes, and any leftover seconds are
        // dropped. For example, 1800 gives 30 minutes, 7200 gives 2 hours because 7200 % 3600 ==
        // 0, and 5400 gives 1 hour 30 minutes.
        if (conf.duration < 3600) {
            findViewById<TextView>(R.id.tvDuration).setText(
                resources.getString(
                    R.string.ys_mt_duration_format_min,
                    conf.duration / 60
                )
            )
        } else if (conf.duration % 3600 == 0L) {
            findViewById<TextView>(R.id.tvDuration).setText(
                resources.getString(
                    R.string.ys_mt_duration_format_hour,
                    conf.duration / 3600
                )
            )
        } else {
            findViewById<TextView>(R.id.tvDuration).setText(
                resources.getString(
                    R.string.ys_mt_duration_format_hour_min,
                    conf.duration / 3600,
                    (conf.duration % 3600) / 60
                )
            )
        }
        findViewById<TextView>(R.id.tvEndTime).setText(
            DateTimeUtils.formatTime(
                conf.end_time * 1000,
                "HH:mm"
            )
        )
        findViewById<TextView>(R.id.tvEndDate).setText(
            DateTimeUtils.formatTime(
                conf.end_time * 1000,
                "M月d日"
            ) + " " + DateTimeUtils.weekdayName(
                conf.end_time * 1000
            )
        )
        findViewById<TextView>(R.id.tvId).setText(conf.room.no)
        findViewById<TextView>(R.id.tvHostName).setText(conf.account?.nickname)

        // With no account, cert_status is null, which is not equal to 1, so the certification
        // badge is hidden.
        if(conf.account?.cert_status==1){
            findViewById<View>(R.id.layout_cert).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.layout_cert).visibility = View.GONE
        }

        // isCreator comes from isManager on the conference's account_id. It controls the main
        // button, the nav actions, the share area and whether the invite rows can be tapped.
        val isCreator = EzmHelper.getInstance().isManager(conf.account_id)

        // States 1 and 2 show the enter button for everyone. State 3 turns it into the restart
        // button, for the creator only. Any other state hides it.
        when (conf.state) {
            1, 2 -> {
                findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                    .visibility = View.VISIBLE
                findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                    .setText(R.string.ys_mt_detail_enter)
            }

            3 -> {
                if (isCreator) {
                    findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                        .visibility = View.VISIBLE
                    findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                        .setText(R.string.ys_mt_history_button_restart)
                } else {
                    findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                        .visibility = View.GONE
                }
            }

            else -> {
                findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.btnOk)
                    .visibility = View.GONE
            }
        }


        // An ended meeting hides the nav actions, whoever is viewing it, and keeps the share area
        // only for the creator, who needs its restart button.
        if (conf.state == 3) {
            //已经结束
            findViewById<MtTextView>(R.id.ivNavRight).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivEdit).visibility = View.GONE
            findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.ivNavRightSub).visibility = View.GONE
            findViewById<View>(R.id.viewShareRoot).visibility =
                if (isCreator) View.VISIBLE else View.GONE
        } else {
            //非会议创建者隐藏
            if (isCreator) {
                // Only the creator of a conference that has not ended gets the more menu and the
                // edit icon.
                findViewById<MtTextView>(R.id.ivNavRight).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivEdit).visibility = View.VISIBLE
                // For a webinar, the plain invite text is swapped for the radio group that drives
                // enableShare.
                if (conf.type == 5) {
                    //webinar
                    findViewById<View>(R.id.viewShareRoot).findViewById<TextView>(R.id.tvInviteMemberTxt)
                        .visibility = View.GONE
                    findViewById<View>(R.id.viewShareRoot).findViewById<RadioGroup>(R.id.radioGroup).visibility =
                        View.VISIBLE
                } else {
                    findViewById<View>(R.id.viewShareRoot).findViewById<TextView>(R.id.tvInviteMemberTxt)
                        .visibility = View.VISIBLE
                    findViewById<View>(R.id.viewShareRoot).findViewById<RadioGroup>(R.id.radioGroup).visibility =
                        View.GONE
                }

            } else {
                findViewById<MtTextView>(R.id.ivNavRight).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivEdit).visibility = View.GONE
                findViewById<View>(R.id.viewShareRoot).findViewById<TextView>(R.id.tvInviteMemberTxt)
                    .visibility = View.VISIBLE
                findViewById<View>(R.id.viewShareRoot).findViewById<RadioGroup>(R.id.radioGroup).visibility =
                    View.GONE
            }
            // For conferences that have not ended, isMtAppPackage decides two things. When it is
            // true, the share button is hidden and the share area is forced visible. When it is
            // false, the share button is shown and the share area keeps whatever visibility it
            // already had.
            if (MeetingCopyUtil.isMtAppPackage()) {
                findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.ivNavRightSub).visibility =
                    View.GONE
                findViewById<View>(R.id.viewShareRoot).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.viewShareRoot).findViewById<Button>(R.id.ivNavRightSub).visibility =
                    View.VISIBLE

            }


        }
        //备注
        if (conf.content != null && !conf.content.isEmpty()) {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvContent).text = conf.content
        } else {
            findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
        }
        //是否是个人版
        if (EzmHelper.getInstance().getAccountData().isPersonalAccount) {
            // A personal account sees none of the invite rows, whatever the conference type.
            // tvWebinarTag is left as it was in this case.
            findViewById<LinearLayout>(R.id.llGuest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAudience).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llInvite).visibility = View.GONE
        } else if (conf.type == 5) {
            //webinar 嘉宾邀请
            findViewById<TextView>(R.id.tvWebinarTag).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llGuest).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAudience).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llInvite).visibility = View.GONE
            //主持人 、显示、进入设置页面
            if (isCreator) {
                findViewById<ImageView>(R.id.ivGuestArrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivAudienceArrow).visibility = View.VISIBLE
                // A disabled row does not call its click listener. So only the creator can reach
                // openMemberInviterList, and non-creators lose the arrows that hint the row can be
                // tapped.
                findViewById<LinearLayout>(R.id.llGuest).setEnabled(true)
                findViewById<LinearLayout>(R.id.llAudience).setEnabled(true)
            } else {
                findViewById<ImageView>(R.id.ivGuestArrow).visibility = View.GONE
                findViewById<ImageView>(R.id.ivAudienceArrow).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llGuest).setEnabled(false)
                findViewById<LinearLayout>(R.id.llAudience).setEnabled(false)
            }

            // An ended webinar shows guest_num and audience_num under the management titles. An
            // active webinar shows guest_total and audience_total under the invitation titles.
            if (conf.state == 3) {
                findViewById<TextView>(R.id.tvGuestTxt).text =
                    getString(R.string.ys_mt_room_mem_manage_title_guest)
                findViewById<TextView>(R.id.tvAudienceText).text =
                    getString(R.string.ys_mt_room_mem_manage_title_audience)
                findViewById<TextView>(R.id.tvGuestNum).text = getString(
                    R.string.ys_mt_reserve_invite_count_format,
                    conf.guest_num.toString()
                )
                findViewById<TextView>(R.id.tvAudienceNum).text = getString(
                    R.string.ys_mt_reserve_invite_count_format,
                    conf.audience_num.toString()
                )
            } else {
                findViewById<TextView>(R.id.tvGuestTxt).text =
                    getString(R.string.ys_mt_webinar_invite_title_guest)
                findViewById<TextView>(R.id.tvAudienceText).text =
                    getString(R.string.ys_mt_webinar_invite_title_audience)
                findViewById<TextView>(R.id.tvGuestNum).text = getString(
                    R.string.ys_mt_reserve_invite_count_format,
                    conf.guest_total.toString()
                )
                findViewById<TextView>(R.id.tvAudienceNum).text = getString(
                    R.string.ys_mt_reserve_invite_count_format,
                    conf.audience_total.toString()
                )
            }
        } else {
            findViewById<TextView>(R.id.tvWebinarTag).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llGuest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAudience).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llInvite).visibility = View.VISIBLE
            //主持人显示、进入设置页面
            if (isCreator) {
                findViewById<MtTextView>(R.id.iconArrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llInvite).setEnabled(true)

            } else {
                findViewById<MtTextView>(R.id.iconArrow).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llInvite).setEnabled(false)
            }
            // In the ordinary branch, only the label of llInvite changes with the state. The count
            // comes separately from memberCountLiveData through onMemberCountChanged.
            if (conf.state == 3) {
                findViewById<TextView>(R.id.tvInviteTxt).text =
                    getString(R.string.ys_mt_detail_invite_member)
            } else {
                findViewById<TextView>(R.id.tvInviteTxt).text =
                    getString(R.string.ys_mt_reserve_item_wl_txt)
            }
        }
    }

    /**
     * The old drawable is cleared before the load starts, so a previous host's portrait is not
     * shown while Glide fetches the new one. The nickname text is set on the same view before the
     * image request.
     */
    private fun bindHostAvatar(conf: MtConference) {
        findViewById<TextCircleImageView>(R.id.ivAvatar)
            .setImageDrawable(null)

        findViewById<TextCircleImageView>(R.id.ivAvatar)
            .setText(conf.account?.nickname)
        Glide.with(this@ConferenceDetailActivity)
            .load(conf.account?.portrait)
            .into(findViewById<TextCircleImageView>(R.id.ivAvatar))
    }

    /**
     * Maps the view model's loading flag straight onto the base class's waiting dialog, so each
     * true should be followed by a false, or the dialog stays up.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showWaitingDialog()
        } else {
            dismissWaitingDialog()
        }
    }

    /**
     * Only true closes the page; false is ignored. The view model sends this after a successful
     * cancel.
     */
    private fun onFinishRequested(finish: Boolean) {
        if (finish) {
            finish()
        }
    }

    /**
     * Updated apart from renderConference. A conference refresh does not reset this count, and a
     * count update does not redraw the rest of the page.
     */
    private fun onMemberCountChanged(count: Int) {
        findViewById<TextView>(R.id.tvMemberCount).text =
            getString(R.string.ys_mt_reserve_invite_count_format, count.toString())
    }

    companion object ConferenceDetailLauncher {

        @JvmStatic
        fun start(
            context: Context,
            conf: MtConference,
        ) {
            // The conference goes in under "KEY_CONF", the same key initData reads, so the two
            // strings must stay equal.
            val intent = Intent(context, ConferenceDetailActivity::class.java)
                .putExtra("KEY_CONF", conf)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        // Runs on the first display and on every return to this page, for example after editing or
        // inviting. It relies on initView having already assigned viewModel.
        super.onResume()
        viewModel.refreshConference()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.memberCountLiveData
    }
}
