/*
 * Wraps a width and height in a Size and keeps its larger and smaller side, so 720x1280 and
 * 1280x720 both give 1280 and 720.
 */
package com.pellalio.vcs

import android.util.Size

class SmartSize(w: Int, h: Int) {
    val size = Size(w, h)
    val longSide = Math.max(size.width, size.height)
    val shortSide = Math.min(size.width, size.height)
    override fun toString(): String {
        return "SmartSize(${longSide}x$shortSide)"
    }
}
