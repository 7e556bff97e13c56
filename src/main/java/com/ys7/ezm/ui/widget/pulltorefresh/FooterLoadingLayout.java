/*
 * The footer shown under a list while it loads more items. It inflates its own layout and switches
 * between a text hint and a loading row as the pull view calls the hint methods. The FooterMode
 * passed in at construction is fixed for the object's life and only changes what setNoMoreHint
 * shows.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ys7.ezm.R;

/**
 * 底部加载快显示布局
 *
 */
public class FooterLoadingLayout extends LoadingLayout {

    /**
     * Loading row; it is visible only between setRefreshing and the next reset.
     */
    private LinearLayout loadingLayout;
    protected TextView hintView;
    //带小圆点的底部文字
    protected TextView hintMoreView;
    private FooterMode state = FooterMode.NORMAL;

    public FooterLoadingLayout(Context context, FooterMode state) {
        super(context, false, PullToRefreshBase.Orientation.VERTICAL);
        setContentView(R.layout.ys_mt_pull_to_refresh_footer);
        loadingLayout = (LinearLayout) findViewById(R.id.footer_loading_layout);
        hintView = (TextView) findViewById(R.id.footer_hint);
        hintMoreView = (TextView) findViewById(R.id.footer_hint_more);
        // Nothing shown here changes the mode later, so setNoMoreHint always branches on this
        // value.
        this.state = state;
    }

    public FooterLoadingLayout(Context context) {
        this(context, FooterMode.NORMAL);
    }

    @Override
    public void setNormalHint() {
        hintView.setText(R.string.ezm_xlistview_footer_hint_normal);
    }

    @Override
    public void setRefreshing() {
        // This swaps the text for the loading row; reset is what swaps them back.
        hintView.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setReadyHint() {
        hintView.setText(R.string.ezm_xlistview_footer_hint_ready);
    }

    @Override
    public void reset() {
        // Returns every view to its start state: normal text visible, and both the loading row and
        // the dotted hint hidden.
        hintView.setText(R.string.ezm_xlistview_footer_hint_normal);
        hintView.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        hintMoreView.setVisibility(GONE);
    }

    @Override
    public void setNoMoreHint() {
        // With MORE the dotted hint appears next to the text; with EMPTY_NO_MORE the text view is
        // hidden, so the footer shows neither view; with NORMAL only the text changes.
        if (state == FooterMode.MORE) {
            hintMoreView.setVisibility(VISIBLE);
        } else if (state == FooterMode.EMPTY_NO_MORE) {
            hintView.setVisibility(GONE);
        }
        hintView.setText(R.string.ezm_xlistview_footer_no_more);
    }

    /**
     * The footer does not react to how far it is pulled.
     */
    @Override
    public void onPull(float scaleOfLayout) {
    }

    /**
     * 底部提示状态
     */
    public enum FooterMode {

        /**
         * 普通状态
         */
        NORMAL,
        /**
         * 显示 ...
         */
        MORE,

        /**
         * 空
         */
        EMPTY_NO_MORE

    }
}
