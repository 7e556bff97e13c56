/*
 * Plain mutable holder for an indicator's page state and look. It is shared by reference with
 * BaseIndicatorView, whose page callbacks write pageSize, currentPosition and slideProgress and
 * whose setters write the rest.
 */
package com.ys7.ezm.ui.widget.indicator.option

import android.graphics.Color
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorOrientation
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorSlideMode
import com.ys7.ezm.ui.widget.indicator.enums.IndicatorStyle

/**
 * 指示器的配置：页数、当前页、滑动偏移，以及圆点的颜色、尺寸、间隔、样式和方向。
 */
class IndicatorOptions {
    var orientation: Int = IndicatorOrientation.INDICATOR_HORIZONTAL
    var indicatorStyle: Int = IndicatorStyle.CIRCLE
    var slideMode: Int = IndicatorSlideMode.NORMAL
    var pageSize: Int = 0
    var currentPosition: Int = 0
    var slideProgress: Float = 0f
    /**
     * Eight-digit colour strings are ARGB, so both defaults are the given RGB at alpha 0x8C, about
     * 55% opaque.
     */
    var normalSliderColor: Int = Color.parseColor("#8C18171C")
    var checkedSliderColor: Int = Color.parseColor("#8C6C6D72")
    /**
     * Widths, height and gap all start at 0 until a setter gives them a size.
     */
    var normalSliderWidth: Float = 0f
    var checkedSliderWidth: Float = 0f
    var sliderHeight: Float = 0f
    var sliderGap: Float = 0f

    fun setSliderColor(normalColor: Int, checkedColor: Int) {
        normalSliderColor = normalColor
        checkedSliderColor = checkedColor
    }

    fun setSliderWidth(normalWidth: Float, checkedWidth: Float) {
        normalSliderWidth = normalWidth
        checkedSliderWidth = checkedWidth
    }
}
