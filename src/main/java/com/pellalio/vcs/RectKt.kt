/*
 * Edge tests for Rect: isTouching is true when any edge of one rect sits on the opposite edge of
 * the other, and overlaps delegates to Rect.intersects.
 */
package com.pellalio.vcs

import android.graphics.Rect

fun Rect.isTouching(rect: Rect): Boolean {
    return this.right == rect.left || this.top == rect.bottom || this.left == rect.right || this.bottom == rect.top
}

fun Rect.overlaps(rect: Rect): Boolean {
    return intersects(rect.left, rect.top, rect.right, rect.bottom)
}
