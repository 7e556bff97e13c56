package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.ui.ImmediateActivity;
import com.ys7.ezm.ui.LoadingProxyActivity;

import meetingserver.MeetingServer;
import meetingserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Meet now: the title typed on the immediate page becomes an instant meeting on the server, a
 * second tap within a second creates nothing, and the room is then opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateMeetingPresenterTest {
    private MeetingServer server;
    private org.robolectric.android.controller.ActivityController<ImmediateActivity> immediate;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--app", "test-app-id:test-app-key"})).start();
    }

    @After
    public void tearDown() {
        // the page's static beauty-kit listener goes with it
        if (immediate != null && !immediate.get().isDestroyed()) immediate.pause().stop().destroy();
        server.stop();
    }

    private List<ServerState.Meeting> meetings() {
        synchronized (server.state) {
            return new ArrayList<>(server.state.meetings.values());
        }
    }

    @Test
    public void meetNowCreatesOneInstantMeetingAndOpensTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ys7.ezm.application.EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        EzmHelper.getInstance().openImmediatePage(null, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        immediate = Robolectric.buildActivity(ImmediateActivity.class, open).setup();
        ImmediateActivity page = immediate.get();

        ((EditText) page.findViewById(R.id.etTitle)).setText("  Stand-up  ");
        page.findViewById(R.id.btnOk).performClick();
        page.findViewById(R.id.btnOk).performClick();

        Intent room = null;
        for (int i = 0; i < 150 && room == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            room = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the room is opened after the meeting is created", room);
        assertEquals(LoadingProxyActivity.class.getName(), room.getComponent().getClassName());
        List<ServerState.Meeting> created = meetings();
        assertEquals(1, created.size());
        assertEquals("Stand-up", created.get(0).title);
        assertEquals(1, created.get(0).type);
        assertTrue(created.get(0).room != null);
    }
}
