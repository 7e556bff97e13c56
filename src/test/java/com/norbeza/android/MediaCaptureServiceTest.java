/*
 * Exercises the lifecycle of MediaCaptureService0 and its audio read loop under Robolectric. One
 * test starts the service the way the system restarts it after killing it. The other injects a
 * recording AudioRecord through reflection and runs the private writeAudioDataToFile loop on its
 * own thread. It waits for the first frame through the static capture listener, then fires the
 * projection's stop callback and checks that the loop ends without throwing.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import com.norbeza.android.SreenRecorder.ISpkCapture;
import com.norbeza.android.SreenRecorder.MediaCaptureService0;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaCaptureServiceTest {

    @After
    public void clearListener() {
        // The capture listener is static, so it is reset after each test to keep one test's
        // listener from receiving another test's frames.
        MediaCaptureService0.setCapRecordListener(null);
    }

    @Test
    public void aStickyRestartWithNoIntentKeepsTheServiceUp() {
        ServiceController<MediaCaptureService0> controller = Robolectric.buildService(MediaCaptureService0.class).create();

        // the system restarts a killed sticky service with a null intent
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        controller.destroy();
    }

    @Test
    public void theAudioThreadEndsWhenTheProjectionStops() throws Exception {
        MediaCaptureService0 service = Robolectric.buildService(MediaCaptureService0.class).create().get();
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        recorder.startRecording();
        // The recorder and the recording flag are set directly so the read loop runs without a
        // real projection.
        ReflectionHelpers.setField(service, "_recorder", recorder);
        ReflectionHelpers.setField(service, "isRecording", true);
        CountDownLatch firstFrame = new CountDownLatch(1);
        MediaCaptureService0.setCapRecordListener(new ISpkCapture() {
            @Override
            public void onSpkFrame(short[] data, int length, long pts) {
                firstFrame.countDown();
            }

            @Override
            public void onSpkScreenFrame(byte[] data, int width, int height, int frameType, long pts, int angle, int srcW, int srcH, int crop) {
            }

            @Override
            public void onSpkScreenOrientation(int angle) {
            }

            @Override
            public void onSpkStatus(int code, String info) {
            }
        });
        List<Throwable> errors = new ArrayList<>();
        // writeAudioDataToFile is private and keeps reading while recording, so it runs on a
        // thread of its own.
        Thread audio = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "writeAudioDataToFile"));
        // Any exception thrown out of the loop is collected here and reported by the final
        // assertion, instead of being lost on that thread.
        audio.setUncaughtExceptionHandler((thread, e) -> errors.add(e));
        audio.start();
        // Waiting for a delivered frame makes sure the loop is inside its reads before the
        // projection stops.
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));

        // the user ends the projection while the audio thread reads
        MediaProjection.Callback callback = ReflectionHelpers.getField(service, "mediaCallback");
        callback.onStop();
        // join waits at most five seconds, so a loop that never ends fails the isAlive check
        // instead of hanging the test.
        audio.join(5000);

        assertFalse(audio.isAlive());
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
