/*
 * Runs VcsApi through the lifetime of a room in the order a room client uses, and reads each
 * answer from the room event callback. Events records each answer as an "event/code/info" string.
 * Two further tests check that cleanup succeeds with only the frame callback set, and that
 * switching to the camera already chosen keeps it chosen.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VcsApiRoomTest {

    /** Records room events as RoomClient receives them. */
    static final class Events implements IVCSCB {
        /**
         * The list is copy-on-write because events can arrive from the engine's own thread while
         * the test reads it.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void VCS_RoomeVent_Callback(int event, int code, int param, String info) {
            // param is left out of the recorded string.
            seen.add(event + "/" + code + "/" + info);
        }

        @Override
        public void VCS_ClientFrame_Callback(byte[] y, byte[] u, byte[] v, int w, int h, int a, int b, int c, int d, int e) {
        }
    }

    @Test
    public void joinProbeStatusAndExitAnswerThroughTheRoomEvent() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        // the order RoomClient.initVcsApi and joinRoom use
        VcsApi api = new VcsApi(app, false);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_CreateAudioOutput(32 * 1000);
        api.VCS_SetRoomEvent(0, events, app);
        api.VCS_SetPicDataEvent(0, events, app);
        api.VCS_CreateVideoOutput(320, 240, 15, 600 * 1024, 1);
        api.VCS_CreateRoom("stream.example", 9000, "1234", "session");
        // The debug string echoes the room number and the address with its port.
        assertTrue(api.VCS_getDebugstr().contains("room=1234 addr=stream.example:9000"));

        assertTrue(api.VCS_JoniRoom(0, 7) >= 0);
        assertTrue(events.seen.contains("1313754947/2307/"));   // first connection
        assertTrue(api.VCS_getDebugstr().contains("link=7 connected=1"));

        // The upload status arrives as event 32 with a JSON info string, which the test takes as
        // the last recorded event.
        api.VCS_GetUploadStatus();
        String upload = events.seen.get(events.seen.size() - 1);
        assertTrue(upload, upload.startsWith("32/0/{\"uploadinfo\":[{") && upload.contains("\"status\":1"));

        api.VCS_Probe(2000, 1280, 720, 7);
        // the engine answers the probe a moment later, from its own thread
        for (int i = 0; i < 100 && !events.seen.contains("8/8/none"); i++) Thread.sleep(20);
        assertEquals("8/8/none", events.seen.get(events.seen.size() - 1));

        api.VCS_stopUpload(0);
        api.VCS_startUpload(7);
        // Restarting the upload after a stop is reported with a different code from the first
        // connection.
        assertEquals("1313754947/2309/", events.seen.get(events.seen.size() - 1));   // reconnected

        api.VCS_ExitRoom(0);
        assertEquals("1313754947/2306/", events.seen.get(events.seen.size() - 1));
        assertEquals(0, api.VCS_Cleanup());
    }

    @Test
    public void cleanupWithOnlyTheFrameCallbackSet() {
        Application app = RuntimeEnvironment.getApplication();
        VcsApi api = new VcsApi(app, false);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_SetPicDataEvent(0, new Events(), app);
        // Cleanup must return 0 even though no room event callback was set.
        assertEquals(0, api.VCS_Cleanup());
    }

    @Test
    public void switchingToTheCameraInUseKeepsItChosen() {
        Application app = RuntimeEnvironment.getApplication();
        VcsApi api = new VcsApi(app, false);
        api.setDefaultBackCamera(true);
        api.VCS_switchCamera(true);   // the back camera is the one chosen already
        api.VCS_InitCamera(app, true);
        // Choosing the back camera again before the camera is initialised leaves isDefaultCak
        // true.
        assertTrue(api.isDefaultCak());
    }
}
