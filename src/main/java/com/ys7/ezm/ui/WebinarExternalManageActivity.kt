/*
 * Lets the user choose one of three external_member_limit values for a webinar body received
 * through the intent, and returns the body with the guest and audience lists as the result when
 * back is pressed. initView loads the body and both member lists, then adds a touch listener on
 * the "disallow all" button and a checked-change listener on the group that stores the limit.
 * initData selects the button that matches the stored limit. When either list has a member that
 * AccountExtendInfo.isOuterMember accepts, choosing "disallow all" first shows a confirmation
 * dialog. Confirming it removes those members from both lists and then applies the choice.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtWebinarBody
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog

class WebinarExternalManageActivity : YsBaseActivity() {

    /**
     * Stays null when "KEY_BODY" is missing; every later access is null-safe, so the screen then
     * changes nothing and returns null.
     */
    private var webinarBody: MtWebinarBody? = null
    /**
     * Mutable copies taken from the MemberListBinder extras, or null if an extra is absent or of
     * another type; the dialog's confirm action filters them in place.
     */
    private var guestList: MutableList<MtGetMemberBean>? = null
    private var audienceList: MutableList<MtGetMemberBean>? = null
    /**
     * One dialog is shared across touch events while it is open; clearing it on dismiss makes the
     * next touch create a new one.
     */
    private var alertDialog: CommonDialog? = null

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_appointment_webinar_external_manage
    }

    override fun initView() {
        webinarBody = intent.getParcelableExtra<MtWebinarBody>("KEY_BODY")
        guestList = (intent.extras?.getBinder("KEY_SELECTED_GUEST") as? WebinarInviterListActivity.MemberListBinder)?.members
            ?.toMutableList()
        audienceList = (intent.extras?.getBinder("KEY_SELECTED_AUDIENCE") as? WebinarInviterListActivity.MemberListBinder)?.members
            ?.toMutableList()
        // Selecting "disallow all" while outer members are selected asks for confirmation first
        findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).setOnTouchListener { _, _ ->
            var hasExternalMember = false
            // Touch listeners receive every motion event, so this check runs again for each event;
            // the loop breaks at the first member in either list that isOuterMember accepts.
            guestList?.let { members ->
                if(members.isNotEmpty()) {
                    for(i in members) {
                        if(AccountExtendInfo.isOuterMember(i.member_type)) {
                            hasExternalMember = true
                            break
                        }
                    }
                }
            }
            audienceList?.let {members ->
                if(members.isNotEmpty()) {
                    for(i in members) {
                        if(AccountExtendInfo.isOuterMember(i.member_type)) {
                            hasExternalMember = true
                            break
                        }
                    }
                }
            }
            // Consuming the touch with true keeps the button unchecked until the user confirms;
            // with no such member, false lets the button be checked normally and the group
            // listener stores 0.
            if(hasExternalMember) {
                // The isShowing test below keeps later events of the same touch from showing the
                // dialog again.
                if(null == alertDialog) {
                    alertDialog = CommonDialog.CommonDialogBuilder(this)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title3)
                        .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg4)
                        .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                            guestList?.let { list ->
                                if(list.isNotEmpty()) {
                                    // Iterator removal edits the list while walking it; a list
                                    // holding three members where isOuterMember accepts only the
                                    // second one ends with the first and third.
                                    val iterator = list.iterator()
                                    while(iterator.hasNext()) {
                                        val member = iterator.next()
                                        if(AccountExtendInfo.isOuterMember(member.member_type)) {
                                            iterator.remove()
                                        }
                                    }
                                    guestList = list
                                }
                            }
                            audienceList?.let { list ->
                                if(list.isNotEmpty()) {
                                    val iterator = list.iterator()
                                    while(iterator.hasNext()) {
                                        val member = iterator.next()
                                        if(AccountExtendInfo.isOuterMember(member.member_type)) {
                                            iterator.remove()
                                        }
                                    }
                                    audienceList = list
                                }
                            }
                            // A programmatic click skips the touch listener, so the dialog does
                            // not come back; the group listener sees the new check and sets
                            // external_member_limit to 0.
                            findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setOnDismissListener { alertDialog = null }
                        .setKeepShowingOnButtonClick(false)
                        .create()
                }
                alertDialog?.let {
                    if(!it.isShowing) it.show()
                }
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        // Stored values: 1 for allow all, 2 for allow invited, 0 for disallow all; initData
        // reverses this mapping.
        findViewById<RadioGroup>(R.id.radioGroupOut).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rbAllowAll) {
                webinarBody?.external_member_limit = 1
            }
            else if(checkedId == R.id.rbAllowInvited) {
                webinarBody?.external_member_limit = 2
            }
            else if(checkedId == R.id.rbDisallowAll) {
                webinarBody?.external_member_limit = 0
            }
        }
    }

    /**
     * A null body or a limit outside 0 to 2 leaves every button unchecked. Setting isChecked here
     * fires the group listener with the same value, and it does not go through the touch listener,
     * so an initial 0 shows no dialog.
     */
    override fun initData() {
        webinarBody?.apply {
            when(external_member_limit) {
                0 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbDisallowAll).isChecked = true
                }
                1 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbAllowAll).isChecked = true
                }
                2 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbAllowInvited).isChecked = true
                }
            }
        }
    }

    /**
     * The result is always RESULT_OK; the body and the current lists, possibly filtered, go back
     * under the keys they came in with.
     */
    override fun onBackPressed() {
        val data = Intent()
        data.putExtras(Bundle().apply {
            putParcelable("KEY_BODY", webinarBody)
            putBinder("KEY_SELECTED_GUEST", WebinarInviterListActivity.MemberListBinder(guestList))
            putBinder("KEY_SELECTED_AUDIENCE", WebinarInviterListActivity.MemberListBinder(audienceList))
        })
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    companion object
}
