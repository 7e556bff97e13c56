/*
 * Reusable frame holder; clean() resets every field to its empty state.
 */
package com.ys7.ezm.entity

class FrameCache {
    var width = 0
    var height = 0
    var format = 0
    var label = 0
    var picMode = false
    var ost: ByteArray? = null
    var tnd: ByteArray? = null
    var trd: ByteArray? = null
    fun clean() {
        width = 0
        height = 0
        format = 0
        label = 0
        picMode = false
        ost = null
        tnd = null
        trd = null
    }

    /**
     * A frame counts only when both dimensions are positive, so a cleaned cache reports false.
     */
    fun available(): Boolean {
        return width > 0 && height > 0
    }
}
