/*
 * Keeps an IndicatorOptions in step with a ViewPager2 and redraws whenever it changes. This view
 * draws nothing itself; mIndicatorOptions is protected so a subclass can draw from it.
 * setupWithViewPager stores the pager and calls notifyDataChanged, which registers the shared
 * page-change callback and copies in the page count and current page. From then on, pager scroll
 * and select events pass through that callback into onPageScrolled and onPageSelected, which
 * update currentPosition and slideProgress and invalidate. The style setters only write into the
 * options and do not redraw.
 */
package com.ys7.ezm.ui.widget.indicator.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ys7.ezm.ui.widget.indicator.option.IndicatorOptions

/**
 * 指示器基类：跟随 ViewPager2 的页数与当前页，子类负责绘制。
 */
open class BaseIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Every setter and page callback below writes into this object in place rather than replacing
     * it.
     */
    protected var mIndicatorOptions = IndicatorOptions()
    private var viewPager2: ViewPager2? = null

    /**
     * One callback object serves whichever pager is attached, so unregistering it from one pager
     * and registering it on another moves the link.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@BaseIndicatorView.onPageScrolled(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            this@BaseIndicatorView.onPageSelected(position)
        }
    }

    fun getPageSize(): Int = mIndicatorOptions.pageSize

    fun getCurrentPosition(): Int = mIndicatorOptions.currentPosition

    fun getSlideProgress(): Float = mIndicatorOptions.slideProgress

    fun setupWithViewPager(viewPager: ViewPager2) {
        // Detach from the previous pager first, otherwise it would keep driving this view; the new
        // pager is registered inside notifyDataChanged.
        viewPager2?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager2 = viewPager
        notifyDataChanged()
    }

    /**
     * 重新读取页数（以及 ViewPager2 的当前页）并重绘。
     */
    open fun notifyDataChanged() {
        viewPager2?.let { pager ->
            pager.unregisterOnPageChangeCallback(pageChangeCallback)
            pager.registerOnPageChangeCallback(pageChangeCallback)
            // A pager without an adapter gives a page count of 0; with a pager attached, this
            // overwrites any value given to setPageSize.
            mIndicatorOptions.pageSize = pager.adapter?.itemCount ?: 0
            mIndicatorOptions.currentPosition = pager.currentItem
        }
        requestLayout()
        invalidate()
    }

    /**
     * A settled page clears the slide progress so the indicator rests exactly on that page.
     */
    open fun onPageSelected(position: Int) {
        mIndicatorOptions.currentPosition = position
        mIndicatorOptions.slideProgress = 0f
        invalidate()
    }

    /**
     * ViewPager2 reports the page the swipe starts from plus an offset in [0, 1): halfway from
     * page 2 to page 3 gives position 2 and progress 0.5.
     */
    open fun onPageScrolled(position: Int, positionOffset: Float) {
        mIndicatorOptions.currentPosition = position
        mIndicatorOptions.slideProgress = positionOffset
        invalidate()
    }

    /**
     * Only stores the value; nothing is redrawn here.
     */
    fun setPageSize(pageSize: Int) {
        mIndicatorOptions.pageSize = pageSize
    }

    fun setSliderColor(normalColor: Int, checkedColor: Int) {
        mIndicatorOptions.setSliderColor(normalColor, checkedColor)
    }

    fun setSliderWidth(normalWidth: Int, checkedWidth: Int) {
        mIndicatorOptions.setSliderWidth(normalWidth.toFloat(), checkedWidth.toFloat())
    }

    fun setSliderGap(gap: Int) {
        mIndicatorOptions.sliderGap = gap.toFloat()
    }

    fun setSliderHeight(height: Int) {
        mIndicatorOptions.sliderHeight = height.toFloat()
    }

    fun setSlideMode(slideMode: Int) {
        mIndicatorOptions.slideMode = slideMode
    }

    fun setIndicatorStyle(indicatorStyle: Int) {
        mIndicatorOptions.indicatorStyle = indicatorStyle
    }

    fun setOrientation(orientation: Int) {
        mIndicatorOptions.orientation = orientation
    }
}
