/*
 * Opens the join page through EzmHelper the same way the home screen does, and builds the page
 * from the intent it starts. The first test checks that the join button stays off for an empty
 * number and that a blank number starts nothing. It then checks that a real number starts the
 * loading screen, carrying the number and nickname in its RoomParam. The second test runs against
 * a local meeting server and joins a number that no meeting has. It then waits for the caller's
 * error callback to receive code "4004".
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.bean.MtConference;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.RoomEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Join by number, opened as the home screen opens it (EzmHelper.openJoinPage).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @Test
    public void joinWithNumberOpensRoomEntryEmptyNumberDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        // EzmSDK keeps the first test's application: this test's one first
        EzmSDK.setContext(app);
        // Starts the SDK host with a fixed token, so the join page can be opened without signing
        // in.
        TestHost.start("http://127.0.0.1:9/", "token-1");
        // Opens the join page with true and no callback; the started intent is taken from the
        // application's shadow.
        EzmHelper.getInstance().openJoinPage(null, true, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(JoinMeetingActivity.class.getName(), open.getComponent().getClassName());

        JoinMeetingActivity activity = Robolectric.buildActivity(JoinMeetingActivity.class, open).setup().get();
        EditText etId = activity.findViewById(R.id.etId);
        EditText etName = activity.findViewById(R.id.etName);
        Button btnJoin = activity.findViewById(R.id.btnJoin);

        // An empty number keeps the join button off, and a blank number entered anyway opens nothing.
        etName.setText("tester");
        // Only the name is filled in, so the button stays disabled.
        assertFalse(btnJoin.isEnabled());
        // The button is clicked with a number made only of spaces; the null check below shows
        // nothing starts.
        etId.setText("  ");
        btnJoin.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Eight digits together with the name turn the button on.
        etId.setText("12345678");
        assertTrue(btnJoin.isEnabled());
        // ButterKnife takes the next tap once the main loop has run past the last one
        shadowOf(Looper.getMainLooper()).idle();
        btnJoin.performClick();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), entry.getComponent().getClassName());
        // The loading screen receives the RoomParam under "KEY_PARAM", carrying the number and
        // name from the two fields.
        RoomParam param = entry.getParcelableExtra("KEY_PARAM");
        assertEquals("12345678", param.getRoomNo());
        assertEquals("tester", param.getNickname());
    }

    @Test
    @Config(shadows = VcsServerTest.RealSleepClock.class)
    public void callerOfTheJoinPageHearsTheJoinFail() throws Exception {
        // This server starts with no meetings, so any number joined fails.
        MeetingServer server = BrokerSetup.server();
        try {
            Application app = RuntimeEnvironment.getApplication();
            EzmSDK.setContext(app);
            TestHost.start(server.httpUrl(), "tok-me");
            // Collects the error codes the callback gets; onSuccess adds nothing, so only failures
            // show up here.
            List<String> errors = new ArrayList<>();
            EzmHelper.getInstance().openJoinPage(null, true, new EzmCallback() {
                @Override
                public void onSuccess(MtConference conference, ArrayList<MtCallTarget> callTargets) {
                }

                @Override
                public void onError(String code, String msg) {
                    errors.add(code);
                }
            });
            // Builds the page from the intent that openJoinPage just started.
            JoinMeetingActivity activity = Robolectric.buildActivity(JoinMeetingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) activity.findViewById(R.id.etName)).setText("tester");
            // no meeting has this number
            ((EditText) activity.findViewById(R.id.etId)).setText("87654321");
            activity.findViewById(R.id.btnJoin).performClick();
            // Building the loading screen carries out the join, and the test then only waits on
            // the callback.
            Robolectric.buildActivity(LoadingProxyActivity.class, RoomEntry.nextStarted(LoadingProxyActivity.class)).setup();

            // The failure code from the server has to reach the callback that was passed to
            // openJoinPage.
            assertTrue("the caller is told the join failed", RoomEntry.waitFor(() -> errors.contains("4004")));
        } finally {
            // Stops the SDK's server link and the local server even if the wait fails, so later
            // tests do not inherit them.
            EzmHelper.getInstance().stopServer();
            server.stop();
        }
    }
}
