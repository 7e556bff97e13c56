/*
 * Lays out every item of a RecyclerView on a grid of square cells, where an item may cover several
 * columns and rows, and scrolls the whole grid along one axis. Each layout pass places the items
 * in adapter order, asking the lookup for a span size and SpanRectTracker for a rect, and records
 * how far the content reaches. Scrolling only shifts the children already placed and keeps scroll
 * between 0 and content length minus viewport.
 */
package com.ys7.ezm.ui.mediacall.layoutmanager

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.Size2
import com.pellalio.vcs.SpanRectTracker

/**
 * 按“跨格”排布的网格布局：每一项由 SpanSizeLookup 给出占用的列数/行数，
 * 由 SpanRectTracker 找到第一个能放下的空闲区域。沿 orientation 方向滚动。
 */
class SpannedGridLayoutManager(val orientation: Orientation, val spanCount: Int) : RecyclerView.LayoutManager() {

    enum class Orientation { VERTICAL, HORIZONTAL }

    fun interface SpanSizeLookup {
        fun getSpanSize(position: Int): Size2
    }

    private var spanSizeLookup: SpanSizeLookup? = null
    private var scroll = 0
    private var contentSize = 0

    fun setSpanSizeLookup(lookup: SpanSizeLookup?) {
        spanSizeLookup = lookup
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically() = orientation == Orientation.VERTICAL

    override fun canScrollHorizontally() = orientation == Orientation.HORIZONTAL

    /**
     * Cells are square and sized from the cross-axis space; e.g. width 1000, no padding and
     * spanCount 3 give 333 px cells, leaving 1 px unused.
     */
    private fun cellSize(): Int {
        val available = if (orientation == Orientation.VERTICAL) width - paddingLeft - paddingRight
        else height - paddingTop - paddingBottom
        return if (spanCount > 0) available / spanCount else 0
    }

    private fun viewport() = if (orientation == Orientation.VERTICAL) height - paddingTop - paddingBottom
    else width - paddingLeft - paddingRight

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        // With nothing to place, the content length and offset reset, so scrolling consumes
        // nothing.
        if (state.itemCount == 0 || spanCount <= 0) {
            contentSize = 0
            scroll = 0
            return
        }
        val tracker = SpanRectTracker(this, orientation)
        val cell = cellSize()
        var end = 0
        for (position in 0 until state.itemCount) {
            // Without a lookup each item takes one cell.
            val size = spanSizeLookup?.getSpanSize(position) ?: Size2(1, 1)
            val rect: Rect = tracker.getRectForSpan(position, size)
            tracker.markOccupied(position, rect)
            val view = recycler.getViewForPosition(position)
            addView(view)
            val w = rect.width() * cell
            val h = rect.height() * cell
            view.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY)
            )
            val left = paddingLeft + rect.left * cell
            val top = paddingTop + rect.top * cell
            layoutDecorated(view, left, top, left + w, top + h)
            // e.g. an item in rows 1 and 2 has rect.bottom 3, so with 333 px cells the content
            // reaches at least 999 px.
            end = maxOf(end, if (orientation == Orientation.VERTICAL) rect.bottom * cell else rect.right * cell)
        }
        contentSize = end
        // Children were just placed at offset 0, so the previous scroll is reapplied, clamped to
        // the new content; e.g. scroll 500, content 900 and viewport 600 keep 300.
        val max = maxOf(0, contentSize - viewport())
        val keep = minOf(scroll, max)
        scroll = 0
        offsetBy(-keep)
        scroll = keep
    }

    private fun offsetBy(d: Int) {
        if (orientation == Orientation.VERTICAL) offsetChildrenVertical(d) else offsetChildrenHorizontal(d)
    }

    private fun scrollBy(delta: Int): Int {
        val max = maxOf(0, contentSize - viewport())
        // e.g. scroll 250, delta 100 and max 300 give target 300 and consumed 50; returning less
        // than asked tells RecyclerView the end is reached.
        val target = (scroll + delta).coerceIn(0, max)
        val consumed = target - scroll
        scroll = target
        offsetBy(-consumed)
        return consumed
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx)
}
