/*
 * Lets the user view and change a meeting's security settings from a bottom sheet. Four switches
 * call update methods that compare the wanted value with presenter.getRoom(). Each sends one
 * MeetingApi request only when the value differs or no room is known, and the callbacks toast
 * server errors. The room observer is attached in initViews and removed in onDismissed; it
 * rewrites the permission labels and switch states from RoomLiveData.room. EventBus events redraw
 * host-only rows when the signed-in account's role changes, and they also request Allow for the
 * external-member limits. Row clicks open child dialogs or record activities for the current
 * conference.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Models.ExternalMemberLimit
import com.pellalio.vcs.Models.ExternalWaitingRoomState
import com.pellalio.vcs.Models.Room
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtCorpExternalMemberLimitAllowEvent
import com.ys7.ezm.event.MtExternalMemberLimitAllowEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.WebinarMembersAccessLogActivity
import com.ys7.ezm.ui.WebinarMembersInviteLogActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bottom sheet of room security settings: switches send one request per change, and the room
 * observer keeps rows and switches in line with RoomLiveData.
 */
class RoomSecurityDialog(ctx: Context, val presenter: ConferencePresenter) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    /**
     * Constructor context kept for child dialogs, activity launches and the observer; initViews
     * casts it to YsBaseActivity, so it must be one.
     */
    val activityContext: Context = ctx

    /**
     * One listener shared by every clickable row; onItemClick tells the rows apart by view id.
     */
    private val clickListener = View.OnClickListener {
        onItemClick(it)
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_security
    }

    /**
     * Each row opens one of two things: a child dialog that copies this sheet's full-height flag,
     * or a record activity for the presenter's current conference.
     */
    private fun onItemClick(view: View) {
        when (view.id) {
            R.id.llInvitedList -> {
                // Clears the cached invited list before InviterDialog opens, so the dialog does
                // not start out showing an earlier list.
                RoomLiveData.invitedList.value = null
                InviterDialog(activityContext, presenter).apply {
                    setFullHeightFlag(this@RoomSecurityDialog.getFullHeightFlag())
                }.show()
            }//被邀名单
            R.id.llInternalList -> {
                InternalManageDialog(activityContext, presenter).apply {
                    setFullHeightFlag(this@RoomSecurityDialog.getFullHeightFlag())
                }.show()
            }//内部参会权限
            R.id.llExternalList -> {
                ExternalManageDialog(activityContext, presenter).apply {
                    setFullHeightFlag(this@RoomSecurityDialog.getFullHeightFlag())
                }.show()
            }//外部参会权限
            R.id.llEnterRecords -> {
                WebinarMembersAccessLogActivity.launcher.start(activityContext, presenter.enterRoomData.conf)
            }//入会记录
            R.id.llInviteRecords -> {
                WebinarMembersInviteLogActivity.launcher.start(activityContext, presenter.enterRoomData.conf)
            }//邀请记录
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Sets up listeners only: the close button and one checked-change listener per switch. In
     * MOA-family apps it also picks the external-permission label by intl or non-intl package.
     */
    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { onCloseClick(it) }
        findViewById<Switch>(R.id.swSensitive).setOnCheckedChangeListener(::onSensitiveChanged)
        findViewById<Switch>(R.id.swWaiting).setOnCheckedChangeListener(::onWaitingChanged)
        findViewById<Switch>(R.id.swWatermark).setOnCheckedChangeListener(::onWatermarkChanged)
        findViewById<Switch>(R.id.swRecord).setOnCheckedChangeListener(::onRecordChanged)
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            if (MeetingCopyUtil.isMoaIntlPackage()) {
                findViewById<TextView>(R.id.tvExternalPer).setText(R.string.ys_mt_room_security_outside_hiklink_intl)
            } else {
                findViewById<TextView>(R.id.tvExternalPer).setText(R.string.ys_mt_room_security_outside_hiklink)
            }
        }
    }

    private fun onSensitiveChanged(button: CompoundButton, checked: Boolean) {
        updateSensitive(checked)
    }

    /**
     * Checked maps to External_Open and unchecked maps to External_Close.
     */
    private fun onWaitingChanged(button: CompoundButton, checked: Boolean) {
        updateWaitingRoom(if (checked) ExternalWaitingRoomState.External_Open else ExternalWaitingRoomState.External_Close)
    }

    private fun onWatermarkChanged(button: CompoundButton, checked: Boolean) {
        updateWatermark(checked)
    }

    private fun onRecordChanged(button: CompoundButton, checked: Boolean) {
        updateScreenShot(checked)
    }

    /**
     * A null room leaves every view as it was. The external label needs both limits to agree.
     * Allow with Allow gives the union text, and NotAllow with NotAllow gives the disallow text. A
     * mix, such as Allow with corporate NotAllow, blanks the label.
     */
    private val roomObserver = Observer<Room?> {
        if (it != null) {
            if (it.accessWhitelist) {
                findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_room_security_internal_per_invited)
            } else {
                findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_room_security_internal_per_all)
            }
            val extLimitState = it.externalMemberLimit
            val corpExtLimitState = it.corpExternalMemberLimit
            when {
                extLimitState == ExternalMemberLimit.Allow && corpExtLimitState == ExternalMemberLimit.Allow -> {
                    findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_allow_all_union)
                }
                extLimitState == ExternalMemberLimit.NotAllow && corpExtLimitState == ExternalMemberLimit.NotAllow -> {
                    findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_disallow_all)
                }
                else -> {
                    findViewById<TextView>(R.id.tvExternal).setText("")
                }
            }

            // Setting isChecked fires the switch listeners. The update methods send a request only
            // if the value differs from presenter.getRoom(), so a switch moved to the value
            // already held there sends nothing.
            findViewById<Switch>(R.id.swSensitive).isChecked = it.memberSensitiveState
            findViewById<Switch>(R.id.swWaiting).isChecked = it.externalWaitingRoomState == ExternalWaitingRoomState.External_Open
            findViewById<Switch>(R.id.swWatermark).isChecked = it.externalWaterMark
            findViewById<Switch>(R.id.swRecord).isChecked = it.externalScreenShot
        }
    }

    /**
     * Answers false for this sheet in every case; the flag passed to child dialogs comes from
     * getFullHeightFlag instead.
     */
    override fun isFullHeight(): Boolean {
        return false
    }

    override fun initViews() {
        // Observation follows the activity's lifecycle rather than the dialog's, which is why
        // onDismissed has to remove the observer.
        RoomLiveData.room.observe(activityContext as YsBaseActivity, roomObserver)
        // The starting role comes from the presenter; later role changes arrive through the
        // MtAccountNotifyEvent handler.
        applyHostVisibility(presenter.isHostOrUnionHost)
        // Invite records is clickable for every role; the other rows get the listener only in
        // applyHostVisibility's host branch.
        findViewById<LinearLayout>(R.id.llInviteRecords).setOnClickListener(clickListener)
    }

    override fun onDismissed() {
        // Stops room updates from reaching the views of a sheet that is no longer shown.
        RoomLiveData.room.removeObserver(roomObserver)
    }

    /**
     * For hosts, a personal conference shows llPersonalItems in place of llHostItems, the
     * enter-records row is shown, and every host row gets the listener. For other roles, the host
     * rows and enter records are hidden. llPersonalItems and any listeners attached earlier keep
     * their previous state.
     */
    private fun applyHostVisibility(isHost: Boolean) {
        if (isHost) {
            if (presenter.enterRoomData.isPersonalConf) {
                findViewById<LinearLayout>(R.id.llHostItems).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llPersonalItems).visibility = View.VISIBLE;
            } else {
                findViewById<LinearLayout>(R.id.llHostItems).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llPersonalItems).visibility = View.GONE;
            }
            findViewById<LinearLayout>(R.id.llEnterRecords).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llInvitedList).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llInternalList).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llExternalList).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llEnterRecords).setOnClickListener(clickListener)
        } else {
            findViewById<LinearLayout>(R.id.llHostItems).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEnterRecords).visibility = View.GONE
        }
    }

    /**
     * Host or union host only. It sends type.number when no room is known or the corporate limit
     * differs, so a repeated Allow event while the limit is already Allow sends nothing.
     */
    private fun updateCorpLimit(type: ExternalMemberLimit) {
        if (!presenter.isHostOrUnionHost) {
            return
        }
        if (presenter.getRoom() == null || presenter.getRoom().corpExternalMemberLimit != type) {
            MeetingApi.setConferenceCorpExternalMemberLimit(presenter.enterRoomData.conf.id, type.number, CorpLimitCallback())
        }
    }

    /**
     * Same gate as updateCorpLimit, but it compares and sets the non-corporate external member
     * limit.
     */
    private fun updateExternalLimit(type: ExternalMemberLimit) {
        if (!presenter.isHostOrUnionHost) {
            return
        }
        if (presenter.getRoom() == null || presenter.getRoom().externalMemberLimit != type) {
            MeetingApi.setConferenceExternalMemberLimit(presenter.enterRoomData.conf.id, type.number, ExternalLimitCallback())
        }
    }

    /**
     * Host-only; the switch state is sent as a boolean rather than as an enum number.
     */
    private fun updateSensitive(state: Boolean) {
        if (!presenter.isHostOrUnionHost) {
            return
        }
        if (presenter.getRoom() == null || presenter.getRoom().memberSensitiveState != state) {
            MeetingApi.setConferenceMemberSensitiveState(presenter.enterRoomData.conf.id, state, SensitiveCallback())
        }
    }

    private fun updateWaitingRoom(state: ExternalWaitingRoomState) {
        // No isHostOrUnionHost check here; the request goes out whenever the value differs or the room
        // is null.
        if (presenter.getRoom() == null || presenter.getRoom().externalWaitingRoomState != state) {
            // Sends the enum's number; the callback is built inline because a failure has to undo
            // this sheet's switch.
            MeetingApi.setConferenceExternalWaitingRoomState(presenter.enterRoomData.conf.id, state.number, object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    // Any failure sets the switch back to the other state. Code 410 opens a dialog whose
                    // positive button re-attaches the presenter context; other codes show the
                    // server message.
                    if (!t.succeed()) {
                        // Example: a failed request to open turns the switch off. That fires
                        // onWaitingChanged with External_Close, which sends nothing if the room
                        // still holds Close.
                        findViewById<Switch>(R.id.swWaiting).isChecked = state != ExternalWaitingRoomState.External_Open
                        if (t.code == "410") {
                            CommonDialog.CommonDialogBuilder(activityContext).setTitle(R.string.ys_mt_room_security_waiting_room_close_title).setMessage(R.string.ys_mt_room_security_waiting_room_close_msg)
                                    .setPositiveButton(R.string.ys_mt_room_security_waiting_room_close_pos) { dialog, which ->
                                        val context = presenter.context
                                        // Falls back to this sheet's context when the presenter
                                        // has none.
                                        presenter.showWaitingMembers(context ?: activityContext)
                                    }
                                    .setNegativeButton(R.string.ezm_i_known, null)
                                    .setKeepShowingOnButtonClick(false).create().show()
                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * Like updateWaitingRoom, this has no host check: the request depends only on whether the
     * value differs or no room is known.
     */
    private fun updateWatermark(waterMark: Boolean) {
        if (presenter.getRoom() == null || presenter.getRoom().externalWaterMark != waterMark) {
            MeetingApi.setConferenceWaterMark(presenter.enterRoomData.conf.id, waterMark, WatermarkCallback())
        }
    }

    private fun updateScreenShot(screenShot: Boolean) {
        // Same rule as updateWatermark, applied to the screenshot setting driven by swRecord.
        if (presenter.getRoom() == null || presenter.getRoom().externalScreenShot != screenShot) {
            MeetingApi.setConferenceScreenShot(presenter.enterRoomData.conf.id, screenShot, ScreenShotCallback())
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // Acts only on notices about the signed-in account. A role of CR_Host or CR_UnionHost
        // shows the host rows, and any other role hides them.
        if (TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id)) {
            applyHostVisibility(event.account.role == ConferenceRole.CR_Host || event.account.role == ConferenceRole.CR_UnionHost)
        }
    }

    /**
     * These events only ever request Allow, and only from isHostOrUnionHost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCorpExternalMemberLimitAllowEvent) {
        // Requests corporate Allow; updateCorpLimit drops the request for non-hosts or when the
        // limit is already Allow.
        updateCorpLimit(ExternalMemberLimit.Allow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExternalMemberLimitAllowEvent) {
        // Requests external Allow through updateExternalLimit, under the same rules.
        updateExternalLimit(ExternalMemberLimit.Allow)
    }
}
