/*
 * A popup that shows a volume tip with optional custom text, sized to its content and closable by
 * touching outside.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.ys7.ezm.R

class VolumeTipPopup(cxt: Context, private val textResId: Int) : PopupWindow() {

    private val context = cxt

    init {
        val view = LayoutInflater.from(cxt).inflate(R.layout.ys_mt_popup_volume_tip, null)
        // A textResId of 0 keeps the text defined in the layout.
        if (textResId != 0){
            val tvVolumeTip = view.findViewById<AppCompatTextView>(R.id.tvVolumeTip)
            tvVolumeTip.setText(textResId)
        }
        contentView = view
        isOutsideTouchable = true
        // Measurement happens after the text is set, so the window size fits the chosen string.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val height: Int = view.getMeasuredHeight()
        width = view.getMeasuredWidth()
        this.height = height
    }
}
