/*
 * Integer constants that pick how the indicator animates while pages slide; since they are plain
 * ints, callers compare them directly and any int is accepted where a mode is expected.
 */
package com.ys7.ezm.ui.widget.indicator.enums

interface IndicatorSlideMode {

    companion object {
        /**
         * 普通模式，有手指滑动、viewpager滑动、无滑动,不会付出任何动画效果
         */
        const val NORMAL = 0
        /**
         * 平时为圆点，当有滑动时，被选中的点会进行拉伸
         */
        const val SMOOTH = 2//1<<1
        /**
         * 平时选中为实心圆，当有滑动时，拉伸2个点
         */
        const val WORM = 3//1<<1+1<<0
        /**
         * 平时选中为实心圆，当有滑动时，出现缩放动画
         */
        const val SCALE = 4//1<<2
        /**
         * 平时选中点为一种颜色，当有滑动时，颜色有渐变动画
         */
        const val COLOR = 5//1<<2+1<<0
    }
}
