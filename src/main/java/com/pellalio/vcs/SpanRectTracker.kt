/*
 * Tracks item placement for SpannedGridLayoutManager in span units. Free space starts as one strip
 * spanCount wide (or tall) and unbounded along the scroll axis. getRectForSpan returns a
 * position's stored rect or the first free fit, but reserves nothing. The caller then passes that
 * rect to markOccupied, which stores it, indexes the position by line and carves it out of the
 * free list. The free list stays sorted by line, then cross-axis offset, so the first fit is the
 * earliest hole.
 */
package com.pellalio.vcs

import android.graphics.Rect
import com.ys7.ezm.ui.mediacall.layoutmanager.SpannedGridLayoutManager

// 记录网格中各位置占用的矩形以及剩余的空闲区域
open class SpanRectTracker(
        private val layoutManager: SpannedGridLayoutManager,
        private val orientation: SpannedGridLayoutManager.Orientation
) {

    /**
     * Maps a line (a row when vertical, a column when horizontal) to the positions that start or
     * end on it; middle lines of a taller item are not recorded.
     */
    val positionsByLine: MutableMap<Int, MutableSet<Int>> = mutableMapOf()

    private val rectsByPosition: MutableMap<Int, Rect> = mutableMapOf()

    /**
     * Orders by start line, then by cross-axis start. For example, when vertical, a rect with top
     * 0 and left 3 sorts before one with top 1 and left 0.
     */
    private val comparator = Comparator<Rect> { first, second ->
        when (orientation) {
            SpannedGridLayoutManager.Orientation.VERTICAL -> when {
                first.top == second.top -> if (first.left < second.left) -1 else 1
                first.top < second.top -> -1
                else -> 1
            }
            SpannedGridLayoutManager.Orientation.HORIZONTAL -> when {
                first.left == second.left -> if (first.top < second.top) -1 else 1
                first.left < second.left -> -1
                else -> 1
            }
        }
    }

    private val freeRects: MutableList<Rect> = mutableListOf()

    init {
        val initialFreeRect: Rect = when (orientation) {
            // Vertically the grid is spanCount spans wide and effectively endless in height.
            SpannedGridLayoutManager.Orientation.VERTICAL -> Rect(0, 0, layoutManager.spanCount, Int.MAX_VALUE)
            SpannedGridLayoutManager.Orientation.HORIZONTAL -> Rect(0, 0, Int.MAX_VALUE, layoutManager.spanCount)
        }
        freeRects.add(initialFreeRect)
    }

    fun getAvailableSize(): Int {
        return when (orientation) {
            SpannedGridLayoutManager.Orientation.VERTICAL ->
                (layoutManager.getWidth() - layoutManager.getPaddingLeft()) - layoutManager.getPaddingRight()

            SpannedGridLayoutManager.Orientation.HORIZONTAL ->
                (layoutManager.getHeight() - layoutManager.getPaddingTop()) - layoutManager.getPaddingBottom()
        }
    }

    /**
     * Pixel length of one span. For example, 1080 px available with 4 spans gives 270.
     */
    fun getSpanCount(): Int = getAvailableSize() / layoutManager.spanCount

    // 返回一个“网格点矩形”区域
    fun getRectForSpan(position: Int, spanSize: Size2): Rect =
            rectsByPosition.getOrElse(position) {
                findFreeRect(spanSize)
            }

    // 返回第一个能容纳该尺寸的空闲区域。
    protected open fun findFreeRect(spanSize: Size2): Rect = freeRects.first { freeRect ->
        val sizeRect = freeRect.let {
            Rect(it.left, it.top, it.left + spanSize.getWidth(), it.top + spanSize.getHeight())
        }
        freeRect.contains(sizeRect)
    }.let { rect ->
        Rect(rect.left, rect.top, rect.left + spanSize.getWidth(), rect.top + spanSize.getHeight())
    }


    fun markOccupied(position: Int, rect: Rect) {

        val startLine = if (orientation == SpannedGridLayoutManager.Orientation.VERTICAL) rect.top else rect.left
        // The stored set is copied, extended and put back rather than mutated in place.
        val startLinePositions = positionsByLine.getOrElse(startLine) { mutableSetOf<Int>() }.toMutableSet()
        startLinePositions.add(position)
        positionsByLine[startLine] = startLinePositions

        val endLine = (if (orientation == SpannedGridLayoutManager.Orientation.VERTICAL) rect.bottom else rect.right) - 1
        val endLinePositions = positionsByLine.getOrElse(endLine) { mutableSetOf<Int>() }.toMutableSet()
        endLinePositions.add(position)
        positionsByLine[endLine] = endLinePositions

        rectsByPosition[position] = rect
        subtractRect(rect)
    }

    fun getPositionsOnLine(rowPosition: Int): Set<Int> = positionsByLine.getOrElse(rowPosition) {
        setOf<Int>()
    }


    /**
     * Free rects that merely touch the occupied rect stay as they are. Overlapping ones are
     * replaced by up to four slabs around it, which may overlap each other. Example: free
     * (0,0,4,MAX) minus (0,0,2,1) gives (2,0,4,MAX) on the right and (0,1,4,MAX) below.
     */
    protected open fun subtractRect(subtractedRect: Rect) {

        // 找出与被占用区域相邻或重叠的空闲区域。
        val intersectRects = freeRects.filter { freeRect ->
            (freeRect.isTouching(subtractedRect) || freeRect.overlaps(subtractedRect))
        }
        // 拆分后得到的新空闲区域
        val combinedRects = mutableListOf<Rect>()
        // 与被占用区域相邻且未被其包含的空闲区域，保持原样
        val postedRects = mutableListOf<Rect>()

        intersectRects.forEach {
            if (it.isTouching(subtractedRect) && !subtractedRect.contains(it)) {
                postedRects.add(it)
            } else {
                freeRects.remove(it)

                if (it.left < subtractedRect.left) { // 空闲区域在左侧超出被占用区域，则在左侧生成新的空闲矩形。
                    combinedRects.add(Rect(it.left, it.top, subtractedRect.left, it.bottom))
                }
                if (it.right > subtractedRect.right) { // 同样，在右侧
                    combinedRects.add(Rect(subtractedRect.right, it.top, it.right, it.bottom))
                }
                if (it.top < subtractedRect.top) { // 在上面
                    combinedRects.add(Rect(it.left, it.top, it.right, subtractedRect.top))
                }
                if (it.bottom > subtractedRect.bottom) { // 在底部。
                    combinedRects.add(Rect(it.left, subtractedRect.bottom, it.right, it.bottom))
                }
            }
        }
        // 只保留未被其他矩形包含的新空闲区域
        combinedRects.forEach { candidate ->
            if (combinedRects.none {
                                it != candidate && it.contains(candidate)
                            } &&
                            postedRects.none {
                                it != candidate && it.contains(candidate)
                            }) {
                freeRects.add(candidate)
            }
        }
        // Re-sorting restores the order that findFreeRect relies on to return the earliest fit.
        freeRects.sortWith(comparator)
    }

}
