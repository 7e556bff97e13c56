/*
 * Holds a fixed width and height, read back through two getters.
 */
package com.pellalio.vcs

class Size2(
    private val widthValue: Int,
    private val heightValue: Int
) {
    fun getWidth(): Int = widthValue

    fun getHeight(): Int = heightValue
}
