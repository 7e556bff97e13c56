/*
 * Callback that receives the pull-to-refresh view being refreshed and a fromStart flag.
 */
package com.pellalio.vcs;

import android.view.View;

import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase;

public interface PullRefreshListener<V extends View> {
    void onRefresh(PullToRefreshBase<V> refreshView, boolean fromStart);
}
