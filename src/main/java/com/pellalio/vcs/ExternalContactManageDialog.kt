/*
 * Bottom sheet where a host chooses whether enterprise external members may join a webinar: all
 * may join, only invited members may join, or none may join. The three radio buttons follow
 * RoomLiveData.room, which is observed from initViews until onDismissed. When the checked button
 * changes, the matching limit is sent to MeetingApi only if it differs from presenter.room's
 * current value, and MemberLimitCallback toasts the message of a failed response. Touching the
 * "only invited" or "disallow all" button while it is unchecked first opens a confirmation dialog.
 * The sheet also listens on EventBus and closes when a notice for the current account shows a role
 * other than host or co-host.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExternalContactManageDialog(
    private val ctx: Context,
    private val presenter: ConferencePresenter
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    override fun getLayoutId(): Int = R.layout.ezm_ezviz_dialog_webinar_external_contact_manage

    override fun isFullHeight(): Boolean = false

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            this.onCloseClick(it)
        }
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            // Builds for which isMoaFamilyApp is true show a different title string.
            findViewById<TextView>(R.id.tvCorpPerTitle).setText(R.string.ys_mt_room_security_external_corp_per_title_hiklink)
        }

        // The touch listener's return value decides whether the radio button receives the touch.
        // Returning true stops the button from toggling, so the only way to switch to it is the
        // dialog's confirm action.
        findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).setOnTouchListener { v, event ->
            onAllowInvitedTouch(v, event)
        }
        findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).setOnTouchListener { v, event ->
            onDisallowAllTouch(v, event)
        }

        findViewById<RadioGroup>(R.id.radioGroupCorp).setOnCheckedChangeListener { group, checkedId ->
            onLimitChanged(group, checkedId)
        }
    }

    /**
     * The two touch handlers share this field, so only one confirmation dialog exists at a time.
     * It is reset to null on dismiss, so the next touch builds a new dialog with the right message
     * for that button.
     */
    private var alertDialog: CommonDialog? = null

    private fun onAllowInvitedTouch(view: View, event: MotionEvent): Boolean {
        // A button that is already checked needs no confirmation. Returning false lets the touch
        // reach the button, which changes nothing.
        if (!findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).isChecked) {
            if (alertDialog == null) {
                alertDialog = CommonDialog.CommonDialogBuilder(ctx)
                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                    .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg1)
                    .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                        findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).performClick()
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setCancelable(false)
                    .setOnDismissListener { //释放
                        // Without this reset, a later touch on the other button would reuse this
                        // dialog with the wrong message and confirm action.
                        alertDialog = null
                    }
                    .create()
            }
            // One tap sends several MotionEvents through this listener (down, then up). The
            // isShowing check stops the later events from showing the same dialog again.
            if (alertDialog?.isShowing != true) {
                alertDialog?.show()
            }
            return true
        }
        return false
    }

    private fun onDisallowAllTouch(view: View, event: MotionEvent): Boolean {
        if (!findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).isChecked) {
            if (alertDialog == null) {
                // The message string depends on isMoaFamilyApp. The confirm action clicks the
                // disallow-all button, which then triggers onLimitChanged.
                alertDialog = CommonDialog.CommonDialogBuilder(ctx)
                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                    .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_room_security_external_alert_dialog_msg2_2_hiklink else R.string.ys_mt_room_security_external_alert_dialog_msg2_2)
                    .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                        findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).performClick()
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setCancelable(false)
                    .setOnDismissListener { //释放
                        alertDialog = null
                    }
                    .create()
            }
            if (alertDialog?.isShowing != true) {
                alertDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * This also runs when updateLimitSelection checks a button in code. Checked ids other than the
     * three known buttons are ignored.
     */
    private fun onLimitChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rbCorpAllowAll) {
            updateExternalLimit(Models.ExternalMemberLimit.Allow)
        } else if (checkedId == R.id.rbCorpAllowInvited) {
            updateExternalLimit(Models.ExternalMemberLimit.OnlyInviteAllow)
        } else if (checkedId == R.id.rbCorpDisallowAll) {
            updateExternalLimit(Models.ExternalMemberLimit.NotAllow)
        }
    }

    /**
     * A null room is ignored, so the current selection stays as it is.
     */
    private val roomObserver = Observer<Models.Room?> {
        it?.run {
            updateLimitSelection(it)
        }
    }

    private fun updateLimitSelection(room: Models.Room) {
        // Any other limit value falls to the empty branch and leaves the selection unchanged.
        when (room.corpExternalMemberLimit) {
            Models.ExternalMemberLimit.Allow -> {
                findViewById<AppCompatRadioButton>(R.id.rbCorpAllowAll).isChecked = true
            }
            Models.ExternalMemberLimit.OnlyInviteAllow -> {
                findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).isChecked = true
            }
            Models.ExternalMemberLimit.NotAllow -> {
                findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).isChecked = true
            }
            else -> {
            }
        }
    }


    override fun shouldRegisterEventBus(): Boolean = true

    override fun initViews() {
        // ctx must be a YsBaseActivity, or the cast throws. The observer is tied to the activity's
        // lifecycle, so it is also removed in onDismissed to stop updates after the sheet closes.
        RoomLiveData.room.observe(ctx as YsBaseActivity, roomObserver)
    }

    override fun onDismissed() {
        RoomLiveData.room.removeObserver(roomObserver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // TextUtils.equals compares the event's account id with the logged-in account id and
        // treats two null ids as equal.
        if (TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id)) {
            //主持 联合主持 不变
            if (event.account.role == Models.ConferenceRole.CR_Host || event.account.role == Models.ConferenceRole.CR_UnionHost) {
                return
            }
            dismiss()
        }
    }

    /**
     * 设置企业成员
     */
    private fun updateExternalLimit(type: Models.ExternalMemberLimit) {
        // This check skips the request when the value has not changed. For example, if the room
        // reports OnlyInviteAllow and updateLimitSelection checks that button, presenter.room
        // already holds OnlyInviteAllow at that point, so no request is sent.
        if (presenter.room?.corpExternalMemberLimit != type) {
            MeetingApi.setWebinarCorpExternalMemberLimit(
                presenter.enterRoomData.conf.id,
                type.getNumber(), MemberLimitCallback()
            )
        }
    }
}
