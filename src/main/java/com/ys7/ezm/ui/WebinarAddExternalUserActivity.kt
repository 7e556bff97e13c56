/*
 * Collects external invitees by phone number, one editable row per number, and returns them merged
 * into the caller's existing selection. newIntent packs a member type and a MemberListBinder of
 * the already selected members, and initView reads both back. initData adds the first row; each
 * row's MobileTextWatcher calls updateConfirmButton so the confirm label shows how many rows hold
 * 11 characters. Confirming checks the rows, skips numbers already present, and returns the whole
 * list as the activity result. Back press offers to save whenever any row has input.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pellalio.vcs.MeetingCopyUtil
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.MtTitleBar

/**
 * 添加外部人员
 *
 */
class WebinarAddExternalUserActivity : YsBaseActivity() {

    private var memberType = 0
    /**
     * Stays null when the binder extra is missing, of another type, or has null members;
     * toMutableList gives a separate list, so appending here leaves the binder's list unchanged.
     */
    private var selectedMembers: MutableList<MtGetMemberBean>? = null
    /**
     * Rebuilt on every confirm press, because an earlier press may have stopped early on a short
     * number.
     */
    private val newMembers: MutableList<MtGetMemberBean> = ArrayList()

    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_add_external_user
    }

    override fun initView() {
        if (intent.extras != null) {
            memberType = intent.extras!!.getInt("KEY_TYPE_MEMBER", 0)
        }
        //所有已选中的人员
        val obj = intent.extras?.getBinder("KEY_SELECTED_MEMBER")
        if (obj is WebinarInviterListActivity.MemberListBinder) {
            selectedMembers = obj.members?.toMutableList()
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener { addInputRow() }
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            // This local shadows the field and reads the same extra again, so the result carries
            // the type it was given.
            val memberType = intent.getIntExtra("KEY_TYPE_MEMBER", 0)
            newMembers.clear()
            //不进行添加
            if (findViewById<LinearLayout>(R.id.llContainer).childCount <= 0) {
                // Leaves without setResult, so the caller sees no data.
                finish()
                return@setOnClickListener
            }

            //已选择的手机号 用它来判断 重复添加的手机号列表
            var selectedPhones = ""
            if (selectedMembers != null && selectedMembers!!.isNotEmpty()) {
                for (member in selectedMembers!!) {
                    // Only members with a null or empty account id add their mobile, so members
                    // that have an id are never compared by phone.
                    if (member.account != null && member.account.id.isNullOrEmpty()) {
                        if (!member.account.mobile.isNullOrEmpty()) {
                            selectedPhones = selectedPhones + "," + member.account.mobile
                        }
                    }
                }
            }
            for (i in 0 until findViewById<LinearLayout>(R.id.llContainer).childCount) {
                val etMobile =
                    findViewById<LinearLayout>(R.id.llContainer).getChildAt(i).findViewById<EditText>(R.id.etMobile)
                val mobile = etMobile.text.toString()
                // One non-empty row shorter than 11 characters stops the whole confirm: that row
                // turns red, a toast is shown and nothing is returned. Rows longer than 11 pass
                // this check and the next one, so they are silently dropped.
                if (mobile.isNotEmpty() && mobile.length < 11) {
                    etMobile.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                    showToast(R.string.ys_mt_reserve_invite_add_external_toast)
                    return@setOnClickListener
                }

                if (mobile.length == 11) {
                    if (selectedPhones.contains(mobile)) {
                        continue
                    }
                    // Appending here also removes duplicates within one submission: two rows both
                    // holding "13900000000" add only the first.
                    selectedPhones = "$selectedPhones,$mobile"

                    val account = MtAccount()
                    account.mobile = mobile
                    val member = MtGetMemberBean()
                    member.member_type = 3 // external member
                    member.account = account
                    newMembers.add(member)
                }
            }
            //返回添加后的全部已选人员
            if (newMembers.size > 0) {
                if (selectedMembers == null) {
                    selectedMembers = ArrayList()
                }
                selectedMembers?.addAll(newMembers)
                val intent = Intent()
                val data = Bundle()
                data.putInt("KEY_TYPE_MEMBER", memberType)
                // Returns the existing members followed by the new ones, not only the additions.
                data.putBinder("KEY_SELECTED_MEMBER", WebinarInviterListActivity.MemberListBinder(selectedMembers))
                intent.putExtras(data)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    override fun initData() {
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            val mtTitleBar = findViewById<MtTitleBar>(R.id.titleBar)
            mtTitleBar.setTitle(R.string.ys_mt_reserve_add_invite_type_external_hiklink)
        }
        // Starts with one empty row, so the button label shows a count of 0.
        addInputRow()
        updateConfirmButton()
    }

    private fun addInputRow() {
        // Inflated with no parent and attached to llContainer at the end of this method.
        val view = View.inflate(this, R.layout.ezm_layout_item_add_external, null)
        val etMobile = view.findViewById<EditText>(R.id.etMobile)
        val ivClear = view.findViewById<MtTextView>(R.id.ivClear)
        val tvDelete = view.findViewById<MtTextView>(R.id.tvDelete)
        etMobile.addTextChangedListener(MobileTextWatcher(etMobile, this, ivClear))
        // Losing focus marks a short, non-empty number red; only the watcher, on reaching 11
        // characters, restores the normal color.
        etMobile.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val number = etMobile.text.toString()
                if (number.isNotEmpty() && number.length < 11) {
                    etMobile.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                }
                ivClear.visibility = View.GONE
            } else {
                if (etMobile.text.toString().isNotEmpty()) {
                    ivClear.visibility = View.VISIBLE
                }
            }
        }
        ivClear.isClickable = true
        // Clearing the text fires the watcher, which hides this view and recounts the rows.
        ivClear.setOnClickListener { etMobile.setText("") }
        tvDelete.isClickable = true
        tvDelete.setOnClickListener {
            // Removes only this row, then recounts because its number may have been counted.
            findViewById<LinearLayout>(R.id.llContainer).removeView(view)
            updateConfirmButton()
        }
        findViewById<LinearLayout>(R.id.llContainer).addView(view)
    }

    private fun updateConfirmButton() {
        // Counts rows whose text is exactly 11 characters; rows of length 11, 5 and 0 give 1.
        var number = 0
        if (findViewById<LinearLayout>(R.id.llContainer).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.llContainer).childCount) {
                val etMobile =
                    findViewById<LinearLayout>(R.id.llContainer).getChildAt(i).findViewById<EditText>(R.id.etMobile)
                if (etMobile.text.toString().length == 11) {
                    number++
                }
            }
        }
        findViewById<Button>(R.id.btnOk).text = getString(R.string.ys_mt_reserve_invite_confirm_format, number.toString())
    }

    private val isNeedToTrySave: Boolean
        get() {
            val count = findViewById<LinearLayout>(R.id.llContainer).childCount
            // More than one row counts as unsaved work even when every row is empty; a single row
            // needs text; no rows means nothing to save.
            return if (count > 1) {
                true
            } else if (count == 1) {
                val etMobile =
                    findViewById<LinearLayout>(R.id.llContainer).getChildAt(0).findViewById<EditText>(R.id.etMobile)
                etMobile.text.toString().isNotEmpty()
            } else {
                false
            }
        }

    override fun onBackPressed() {
        if (isNeedToTrySave) {
            // Save runs the confirm handler, which may keep the activity open if a number is too
            // short.
            CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.ys_mt_detail_list_back_title)
                .setMessage(R.string.ys_mt_detail_list_back_msg)
                .setPositiveButton(R.string.ezm_save_txt) { _, _ ->
                    findViewById<Button>(R.id.btnOk).performClick()
                }
                .setNegativeButton(R.string.ezm_cancel) { _, _ -> super@WebinarAddExternalUserActivity.onBackPressed() }
                .create()
                .show()
        } else {
            super@WebinarAddExternalUserActivity.onBackPressed()
        }
    }

    /**
     * Created once per row and bound to that row's field and clear view.
     */
    class MobileTextWatcher : TextWatcher {
        private val editText: EditText
        private val clearView: MtTextView
        private val activity: WebinarAddExternalUserActivity

        constructor(editText: EditText, ch: WebinarAddExternalUserActivity, clear: MtTextView) {
            this.editText = editText
            activity = ch
            clearView = clear
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Only the 11-character case resets the color set by the focus or confirm checks.
            if (s != null && s.length == 11) {
                editText.setTextColor(activity.resources.getColor(R.color.ezm_FirstFCW))
            }
            if (s != null && s.isNotEmpty()) {
                clearView.visibility = View.VISIBLE
            } else {
                clearView.visibility = View.GONE
            }
            // Every edit recounts all rows, not only this one.
            notifyChanged()
        }

        private fun notifyChanged() {
            activity.updateConfirmButton()
        }
    }

    companion object FACTORY {
        @JvmStatic
        fun newIntent(context: Context, memberType: Int, selectedMembers: List<MtGetMemberBean>?): Intent {
            val intent = Intent(context, WebinarAddExternalUserActivity::class.java)
            val data = Bundle()
            data.putInt("KEY_TYPE_MEMBER", memberType)
            data.putBinder("KEY_SELECTED_MEMBER", WebinarInviterListActivity.MemberListBinder(selectedMembers))
            intent.putExtras(data)
            return intent
        }
    }
}
