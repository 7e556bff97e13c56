/*
 * Lets the user choose one of three corp_external_member_limit values for a webinar body received
 * through the intent, and returns the edited body with the guest and audience lists as the result
 * when back is pressed. initView reads the body and both lists, then wires two listeners: a touch
 * listener on the "disallow all" button that can stop the choice with a confirmation dialog, and a
 * group listener that writes the limit into the body. initData then checks the button matching the
 * body's current limit. Confirming the dialog removes type 1 members from both lists before the
 * choice is applied, so the returned lists can be shorter than the ones passed in.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtWebinarBody
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog

class WebinarExternalContactsManageActivity : YsBaseActivity() {

    /**
     * Changed in place by the radio group listener; stays null if the intent has no "KEY_BODY",
     * and then every write to it is skipped.
     */
    private var webinarBody: MtWebinarBody? = null
    /**
     * Mutable copies of the members held by the incoming binders; null when the extra is missing
     * or is not a MemberListBinder. Only the dialog's confirm action shrinks them.
     */
    private var guestList: MutableList<MtGetMemberBean>? = null
    private var audienceList: MutableList<MtGetMemberBean>? = null
    /**
     * Held so that repeated touch events reuse one dialog; the dismiss listener sets it back to
     * null, so a later touch builds a fresh one.
     */
    private var alertDialog: CommonDialog? = null

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_appointment_webinar_external_contacts_manage
    }

    override fun initView() {
        webinarBody = intent.getParcelableExtra<MtWebinarBody>("KEY_BODY")
        guestList = (intent.extras?.getBinder("KEY_SELECTED_GUEST") as? WebinarInviterListActivity.MemberListBinder)?.members
            ?.toMutableList()
        audienceList = (intent.extras?.getBinder("KEY_SELECTED_AUDIENCE") as? WebinarInviterListActivity.MemberListBinder)?.members
            ?.toMutableList()
        // Selecting "disallow all" while members of type 1 are selected asks for confirmation first
        findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).setOnTouchListener { _, _ ->
            var hasInnerMember = false
            // The listener runs for every touch event on the button (down, move, up), so this scan
            // repeats each time; it stops at the first member with member_type 1 in either list.
            guestList?.let { members ->
                if(members.isNotEmpty()) {
                    for(i in members) {
                        if(1 == i.member_type) {
                            hasInnerMember = true
                            break
                        }
                    }
                }
            }
            audienceList?.let {members ->
                if(members.isNotEmpty()) {
                    for(i in members) {
                        if(1 == i.member_type) {
                            hasInnerMember = true
                            break
                        }
                    }
                }
            }
            // Returning true consumes the touch, so the button is not checked yet and the limit
            // changes only after confirmation. Returning false lets normal handling check the
            // button, and the group listener then sets the limit to 0.
            if(hasInnerMember) {
                if(null == alertDialog) {
                    alertDialog = CommonDialog.CommonDialogBuilder(this)
                        .setTitle(R.string.ys_mt_room_security_external_alert_dialog_title2)
                        .setMessage(R.string.ys_mt_room_security_external_alert_dialog_msg3)
                        .setPositiveButton(R.string.ezm_confirm) { _, _ ->
                            guestList?.let { list ->
                                if(list.isNotEmpty()) {
                                    // Removing through the iterator filters the list in place
                                    // without a concurrent modification error; for example, guest
                                    // types [1, 2, 1] become [2].
                                    val iterator = list.iterator()
                                    while(iterator.hasNext()) {
                                        if(iterator.next().member_type == 1) {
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
                                        if(iterator.next().member_type == 1) {
                                            iterator.remove()
                                        }
                                    }
                                    audienceList = list
                                }
                            }
                            // performClick does not pass through the touch listener, so it checks
                            // the button without reopening the dialog, and the group listener then
                            // stores 0.
                            findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).performClick()
                        }
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setOnDismissListener { alertDialog = null }
                        .setKeepShowingOnButtonClick(false)
                        .create()
                }
                // The isShowing check stops later events of the same gesture from showing the
                // dialog a second time.
                alertDialog?.let {
                    if(!it.isShowing) it.show()
                }
                return@setOnTouchListener true
            }
            else {
                return@setOnTouchListener false
            }
        }
        // Each button maps to a stored limit: allow all is 1, allow invited is 2, disallow all is
        // 0. initData reads the same mapping back.
        findViewById<RadioGroup>(R.id.radioGroupCorp).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rbCorpAllowAll) {
                webinarBody?.corp_external_member_limit = 1
            }
            else if(checkedId == R.id.rbCorpAllowInvited) {
                webinarBody?.corp_external_member_limit = 2
            }
            else if(checkedId == R.id.rbCorpDisallowAll) {
                webinarBody?.corp_external_member_limit = 0
            }
        }
    }

    /**
     * Depends on webinarBody having been read in initView. A null body, or any limit other than 0,
     * 1 or 2, leaves no button checked. Checking a button from code fires the group listener,
     * which writes the same value back, and skips the touch listener, so no dialog appears.
     */
    override fun initData() {
        webinarBody?.apply {
            when(corp_external_member_limit) {
                0 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbCorpDisallowAll).isChecked = true
                }
                1 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbCorpAllowAll).isChecked = true
                }
                2 -> {
                    findViewById<AppCompatRadioButton>(R.id.rbCorpAllowInvited).isChecked = true
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK, even when nothing changed. Both lists are passed to new binders as
     * they are, nulls included, under the same keys they arrived with.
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
