/*
 * Checks the pull-to-refresh recycler list when it is driven from code inside a Robolectric
 * activity: a refresh started by the test, its completion, and the footer's text once no more
 * pages remain. The list is built in both-ends mode and given a creator for its loading layouts. A
 * listener stores each refresh's direction flag, so the test can count the refreshes and see
 * whether each one came from the start.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.pulltorefresh.FooterMtLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.Mode;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.ys7.ezm.ui.widget.pulltorefresh.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-to-refresh list of the history / meeting lists: a refresh started from code reports
 * "from start", completing it resets the list, and once the last page is loaded the footer says
 * there are no more meetings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PullToRefreshListTest {

    @Test
    public void refreshFromStartThenNoMoreMeetingsAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshRecyclerView list = new PullToRefreshRecyclerView(activity, Mode.BOTH);
        // A true header flag gets the header layout and false gets the footer layout, whose
        // footer_hint view the last assertion reads.
        list.setLoadingLayoutCreator((context, header, orientation) ->
                header ? new HeaderLoadingLayout(context) : new FooterMtLoadingLayout(context));
        activity.setContentView(list);
        List<Boolean> refreshes = new ArrayList<>();
        list.setOnRefreshListener((view, fromStart) -> refreshes.add(fromStart));

        // In both-ends mode, a refresh started from code is expected to choose the start end and
        // to call the listener once with true before startRefreshing returns.
        list.startRefreshing();
        assertTrue(list.isRefreshing());
        assertEquals(Mode.PULL_FROM_START, list.getCurrentMode());
        assertEquals(1, refreshes.size());
        assertTrue(refreshes.get(0));

        // Footer refresh is switched off before the completion, so after the reset the footer hint
        // is expected to show the no-more-meetings string.
        list.setFooterRefreshEnabled(false);
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        assertEquals(State.RESET, list.getState());
        TextView hint = list.getFooterLayout().findViewById(R.id.footer_hint);
        assertEquals(activity.getString(R.string.ezm_xlistview_footer_no_more_meeting), hint.getText().toString());
    }
}
