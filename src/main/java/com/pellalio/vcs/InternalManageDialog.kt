/*
 * Shows a bottom sheet where a host changes in-meeting security settings: who may join (everyone
 * or invited only), waiting room, watermark and screenshot. initViews subscribes roomObserver to
 * RoomLiveData.room, which copies the room state into the radio buttons and switches; onDismissed
 * removes it. User changes on those views go to the update methods, which call MeetingApi only
 * when the value differs from presenter.room and report failures through toasts or dialogs. The
 * sheet also listens on the EventBus and closes itself when the signed-in user stops being host or
 * union host.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.widget.RadioGroup
import android.widget.Switch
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

class InternalManageDialog(ctx: Context, val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    /**
     * Confirmation for the invited-only choice; kept while shown so repeated touches reuse it, and
     * cleared on dismiss so the next touch builds a new one.
     */
    private var alertDialog: CommonDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_internal_manage
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { this.dismiss() }

        // Switching to invited-only needs confirmation first; the touch is consumed until confirmed.
        findViewById<AppCompatRadioButton>(R.id.rbInvited).setOnTouchListener { _, _ ->
            if (!findViewById<AppCompatRadioButton>(R.id.rbInvited).isChecked) {
                if (alertDialog == null) {
                    alertDialog = CommonDialog.CommonDialogBuilder(ownerContext)
                        .setTitle(R.string.ys_mt_room_security_per_in_alert_title)
                        .setMessage(R.string.ys_mt_room_security_per_in_alert_msg)
                        .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                            findViewById<AppCompatRadioButton>(R.id.rbInvited).performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setKeepShowingOnButtonClick(false)
                        .setOnDismissListener {
                            alertDialog = null
                        }
                        .create()
                }
                alertDialog?.let {
                    if (it.isShowing.not()) {
                        it.show()
                    }
                }
                // Consuming the touch stops the button from being checked before the user
                // confirms; once it is already checked, touches pass through.
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        // Both radio ids map to one whitelist flag: rbAll sends false, rbInvited sends true.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbAll) {
                updateWhitelist(false)
            } else if (checkedId == R.id.rbInvited) {
                updateWhitelist(true)
            }
        }
        findViewById<Switch>(R.id.swWaiting).run {
            setOnCheckedChangeListener { _, isChecked ->
                updateWaitingRoomState(if (isChecked) Models.InsideWaitingRoomState.Inside_Open else Models.InsideWaitingRoomState.Inside_Close)
            }
        }
        findViewById<Switch>(R.id.swWatermark).run {
            setOnCheckedChangeListener { _, isChecked -> updateWatermark(isChecked) }
        }
        findViewById<Switch>(R.id.swRecord).run {
            setOnCheckedChangeListener { _, isChecked -> updateScreenShot(isChecked) }
        }
    }

    /**
     * Setting isChecked here also fires the change listeners set in initData; the update methods
     * then send nothing when presenter.room already holds that value. A null room changes no view.
     */
    private val roomObserver = Observer<Models.Room?> {
        it?.let {
            if (it.accessWhitelist) {
                findViewById<AppCompatRadioButton>(R.id.rbInvited).isChecked = true
            } else {
                findViewById<AppCompatRadioButton>(R.id.rbAll).isChecked = true
            }
            findViewById<Switch>(R.id.swWaiting).isChecked =
                it.insideWaitingRoomState == Models.InsideWaitingRoomState.Inside_Open
            findViewById<Switch>(R.id.swWatermark).isChecked = it.insideWaterMark
            findViewById<Switch>(R.id.swRecord).isChecked = it.insideScreenShot
        }
    }

    override fun onDismissed() {
        RoomLiveData.room.removeObserver(roomObserver)
    }

    override fun initViews() {
        // ownerContext must be a YsBaseActivity or the cast throws; the observer is tied to that
        // activity's lifecycle and is also removed in onDismissed.
        RoomLiveData.room.observe((ownerContext as YsBaseActivity), roomObserver)
    }


    /**
     * Reacts only to notifications about the signed-in account; any role other than CR_Host or
     * CR_UnionHost closes the sheet, e.g. a host moved to another role.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        if (TextUtils.equals(
                event.account.id,
                EzmHelper.getInstance().accountData.account.id
            )
        ) {
            if (event.account.role != Models.ConferenceRole.CR_Host &&
                event.account.role != Models.ConferenceRole.CR_UnionHost
            ) {
                dismiss()
            }
        }
    }


    /**
     * Skips the request when presenter.room exists and already has this flag; with no room the
     * request is always sent. Failures only show a toast; the radio buttons are not reset.
     */
    private fun updateWhitelist(whitelist: Boolean) {
        if (presenter.room != null) {
            if (presenter.room?.accessWhitelist == whitelist) {
                return
            }
        }
        MeetingApi.updateConferenceAccessWhitelist(
            presenter.enterRoomData.conf.id,
            whitelist,
            WhitelistCallback()
        )
    }

    val ownerContext = ctx
    /**
     * Same skip rule as updateWhitelist, but the reply is handled here so a failure can undo the
     * switch.
     */
    private fun updateWaitingRoomState(state: Models.InsideWaitingRoomState) {
        if (presenter.room != null) {
            if (presenter.room?.insideWaitingRoomState == state) {
                return
            }
        }
        MeetingApi.setConferenceInsideWaitingRoomState(
            presenter.enterRoomData.conf.id, state.number,
            object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    if (t.succeed().not()) {
                        // Any failed response puts the waiting-room switch back to the state
                        // before the request.
                        findViewById<Switch>(R.id.swWaiting).isChecked =
                            state != Models.InsideWaitingRoomState.Inside_Open
                        // Response code "410" opens a dialog whose positive button shows waiting
                        // members, using presenter.context or, if that is null, ownerContext; any
                        // other failure shows the response message.
                        if ("410" == t.code) {
                            CommonDialog.CommonDialogBuilder(ownerContext)
                                .setTitle(R.string.ys_mt_room_security_waiting_room_close_title)
                                .setMessage(R.string.ys_mt_room_security_waiting_room_close_msg)
                                .setPositiveButton(R.string.ys_mt_room_security_waiting_room_close_pos) { _, _ ->
                                    presenter.showWaitingMembers(
                                        presenter.context ?: ownerContext
                                    )
                                }
                                .setNegativeButton(R.string.ezm_i_known, null)
                                .setKeepShowingOnButtonClick(false)
                                .create()
                                .show()

                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                }
            })
    }

    /**
     * Same skip rule; failures are only toasted, and the switch keeps its new position.
     */
    private fun updateWatermark(insideWaterMark: Boolean) {
        if (presenter.room != null) {
            if (presenter.room?.insideWaterMark == insideWaterMark) {
                return
            }
        }
        MeetingApi.setConferenceInsideWaterMark(
            presenter.enterRoomData.conf.id,
            insideWaterMark,
            WatermarkCallback()
        )
    }

    /**
     * Same skip rule; the reply goes to RecordCallback, which toasts failures.
     */
    private fun updateScreenShot(insideScreenShot: Boolean) {
        if (presenter.room != null) {
            if (presenter.room?.insideScreenShot == insideScreenShot) {
                return
            }
        }
        MeetingApi.setConferenceInsideScreenShot(
            presenter.enterRoomData.conf.id,
            insideScreenShot,
            RecordCallback()
        )
    }
}
