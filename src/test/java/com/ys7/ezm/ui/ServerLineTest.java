/*
 * Runs against a per-test CompanyServer. pickTheServersLine starts the SDK with no saved line,
 * waits for the connection, and opens debug settings and then the line screen from the intent that
 * settings started. It waits for exactly one listed line and taps it. Each test then taps
 * ivNavRight to save the choice. The failure test first points the broker port at a socket that
 * never answers, waits until the SDK has taken that port, then puts the live port back.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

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

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Debug settings -> line: the line picked and saved reconnects the SDK through it, and the screen
 * closes with its toast; a line that does not answer leaves the line before saved and connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class ServerLineTest {
    /**
     * A JUnit rule, so each test gets its own company server.
     */
    @Rule
    public CompanyServer company = new CompanyServer();

    @After
    public void tearDown() {
        // Stops the SDK's connection, then runs main-thread tasks due within the next two seconds,
        // so they run in this test rather than in the next one.
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void savedLineReconnectsAndClosesTheScreen() throws Exception {
        LineSetsActivity lines = pickTheServersLine();
        // ivNavRight saves the picked line and starts the switch.
        lines.findViewById(R.id.ivNavRight).performClick();

        // Finishing follows the asynchronous reconnect, so it is polled rather than checked at
        // once.
        assertTrue("the screen closes", RoomEntry.waitFor(lines::isFinishing));
        assertEquals(lines.getString(R.string.ys_mt_my_line_switch_success), latestToast());
        assertTrue("connected again", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));
        // The saved line group is the one the server listed and the test tapped.
        assertEquals("line-local", EzmHelper.getInstance().getLineGroupId());
    }

    @Test
    public void failedSwitchKeepsTheLineBefore() throws Exception {
        LineSetsActivity lines = pickTheServersLine();
        // The live broker port is kept so it can be put back once the SDK holds the dead address.
        int live = company.server.options.brokerPort;
        // The picked line's mqtt server takes the connection and never answers; the test closes it
        // (the switch fails) only once the SDK holds its address and the stand-in gives the live one again.
        try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getByName(company.server.options.host))) {
            // The server now hands out the dead port for the picked line.
            company.server.options.brokerPort = dead.getLocalPort();
            lines.findViewById(R.id.ivNavRight).performClick();
            // This proves that the SDK's account data holds the dead port before the live port is
            // restored, so the switch really tries the unanswering broker.
            assertTrue("the picked line is tried", RoomEntry.waitFor(
                    () -> EzmHelper.getInstance().getAccountData().server_reg.mqtt_port == dead.getLocalPort()));
            // Restored so the return to the line before can reach a live broker.
            company.server.options.brokerPort = live;
        }

        assertTrue("the failure is told", RoomEntry.waitFor(
                () -> lines.getString(R.string.ys_mt_my_line_switch_fail).equals(latestToast())));
        assertFalse("the screen stays open", lines.isFinishing());
        // null is the "line before": pickTheServersLine saved no line group before the switch.
        assertNull("the line before is saved again", AppSettings.getLineGroup());
        assertTrue("connected again", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));
    }

    /** Connected on the server's default line, debug settings -> line, the server's line tapped. */
    private LineSetsActivity pickTheServersLine() throws Exception {
        TestHost.start(company.server.httpUrl(), "tok-me");
        // With no saved line group, the SDK connects on the server's default line.
        AppSettings.setLineGroup(null);
        EzmHelper.getInstance().startServer();
        assertTrue("connected", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));

        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        settings.findViewById(R.id.llServerLine).performClick();
        // Robolectric only records the start, so the line screen is built from the recorded
        // intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LineSetsActivity lines = Robolectric.buildActivity(LineSetsActivity.class, open).setup().get();
        RecyclerView list = lines.findViewById(R.id.recyclerView);
        // Rows exist only after a layout pass, so each poll lays the list out before counting;
        // exactly one line is expected.
        assertTrue("the server's line is listed", RoomEntry.waitFor(() -> {
            RoomEntry.layOut(list);
            return list.getChildCount() == 1;
        }));
        list.getChildAt(0).performClick();
        return lines;
    }

    /**
     * Returns null when no toast was shown; otherwise it returns the text of the toast's tvContent
     * view.
     */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvContent)).getText().toString();
    }
}
