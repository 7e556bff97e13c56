/*
 * A single-field text editor screen that is started for a result and returns what the user typed.
 * A caller builds the launch intent with one of the companion builders, which carry a field name,
 * initial text, length cap and optionally a hint and digits-only flag. initData reads those
 * extras, configures the EditText and opens the soft keyboard 200 ms later. The title bar's right
 * action validates the text and finishes with RESULT_OK, echoing the field name back as KEY_TYPE.
 * A TextWatcher keeps the clear icon visible only while the field holds text, and onPause hides
 * the keyboard.
 */
package com.ys7.ezm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity
import kotlinx.android.synthetic.main.ezm_activity_input_text.*

class InputActivity : YsBaseActivity() {


    override fun provideLayoutId(): Int {
        return R.layout.ezm_activity_input_text
    }

    override fun initView() {
        titleBar.setNavRightTextColor(resources.getColor(R.color.ezm_3E80FF))
        titleBar.setRightClickListener { onSubmitClick(it) }
        editText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not
                // shift as it toggles.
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
        // Blank input passes only when nullable is set, and the returned text is not trimmed: with
        // nullable false, "  " shows a toast, while with nullable true it is returned as "  ".
        if (editText.text.toString().trim().length > 0 || nullable) {
            val intent = Intent().apply {
                putExtra("KEY_RESULT", editText.text.toString())
                // Qualified to read the launching intent, because the local val being initialised
                // is also named intent.
                putExtra("KEY_TYPE", this@InputActivity.intent.getStringExtra("KEY_NAME"))
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (editText.text.toString().trim().length == 0 && !nullable) {
            // The alert format string is filled with the field name from KEY_NAME.
            showToast(getString(R.string.ys_mt_input_common_alert_format, intent.getStringExtra("KEY_NAME")))
        }
    }

    private fun onClearClick(view: View) {
        editText.setText("")
    }

    private var initialValue: String? = null
    // Read from KEY_NULLABLE with default false; neither companion builder puts this extra, so
    // their callers get blank input rejected.
    private var nullable: Boolean = false
    // A value of 0 or below installs no length filter.
    private var maxLength = 0
    // Holds a string resource id, where 0 means no hint; getIntExtra returns 0 when the extra is
    // absent, so this is never null after initData.
    private var hint: Int? = null
    private var digitsOnly = false
    override fun initData() {
        titleBar.setTitle(intent.getStringExtra("KEY_NAME"))
        initialValue = intent.getStringExtra("KEY_VALUE")
        nullable = intent.getBooleanExtra("KEY_NULLABLE", false)
        maxLength = intent.getIntExtra("KEY_Maxlength", 0)
        hint = intent.getIntExtra("KEY_HINT", 0)
        digitsOnly = intent.getBooleanExtra("KEY_DIGITS", false)

        if (maxLength > 0) {
            // Assigning filters replaces the whole array, including any filters set in the layout.
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            editText.filters = filters
        }

        hint?.let {
            if (it != 0) {
                editText.setHint(it)
            }
        }

        if (digitsOnly) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }

        editText.setText(initialValue)
        // Places the caret after the prefilled text.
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
        // Hides the keyboard when the screen loses the foreground, so it does not stay open over
        // the next screen.
        UiUtils.hideSoftInput(editText)
    }

    companion object {
        /**
         * Builds the minimal intent: name, value and length cap only, so no hint is shown and any
         * characters are allowed.
         */
        @JvmStatic
        fun createIntent(context: Context, name: String, value: String?, maxlength: Int): Intent {
            return Intent(context, InputActivity::class.java).apply {
                putExtra("KEY_NAME", name)
                putExtra("KEY_VALUE", value)
                putExtra("KEY_Maxlength", maxlength)
            }
        }

        /**
         * Same as createIntent but also passes a hint resource id and the digits-only flag, which
         * switches the field to TYPE_CLASS_NUMBER.
         */
        @JvmStatic
        fun createIntentWithOptions(context: Context, name: String, value: String?, hint: Int?, maxlength: Int, digitsOnly: Boolean): Intent {
            return Intent(context, InputActivity::class.java).apply {
                putExtra("KEY_NAME", name)
                putExtra("KEY_VALUE", value)
                putExtra("KEY_Maxlength", maxlength)
                putExtra("KEY_HINT", hint)
                putExtra("KEY_DIGITS", digitsOnly)
            }
        }
    }
}
