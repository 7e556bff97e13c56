/*
 * Integer constants that pick the shape drawn for each indicator slider.
 */
package com.ys7.ezm.ui.widget.indicator.enums

/**
 * @Description: 指示器展示的图形样式
 */
interface IndicatorStyle {

    companion object{
        const val CIRCLE = 0
        const val DASH = 2//1<<1
        const val ROUND_RECT = 4//1<<2
    }
}
