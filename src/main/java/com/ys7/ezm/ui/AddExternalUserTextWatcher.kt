package com.ys7.ezm.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.MtTextView

class AddExternalUserTextWatcher(
    private val editText: EditText,
    private val activity: AddExternalUserActivity,
    private val clearButton: MtTextView
) : TextWatcher {

    /**
     * This method is called to notify you that, within s,
     * the count characters beginning at start are about to be replaced by new text with length after.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     *  This method is called to notify you that, within s,
     * the count characters beginning at start have just replaced old text that had length before.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * This method is called to notify you that, somewhere within s, the text has been changed.
     */
    override fun afterTextChanged(content: Editable?) {
        if (content != null && content.length == 11) {
            editText.setTextColor(activity.resources.getColor(R.color.ezm_FirstFCW))
        }
        if (content != null && content.isNotEmpty()) {
            clearButton.visibility = View.VISIBLE
        } else {
            clearButton.visibility = View.GONE
        }

        AddExternalUserActivity.onInputChanged(activity)
    }

}
