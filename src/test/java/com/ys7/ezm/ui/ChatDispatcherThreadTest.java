package com.ys7.ezm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.Set;
import java.util.stream.Collectors;

import meetingserver.RoomEntry;

/**
 * Each entered room batches its chat on a thread of its own (RoomEventPresenter's MessageDispatcher);
 * leaving the room ends that thread, so meetings one after another do not pile up threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class ChatDispatcherThreadTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    private static Set<Thread> dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "MessageDispatcher".equals(t.getName()) && t.isAlive())
                .collect(Collectors.toSet());
    }

    @Test
    public void leavingTheRoomEndsItsChatThread() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        Set<Thread> before = dispatcherThreads();
        RoomActivity activity = entry.enter("tok-bob", false);
        Set<Thread> room = dispatcherThreads();
        room.removeAll(before);
        assertFalse("the room started its chat thread", room.isEmpty());

        activity.findViewById(R.id.tvLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnLeaveMeeting).performClick();
        assertTrue("the room screen is closed", RoomEntry.waitFor(activity::isFinishing));

        for (Thread t : room) {
            t.join(5000);
            assertFalse("the room's chat thread has ended", t.isAlive());
        }
    }
}
