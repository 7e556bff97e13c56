/*
 * Shows a label with trailing dots that cycle once per second while loading. setLoadingText fixes
 * the view's width from the measured text, adding "..." to the measurement when loading so the
 * width stays the same across frames. It then shows the text with one dot and schedules
 * dotRunnable, which reschedules itself while loading is true. Hiding or detaching the view stops
 * the cycle.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** 加载中时在文字末尾循环显示省略号 */
class LoadingTextView : AppCompatTextView {
    /**
     * Holds the last width applied, so setWidth runs only when the measurement changes.
     */
    private var measuredWidth: Float = 0f
    private val dots = arrayOf(".", "..", "...")
    private var dotIndex = 0
    private var loading: Boolean = false
    /**
     * Inside this class, text names this bare string without dots, not the TextView's displayed
     * text.
     */
    private var text: String = ""


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
    }


    fun setLoadingText(text: String, loading: Boolean) {
        if (loading) {
            val width = paint.measureText("$text${dots[2]}")
            if (measuredWidth != width) {
                measuredWidth = width
                // The float width is truncated, e.g. 120.7 becomes 120 pixels.
                setWidth(width.toInt())
            }
        } else {
            val measureText = paint.measureText(text)
            if (measuredWidth != measureText) {
                measuredWidth = measureText
                setWidth(measureText.toInt())
            }
        }
        super.setText(if (loading) "$text${dots[0]}" else text)
        this.loading = loading
        this.text = text
        // Index 1 because "." is already showing, so the next tick shows "..".
        this.dotIndex = 1
        if (loading) {
            scheduleTick()
        } else {
            stopTick()
        }
    }





    /**
     * Starting from index 1, the ticks show "..", then "...", then the bare text while setting -1,
     * which the increment turns into 0. The next tick shows "." again, so the cycle runs ".",
     * "..", "...", none, one step per 1000 ms.
     */
    private val dotRunnable = Runnable {
        if (dotIndex < dots.size && dotIndex != -1) {
            setText("$text${dots[dotIndex]}")
        } else {
            setText(text)
            dotIndex = -1
        }
        dotIndex++
        if (loading) {
            scheduleTick()
        }
    }

    private fun scheduleTick() {
        // Removing any pending tick first keeps repeated calls from stacking several runnables.
        removeCallbacks(dotRunnable)
        postDelayed(dotRunnable, 1000)
    }

    private fun stopTick() {
        // Clearing loading also stops a tick that is already running from rescheduling itself.
        // Making the view visible again doesn't restart the dots; setLoadingText has to be called
        // again.
        loading = false
        removeCallbacks(dotRunnable)
    }

    override fun setVisibility(visibility: Int) {
        if (visibility != View.VISIBLE) {
            stopTick()
        }
        super.setVisibility(visibility)
    }

    override fun onDetachedFromWindow() {
        stopTick()
        super.onDetachedFromWindow()
    }
}
