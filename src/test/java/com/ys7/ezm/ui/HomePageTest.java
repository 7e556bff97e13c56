package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.strategy.ApplicationAction;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import meetingserver.CompanyServer;
import meetingserver.ServerHttp;

/**
 * The meeting home page as a host app opens it (SDK started, MtHomeActivity.start) over the
 * meeting-server stand-in: a meeting booked on the server shows in the list once the list is
 * pulled down, its row opens the meeting's detail; the join and meet-now shortcuts open their
 * screens, meet-now with the room params the host gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomePageTest {
    @Rule
    public final CompanyServer company = new CompanyServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private MtHomeActivity openHome(CreateRoomParams params) {
        // EzmSDK keeps the first test's application: this test's one first
        EzmSDK.setContext(app);
        TestHost.start(company.server.httpUrl(), "tok-me");
        // The host hands the SDK its actions (share, login, event log...); this host takes none of them.
        SetsController.INSTANCE.setAction((ApplicationAction) Proxy.newProxyInstance(ApplicationAction.class.getClassLoader(),
                new Class<?>[]{ApplicationAction.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        MtHomeActivity.Companion.start(params);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MtHomeActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MtHomeActivity.class, open).setup().get();
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 430; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 430, 0));
    }

    private static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvTitle = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (tvTitle != null && title.contentEquals(tvTitle.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void bookedMeetingShowsAfterPullAndItsRowOpensTheDetail() throws Exception {
        String confId = ServerHttp.post(company.server, "/vcs/conference/create", "tok-me", "title", "Weekly sync",
                "type", "2", "corp_id", "corp-1", "begin_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .getAsJsonObject("data").get("id").getAsString();
        MtHomeActivity home = openHome(null);
        PullToRefreshRecyclerView list = home.findViewById(R.id.pullToRefreshRecyclerView);

        // The page fetches the signed-in account itself; its first load has ended by then.
        assertTrue(BookingTest.waitFor(() -> "corp-1".equals(EzmHelper.getInstance().getAccountData().corp.id)));
        assertFalse(list.isRefreshing());

        pullDown(list);
        assertTrue("the booked meeting is listed", BookingTest.waitFor(() -> rowTitled(list.getRefreshableView(), "Weekly sync") != null));
        assertTrue(BookingTest.waitFor(() -> !list.isRefreshing()));

        rowTitled(list.getRefreshableView(), "Weekly sync").performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ConferenceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(confId, detail.<MtConference>getParcelableExtra("KEY_CONF").id);
    }

    @Test
    public void joinAndMeetNowShortcutsOpenTheirScreens() throws Exception {
        MtHomeActivity home = openHome(CreateRoomParams.createMixLinkRoomParams());
        View llJoin = home.findViewById(R.id.llJoin);
        assertTrue("the join shortcut has a size", llJoin.getWidth() > 0 && llJoin.getHeight() > 0);

        llJoin.performClick();
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(JoinMeetingActivity.class.getName(), join.getComponent().getClassName());

        home.findViewById(R.id.llImmediate).performClick();
        Intent now = shadowOf(app).getNextStartedActivity();
        assertEquals(ImmediateActivity.class.getName(), now.getComponent().getClassName());
        CreateRoomParams params = now.getParcelableExtra("KEY_PARAM");
        assertNotNull(params);
        assertEquals(1, params.corp_external_memberLimit);
    }
}
