/*
 * Lets the user type mobile numbers into a growing list of input rows and appends the new numbers
 * to the shared room member list in RoomLiveData. Each row built by addInputRow gets an
 * AddExternalUserTextWatcher, which recolours the field, toggles its clear button and calls back
 * through the companion's onInputChanged so the confirm button's count of 11-character entries
 * stays current. Confirm checks every row: any entry of 1 to 10 characters turns red, shows a
 * toast and stops the whole confirm, while new 11-character numbers become type-3 members appended
 * to the shared list before the screen closes. Back press with unsaved input asks whether to save,
 * which runs confirm, or to discard.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.RoomLiveData
import com.ys7.ezm.R
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import kotlinx.android.synthetic.main.ezm_activity_add_external_user.*

class AddExternalUserActivity : YsBaseActivity() {

    // Rebuilt on every confirm, so it holds only the members created by the current pass.
    private val pendingMembers = ArrayList<MtGetMemberBean>()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AddExternalUserActivity::class.java))
        }

        // The text watcher calls this on each edit, so the count on the confirm button follows the
        // typing.
        fun onInputChanged(activity: AddExternalUserActivity) {
            activity.updateConfirmButton()
        }
    }

    override fun provideLayoutId(): Int = R.layout.ezm_activity_add_external_user

    override fun initView() {
        tvAdd.setOnClickListener { onAddRowClicked() }
        btnOk.setOnClickListener { onConfirmClicked() }
    }

    private fun onAddRowClicked() {
        addInputRow()
    }

    private fun onConfirmClicked() {
        // Cleared first so that a confirm stopped by a short number does not leave earlier entries
        // behind for the next attempt.
        pendingMembers.clear()
        val childCount = llContainer.childCount
        if (childCount > 0) {
            val existing = RoomLiveData.members.value
            // Comma-joined numbers already known, seeded from existing members and extended as
            // each row is accepted, so repeated rows in one pass are skipped; the check is a
            // substring search on this string.
            var phoneDump = ""
            if (existing != null) {
                for (bean in existing) {
                    val account = bean.account
                    // Only members whose account has an empty id and a non-empty mobile count as
                    // existing numbers here.
                    if (account != null && account.id.isNullOrEmpty() && !account.mobile.isNullOrEmpty()) {
                        phoneDump += "," + account.mobile
                    }
                }
            }
            for (i in 0 until childCount) {
                val input = llContainer.getChildAt(i).findViewById<EditText>(R.id.etMobile)
                val mobile = input.text.toString()
                // A partial number ends confirm before anything is published, because the shared
                // list is only updated after the loop; e.g. rows "13800000000" and "138" turn the
                // second row red, show the toast and save nothing.
                if (mobile.length in 1..10) {
                    input.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
                    showToast(R.string.ys_mt_reserve_invite_add_external_toast)
                    return
                }
                // Empty rows and numbers already in phoneDump are skipped without a message.
                if (mobile.length == 11 && !phoneDump.contains(mobile)) {
                    phoneDump += "," + mobile
                    val item = MtGetMemberBean().apply {
                        member_type = 3
                        account = MtAccount().apply { this.mobile = mobile }
                    }
                    pendingMembers.add(item)
                }
            }
        }
        if (pendingMembers.size > 0) {
            // Copies the current list, or starts an empty one, and assigns the result as a new
            // value so observers of members are notified.
            val current = RoomLiveData.members.value?.toMutableList() ?: ArrayList<MtGetMemberBean>()
            current.addAll(pendingMembers)
            RoomLiveData.members.value = current
        }
        // Closes even when no new number was added.
        finish()
    }

    override fun initData() {
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            titleBar.setTitle(R.string.ys_mt_reserve_add_invite_type_external_hiklink)
        }
        // Starts with one empty row, so the button first shows a count of 0.
        addInputRow()
        updateConfirmButton()
    }

    private fun addInputRow() {
        val rowView = View.inflate(this@AddExternalUserActivity, R.layout.ezm_layout_item_add_external, null)
        val etMobile = rowView.findViewById<EditText>(R.id.etMobile)
        val ivClear = rowView.findViewById<MtTextView>(R.id.ivClear)
        val tvDelete = rowView.findViewById<MtTextView>(R.id.tvDelete)

        etMobile.addTextChangedListener(AddExternalUserTextWatcher(etMobile, this, ivClear))
        etMobile.setOnFocusChangeListener { _, hasFocus ->
            onMobileFocusChanged(etMobile, ivClear, hasFocus)
        }
        ivClear.isClickable = true
        ivClear.setOnClickListener { clearText(etMobile) }
        tvDelete.isClickable = true
        tvDelete.setOnClickListener { removeRow(rowView) }

        llContainer.addView(rowView)
    }

    // When focus is lost, an entry of 1 to 10 characters turns red and the clear button hides;
    // when focus is gained, the button shows only if there is text. Only the watcher resets the
    // colour, once the length reaches 11.
    private fun onMobileFocusChanged(editText: EditText, clearBtn: MtTextView, hasFocus: Boolean) {
        if (!hasFocus) {
            val length = editText.text.toString().length
            if (length in 1..10) {
                editText.setTextColor(resources.getColor(R.color.ezm_ErrorFC))
            }
            clearBtn.visibility = View.GONE
        } else if (editText.text.toString().isNotEmpty()) {
            clearBtn.visibility = View.VISIBLE
        }
    }

    private fun clearText(editText: EditText) {
        // Setting empty text fires the watcher, which hides the clear button and recounts.
        editText.setText("")
    }

    private fun removeRow(row: View) {
        llContainer.removeView(row)
        // Removing a row fires no text change, so the count is refreshed here.
        updateConfirmButton()
    }

    /**
     * 修改确定按钮显示
     */
    private fun updateConfirmButton() {
        var doneCount = 0
        if (llContainer.childCount > 0) {
            val childCount = llContainer.childCount
            for (i in 0 until childCount) {
                val input = llContainer.getChildAt(i).findViewById<EditText>(R.id.etMobile)
                if (input.text.toString().length == 11) {
                    doneCount++
                }
            }
        }
        // E.g. rows holding 11, 5 and 0 characters give a count of "1".
        btnOk.text = getString(R.string.ys_mt_reserve_invite_confirm_format, doneCount.toString())
    }

    private fun hasUnsavedInput(): Boolean {
        val rows = llContainer.childCount
        // A second row counts as unsaved input even if every row is empty; a single row counts
        // only if it has text.
        if (rows > 1) {
            return true
        }
        if (rows == 1) {
            val single = llContainer.getChildAt(0)
            return single.findViewById<EditText>(R.id.etMobile).text.toString().isNotEmpty()
        }
        return false
    }

    override fun onBackPressed() {
        if (hasUnsavedInput()) {
            CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.ys_mt_detail_list_back_title)
                .setMessage(R.string.ys_mt_detail_list_back_msg)
                .setPositiveButton(R.string.ezm_save_txt) { _, _ -> onSaveConfirmed() }
                .setNegativeButton(R.string.ezm_cancel) { _, _ -> onDiscardConfirmed() }
                .create()
                .show()
        } else {
            super.onBackPressed()
        }
    }

    private fun onSaveConfirmed() {
        // Saving goes through the confirm handler, so the same checks apply; if a partial number
        // stops it, the screen stays open.
        btnOk.performClick()
    }

    private fun onDiscardConfirmed() {
        // Calls the base handler directly, so the dialog check in this class's override is skipped
        // and the screen closes.
        super.onBackPressed()
    }
}
