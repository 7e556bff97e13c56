/*
 * Bottom sheet for choosing which external members may join, with three radio options: allow all,
 * only invited, and none. While it is shown it observes RoomLiveData.room to show the current
 * limit. A change in the radio group sends the new limit through MeetingApi, and if the server
 * rejects it the selection goes back to presenter.room's value. Picking the invited or none option
 * first goes through a confirmation prompt kept in the dialog field. The sheet closes itself once
 * the current account is neither host nor co-host.
 */
package com.pellalio.vcs

import android.content.Context
import android.content.DialogInterface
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

/**
 * 外部成员设置框
 *
 */
class ExternalMemberDialog(ctx: Context, presenter: ConferencePresenter) :
        BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    private val context11: Context = ctx
    private val presenter: ConferencePresenter = presenter
    /**
     * Shared by both confirmation prompts; it is cleared on dismiss, so the next touch builds a
     * fresh prompt with the right message.
     */
    private var dialog: CommonDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_webinar_external_manage
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun initData() {

        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { v: View -> onCloseClicked(v) }
        // When isMoaFamilyApp is true, the title and the prompt for the none option use alternate
        // strings.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            findViewById<TextView>(R.id.tvPerTitle).setText(R.string.ys_mt_room_security_external_per_title_hiklink)
        }


        // Consumes touches on an unchecked button so it is not checked directly; confirming calls
        // performClick, which skips this touch listener, checks the button and fires the group's
        // change listener.
        findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).setOnTouchListener { v: View?, event: MotionEvent? ->
            if (!findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).isChecked) {
                if (dialog == null) {
                    // Confirm clicks the invited button again; cancel only closes the prompt.
                    dialog = CommonDialog.CommonDialogBuilder(context11)
                            .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                            .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg1)
                            .setPositiveButton(R.string.ezm_confirm) { dialogInterface: DialogInterface, which: Int ->
                                findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).performClick()
                            }.setNegativeButton(R.string.ezm_cancel, null)
                            .setKeepShowingOnButtonClick(false)
                            .setOnDismissListener { dialogInterface: DialogInterface? -> dialog = null }
                            .create()
                }
                // One gesture delivers several touch events, and this check stops them from
                // showing the prompt again while it is already up.
                if (dialog?.isShowing == false) {
                    dialog?.show()
                }
                return@setOnTouchListener true
            }
            // When the button is already checked, the touch is handled as usual.
            false
        }
        val rbDisallowAll = findViewById<AppCompatRadioButton>(R.id.rbDisallowAll)
        rbDisallowAll.setOnTouchListener { view: View?, event: MotionEvent? ->
            if (!rbDisallowAll.isChecked) {
                if (dialog == null) {
                    dialog = CommonDialog.CommonDialogBuilder(context11)
                            .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                            .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_room_security_external_alert_dialog_msg2_hiklink else R.string.ys_mt_room_security_external_alert_dialog_msg2)
                            .setPositiveButton(R.string.ezm_confirm) { dialogInterface: DialogInterface, which: Int ->
                                findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).performClick()
                            }.setNegativeButton(R.string.ezm_cancel, null)
                            .setKeepShowingOnButtonClick(false)
                            .setOnDismissListener { dialogInterface: DialogInterface? -> dialog = null }
                            .create()
                }
                if (dialog?.isShowing == false) {
                    dialog?.show()
                }
                return@setOnTouchListener true
            }
            false
        }
        // Also fires when applyRoomLimit checks a button, so updateExternalLimit has to ignore
        // values the room already has.
        findViewById<RadioGroup>(R.id.radioGroupOut).setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            when (i) {
                R.id.rbAllowAll -> {
                    updateExternalLimit(Models.ExternalMemberLimit.Allow)
                }

                R.id.rbAllowInvited -> {
                    updateExternalLimit(Models.ExternalMemberLimit.OnlyInviteAllow)
                }

                R.id.rbDisallowAll -> {
                    updateExternalLimit(Models.ExternalMemberLimit.NotAllow)
                }
            }
        }
    }

    private val observer: Observer<Models.Room?> = Observer { room: Models.Room? -> applyRoomLimit(room) }
    /**
     * A null room or a null limit leaves the selection unchanged.
     */
    private fun applyRoomLimit(room: Models.Room?) {
        if (room != null) {
            val type = room.externalMemberLimit
            if (type != null) {
                when (type) {
                    Models.ExternalMemberLimit.Allow -> {
                        findViewById<AppCompatRadioButton>(R.id.rbAllowAll).isChecked = true
                    }

                    Models.ExternalMemberLimit.OnlyInviteAllow -> {
                        findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).isChecked = true
                    }

                    Models.ExternalMemberLimit.NotAllow -> {
                        findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).isChecked = true
                    }

                    else -> {
                    }
                }
            }
        }
    }

    override fun initViews() {
        // Requires the context to be a YsBaseActivity, which serves as the lifecycle owner; the
        // cast throws otherwise.
        RoomLiveData.room.observe(context11 as YsBaseActivity, observer)
    }

    override fun onDismissed() {
        // Paired with initViews so the observer does not outlive the sheet on the activity's
        // LiveData.
        RoomLiveData.room.removeObserver(observer)
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // 自己不再是主持人或联席主持人时关闭
        val account = event.account
        // Only events about the current account matter; e.g. being changed to a regular role
        // dismisses the sheet.
        if (TextUtils.equals(account.id, EzmHelper.getInstance().getAccountData().account.id)) {
            if (account.role != Models.ConferenceRole.CR_Host && account.role != Models.ConferenceRole.CR_UnionHost) {
                dismiss()
            }
        }
    }

    private fun updateExternalLimit(type: Models.ExternalMemberLimit) {
        // Sends a request only when the choice differs from presenter.room's limit, so showing the
        // room's current value does not send it again.
        if (presenter.room?.externalMemberLimit != type) {
            MeetingApi.setWebinarExternalMemberLimit(presenter.enterRoomData.conf.id, type.number, object : ExternalLimitCallback() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    // super.onNext shows the failure toast before the selection is reverted.
                    super.onNext(t)
                    // A rejected change puts the selection back to the room's current value.
                    if (!t.succeed()) {
                        applyRoomLimit(presenter.room)
                    }
                }
            })
        }
    }

    /**
     * Shows the server message on failure; subclasses call super and then add their own handling.
     */
    open class ExternalLimitCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
            }
        }
    }
}
