/*
 * Bottom sheet that lets the host change the room's rules for external members: two radio groups
 * set member limits, and four switches set the waiting room, watermark, screenshot and
 * screen-share options. Each change goes from a listener to a set* method, which sends a
 * MeetingApi request only when presenter.room does not already hold the value. Room updates come
 * back through RoomLiveData and are written onto the controls by refreshUIState. Writing a control
 * this way fires its listener again, but the set* comparison suppresses a duplicate request. The
 * observer is attached in initViews and removed in onDismissed, and the sheet closes itself when
 * the current user stops being a host.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.Switch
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
 * The presenter supplies both the conference id used in every request and the room state that each
 * set* method compares against.
 */
class ExternalManageDialog(
    val ctx: Context,
    val presenter: ConferencePresenter
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    /**
     * One confirmation dialog is shared by all four guarded radio buttons. It is cleared on
     * dismiss, so the next guarded touch builds a fresh one with its own message and target
     * button.
     */
    private var confirmDialog: CommonDialog? = null

    /**
     * Fires whenever RoomLiveData.room changes and repaints every control from the new room.
     */
    private val roomObserver = Observer<Models.Room?> {
        refreshUIState(it)
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_external_manage
    }

    /**
     * Wires every control to its handler. Radio buttons get both a touch listener, which guards
     * the user's tap, and a group change listener, which sends the request.
     */
    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { onCloseClick(it) }

        // Only the invite-only and disallow options are guarded by touch listeners. The corp and
        // external "allow all" buttons have none, so tapping them changes the limit at once
        // without confirmation.
        findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).setOnTouchListener { v, m ->
            return@setOnTouchListener onCorpAllowInvitedTouch(v, m)
        }
        findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).setOnTouchListener { v, m ->
            return@setOnTouchListener onCorpDisallowTouch(v, m)
        }

        findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).setOnTouchListener { v, m ->
            return@setOnTouchListener onAllowInvitedTouch(v, m)
        }
        findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).setOnTouchListener { v, m ->
            return@setOnTouchListener onDisallowAllTouch(v, m)
        }

        // Fires both for user clicks and for isChecked assignments made in refreshUIState. It
        // relies on setCorpLimit to ignore values the room already has.
        findViewById<RadioGroup>(R.id.radioGroupCorp).setOnCheckedChangeListener { g, cid ->
            onCorpLimitChecked(g, cid)
        }
        findViewById<RadioGroup>(R.id.radioGroupOut).setOnCheckedChangeListener { g, cid ->
            onOutLimitChecked(g, cid)
        }

        findViewById<Switch>(R.id.swWatermark).setOnCheckedChangeListener { v, c ->
            onWaterMarkToggled(
                v,
                c
            )
        }
        findViewById<Switch>(R.id.swRecord).setOnCheckedChangeListener { v, c ->
            onRecordToggled(
                v,
                c
            )
        }
        findViewById<Switch>(R.id.swShare).setOnCheckedChangeListener { v, c ->
            onShareToggled(
                v,
                c
            )
        }
        findViewById<Switch>(R.id.swWaiting).setOnCheckedChangeListener { v, c ->
            onWaitingToggled(
                v,
                c
            )
        }

        // When isMoaFamilyApp is true, the titles are swapped for alternate strings.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            findViewById<TextView>(R.id.tvTitle).setText(R.string.ys_mt_room_security_external_manage_title_hiklink)
            findViewById<TextView>(R.id.tvCorpPerTitle).setText(R.string.ys_mt_room_security_external_corp_per_title_hiklink)
            findViewById<TextView>(R.id.tvPerTitle).setText(R.string.ys_mt_room_security_external_per_title_hiklink)
            // When isMoaIntlPackage is also true, the external group and its title are hidden, so
            // only the corp limit can be changed.
            if (MeetingCopyUtil.isMoaIntlPackage()) {
                findViewById<TextView>(R.id.tvPerTitle).visibility = View.GONE
                findViewById<RadioGroup>(R.id.radioGroupOut).visibility = View.GONE
            }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    // Consumes the touch and asks for confirmation before the option is checked.
    private fun onCorpAllowInvitedTouch(v: View, m: MotionEvent): Boolean {
        // An already checked option is let through (returns false). An unchecked one has every
        // touch event swallowed and shows the confirmation instead, so the radio never changes
        // from the tap itself. The positive button then calls performClick, which checks the
        // button without passing through this touch listener, so the group listener fires and the
        // request is sent.
        if (!findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).isChecked) {
            if (confirmDialog == null) {
                confirmDialog =
                    CommonDialog.CommonDialogBuilder(ctx)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                        .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg1)
                        .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                            findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited)
                                .performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setKeepShowingOnButtonClick(false)
                        .setOnDismissListener {
                            // Clearing the field lets the next tap on any guarded button create a
                            // dialog with its own message and click target.
                            confirmDialog = null
                        }
                        .create()
            }
            // A single tap delivers several motion events, such as down and up. This check keeps
            // them from showing the same dialog more than once.
            if (confirmDialog?.isShowing == false) {
                confirmDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * Same guard as onCorpAllowInvitedTouch, for the corp disallow option. The message depends on
     * isMoaFamilyApp.
     */
    private fun onCorpDisallowTouch(v: View, m: MotionEvent): Boolean {
        if (!findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).isChecked) {
            if (confirmDialog == null) {
                confirmDialog =
                    CommonDialog.CommonDialogBuilder(ctx)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                        .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_room_security_external_alert_dialog_msg2_2_hiklink else R.string.ys_mt_room_security_external_alert_dialog_msg2_2)
                        .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                            findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll)
                                .performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setKeepShowingOnButtonClick(false)
                        .setOnDismissListener {
                            confirmDialog = null
                        }
                        .create()
            }
            if (confirmDialog?.isShowing == false) {
                confirmDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * Same guard for the external invite-only option. It reuses the first warning message.
     */
    private fun onAllowInvitedTouch(v: View, m: MotionEvent): Boolean {
        if (!findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).isChecked) {
            if (confirmDialog == null) {
                confirmDialog =
                    CommonDialog.CommonDialogBuilder(ctx)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                        .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg1)
                        .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                            findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setKeepShowingOnButtonClick(false)
                        .setOnDismissListener {
                            confirmDialog = null
                        }
                        .create()
            }
            if (confirmDialog?.isShowing == false) {
                confirmDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * Same guard for the external disallow option, with its own message chosen by isMoaFamilyApp.
     */
    private fun onDisallowAllTouch(v: View, m: MotionEvent): Boolean {
        if (!findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).isChecked) {
            if (confirmDialog == null) {
                confirmDialog =
                    CommonDialog.CommonDialogBuilder(ctx)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title)
                        .setMessage(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_room_security_external_alert_dialog_msg2_hiklink else R.string.ys_mt_room_security_external_alert_dialog_msg2)
                        .setPositiveButton(R.string.ezm_confirm) { dialog, which ->
                            findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setKeepShowingOnButtonClick(false)
                        .setOnDismissListener {
                            confirmDialog = null
                        }
                        .create()
            }
            if (confirmDialog?.isShowing == false) {
                confirmDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * Maps the checked button id to a limit value. An id that matches none of the three, such as
     * -1 when the group is cleared, sends nothing.
     */
    private fun onCorpLimitChecked(g: RadioGroup, checkId: Int) {
        if (checkId == R.id.rbCorpAllowAll) {
            setCorpLimit(Models.ExternalMemberLimit.Allow)
        } else if (checkId == R.id.rbCorpAllowInvited) {
            setCorpLimit(Models.ExternalMemberLimit.OnlyInviteAllow)
        } else if (checkId == R.id.rbCorpDisallowAll) {
            setCorpLimit(Models.ExternalMemberLimit.NotAllow)
        }
    }

    /**
     * Same mapping as onCorpLimitChecked, applied to the external limit.
     */
    private fun onOutLimitChecked(g: RadioGroup, checkId: Int) {
        if (checkId == R.id.rbAllowAll) {
            setExternalLimit(Models.ExternalMemberLimit.Allow)
        } else if (checkId == R.id.rbAllowInvited) {
            setExternalLimit(Models.ExternalMemberLimit.OnlyInviteAllow)
        } else if (checkId == R.id.rbDisallowAll) {
            setExternalLimit(Models.ExternalMemberLimit.NotAllow)
        }
    }

    private fun onWaterMarkToggled(v: CompoundButton, c: Boolean) {
        setWaterMark(c)
    }

    private fun onRecordToggled(v: CompoundButton, c: Boolean) {
        setScreenShot(c)
    }

    private fun onShareToggled(v: CompoundButton, c: Boolean) {
        setShareScreen(c)
    }

    /**
     * Converts the switch's boolean into the waiting-room enum. For example, true becomes
     * External_Open.
     */
    private fun onWaitingToggled(v: CompoundButton, c: Boolean) {
        setWaitingRoomState(if (c) Models.ExternalWaitingRoomState.External_Open else Models.ExternalWaitingRoomState.External_Close)
    }

    /**
     * A null room leaves every control untouched. A null or unrecognised limit leaves that group
     * as it is, while the four switches are always overwritten from the room.
     */
    private fun refreshUIState(room: Models.Room?) {
        room?.apply {
            if (corpExternalMemberLimit != null) {
                when (corpExternalMemberLimit) {
                    // Setting isChecked here fires onCorpLimitChecked. No request follows as long
                    // as presenter.room matches this room, because setCorpLimit compares against
                    // presenter.room, not against the value passed in here.
                    Models.ExternalMemberLimit.Allow -> findViewById<AppCompatRadioButton>(R.id.rbCorpAllowAll).isChecked =
                        true
                    Models.ExternalMemberLimit.OnlyInviteAllow -> findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).isChecked =
                        true
                    Models.ExternalMemberLimit.NotAllow -> findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).isChecked =
                        true
                    else -> {

                    }
                }
            }

            if (externalMemberLimit != null) {
                when (externalMemberLimit) {
                    Models.ExternalMemberLimit.Allow -> findViewById<AppCompatRadioButton>(R.id.rbAllowAll).isChecked =
                        true
                    Models.ExternalMemberLimit.OnlyInviteAllow -> findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).isChecked =
                        true
                    Models.ExternalMemberLimit.NotAllow -> findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).isChecked =
                        true
                    else -> {

                    }
                }
            }

            // The switch is on only for External_Open. Any other state, including null, turns it
            // off.
            findViewById<Switch>(R.id.swWaiting).isChecked =
                externalWaitingRoomState == Models.ExternalWaitingRoomState.External_Open
            findViewById<Switch>(R.id.swWatermark).isChecked = externalWaterMark
            findViewById<Switch>(R.id.swRecord).isChecked = externalScreenShot
            findViewById<Switch>(R.id.swShare).isChecked = externalShareScreen
        }
    }

    /**
     * Runs on the main thread, so dismiss is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // The sheet closes only when the event concerns the logged-in account and the new role is
        // neither CR_Host nor CR_UnionHost. An event about another participant leaves it open.
        if (TextUtils.equals(
                event.account.id,
                EzmHelper.getInstance().getAccountData().account.id
            ) && event.account.role != Models.ConferenceRole.CR_Host && event.account.role != Models.ConferenceRole.CR_UnionHost
        ) {
            dismiss()
        }
    }

    /**
     * With no room known yet, the request is always sent. Otherwise it is sent only when the value
     * differs. This is what turns the echo from refreshUIState into a no-op.
     */
    private fun setCorpLimit(type: Models.ExternalMemberLimit) {
        if (null == presenter.room || presenter.room?.corpExternalMemberLimit != type) {
            MeetingApi.setConferenceCorpExternalMemberLimit(
                presenter.enterRoomData.conf.id, type.number,
                CorpLimitCallback()
            )
        }
    }

    /**
     * Same rule as setCorpLimit, applied to the room's externalMemberLimit.
     */
    private fun setExternalLimit(type: Models.ExternalMemberLimit) {
        if (null == presenter.room || presenter.room?.externalMemberLimit != type) {
            MeetingApi.setConferenceExternalMemberLimit(
                presenter.enterRoomData.conf.id, type.number,
                ExternalLimitCallback()
            )
        }
    }

    /**
     * Same duplicate check. Its failure handling is inline because it has to flip the switch back
     * and, for one code, offer a follow-up action.
     */
    private fun setWaitingRoomState(externalWaitingRoomState: Models.ExternalWaitingRoomState) {
        if (null == presenter.room || presenter.room?.externalWaitingRoomState != externalWaitingRoomState) {
            MeetingApi.setConferenceExternalWaitingRoomState(
                presenter.enterRoomData.conf.id, externalWaitingRoomState.number,
                object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (!t.succeed()) {
                            // Any failed response sets the switch back to its previous position.
                            // This fires onWaitingToggled again, which sends a request only if
                            // presenter.room does not already hold that state.
                            findViewById<Switch>(R.id.swWaiting).isChecked =
                                externalWaitingRoomState != Models.ExternalWaitingRoomState.External_Open
                            // "410": the waiting room cannot be closed here, offer the alternative
                            if (t.code == "410") {
                                // The positive action opens the waiting-member list, preferring
                                // the presenter's context and falling back to this dialog's
                                // context when that is null.
                                CommonDialog.CommonDialogBuilder(ctx)
                                    .setTitle(R.string.ys_mt_room_security_waiting_room_close_title)
                                    .setMessage(R.string.ys_mt_room_security_waiting_room_close_msg)
                                    .setPositiveButton(R.string.ys_mt_room_security_waiting_room_close_pos) { _, _ ->
                                        presenter.showWaitingMembers(
                                            presenter.context ?: ctx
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
    }

    /**
     * Same duplicate check as the other setters. A failed request only shows a toast, so the
     * switch keeps the user's position until the room is updated.
     */
    private fun setWaterMark(waterMark: Boolean) {
        if (null == presenter.room || presenter.room?.externalWaterMark != waterMark) {
            MeetingApi.setConferenceWaterMark(
                presenter.enterRoomData.conf.id, waterMark,
                WaterMarkCallback()
            )
        }
    }

    /**
     * The record switch drives the screenshot setting. Its duplicate check and failure handling
     * match setWaterMark.
     */
    private fun setScreenShot(screenShot: Boolean) {
        if (null == presenter.room || presenter.room?.externalScreenShot != screenShot) {
            MeetingApi.setConferenceScreenShot(
                presenter.enterRoomData.conf.id, screenShot,
                ScreenShotCallback()
            )
        }
    }

    /**
     * Same pattern as setWaterMark, for screen sharing.
     */
    private fun setShareScreen(shareScreen: Boolean) {
        if (null == presenter.room || presenter.room?.externalShareScreen != shareScreen) {
            MeetingApi.setConferenceShareScreen(
                presenter.enterRoomData.conf.id, shareScreen,
                ShareScreenCallback()
            )
        }
    }

    override fun initViews() {
        // ctx must be a YsBaseActivity, or this cast throws. The observer is bound to that
        // activity's lifecycle, so it stops receiving updates once the activity is destroyed, even
        // if the sheet is still open.
        RoomLiveData.room.observe(ctx as YsBaseActivity, roomObserver)
    }

    /**
     * Removes the observer when the sheet closes. Without this, a closed sheet would keep
     * repainting its views for as long as the activity lived.
     */
    override fun onDismissed() {
        RoomLiveData.room.removeObserver(roomObserver)
    }

    override fun isFullHeight(): Boolean {
        return true
    }

    /**
     * Returns true so that onMessageEvent can receive account role events through the base
     * dialog's event bus handling.
     */
    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * This is an inner class because, unlike the switch callbacks, it needs the enclosing dialog's
     * presenter and refreshUIState. Success does nothing here, since the room update arrives
     * through RoomLiveData.
     */
    inner class CorpLimitCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
                // A rejected limit puts the radios back to the room's current value.
                refreshUIState(presenter.room)
            }
        }
    }

    inner class ExternalLimitCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
                // A rejected limit puts the radios back to the room's current value.
                refreshUIState(presenter.room)
            }
        }
    }

    /**
     * A nested class with no access to the dialog, so on failure it can only show the server
     * message and cannot reset the switch.
     */
    class WaterMarkCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
            }
        }
    }

    class ScreenShotCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
            }
        }
    }

    class ShareScreenCallback : YsCallback<BaseResponse<MtConference>>() {
        override fun onNext(t: BaseResponse<MtConference>) {
            if (!t.succeed()) {
                ToastUtils2.showMessage(t.msg)
            }
        }
    }
}
