/*
 * Integer constants for the indicator's horizontal, vertical and right-to-left orientations.
 */
package com.ys7.ezm.ui.widget.indicator.enums

/**
 * @Description: 指示器方向枚举
 */
class IndicatorOrientation {
    companion object{

        const val INDICATOR_HORIZONTAL = 0
        const val INDICATOR_VERTICAL = 1
        const val INDICATOR_RTL = 3
    }
}
