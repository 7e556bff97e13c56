/*
 * Bottom sheet where a host switches webinar access between everyone and invited only. The radio
 * group mirrors the room from RoomLiveData, and user changes go to
 * MeetingApi.setWebinarAccessWhitelist. Switching to invited only first asks for confirmation. The
 * sheet closes itself when the current account stops being host or union host, and its LiveData
 * observer lives from initViews until onDismissed.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebinarInternalManageDialog(
    private val ctx: Context,
    private val presenter: ConferencePresenter
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    /**
     * Holds the confirmation dialog while it exists, so repeated taps do not stack dialogs;
     * dismissing clears it so the next tap builds a new one.
     */
    private var inviteAlertDialog: CommonDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_webinar_internal_manage
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        val rbInvited = findViewById<AppCompatRadioButton>(R.id.rbInvited)
        // Returning true consumes the touch, so the button stays unchecked while the dialog is up.
        // Confirm then calls performClick, which checks the button and fires the group listener
        // below. When the button is already checked, the touch passes through unchanged.
        rbInvited.setOnTouchListener { v, event ->
            if (rbInvited.isChecked) {
                return@setOnTouchListener false
            }
            if (inviteAlertDialog == null) {
                inviteAlertDialog = CommonDialog.CommonDialogBuilder(ctx)
                    .setTitle(R.string.ys_mt_room_security_per_in_alert_title)
                    .setMessage(R.string.ys_mt_room_security_per_in_alert_msg)
                    .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                        rbInvited.performClick()
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setKeepShowingOnButtonClick(false)
                    .setOnDismissListener {
                        inviteAlertDialog = null
                    }
                    .create()
            }
            if (inviteAlertDialog?.isShowing == false) {
                inviteAlertDialog?.show()
            }
            return@setOnTouchListener true
        }

        findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.rbAll) {
                    updateAccessWhitelist(false)
                } else if (checkedId == R.id.rbInvited) {
                    updateAccessWhitelist(true)
                }
            }
    }

    private fun updateAccessWhitelist(accessWhitelist: Boolean) {
        // The request is skipped when the room already has the wanted value. This also covers the
        // group listener firing when accessObserver sets isChecked from LiveData. With no room
        // loaded yet, the request is always sent.
        if (presenter.room == null || presenter.room.accessWhitelist != accessWhitelist) {
            MeetingApi.setWebinarAccessWhitelist(
                presenter.enterRoomData.conf.id,
                accessWhitelist, WhitelistUpdateCallback()
            )
        }
    }

    override fun initViews() {
        // ctx must be a YsBaseActivity, otherwise the cast throws. The observer follows that
        // activity's lifecycle and is removed in onDismissed.
        RoomLiveData.room.observe((ctx as YsBaseActivity), accessObserver)
    }

    private val accessObserver = Observer<Models.Room?> { room: Models.Room? ->
        if (room != null) {
            if (room.accessWhitelist) {
                findViewById<AppCompatRadioButton>(R.id.rbInvited)
                    .isChecked = true
            } else {
                findViewById<AppCompatRadioButton>(R.id.rbAll)
                    .isChecked = true
            }
        }
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun onDismissed() {
        RoomLiveData.room.removeObserver(accessObserver)
    }

    /**
     * Runs on the main thread because dismiss touches the UI. Only role changes for the signed-in
     * account count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        if (TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id) &&
            event.account.role != Models.ConferenceRole.CR_Host &&
            event.account.role != Models.ConferenceRole.CR_UnionHost
        ) {
            dismiss()
        }
    }

    /**
     * Only failures are reported, as a toast with the server message; a success response does
     * nothing here.
     */
    class WhitelistUpdateCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(conference: BaseResponse<MtConference>) {
            if (!conference.succeed()) {
                ToastUtils2.showMessage(conference.msg)
            }
        }
    }
}
