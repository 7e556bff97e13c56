/*
 * Draws a row of page markers using the options held by the base class, then draws one checked
 * marker over the current page. Measuring sizes the view to fit every marker, with one slot as
 * wide as the wider marker, and drawing places the markers through IndicatorUtils. Vertical
 * orientation reuses the horizontal layout by rotating the canvas.
 */
package com.ys7.ezm.ui.widget.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.ys7.ezm.ui.widget.indicator.base.BaseIndicatorView
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorOrientation
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorSlideMode
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorStyle
import com.ys7.ezm.ui.widget.indicator.utils.IndicatorUtils

/**
 * 圆点（或短横、圆角矩形）页码指示器。SMOOTH 模式下选中点随滑动偏移平移，其它模式选中点直接跳到当前页。
 * 只有一页时不绘制。
 */
class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private fun maxWidth(): Float =
        maxOf(mIndicatorOptions.normalSliderWidth, mIndicatorOptions.checkedSliderWidth)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val pageSize = mIndicatorOptions.pageSize
        // e.g. 5 pages with normal width 8, gap 6 and checked width 16 give 4 * (8 + 6) + 16 = 72.
        val length = if (pageSize <= 1) 0f
        else (pageSize - 1) * (mIndicatorOptions.normalSliderWidth + mIndicatorOptions.sliderGap) + maxWidth()
        // Circles need the wider marker's width across; bars need only their set height.
        val thickness = if (mIndicatorOptions.indicatorStyle == IndicatorStyle.CIRCLE) maxWidth()
        else mIndicatorOptions.sliderHeight
        if (mIndicatorOptions.orientation == IndicatorOrientation.INDICATOR_VERTICAL) {
            setMeasuredDimension(thickness.toInt(), length.toInt())
        } else {
            setMeasuredDimension(length.toInt(), thickness.toInt())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pageSize = mIndicatorOptions.pageSize
        if (pageSize <= 1) return
        if (mIndicatorOptions.orientation == IndicatorOrientation.INDICATOR_VERTICAL) {
            // Rotating 90 degrees about (width/2, width/2) lays the horizontal row along the tall,
            // narrow view measured above.
            canvas.rotate(90f, width / 2f, width / 2f)
        }
        val max = maxWidth()
        paint.color = mIndicatorOptions.normalSliderColor
        for (i in 0 until pageSize) {
            drawSlider(canvas, IndicatorUtils.getCoordinateX(mIndicatorOptions, max, i),
                mIndicatorOptions.normalSliderWidth)
        }
        // Clamped so that a position beyond the page count still draws on a real slot.
        val current = mIndicatorOptions.currentPosition.coerceIn(0, pageSize - 1)
        var x = IndicatorUtils.getCoordinateX(mIndicatorOptions, max, current)
        // In SMOOTH mode the checked marker slides toward the next slot by the scroll fraction;
        // e.g. progress 0.5 with width 8 and gap 6 moves it 7 px. The last page has no next slot,
        // so it gets no offset.
        if (mIndicatorOptions.slideMode == IndicatorSlideMode.SMOOTH && current < pageSize - 1) {
            x += (mIndicatorOptions.normalSliderWidth + mIndicatorOptions.sliderGap) * mIndicatorOptions.slideProgress
        }
        paint.color = mIndicatorOptions.checkedSliderColor
        drawSlider(canvas, x, mIndicatorOptions.checkedSliderWidth)
    }

    private fun drawSlider(canvas: Canvas, centerX: Float, sliderWidth: Float) {
        // Circles are centered on the cross axis, while bars below are drawn down from the top
        // edge.
        val centerY = IndicatorUtils.getCoordinateY(maxWidth())
        when (mIndicatorOptions.indicatorStyle) {
            IndicatorStyle.CIRCLE -> canvas.drawCircle(centerX, centerY, sliderWidth / 2, paint)
            else -> {
                val h = mIndicatorOptions.sliderHeight
                rect.set(centerX - sliderWidth / 2, 0f, centerX + sliderWidth / 2, h)
                // ROUND_RECT uses half the height as the corner radius, which gives rounded ends;
                // other bar styles get square corners.
                val r = if (mIndicatorOptions.indicatorStyle == IndicatorStyle.ROUND_RECT) h / 2 else 0f
                canvas.drawRoundRect(rect, r, r, paint)
            }
        }
    }
}
