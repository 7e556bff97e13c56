package com.ys7.ezm.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.ui.MtHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The host app's part, as a host would write it: in Application.attachBaseContext call
 * EzmSDK.attachBaseContext, then EzmSDK.init(app, appKey, appId, beautyLicence), setHost(meeting
 * server), register(an EzmListenerImpl), setToken(the user's token), and open the meeting home
 * page. Here the meeting server is a MockWebServer on this machine answering every call "200".
 * Run: mvn -o test -Dtest=EzmHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class EzmHostExample {

    @Test
    public void hostStartsTheSdkAndOpensTheHomePage() throws Exception {
        MockWebServer meetingServer = new MockWebServer();
        for (int i = 0; i < 10; i++) {
            meetingServer.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\"}"));
        }
        meetingServer.start();
        try {
            TestHost.start(meetingServer.url("/").toString(), "user-token");

            MtHomeActivity.Companion.start(null);

            Application app = RuntimeEnvironment.getApplication();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MtHomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(true, EzmSDK.isLogin());
        } finally {
            meetingServer.shutdown();
        }
    }
}
