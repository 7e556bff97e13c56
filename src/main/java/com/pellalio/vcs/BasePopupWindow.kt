package com.pellalio.vcs

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * A popup inflated from a layout and shown next to an anchor view, set up by chained calls
 * (the media-call audio-output chooser, ui.viewmodel.OutputPopupContent, is its only kind).
 * gravity(): Gravity.CENTER_HORIZONTAL centres it on the anchor; the 0x80 bit puts it above the
 * anchor instead of below. arrowOffset() is kept for a layout that draws an arrow tip; the
 * chooser's layout draws none.
 */
abstract class BasePopupWindow(private val anchor: View, @LayoutRes layoutId: Int) :
    PopupWindow(
        LayoutInflater.from(anchor.context).inflate(layoutId, null),
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
    private var popupGravity = Gravity.NO_GRAVITY
    private var xOffset = 0
    private var yOffset = 0
    var tipOffset = 0
        private set

    /** Binds the inflated content; runs once, before the first show. */
    abstract fun initContentView(contentView: View)

    private var initialized = false

    fun gravity(gravity: Int): BasePopupWindow = apply { popupGravity = gravity }

    fun offsetX(x: Int): BasePopupWindow = apply { xOffset = x }

    fun offsetY(y: Int): BasePopupWindow = apply { yOffset = y }

    fun arrowOffset(offset: Int): BasePopupWindow = apply { tipOffset = offset }

    fun focusable(focusable: Boolean): BasePopupWindow = apply { isFocusable = focusable }

    fun outsideTouchable(touchable: Boolean): BasePopupWindow = apply { isOutsideTouchable = touchable }

    fun showAtAnchor() {
        if (!initialized) {
            initialized = true
            initContentView(contentView)
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        var x = xOffset
        var y = yOffset
        if (popupGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) {
            x += (anchor.width - contentView.measuredWidth) / 2
        }
        if (popupGravity and 0x80 != 0) {
            y -= anchor.height + contentView.measuredHeight
        }
        showAsDropDown(anchor, x, y)
    }

    fun close() = dismiss()

    fun dismissPopup() = dismiss()
}
