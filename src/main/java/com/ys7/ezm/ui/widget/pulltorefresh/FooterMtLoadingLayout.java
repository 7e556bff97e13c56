/*
 * A footer for the load-more list that adds two side lines framing the no-more text. It follows
 * the same hint-state flow as FooterLoadingLayout but uses its own layout and its own no-more
 * string. The lines stay hidden in every state except after setNoMoreHint, and the FooterMode
 * chosen at construction decides whether the dotted hint or the text is shown there.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ys7.ezm.R;

/**
 * 底部加载快显示布局
 */
public class FooterMtLoadingLayout extends LoadingLayout {

    private LinearLayout loadingLayout;
    protected TextView hintView;
    //带小圆点的底部文字
    protected TextView hintMoreView;
    private FooterMode state = FooterMode.NORMAL;
    /**
     * Side lines around the no-more text; they are visible only after setNoMoreHint.
     */
    private View leftLine, rightLine;

    public FooterMtLoadingLayout(Context context, FooterMode state) {
        super(context, false, PullToRefreshBase.Orientation.VERTICAL);
        setContentView(R.layout.ys_mt_pull_to_refresh_footer_mt);
        loadingLayout = (LinearLayout) findViewById(R.id.footer_loading_layout);
        hintView = (TextView) findViewById(R.id.footer_hint);
        hintMoreView = (TextView) findViewById(R.id.footer_hint_more);
        // These IDs must exist in the footer layout, or the later setVisibility calls will fail on
        // null.
        leftLine = findViewById(R.id.viewLineLeft);
        rightLine = findViewById(R.id.viewLineRight);
        this.state = state;
    }

    public FooterMtLoadingLayout(Context context) {
        this(context, FooterMode.NORMAL);
    }

    @Override
    public void setNormalHint() {
        hintView.setText(R.string.ezm_xlistview_footer_hint_normal);
    }

    @Override
    public void setRefreshing() {
        hintView.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
        // The lines are hidden while loading so that only the loading row shows.
        leftLine.setVisibility(GONE);
        rightLine.setVisibility(GONE);
    }

    @Override
    public void setReadyHint() {
        hintView.setText(R.string.ezm_xlistview_footer_hint_ready);
    }

    @Override
    public void reset() {
        hintView.setText(R.string.ezm_xlistview_footer_hint_normal);
        hintView.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        hintMoreView.setVisibility(GONE);
        // Reset hides the lines as well, so a no-more state that was shown earlier does not carry
        // over to the next load.
        leftLine.setVisibility(GONE);
        rightLine.setVisibility(GONE);
    }

    @Override
    public void setNoMoreHint() {
        if (state == FooterMode.MORE) {
            hintMoreView.setVisibility(VISIBLE);
        } else if (state == FooterMode.EMPTY_NO_MORE) {
            hintView.setVisibility(GONE);
        }
        // The lines are shown in every mode, including EMPTY_NO_MORE, where the text view itself
        // is hidden.
        leftLine.setVisibility(VISIBLE);
        rightLine.setVisibility(VISIBLE);

        hintView.setText(R.string.ezm_xlistview_footer_no_more_meeting);
    }

    /**
     * Pull distance is ignored.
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
