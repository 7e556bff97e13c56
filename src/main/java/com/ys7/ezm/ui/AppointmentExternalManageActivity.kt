/*
 * Edits the external-member security settings of a conference body passed in under "KEY_BODY" and
 * returns the edited body when the user goes back. Each radio group and switch writes its choice
 * straight into that body, and initData checks the controls from the body's current values. The
 * two "disallow" radio buttons intercept touches: if the shared RoomLiveData member list still
 * holds matching members, a confirmation dialog opens instead of the button being checked.
 * Confirming removes those members from a copy of the list, publishes the copy and then checks the
 * button through performClick. A single confirmDialog field serves both dialogs and is reset to
 * null when either one is dismissed.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.http.response.bean.MtConferenceBody
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import kotlinx.android.synthetic.main.ezm_activity_appointment_external_manage.*

class AppointmentExternalManageActivity : YsBaseActivity() {

    // Null when the extra is missing; every setter below is then skipped and null is returned as
    // the result.
    private var conferenceBody: MtConferenceBody? = null
    // Non-null while a prompt exists, so repeated touches reuse it instead of building another
    // dialog.
    private var confirmDialog: CommonDialog? = null

    companion object {

    }

    override fun provideLayoutId(): Int = R.layout.ezm_activity_appointment_external_manage

    override fun initView() {
        conferenceBody = intent.getParcelableExtra("KEY_BODY")
        // Returning true consumes the touch so the radio button stays unchecked until
        // confirmation; returning false lets the touch check it normally.
        rbCorpDisallowAll.setOnTouchListener { _, _ ->
            onCorpDisallowTouch()
        }
        rbDisallowAll.setOnTouchListener { _, _ ->
            onDisallowAllTouch()
        }
        radioGroupCorp.setOnCheckedChangeListener { _, id ->
            onCorpLimitChanged(id)
        }
        radioGroupOut.setOnCheckedChangeListener { _, id ->
            onExternalLimitChanged(id)
        }
        swWaiting.setOnCheckedChangeListener { _, isChecked ->
            onWaitingRoomToggled(isChecked)
        }
        swWatermark.setOnCheckedChangeListener { _, isChecked ->
            onWatermarkToggled(isChecked)
        }

        swRecord.setOnCheckedChangeListener { _, isChecked ->
            onScreenShotToggled(isChecked)
        }
        swShare.setOnCheckedChangeListener { _, isChecked ->
            onShareScreenToggled(isChecked)
        }
    }

    private fun onCorpDisallowTouch(): Boolean {
        val members = RoomLiveData.members.value?.toMutableList()
        // Works on a copy of the member list, and the confirm lambda captures that copy as it was
        // when the dialog was built.
        if (members != null && members.size > 0 && members.any { it.member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL }) {
            if (confirmDialog == null) {
                confirmDialog = CommonDialog.CommonDialogBuilder(this)
                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title2)
                    .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg3)
                    .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                        removeCorpMembers(members)
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setOnDismissListener {
                        onCorpDialogDismissed()
                    }
                    .setKeepShowingOnButtonClick(false)
                    .create()
            }
            // The touch listener runs for every motion event of a gesture, so this check keeps an
            // open dialog from being shown again.
            if (confirmDialog?.isShowing() == false) {
                confirmDialog?.show()
            }
            return true
        } else {
            return false
        }
    }

    /**
     * 移除公司成员
     */
    private fun removeCorpMembers(list: MutableList<MtGetMemberBean>) {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val member = iterator.next()
            if (member.member_type == AccountExtendInfo.ROLE_CORP_EXTERNAL) {
                iterator.remove()
            }
        }
        // Publishing the filtered copy replaces the shared member list, removing those members for
        // every observer.
        RoomLiveData.members.value = list
        // performClick goes through the click path, not the touch listener, so the button is
        // checked and onCorpLimitChanged sets the limit to 0.
        rbCorpDisallowAll.performClick()
    }

    /**
     * 对话框隐藏之后
     */
    private fun onCorpDialogDismissed() {
        // Clearing the field makes the next touch build a new dialog that captures a fresh member
        // list.
        confirmDialog = null
    }

    private fun onDisallowAllTouch(): Boolean {
        val members = RoomLiveData.members.value?.toMutableList()
        // Uses isOuterMember where the corporate prompt compares member_type with
        // ROLE_CORP_EXTERNAL, so the two prompts can match different members.
        if (members != null && members.size > 0 && members.any { AccountExtendInfo.isOuterMember(it.member_type) }) {
            if (confirmDialog == null) {
                confirmDialog = CommonDialog.CommonDialogBuilder(this)
                    .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title3)
                    .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg4)
                    .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                        removeOuterMembers(members)
                    }
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setOnDismissListener {
                        onOuterDialogDismissed()
                    }
                    .setKeepShowingOnButtonClick(false)
                    .create()
            }
            if (confirmDialog?.isShowing() == false) {
                confirmDialog?.show()
            }
            return true
        } else {
            return false
        }
    }

    /**
     * 移除外界成员
     */
    private fun removeOuterMembers(list: MutableList<MtGetMemberBean>) {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val member = iterator.next()
            if (AccountExtendInfo.isOuterMember(member.member_type)) {
                iterator.remove()
            }
        }
        RoomLiveData.members.value = list
        // Checks the button the same way as the corporate path, so onExternalLimitChanged stores
        // 0.
        rbDisallowAll.performClick()
    }

    /**
     * 对话框隐藏之后
     */
    private fun onOuterDialogDismissed() {
        confirmDialog = null
    }

    // Maps the choice to a stored code: allow all 1, invited only 2, disallow 0; initData reads
    // the same codes back, so 2 checks rbCorpAllowInvited again.
    private fun onCorpLimitChanged(checkedId: Int) {
        when (checkedId) {
            R.id.rbCorpAllowAll -> {
                conferenceBody?.corp_external_member_limit = 1
            }
            R.id.rbCorpAllowInvited -> {
                conferenceBody?.corp_external_member_limit = 2
            }
            R.id.rbCorpDisallowAll -> {
                conferenceBody?.corp_external_member_limit = 0
            }
        }

    }

    private fun onExternalLimitChanged(checkedId: Int) {
        when (checkedId) {
            R.id.rbAllowAll -> {
                conferenceBody?.external_member_limit = 1
            }
            R.id.rbAllowInvited -> {
                conferenceBody?.external_member_limit = 2
            }
            R.id.rbDisallowAll -> {
                conferenceBody?.external_member_limit = 0
            }
        }
    }

    private fun onWaitingRoomToggled(isChecked: Boolean) {
        // The waiting-room state is stored as 1 or 0, while the other switches store booleans.
        conferenceBody?.external_waiting_room_state = if (isChecked) 1 else 0
    }

    private fun onWatermarkToggled(isChecked: Boolean) {
        conferenceBody?.water_mark = isChecked
    }

    private fun onScreenShotToggled(isChecked: Boolean) {
        conferenceBody?.screen_shot = isChecked
    }

    private fun onShareScreenToggled(isChecked: Boolean) {
        conferenceBody?.share_screen = isChecked
    }

    override fun initData() {
        conferenceBody?.let {
            // A value outside 0 to 2 leaves both groups as the layout defines them.
            when (it.corp_external_member_limit) {
                0 -> {
                    rbCorpDisallowAll.isChecked = true
                }
                1 -> {
                    rbCorpAllowAll.isChecked = true
                }
                2 -> {
                    rbCorpAllowInvited.isChecked = true
                }
            }
            when (it.external_member_limit) {
                0 -> {
                    rbDisallowAll.isChecked = true
                }
                1 -> {
                    rbAllowAll.isChecked = true
                }
                2 -> {
                    rbAllowInvited.isChecked = true
                }
            }
            swWaiting.isChecked = it.external_waiting_room_state == 1
            swWatermark.isChecked = it.water_mark
            swRecord.isChecked = it.screen_shot
            swShare.isChecked = it.share_screen
        }
    }

    // Always reports RESULT_OK with the body, even when nothing was changed or the body is null.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("KEY_BODY", conferenceBody)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

}
