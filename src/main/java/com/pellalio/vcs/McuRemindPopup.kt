/*
 * A popup that shows the MCU reminder layout, sized to its own content and dismissed by touches
 * outside it.
 */
package com.pellalio.vcs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.ys7.ezm.R

class McuRemindPopup(cxt : Context) : PopupWindow() {

    private val context = cxt

    init {
        val view = LayoutInflater.from(cxt).inflate(R.layout.ys_mt_popup_mcu_remind, null)
        contentView = view
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Measuring with UNSPECIFIED gives the content's natural size, which becomes the window's
        // width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val height: Int = view.getMeasuredHeight()
        width = view.getMeasuredWidth()
        this.height = height
    }
}
