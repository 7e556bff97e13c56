/*
 * Edits one text value in a full-screen field and returns it to the caller. createIntent packs the
 * name, starting value, length limit and nullable flag, and initData applies them. The title bar's
 * right button hands the text back through setResult. A TextWatcher keeps the character counter
 * and clear button in step with the field, and the keyboard is shown after a short delay and
 * hidden on pause.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTitleBar

class MultiLineInputActivity : YsBaseActivity() {
    override fun provideLayoutId(): Int {
        return R.layout.activity_multi_line_input
    }

    override fun initView() {
        (findCachedView(R.id.titleBar) as MtTitleBar).setRightClickListener {
            onConfirmClick(
                it
            )
        }

        (findCachedView(R.id.editText) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The counter shows the field's length, which a LengthFilter caps at maxLength; the
            // clear button shows for any non-empty text.
            override fun afterTextChanged(editable: Editable?) {
                (findCachedView(R.id.tv_clear) as TextView).setVisibility(if ((editable?.length
                        ?: 0) > 0
                ) View.VISIBLE else View.INVISIBLE
                )
                (findCachedView(R.id.tv_text_number) as TextView).setText(
                    (findCachedView(R.id.editText) as EditText).getText()
                        .length.toString() + ""
                )
            }
        })

        (findCachedView(R.id.tv_clear) as TextView).setOnClickListener {
            onClearClick(it)
        }
    }

    private var initialValue: String? = null
    private var nullable = false
    private var maxLength = 0

    /**
     * The emptiness check uses trimmed text, but the result carries the untrimmed text. With
     * nullable false, three spaces show the toast, while "  a " is returned as it is. KEY_TYPE
     * echoes KEY_NAME so the caller can tell which field came back.
     */
    private fun onConfirmClick(view: View) {
        val text = (findCachedView(R.id.editText) as EditText).getText().toString().trim()
        if (text.length > 0 || nullable) {
            val resultIntent = Intent()
            resultIntent.putExtra(
                "KEY_RESULT",
                (findCachedView(R.id.editText) as EditText).getText().toString()
            )
            resultIntent.putExtra("KEY_TYPE", intent.getStringExtra("KEY_NAME"))
            setResult(RESULT_OK, resultIntent)
            finish()
        } else if (text.length == 0 && !nullable) {
            showToast(
                getString(
                    R.string.ys_mt_input_common_alert_format,
                    intent.getStringExtra("KEY_NAME")
                )
            )
        }
    }

    private fun onClearClick(view: View) {
        (findCachedView(R.id.editText) as EditText).setText("")
    }

    override fun initData() {
        (findCachedView(R.id.titleBar) as MtTitleBar).setTitle(intent.getStringExtra("KEY_NAME"))
        initialValue = intent.getStringExtra("KEY_VALUE")
        nullable = intent.getBooleanExtra("KEY_NULLABLE", false)
        // 0 or a negative value means no limit: no filter is set and tv_max_number is left
        // untouched.
        maxLength = intent.getIntExtra("KEY_Maxlength", 0)
        if (maxLength > 0) {
            val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            (findCachedView(R.id.editText) as EditText).setFilters(filters)
            (findCachedView(R.id.tv_max_number) as TextView).setText(maxLength.toString() + "")
        }
        (findCachedView(R.id.editText) as EditText).setText(initialValue)
        (findCachedView(R.id.editText) as EditText).setSelection(
            (findCachedView(
                R.id.editText
            ) as EditText).getText().length
        )

        (findCachedView(R.id.editText) as EditText).postDelayed({
            // Runs 200 ms after initData, posted through the EditText.
            this.showKeyboard()
        }, 200)
    }

    private fun showKeyboard() {
        UiUtils.showSoftInput(findCachedView(R.id.editText) as EditText)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the screen leaves the foreground; only the delayed call in
        // initData shows it again.
        UiUtils.hideSoftInput(findCachedView(R.id.editText) as EditText)
    }

    companion object Launcher {
        /**
         * On confirm, the activity answers with RESULT_OK and the KEY_RESULT and KEY_TYPE extras;
         * leaving any other way sets no result here.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            name: String,
            value: String?,
            maxlength: Int,
            nullable: Boolean
        ): Intent {
            val intent = Intent(context, MultiLineInputActivity::class.java)
            intent.putExtra("KEY_NAME", name)
            intent.putExtra("KEY_VALUE", value)
            intent.putExtra("KEY_Maxlength", maxlength)
            intent.putExtra("KEY_NULLABLE", nullable)
            return intent
        }
    }
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * A lookup that returns null is not cached and is retried on the next call.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) { findViewById(resId) }
    }
}
