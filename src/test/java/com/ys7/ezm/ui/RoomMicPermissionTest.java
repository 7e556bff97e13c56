/*
 * Enters a room as "tok-bob", then takes the microphone permission away in the Robolectric shadow
 * and installs a host permission listener that grants it when asked. The test taps the mic button
 * and checks three results: the notification service is stopped and started again, and the
 * server's room state shows the member "me" with audio active. The shared RoomEntry is opened by
 * enter and closed after each test.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmPermissionCallback;
import com.ys7.ezm.application.EzmPermissionListener;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.service.MeetingNotificationService;
import com.ys7.ezm.util.EzmPermissionItem;

import meetingserver.RoomEntry;
import meetingserver.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The mic button in a room entered without the microphone permission: the host app grants it, the
 * meeting's notification service is started again (its foreground types follow the permissions it
 * starts with) and the microphone goes on at the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomMicPermissionTest {
    /**
     * One room entry per test instance; tearDown closes it, so every test begins against a fresh
     * room.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        // The listener is set through a static call, so it is cleared here, before later tests in
        // the same JVM run.
        EzmSDK.setEzmPermissionListener(null);
        entry.close();
    }

    @Test
    public void grantingTheMicrophoneRestartsTheNotificationServiceAndUnmutes() throws Exception {
        RoomActivity activity = entry.enter("tok-bob", false);
        Application app = RuntimeEnvironment.getApplication();
        // The permission is denied only after entering, so the mic tap has to go through the
        // listener's request path.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // the host app asks the user itself, who allows it
        EzmSDK.setEzmPermissionListener(new EzmPermissionListener() {
            @Override
            public boolean hasPermission(EzmPermissionItem item) {
                return true;
            }

            @Override
            public void request(Activity a, EzmPermissionItem item, EzmPermissionCallback callback) {
                // The shadow grant comes before onGranted, so the service started again afterwards
                // already sees RECORD_AUDIO.
                shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
                callback.onGranted();
            }
        });
        // Each call removes one queued intent, so these loops empty the started and stopped queues
        // that entering the room filled; after the click, the next intent in each queue is one the
        // click caused.
        while (shadowOf(app).getNextStartedService() != null) { }
        while (shadowOf(app).getNextStoppedService() != null) { }

        activity.findViewById(R.id.llMicro).performClick();

        // Stopped and started intents sit in separate shadow queues, so these checks show that
        // both happened, not which came first.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the notification service is stopped", stopped);
        assertEquals(MeetingNotificationService.class.getName(), stopped.getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("and started again", started);
        assertEquals(MeetingNotificationService.class.getName(), started.getComponent().getClassName());
        // The server state changes asynchronously, so waitFor polls it; "me" can be missing from
        // members until the server registers it, hence the null check.
        assertTrue("the server has my microphone on", RoomEntry.waitFor(() -> {
            ServerState.Member me = entry.server.state.roomsById.get(entry.roomId).members.get("me");
            return me != null && me.account.getAudioState() == Models.DeviceState.DS_Active;
        }));
    }
}
