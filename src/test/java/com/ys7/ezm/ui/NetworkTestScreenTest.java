/*
 * Walks from a room into its settings and then into the network test screen, and checks the rows
 * that screen shows once its probe rounds finish. Robolectric records started activities instead
 * of running them, so each screen is built from the intent the previous one started. RoomEntry
 * enters the room and is closed after the test. The checks cover the running label first, then the
 * network, server and stream rows, and last that the per-direction delay rows are not shown.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;

import meetingserver.RoomEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * In a room: More -> Settings -> Network test runs its probe rounds through the room's engine and
 * shows the result rows (the engine stand-in measures nothing: the stream path counts as down).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class NetworkTestScreenTest {
    /**
     * One entry per test instance; the room it enters belongs to this test alone.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        // Runs whether the test passed or failed, so the entry is always closed.
        entry.close();
    }

    @Test
    public void networkTestFromTheRoomShowsItsResult() throws Exception {
        RoomActivity room = entry.enter("tok-bob", false);
        // Picks the settings item from the room's More menu by its string resource.
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_sets_btn);
        // If no settings screen was started this is null, and the check below fails.
        Intent open = RoomEntry.nextStarted(MtSetsActivity.class);
        assertNotNull("the settings are opened", open);
        MtSetsActivity sets = Robolectric.buildActivity(MtSetsActivity.class, open).setup().get();
        // The network row starts TestConfigActivity through the application, so its intent is read
        // from the application's shadow.
        sets.findViewById(R.id.llNetwork).performClick();

        Intent test = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestConfigActivity.class.getName(), test.getComponent().getClassName());
        TestConfigActivity screen = Robolectric.buildActivity(TestConfigActivity.class, test).setup().get();
        // Right after setup, before any probe round ends, the testing view shows the running text.
        assertEquals(screen.getString(R.string.ezm_testing_running), ((TextView) screen.findViewById(R.id.viewTesting)).getText().toString());

        // Polls until the result view is VISIBLE, returning false if it never becomes so.
        assertTrue("the result shows", RoomEntry.waitFor(() -> screen.findViewById(R.id.viewResult).getVisibility() == View.VISIBLE));
        // Lays the screen out so row heights are real; the stream row's height check depends on
        // this.
        RoomEntry.layOut(screen.getWindow().getDecorView());
        assertEquals(View.GONE, screen.findViewById(R.id.viewTesting).getVisibility());
        assertEquals(screen.getString(R.string.ezm_testing_ok), ((TextView) screen.findViewById(R.id.tvNetwork)).getText().toString());
        assertEquals(screen.getString(R.string.ezm_testing_ok), ((TextView) screen.findViewById(R.id.tvServer)).getText().toString());
        // Network and server read ok while the stream row reads error.
        assertEquals(screen.getString(R.string.ezm_testing_error), ((TextView) screen.findViewById(R.id.tvStream)).getText().toString());
        assertTrue("the stream row has a size", screen.findViewById(R.id.tvStream).getHeight() > 0);
        // no stream path: the per-direction groups are hidden with all their rows
        assertFalse(screen.findViewById(R.id.tvCtocDelay).isShown());
        // isShown is false when the view or any ancestor is not VISIBLE, so these checks hold when
        // only the enclosing group is hidden.
        assertFalse(screen.findViewById(R.id.tvUpDelay).isShown());
        assertFalse(screen.findViewById(R.id.tvDownDelay).isShown());
    }
}
