/*
 * Checks that an extra encoder track with automatic bitrate steps drops to its quarter bitrate
 * when the main stream pushes more than the push maximum, and returns to its full bitrate after a
 * quiet second. The test sets up VcsApi in the same order a room client uses and configures one
 * extra upload track. It then pushes encoded frames just over a second apart and reads the result
 * from room events and from the Robolectric log.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EncoderBitrateStepsTest {

    /**
     * Looks for the substring in every captured log message, skipping any message that is null.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sentRateOverTheMaximumStepsTheExtraEncoderDownAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraEncoderPathTest.addAvcEncoder();
        VcsApiRoomTest.Events events = new VcsApiRoomTest.Events();
        VcsApi api = new VcsApi(app, false);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_SetRoomEvent(0, events, app);
        api.VCS_CreateVideoOutput(320, 240, 15, 600 * 1024, 1);
        api.VCS_CreateRoom("stream.example", 0, "1234", "session");
        api.VCS_Use_MultiStream(true);
        UploadUserBean<Object> extra = new UploadUserBean<>();
        extra.setTrack(3);
        extra.setFps(15);
        extra.setHeight(180);
        extra.setKeyframe(1);
        extra.setAutoxbit(true);
        extra.setBit(400 * 1024);
        extra.setHalfBit(200 * 1024);
        extra.setQuarterBit(100 * 1024);
        api.VCS_setDuplteUploadConfif(Collections.singletonList(extra));
        EncoderTrack track = api.encoderList.get(0);
        assertEquals(240, track.width);   // 180 * 320 / 240, rounded up to 16
        assertEquals(192, track.height);  // 180 rounded up to 16
        track.encoder.startCodec();

        api.setPushMAXBitrate(100);       // kbit/s
        api.VCS_SetRoomXBitrate(0, 8);
        api.VCS_JoniRoom(0, 7);
        api.VCS_ExternalFrame(true);

        // about 480 kbit in one second: more than twice the maximum
        api.VCS_Push_Encode_Frame(1, 0, new byte[30000]);
        // Sleeping past one second lets the second push close a measurement second: 2 x 30000
        // bytes is 480000 bits, against a maximum of 100 kbit/s.
        Thread.sleep(1050);
        api.VCS_Push_Encode_Frame(2, 0, new byte[30000]);
        // Runs the tasks queued on the main looper before the events and the log are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Event 6 carries the step level as its code: -2 here, where the quarter bitrate of 100 *
        // 1024 is logged as 100.
        assertTrue(events.seen.contains("6/-2/"));
        assertTrue(logged("[ track 3  current birate======100"));   // quarter step

        // a quiet second brings the level back to 0 and the full bitrate
        Thread.sleep(1050);
        // Only 800 bits arrive in this second, far under 100 kbit/s.
        api.VCS_Push_Encode_Frame(3, 0, new byte[100]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.seen.contains("6/0/"));
        assertTrue(logged("[ track 3  current birate======400"));
        api.VCS_Cleanup();
    }
}
