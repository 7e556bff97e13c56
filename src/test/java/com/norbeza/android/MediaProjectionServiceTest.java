/*
 * Tests how MediaProjectionService starts and stops audio capture through createVirtualDisplay.
 * Statuses from the listener are gathered as "code info" strings. startService builds a created
 * service with that listener and its capture info, and each test passes the projection from
 * ScreenRecordThreadsTest.grantedProjection. The AudioManager shadow registers the playback
 * capture policy. A custom AudioRecord source lets one test hold the audio thread inside a read
 * while the service is destroyed.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiopolicy.AudioPolicy;

import com.norbeza.android.SreenRecorder.ISpkCapture;
import com.norbeza.android.SreenRecorder.MediaProjectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = MediaProjectionServiceTest.PlaybackCapturePolicyAudioManager.class)
public class MediaProjectionServiceTest {

    /**
     * Keeps each status the service reports, as code then info, in the order received; each test
     * instance gets a fresh list.
     */
    private final List<String> statuses = new ArrayList<>();

    @After
    public void clearSource() {
        // The AudioRecord source provider is static, so it is cleared after each test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theAudioArgumentDecidesWhetherAudioIsRecorded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MediaProjectionService screenOnly = startService();
        // With the final flags true, false no "1 startRecording" status may appear; the call below
        // with false, true must report it.
        screenOnly.createVirtualDisplay(-1, ScreenRecordThreadsTest.grantedProjection(), null, true, false);
        Thread encoder = ReflectionHelpers.getField(screenOnly, "EncoderThread");
        // The encoder thread is joined after the service is destroyed, so any status it would
        // report has arrived before statuses is checked.
        screenOnly.onDestroy();
        encoder.join(3000);
        assertFalse(statuses.toString(), statuses.contains("1 startRecording"));

        MediaProjectionService audioOnly = startService();
        audioOnly.createVirtualDisplay(-1, ScreenRecordThreadsTest.grantedProjection(), null, false, true);
        assertTrue(statuses.toString(), statuses.contains("1 startRecording"));
        audioOnly.onDestroy();
    }

    @Test
    public void aRecorderThatCannotBeBuiltIsReportedAsAnAudioError() {
        // RECORD_AUDIO is not granted
        MediaProjectionService service = startService();
        service.createVirtualDisplay(-1, ScreenRecordThreadsTest.grantedProjection(), null, false, true);

        // The whole list must be that one status: nothing such as startRecording follows the
        // failed build.
        assertEquals("[" + VCS_EVENT_TYPE.ScreenAudioRecordError + " Record error]", statuses.toString());
        service.onDestroy();
    }

    @Test
    public void theRecorderIsReleasedOnlyAfterTheAudioThreadsReadEnds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch readMayEnd = new CountDownLatch(1);
        // Holds the recorder state seen at the end of the read; -1 means the read never finished.
        int[] stateWhenReadEnded = {-1};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reading.countDown();
                // a blocking read does not end on an interrupt
                while (readMayEnd.getCount() > 0) {
                    try {
                        readMayEnd.await();
                    } catch (InterruptedException ignored) {
                    }
                }
                // Read after the read is allowed to end, this shows whether onDestroy had already
                // released the recorder.
                stateWhenReadEnded[0] = record.getState();
                return size;
            }
        });
        MediaProjectionService service = startService();
        service.createVirtualDisplay(-1, ScreenRecordThreadsTest.grantedProjection(), null, false, true);
        Thread audio = ReflectionHelpers.getField(service, "AudioRecordThread");
        assertTrue(reading.await(3, TimeUnit.SECONDS));

        // the service is destroyed while the audio thread is inside its read, which ends some
        // time after the recorder is stopped
        Thread destroying = new Thread(service::onDestroy);
        destroying.start();
        // Half a second gives onDestroy time to stop the recorder before the read is allowed to
        // end.
        destroying.join(500);
        readMayEnd.countDown();
        destroying.join();
        audio.join();

        // A released AudioRecord reports STATE_UNINITIALIZED, so STATE_INITIALIZED here means the
        // release waited for the read to return.
        assertEquals(AudioRecord.STATE_INITIALIZED, stateWhenReadEnded[0]);
    }

    /**
     * The audio service's side of playback capture, which Robolectric leaves out: it registers the
     * capture policy of a granted projection, as the system does.
     */
    @Implements(AudioManager.class)
    public static class PlaybackCapturePolicyAudioManager extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            policy.setRegistration("playback-capture");
            return AudioManager.SUCCESS;
        }

        @Implementation
        protected static void unregisterAudioPolicyAsyncStatic(AudioPolicy policy) {
        }
    }

    private MediaProjectionService startService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class).create().get();
        service.setCapRecordListener(new ISpkCapture() {
            @Override
            public void onSpkFrame(short[] data, int length, long pts) {
            }

            @Override
            public void onSpkScreenFrame(byte[] data, int width, int height, int frameType, long pts, int angle, int srcW, int srcH, int crop) {
            }

            @Override
            public void onSpkScreenOrientation(int angle) {
            }

            @Override
            public void onSpkStatus(int code, String info) {
                statuses.add(code + " " + info);
            }
        });
        // The capture info is set here, before any test calls createVirtualDisplay.
        service.setcaptureInfo(1280, 720, 15, 0, app);
        return service;
    }
}
