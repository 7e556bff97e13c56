/*
 * Pull-down header built from an inflated layout holding a hint text and a progress bar. When
 * PullToRefreshBase drives it as its header, the hint follows the pull state, setRefreshing shows
 * the progress bar, and reset hides the bar and restores the normal hint.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ys7.ezm.R;

/**
 * 头部（下拉刷新）显示布局
 */
public class HeaderLoadingLayout extends LoadingLayout {

    private TextView hintView;
    private ProgressBar progressBar;

    public HeaderLoadingLayout(Context context) {
        // Pinned to the bottom of its area, so the hint appears right above the list while pulling.
        super(context, true, PullToRefreshBase.Orientation.VERTICAL);
        setContentView(R.layout.ys_mt_pull_to_refresh_header);
        hintView = (TextView) findViewById(R.id.header_hint);
        progressBar = (ProgressBar) findViewById(R.id.header_progress);
    }

    @Override
    public void setReadyHint() {
        hintView.setText(R.string.ezm_xlistview_header_hint_ready);
    }

    @Override
    public void setRefreshing() {
        hintView.setText(R.string.ezm_xlistview_header_hint_loading);
        // Only the refreshing state shows the progress bar.
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void setNormalHint() {
        hintView.setText(R.string.ezm_xlistview_header_hint_normal);
    }

    /**
     * The header has no no-more state, so this does nothing.
     */
    @Override
    public void setNoMoreHint() {
    }

    @Override
    public void reset() {
        hintView.setText(R.string.ezm_xlistview_header_hint_normal);
        progressBar.setVisibility(GONE);
    }

    /**
     * Pull distance does not change the header's look.
     */
    @Override
    public void onPull(float pullOffset) {
    }
}
