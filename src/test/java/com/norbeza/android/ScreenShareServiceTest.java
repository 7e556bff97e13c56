/*
 * Follows screen sharing from VcsApi out to its services: the start intent and its extras, the
 * service's status reaching the listener, the stop, and the capture service. The second test shows
 * that an error sent back through the service's ResultReceiver clears the busy state, so a new
 * share can start.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.norbeza.android.SreenRecorder.IKScreenRecordService;
import com.norbeza.android.SreenRecorder.MediaCaptureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareServiceTest {

    @Test
    public void recorderStartsTheServiceAndItsStatusReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        List<String> infos = new ArrayList<>();
        VcsApi api = new VcsApi(app, false);
        // as RoomClient.initScreenRecord / startScreenRecording / setScreenRecordListener
        api.VCS_InitScreenRecorder(app);
        api.shouldShowNotification(true);
        api.setScreenRecoderMode(127);
        api.setVideoBitrate(1024 * 1024);
        api.setVideoFrameRate(15);
        api.setScreenDimensions(1280, 720);
        api.setScreenRecordListener((status, info) -> infos.add(status + " " + info));
        // The plain intent carries no projection, which the service reports once it runs.
        api.startScreenRecording(new Intent("projection"), -1, null);
        // The API counts as busy as soon as the start is issued.
        assertTrue(api.isBusyRecording());

        Intent started = shadowApp.getNextStartedService();
        assertEquals(IKScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(1280, started.getIntExtra("width", 0));
        assertEquals(720, started.getIntExtra("height", 0));
        // The result code passed to startScreenRecording comes through as the code extra.
        assertEquals(-1, started.getIntExtra("code", 0));
        assertEquals(1024 * 1024, started.getIntExtra("videoBitrate", 0));

        // the service runs with that intent; without a granted projection it reports 146
        Robolectric.buildService(IKScreenRecordService.class, started).create().startCommand(0, 1);
        // The status arrives at the listener as code and info joined by a space.
        assertTrue(infos.toString(), infos.contains("146 mMediaProjection isNull"));

        // Stopping reports 100 to the listener and stops the same service.
        api.stopScreenRecording();
        assertTrue(infos.contains("100 stop"));
        // getNextStoppedService takes the stop that Robolectric recorded for
        // IKScreenRecordService.
        assertEquals(IKScreenRecordService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // Android Q and later: the capture service
        api.VCS_startSpkCapture(-1, new Intent("projection"));
        Intent capture = shadowApp.getNextStartedService();
        assertEquals(MediaCaptureService.class.getName(), capture.getComponent().getClassName());
        assertEquals("ACTION_START", capture.getAction());
        api.VCS_stopSpkCapture();
        assertEquals(MediaCaptureService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aServiceErrorLetsTheNextShareStart() {
        Application app = RuntimeEnvironment.getApplication();
        VcsApi api = new VcsApi(app, false);
        api.VCS_InitScreenRecorder(app);
        api.setScreenDimensions(1280, 720);
        api.startScreenRecording(new Intent("projection"), -1, null);
        Intent started = shadowOf(app).getNextStartedService();

        // the service reports an error through the receiver it was started with
        ResultReceiver receiver = started.getParcelableExtra(IKScreenRecordService.BUNDLED_LISTENER);
        // Sends result code -1 with an empty bundle, the way the service reports its error.
        receiver.send(-1, new Bundle());
        // Any handling of the result posted to the main looper runs before the busy state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(api.isBusyRecording());

        api.startScreenRecording(new Intent("projection"), -1, null);
        // The second start issues another startService for the same service.
        assertEquals(IKScreenRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
