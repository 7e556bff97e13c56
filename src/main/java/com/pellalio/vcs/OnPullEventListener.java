/*
 * Callback for a pull-to-refresh view. It is given the view, the new State and the pull direction
 * as a Mode.
 */
package com.pellalio.vcs;

import android.view.View;

import com.ys7.ezm.ui.widget.pulltorefresh.Mode;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ys7.ezm.ui.widget.pulltorefresh.State;

public interface OnPullEventListener<V extends View> {
    public void onPullEvent(final PullToRefreshBase<V> refreshView, State state, Mode direction);
}
