/*
 * Covers four separate cases: the stream mask written to streamCtrl, releasing a codec whose stop
 * fails, configuring with a zero frame rate, and a peer added while offline. ErrorStateCodec
 * shadows MediaCodec for the whole class. Its static flag and release list outlive each test, so
 * the test that uses them resets them itself.
 */
package com.norbeza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pellalio.vcs.constants.AudioType;
import com.pellalio.vcs.rtc.VCSCDNEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {com.pellalio.vcs.VcsServerTest.RealSleepClock.class, EngineMendTest.ErrorStateCodec.class})
public class EngineMendTest {

    /** A codec whose stop() fails, as in its error state; it records each codec released. */
    @Implements(MediaCodec.class)
    public static class ErrorStateCodec extends ShadowMediaCodec {
        /**
         * When true, native_stop throws as a codec in its error state does; the test sets it only
         * around stopCodec and clears it afterwards.
         */
        static boolean failStop;
        /**
         * Holds codecs in the order native_release was called on them; it is cleared at the start
         * of the test that reads it.
         */
        static final List<MediaCodec> released = new ArrayList<>();
        @RealObject
        MediaCodec self;

        @Implementation
        protected void native_stop() {
            if (failStop) {
                throw new IllegalStateException("codec in error state");
            }
        }

        @Implementation
        protected void native_release() {
            // The real object is recorded so the test can check that the codec whose stop failed
            // is the very one released.
            released.add(self);
        }
    }

    @Test
    public void everyStreamMaskSetsAllThreeStreamFlags() {
        VcsApi api = new VcsApi(RuntimeEnvironment.getApplication(), false);
        api.VCS_SendVideoStream(2);   // the main track only
        // Mask 2 sets only the middle of the three flags. The next call with 0 shows that each
        // call rewrites every flag instead of only setting bits.
        assertArrayEquals(new int[]{0, 1, 0}, api.streamCtrl);
        api.VCS_SendVideoStream(0);   // nothing
        assertArrayEquals(new int[]{0, 0, 0}, api.streamCtrl);
    }

    @Test
    public void codecWhoseStopFailsIsStillReleased() {
        CameraEncoderPathTest.addAvcEncoder();
        ErrorStateCodec.released.clear();
        AvcEncoder encoder = new AvcEncoder(null);
        encoder.configure(16, 16, 10, 300 * 1024, 1, (ts, track, data, flush) -> { }, 1);
        encoder.startCodec();
        MediaCodec broken = encoder.codec;
        // Making only the stop step fail shows that stopCodec still releases the codec and clears
        // its field after the exception.
        ErrorStateCodec.failStop = true;
        encoder.stopCodec();
        ErrorStateCodec.failStop = false;
        assertEquals(1, ErrorStateCodec.released.size());
        assertEquals(broken, ErrorStateCodec.released.get(0));
        assertNull(encoder.codec);
    }

    @Test
    public void configureWithNoFrameRateKeepsNoFrameInterval() {
        AvcEncoder encoder = new AvcEncoder(null);
        encoder.configure(16, 16, 0, 300 * 1024, 1, (ts, track, data, flush) -> { }, 1);
        // A frame rate of 0 leaves frameIntervalUs at 0 instead of deriving an interval from it.
        assertEquals(0, encoder.frameIntervalUs);
    }

    @Test
    public void newUserAddedWhileOfflineIsConnectedWhenTheNetworkIsBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        VCSCDNEngine engine = new VCSCDNEngine(AudioType.COMMUNICATION);
        engine.init(app, "me");
        // A null active network makes the device look offline when the peer is added.
        shadowOf(cm).setActiveNetworkInfo(null);
        engine.addPeerConnection(false, false, "1001", "2000", "1", null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the retry is due 3 s later; run just it, not the offer it posts (there is no CDN here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        // idleFor(2999) runs everything due before the retry; runOneTask then advances to the
        // retry at 3 s and runs only that task.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(engine.getPeerConnection("1001"));
        engine.release();
    }
}
