package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;

import meetingserver.CompanyServer;
import meetingserver.RoomEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Debug settings -> line: the line picked and saved reconnects the SDK through it, and the screen
 * closes with its toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class ServerLineTest {
    @Rule
    public CompanyServer company = new CompanyServer();

    @After
    public void tearDown() {
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void savedLineReconnectsAndClosesTheScreen() throws Exception {
        TestHost.start(company.server.httpUrl(), "tok-me");
        AppSettings.setLineGroup(null);
        EzmHelper.getInstance().startServer();
        assertTrue("connected", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));

        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        settings.findViewById(R.id.llServerLine).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LineSetsActivity lines = Robolectric.buildActivity(LineSetsActivity.class, open).setup().get();
        RecyclerView list = lines.findViewById(R.id.recyclerView);
        assertTrue("the server's line is listed", RoomEntry.waitFor(() -> {
            RoomEntry.layOut(list);
            return list.getChildCount() == 1;
        }));
        list.getChildAt(0).performClick();
        lines.findViewById(R.id.ivNavRight).performClick();

        assertTrue("the screen closes", RoomEntry.waitFor(lines::isFinishing));
        assertEquals(lines.getString(R.string.ys_mt_my_line_switch_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvContent)).getText().toString());
        assertTrue("connected again", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));
        assertEquals("line-local", EzmHelper.getInstance().getLineGroupId());
    }
}
