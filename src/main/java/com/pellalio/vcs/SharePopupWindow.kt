/*
 * Popup that shows one image in the share-remind layout. The window is sized to the layout's own
 * measured size and accepts touches outside it.
 */
package com.pellalio.vcs

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.ys7.ezm.R

class SharePopupWindow(private val context: Context, private val imageResId: Int):
    PopupWindow() {
    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.ys_mt_popup_share_remind, null)
        contentView = inflate

        val imgBg = inflate.findViewById<ImageView>(R.id.ivBg)
        imgBg.setImageResource(imageResId)

        isOutsideTouchable = true
        // Passing 0 for both specs means UNSPECIFIED, so the measured size is the content's
        // natural size.
        inflate.measure(0, 0)
        val height = inflate.measuredHeight
        val width  = inflate.measuredWidth
        this.width = width
        this.height = height
        // Shows as an application panel window attached to its parent window.
        windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
    }
}
