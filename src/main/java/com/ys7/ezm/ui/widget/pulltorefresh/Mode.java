/*
 * Pull directions a PullToRefreshBase accepts. The helpers tell it whether pulling is allowed at
 * all and which of the header and footer layouts to show, with BOTH counting for both.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

/**
 * 下拉/上拉方向模式
 */
public enum Mode {

    /**
     * 禁用刷新
     */
    DISABLED,

    /**
     * 只允许下拉（头部）刷新
     */
    PULL_FROM_START,

    /**
     * 只允许上拉（底部）加载
     */
    PULL_FROM_END,

    /**
     * 下拉刷新和上拉加载都允许
     */
    BOTH;

    /**
     * 是否允许拉动刷新
     */
    boolean permitsPullToRefresh() {
        return this != DISABLED;
    }

    /**
     * 是否显示头部加载布局
     */
    public boolean showHeaderLoadingLayout() {
        return this == PULL_FROM_START || this == BOTH;
    }

    /**
     * 是否显示底部加载布局
     */
    public boolean showFooterLoadingLayout() {
        return this == PULL_FROM_END || this == BOTH;
    }
}
