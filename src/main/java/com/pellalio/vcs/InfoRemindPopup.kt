/*
 * Builds a popup from a fixed layout, sized to the content's measured natural size, with a
 * transparent background and focus and outside touch enabled so a tap outside closes it.
 */
package com.pellalio.vcs

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.ys7.ezm.R

class InfoRemindPopup(cxt: Context) : PopupWindow() {
    private val context: Context

    init {

        context = cxt
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.ys_mt_popup_info_remind, null)
        contentView = view
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))
        // UNSPECIFIED lets the view report its full natural size before width and height are taken
        // from it.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupHeight = view.measuredHeight //  测量出PopupWindow的高度
        width = view.measuredWidth
        height = popupHeight
    }
}
