package com.ys7.ezm.ui.mediacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pellalio.vcs.VcsServer;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtLoginResponseData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An incoming 1:1 voice call: the callee's screen offers the answer button and enters the room only
 * when it is tapped (the caller's waiting view, which answers by itself after its permission
 * requests, must not be the one shown).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaCallAnswerTest {

    @Test
    public void calleeEntersTheRoomOnlyWhenTappingAnswer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            MediaCallActivity activity = openIncomingCall(server.url("/").toString());
            assertEquals(0, countEnterRequests(server, 300));

            assertNotNull("answer button", activity.findViewById(R.id.btnSingleBottomAudioReceiverAnswer));
            activity.findViewById(R.id.btnSingleBottomAudioReceiverAnswer).performClick();
            RecordedRequest enter = null;
            for (int i = 0; i < 50 && enter == null; i++) {
                RecordedRequest r = server.takeRequest(100, TimeUnit.MILLISECONDS);
                if (r != null && r.getPath().startsWith("/vcs/room/enter")) {
                    enter = r;
                }
            }
            assertNotNull("enter request after answer", enter);
            assertTrue(enter.getBody().readUtf8().contains("room_no=87654321"));
        } finally {
            server.shutdown();
        }
    }

    /** The SDK started against host as "me", registered for calls; Alice's incoming 1:1 call opens MediaCallActivity. */
    static MediaCallActivity openIncomingCall(String host) {
        TestHost.start(host, "token-1");
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);
        // registered with the call server, as a device that receives calls is (no broker here)
        VcsServer.getInstance().updateMqttServerAddress("127.0.0.1", 9, "reg-token", "me");
        RoomParam call = new RoomParam();
        call.setRoomNo("87654321");
        call.setPassword("pw");
        call.setMediaCallType(1);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        targets.add(new MtCallTarget("acc-2", "Alice", null, null, "call-1"));
        call.setTargets(targets);
        return openIncomingCall(call);
    }

    /** The incoming call's screen, opened as a tap on the ring opens it (with the microphone allowed). */
    static MediaCallActivity openIncomingCall(RoomParam call) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MediaCallActivity.startCall(app, null, call, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MediaCallActivity activity = Robolectric.buildActivity(MediaCallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int countEnterRequests(MockWebServer server, long waitMs) throws InterruptedException {
        int n = 0;
        RecordedRequest r;
        while ((r = server.takeRequest(waitMs, TimeUnit.MILLISECONDS)) != null) {
            if (r.getPath().startsWith("/vcs/room/enter")) {
                n++;
            }
        }
        return n;
    }
}
