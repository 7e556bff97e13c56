/*
 * Runs the SDK's start, busy tracking and logout against a MockWebServer used as the API host. The
 * server starts before each test and shuts down after it. Lifecycle callbacks are called by hand
 * on an activity whose class name matches the call screen. The logout request and the delayed
 * clearing of the token are both checked.
 */
package com.ys7.ezm.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ys7.ezm.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /** Named like the SDK's call screen: the busy state goes by activity names. */
    public static class CallInActivity extends Activity {
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startBusyStateAndLogout() throws Exception {
        // The mock server's base URL becomes the API host, so logout's request lands there.
        TestHost.start(server.url("/").toString(), "token-1");
        assertTrue(EzmSDK.isLogin());
        assertEquals("token-1", EzmHelper.getInstance().getToken());
        assertEquals("test-app-key", EzmHelper.getInstance().getAppKey());
        assertEquals(EzmSDK.BUSY_NONE, EzmSDK.getBusy());

        // Only built, never created, so the lifecycle listener sees just the two callbacks invoked
        // below.
        Activity callIn = Robolectric.buildActivity(CallInActivity.class).get();
        EzmSDK.getEzmLifecycleListener().onActivityCreated(callIn, null);
        assertEquals(EzmSDK.BUSY_CALLING_IN, EzmSDK.getBusy());
        EzmSDK.getEzmLifecycleListener().onActivityDestroyed(callIn);
        assertEquals(EzmSDK.BUSY_NONE, EzmSDK.getBusy());

        // Queued before logout, so the request gets an answer.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\"}"));
        EzmSDK.logout();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/vcs/account/logout", request.getPath());
        // The token travels in the vcs-token header.
        assertEquals("token-1", request.getHeader("vcs-token"));
        // The token is cleared 200 ms later, whatever the server answered.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Running the main looper past 200 ms runs the delayed clearing.
        assertFalse(EzmSDK.isLogin());
        assertNull(EzmHelper.getInstance().getToken());
    }
}
