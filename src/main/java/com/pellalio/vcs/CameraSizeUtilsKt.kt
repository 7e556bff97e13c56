/*
 * Picks a camera output size that fits both the device's real screen and a 1920x1080 cap. The
 * largest supported size within the smaller of the two bounds is chosen, comparing long and short
 * sides so that orientation does not matter.
 */
package com.pellalio.vcs

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Size
import android.view.Display

private val DEFAULT_SIZE = SmartSize(1920, 1080)

fun getDisplaySize(display: Display): SmartSize {
    val p = Point()
    // getRealSize counts the areas under system bars as well.
    @Suppress("DEPRECATION")
    display.getRealSize(p)
    return SmartSize(p.x, p.y)
}

fun <T>chooseOptimalSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>,
    format: Int? = null
): Size {
    val displaySize = getDisplaySize(display)
    // The display is the bound only if both sides are below the cap; for example, a 2400x1080
    // screen keeps 1920x1080 because 1080 is not below 1080.
    val max = if (displaySize.longSide < DEFAULT_SIZE.longSide && displaySize.shortSide < DEFAULT_SIZE.shortSide) { displaySize } else { DEFAULT_SIZE }
    // The !! throws if the camera reports no stream configuration map.
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    if (format == null)
        StreamConfigurationMap.isOutputSupportedFor(targetClass)
    else {
        config.isOutputSupportedFor(format)
    }
    // Sizes sort by area ascending and are then reversed, so first() meets the largest fitting
    // size and throws if none fits.
    val allSizes: Array<Size> = if (format == null) {
        config.getOutputSizes(targetClass)
    } else {
        config.getOutputSizes(format)
    }
    // Largest size that fits within the display (capped at 1920x1080)
    return allSizes
        .sortedBy { it.height * it.width }
        .map{ SmartSize(it.width, it.height) }
        .reversed()
        .first { it.longSide <= max.longSide && it.shortSide <= max.shortSide }
        .size
}
