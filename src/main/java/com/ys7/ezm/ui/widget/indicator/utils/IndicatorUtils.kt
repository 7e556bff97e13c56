/*
 * Converts dp to pixels and finds the centre point of each indicator slider in a single row.
 */
package com.ys7.ezm.ui.widget.indicator.utils

import android.content.res.Resources
import com.ys7.ezm.ui.widget.indicator.option.IndicatorOptions

object IndicatorUtils {

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10dp at density
        // 1.5 gives 15.5, which truncates to 15.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getCoordinateX(indicatorOptions: IndicatorOptions, maxDiameter: Float, index: Int): Float {
        // The centre of slider index sits half a diameter in, plus one slider width and one gap
        // for each earlier slider.
        return maxDiameter / 2 + (indicatorOptions.normalSliderWidth + indicatorOptions.sliderGap) * index
    }

    fun getCoordinateY(maxDiameter: Float): Float {
        return maxDiameter / 2
    }
}
