/*
 * Shows a bottom-sheet panel where a webinar host views and changes security settings: join rules,
 * watermark, sensitive-member state, screenshot and chat permissions. While the panel is shown, it
 * observes RoomLiveData.room and redraws labels and switches from each delivered room. The network
 * callbacks change no view. Switch toggles, bottom-menu picks and two EventBus events all go
 * through private setters, which send a MeetingApi request only when the wanted value differs from
 * presenter.getRoom(). Host status, read in initViews and again on account-role events, decides
 * whether the host rows are visible and wired to clickListener.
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
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 研讨会安全管理弹框
 *
 */
class WebinarSecurityDialog(private val ctx: Context, private val presenter: ConferencePresenter) :
        BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_security_webinar
    }

    /**
     * One listener is shared by every clickable row and dispatches on the view id; ids with no
     * branch are ignored. Each row dialog gets the same presenter and this dialog's
     * getFullHeightFlag() value.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.llGuest -> {
                // The guest and audience rows open the same InviterListDialog type, told apart
                // only by the third constructor argument.
                val guestDialog = InviterListDialog(ctx, presenter, 1)
                guestDialog.setFullHeightFlag(getFullHeightFlag())
                guestDialog.show()
            }
            R.id.llAudience -> {
                val guestDialog = InviterListDialog(ctx, presenter, 2)
                guestDialog.setFullHeightFlag(getFullHeightFlag())
                guestDialog.show()
            }
            R.id.llInternalList -> {
                val manageListDialog = WebinarInternalManageDialog(ctx, presenter)
                manageListDialog.setFullHeightFlag(getFullHeightFlag())
                manageListDialog.show()
            }
            R.id.llExternalContacts -> {
                val manageListDialog = ExternalContactManageDialog(ctx, presenter)
                manageListDialog.setFullHeightFlag(getFullHeightFlag())
                manageListDialog.show()
            }
            R.id.llExternal -> {
                val dialog = ExternalMemberDialog(ctx, presenter)
                dialog.setFullHeightFlag(getFullHeightFlag())
                dialog.show()
            }
            R.id.llScreenShot -> showScreenShotMenu(ctx)
            R.id.llChat -> showChatMenu(ctx)
            // Both record rows start an activity with the conference from
            // presenter.getEnterRoomData(); they show nothing inside this dialog.
            R.id.llEnterRecords -> WebinarMembersAccessLogActivity.launcher.start(ctx, presenter.getEnterRoomData().conf)
            R.id.llInviteRecords -> {
                WebinarMembersInviteLogActivity.launcher.start(ctx, presenter.getEnterRoomData().conf)
            }
        }
    }

    private fun onCloseClick(v: View?) {
        dismiss()
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { v -> onCloseClick(v) }
        // These switch listeners also fire when applyRoomData calls setChecked, so every
        // programmatic update reaches setWatermark or setSensitiveState. The equality check there
        // stops a request when the value already matches presenter.getRoom().
        findViewById<Switch>(R.id.swWaterMark).setOnCheckedChangeListener { buttonView, isChecked -> onWaterMarkChecked(buttonView, isChecked) }
        findViewById<Switch>(R.id.swSensitive).setOnCheckedChangeListener { buttonView, isChecked -> onSensitiveChecked(buttonView, isChecked) }
        // Both titles pick one of two string variants by MeetingCopyUtil.isMoaFamilyApp(); they
        // are set once here and are not refreshed by room data.
        findViewById<TextView>(R.id.tvCorpExternalTitle).setText(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_item_invite_type_corp_external_hiklink else R.string.ys_mt_reserve_item_invite_type_corp_external)
        findViewById<TextView>(R.id.tvExternalTitle).setText(if (MeetingCopyUtil.isMoaFamilyApp()) R.string.ys_mt_reserve_item_invite_type_external_hiklink else R.string.ys_mt_reserve_item_invite_type_external)
    }

    private fun onWaterMarkChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        setWatermark(isChecked)
    }

    private fun onSensitiveChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        setSensitiveState(isChecked)
    }


    /**
     * Menu order is all, guest only, audience only, none; each item maps to one WebinarState
     * passed to setScreenShotState.
     */
    private fun showScreenShotMenu(context: Context) {
        val builder = BottomMenuDialog.Builder(context)
        builder.addItem(context.resources.getString(R.string.ys_mt_webinar_security_all_screenshot)) { v -> onAllScreenShotSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_only_guest_screenshot)) { v -> onGuestScreenShotSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_only_audience_screenshot)) { v -> onAudienceScreenShotSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_not_allow_screenshot)) { v -> onNotAllowScreenShotSelected(v) }
                .create().show()
    }

    private fun onAllScreenShotSelected(v: View?) {
        setScreenShotState(Models.WebinarState.WS_Active)
    }

    /**
     * The "only guest" item sends WS_Forbid_Audience and "only audience" sends WS_Forbid_Guest:
     * permission for one group is expressed as a ban on the other.
     */
    private fun onGuestScreenShotSelected(v: View?) {
        setScreenShotState(Models.WebinarState.WS_Forbid_Audience)
    }

    private fun onAudienceScreenShotSelected(v: View?) {
        setScreenShotState(Models.WebinarState.WS_Forbid_Guest)
    }

    private fun onNotAllowScreenShotSelected(v: View?) {
        setScreenShotState(Models.WebinarState.WS_Disabled)
    }

    /**
     * Same four-item order and state mapping as the screenshot menu, sent through setChatState.
     */
    private fun showChatMenu(context: Context) {
        val builder = BottomMenuDialog.Builder(context)
        builder.addItem(context.resources.getString(R.string.ys_mt_webinar_security_all_chat)) { v -> onAllChatSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_only_guest_chat)) { v -> onGuestChatSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_only_audience_chat)) { v -> onAudienceChatSelected(v) }
                .addItem(context.resources.getString(R.string.ys_mt_webinar_security_not_allow_chat)) { v -> onNotAllowChatSelected(v) }
                .create().show()
    }

    private fun onAllChatSelected(v: View?) {
        setChatState(Models.WebinarState.WS_Active)
    }

    private fun onGuestChatSelected(v: View?) {
        setChatState(Models.WebinarState.WS_Forbid_Audience)
    }

    private fun onAudienceChatSelected(v: View?) {
        setChatState(Models.WebinarState.WS_Forbid_Guest)
    }

    private fun onNotAllowChatSelected(v: View?) {
        setChatState(Models.WebinarState.WS_Disabled)
    }

    /**
     * Maps a limit number to its label: 0 not allowed, 1 all allowed, 2 invite only. Any other
     * value leaves the text as it was.
     */
    private fun setJoinRightText(responsibility: Int, tvRight: TextView) {
        when (responsibility) {
            0 -> {
                tvRight.setText(R.string.ys_mt_webinar_security_not_allow_join)
            }
            1 -> {
                tvRight.setText(R.string.ys_mt_webinar_security_allow_all_join)
            }
            2 -> {
                tvRight.setText(R.string.ys_mt_webinar_security_invite_join)
            }
        }
    }

    /**
     * A null room leaves every view unchanged. Otherwise the internal row reads accessWhitelist
     * (true gives the invite-only label). The two external rows go through setJoinRightText, and
     * the switches and state labels are set from the same room.
     */
    private fun applyRoomData(room: Models.Room?) {
        room?.run {
            if (accessWhitelist) {
                findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_webinar_security_invite_join)
            } else {
                findViewById<TextView>(R.id.tvInternal).setText(R.string.ys_mt_webinar_security_allow_all_join)
            }
            setJoinRightText(corpExternalMemberLimit.number, findViewById(R.id.tvExternalContacts))

            setJoinRightText(externalMemberLimit.number, findViewById(R.id.tvExternal))

            findViewById<Switch>(R.id.swWaterMark).setChecked(watermark)
            findViewById<Switch>(R.id.swSensitive).setChecked(memberSensitiveState)

            setScreenShotStateText(webinarScreenShot.number)
            setChatStateText(webinarChat.number)
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        // ctx must be a YsBaseActivity, or the cast throws ClassCastException. The observer is
        // bound to that activity's lifecycle and removed again in onDismissed.
        RoomLiveData.room.observe(ctx as YsBaseActivity, roomObserver)
        setHostItemsVisible(presenter.isHostOrUnionHost())
        // The invite-records row gets its listener whatever the isHostOrUnionHost result, unlike the
        // rows wired in setHostItemsVisible.
        findViewById<LinearLayout>(R.id.llInviteRecords).setOnClickListener(clickListener)
    }

    /**
     * Removing the observer stops room updates from touching this dialog's views after dismissal.
     * Without it, LiveData would keep it until the activity is destroyed.
     */
    override fun onDismissed() {
        RoomLiveData.room.removeObserver(roomObserver)
    }

    /**
     * Forwards each delivered room, possibly null, to applyRoomData.
     */
    private val roomObserver = Observer<Models.Room?> { t ->
        applyRoomData(t)
    }

    /**
     * Value 1 shows the audience-only label and 2 the guest-only label; values outside 0..3 leave
     * the text unchanged. Example: a room whose webinarChat number is 3 shows the not-allowed chat
     * label.
     */
    private fun setChatStateText(webinarChat: Int) {
        when (webinarChat) {
            0 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_all_chat)
            1 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_only_audience_chat)
            2 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_only_guest_chat)
            3 -> findViewById<TextView>(R.id.tvChat).setText(R.string.ys_mt_webinar_security_not_allow_chat)
        }
    }

    /**
     * Same 0..3 label mapping as setChatStateText, applied to the screenshot row.
     */
    private fun setScreenShotStateText(webinarScreenShot: Int) {
        when (webinarScreenShot) {
            0 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_all_screenshot)
            1 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_only_audience_screenshot)
            2 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_only_guest_screenshot)
            3 -> findViewById<TextView>(R.id.tvScreenShot).setText(R.string.ys_mt_webinar_security_not_allow_screenshot)
        }
    }

    /**
     * Showing the rows also attaches clickListener to each of them. Hiding them only sets GONE, so
     * listeners attached earlier stay on the hidden views. llInviteRecords is handled in initViews
     * instead.
     */
    private fun setHostItemsVisible(isHost: Boolean) {
        if (isHost) {
            findViewById<LinearLayout>(R.id.llHostItems).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llEnterRecords).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llGuest).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llAudience).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llInternalList).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llExternalContacts).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llExternal).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llScreenShot).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llChat).setOnClickListener(clickListener)
            findViewById<LinearLayout>(R.id.llEnterRecords).setOnClickListener(clickListener)
        } else {
            findViewById<LinearLayout>(R.id.llHostItems).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEnterRecords).visibility = View.GONE
        }
    }

    private fun setCorpExternalLimit(type: Models.ExternalMemberLimit) {
        // Each setter except setWatermark returns without a request unless
        // presenter.isHostOrUnionHost() is true.
        if (!presenter.isHostOrUnionHost()) {
            return
        }
        // If presenter.getRoom() is null, null != type is true, so a request is still sent. No
        // pending request is tracked, so repeating the same choice before the room updates sends
        // it again.
        if (presenter.getRoom()?.corpExternalMemberLimit != type) {
            MeetingApi.setWebinarCorpExternalMemberLimit(presenter.getEnterRoomData().conf.id, type.number, CorpExternalLimitCallback())
        }
    }

    private fun setExternalLimit(type: Models.ExternalMemberLimit) {
        if (!presenter.isHostOrUnionHost()) {
            return
        }
        // Same comparison as the corporate limit, against the room's externalMemberLimit.
        if (presenter.getRoom()?.externalMemberLimit != type) {
            MeetingApi.setWebinarExternalMemberLimit(presenter.getEnterRoomData().conf.id, type.number, ExternalLimitCallback())
        }
    }

    private fun setScreenShotState(type: Models.WebinarState) {
        if (!presenter.isHostOrUnionHost()) {
            return
        }
        // Compares the enum in the current room with the chosen one, so picking the state already
        // in effect sends nothing.
        if (presenter.getRoom()?.webinarScreenShot != type) {
            MeetingApi.setWebinarScreenShot(presenter.getEnterRoomData().conf.id, type.number, ScreenShotStateCallback())
        }
    }

    private fun setChatState(type: Models.WebinarState) {
        if (!presenter.isHostOrUnionHost()) {
            return
        }
        // Same rule as the screenshot setter, applied to webinarChat.
        if (presenter.getRoom()?.webinarChat != type) {
            MeetingApi.setWebinarChat(presenter.getEnterRoomData().conf.id, type.number, ChatStateCallback())
        }
    }

    private fun setSensitiveState(state: Boolean) {
        if (!presenter.isHostOrUnionHost()) {
            return
        }
        // Compares against presenter.getRoom() rather than the switch. This filters the echo from
        // applyRoomData's setChecked when both agree.
        if (presenter.getRoom()?.memberSensitiveState != state) {
            MeetingApi.setConferenceMemberSensitiveState(presenter.getEnterRoomData().conf.id, state, SensitiveStateCallback())
        }
    }

    private fun setWatermark(isChecked: Boolean) {
        // A null room counts as different here too, so toggling with no room loaded still sends a
        // request.
        if (presenter.getRoom()?.watermark != isChecked) {
            MeetingApi.setWebinarWaterMark(presenter.getEnterRoomData().conf.id, isChecked, WatermarkCallback())
        }
    }

    /**
     * Returns false for this dialog; the row dialogs receive getFullHeightFlag() rather than this
     * value.
     */
    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * 身份转换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // Only a notice about the local account changes visibility. Role CR_Host or CR_UnionHost
        // shows the host rows, and any other role hides them. ThreadMode.MAIN delivers the event
        // on the main thread, where the view changes must run.
        if (TextUtils.equals(event.account.id, EzmHelper.getInstance().accountData.account.id)) {
            setHostItemsVisible(event.account.role == Models.ConferenceRole.CR_Host || event.account.role == Models.ConferenceRole.CR_UnionHost)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtCorpExternalMemberLimitAllowEvent) {
        // Requests Allow for the corporate external limit. Nothing is sent if the room already
        // holds Allow or the user is not host.
        setCorpExternalLimit(Models.ExternalMemberLimit.Allow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtExternalMemberLimitAllowEvent) {
        // Same handling for the external member limit, through setExternalLimit.
        setExternalLimit(Models.ExternalMemberLimit.Allow)
    }

    /**
     * Each callback class below only toasts response.msg when succeed() is false. A success
     * changes nothing here; labels change only through applyRoomData when a room arrives.
     */
    class CorpExternalLimitCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }
    }

    class ExternalLimitCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }

    }

    class ScreenShotStateCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }
    }

    class ChatStateCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }

    }

    class SensitiveStateCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }
    }

    class WatermarkCallback : YsCallback<BaseResponse<MtConference>>() {

        override fun onNext(response: BaseResponse<MtConference>) {
            if (!response.succeed()) {
                ToastUtils2.showMessage(response.msg)
            }
        }

    }
}
