/*
 * A variant of the text editor screen used for an external contact field, returned to its caller
 * as an activity result. initData titles the bar with KEY_NAME, applies an optional length cap,
 * prefills the text and opens the keyboard after 200 ms. The title bar's right action validates
 * the text, then finishes with RESULT_OK, passing back the text, the name, and the KEY_corp_id and
 * KEY_account_id extras taken unchanged from the launching intent. The companion object is empty,
 * so callers put these extras on the intent themselves, and onPause hides the keyboard.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity
import kotlinx.android.synthetic.main.ezm_activity_input_text_external.*

class InputExternalContactActivity : YsBaseActivity() {



    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_input_text_external
    }

    override fun initView() {
        // The text colour of the right action is not changed here; the action gets its label only
        // in initData, for the modify title.
        titleBar.setRightClickListener { onSubmitClick(it) }
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the field is non-empty, and INVISIBLE keeps
                // its layout space.
                ivClear.visibility = if ((s?.length ?: 0) > 0) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        ivClear.setOnClickListener { onClearClick(it) }
    }

    private fun onSubmitClick(view: View) {
        // Blank or whitespace-only text is accepted only when KEY_NULLABLE was true, and the
        // untrimmed text is what gets returned.
        if (editText.text.toString().trim().length > 0 || nullable) {
            val intent = Intent().apply {
                putExtra("KEY_RESULT", editText.text.toString())
                // getIntent() is used because the local val under construction is named intent;
                // each copied extra is null if the launcher did not set it.
                putExtra("KEY_TYPE", getIntent().getStringExtra("KEY_NAME"))
                putExtra("KEY_corp_id", getIntent().getStringExtra("KEY_corp_id"))
                putExtra("KEY_account_id", getIntent().getStringExtra("KEY_account_id"))
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (editText.text.toString().trim().length == 0 && !nullable) {
            // Reached only for blank input with nullable false; the toast names the field.
            showToast(getString(R.string.ys_mt_input_common_alert_format, intent.getStringExtra("KEY_NAME")))
        }
    }

    private fun onClearClick(view: View) {
        editText.setText("")
    }

    private var initialValue: String? = null
    private var nullable: Boolean = false
    private var maxLength = 0

    override fun initData() {
        val name = intent.getStringExtra("KEY_NAME")
        titleBar.setTitle(name)
        // Only when the given name equals the modify-contact string does the bar get a save
        // action and the external hint become visible.
        if (name == resources.getString(R.string.ezm_org_tree_contact_modify_title)) {
            // The right action gets a label only in this case, though its click handler is
            // attached in initView for every name.
            titleBar.setNavRight(resources.getString(R.string.ezm_org_tree_contact_save_title))
            tv_external_hint.visibility = View.VISIBLE
        }
        initialValue = intent.getStringExtra("KEY_VALUE")
        nullable = intent.getBooleanExtra("KEY_NULLABLE", false)
        // A value of 0 or below means no length filter is installed.
        maxLength = intent.getIntExtra("KEY_Maxlength", 0)

        if (maxLength > 0) {
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            // Replaces the whole filter array, including any filters set in the layout.
            editText.filters = filters
        }

        editText.setText(initialValue)
        // Moves the caret to the end of the prefilled text.
        editText.setSelection(editText.text.length)

        // Show the soft keyboard after a short delay
        editText.postDelayed({
            showKeyboard()
        }, 200)
    }

    private fun showKeyboard() {
        UiUtils.showSoftInput(editText)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the screen is paused.
        UiUtils.hideSoftInput(editText)
    }

    companion object
}
