/*
 * Shows the given clear icon while the watched text has any characters and sets it to GONE once
 * the text is empty; only afterTextChanged does anything, and the other two callbacks are empty.
 */
package com.ys7.ezm.ui.widget.webinar

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class ClearIconWatcher(private val view: AppCompatImageView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        view.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
