/*
 * Runs MtRequestInterceptor inside a real OkHttpClient against a MockWebServer. It checks the
 * headers and form body the interceptor sends, and what it does when a response body carries code
 * 401. Each test queues its responses first, then posts the same form through post() and reads
 * back what the server recorded.
 */
package com.ys7.ezm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellalio.vcs.MtRequestInterceptor;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MtRequestInterceptorTest {

    private final MockWebServer server = new MockWebServer();
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The token given here is the one the signing test expects in the vcs-token header.
        TestHost.start(server.url("/").toString(), "token-1");
        // The counter is static, so it is zeroed before each test; two tests assert it reached
        // exactly 1.
        TestHost.tokenExpiredCount = 0;
        client = new OkHttpClient.Builder().addInterceptor(new MtRequestInterceptor()).build();
    }

    @After
    public void tearDown() throws Exception {
        // Also static: clearing it keeps one test's refreshed token out of the next test.
        TestHost.refreshedToken = null;
        server.shutdown();
    }

    private Response post() throws Exception {
        // The fields are out of alphabetical order, so the test can tell the signed string, which
        // is sorted, from the body, which is sent as built.
        FormBody body = new FormBody.Builder().add("room_no", "88").add("a", "1").build();
        return client.newCall(new Request.Builder().url(server.url("/vcs/x")).post(body).build()).execute();
    }

    /**
     * Lowercase hex with two digits per byte, so a 20-byte HMAC-SHA1 gives 40 characters to
     * compare with the vcs-signature header.
     */
    private static String hmacSha1Hex(String value, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signsTheSortedParametersWithTheAppKey() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        post().close();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("test-app-id", request.getHeader("vcs-appid"));
        assertEquals("token-1", request.getHeader("vcs-token"));
        String form = request.getBody().readUtf8();
        assertTrue(form, form.matches("room_no=88&a=1&timestamp=\\d+"));
        // 10 is the length of "timestamp=", so the substring holds just the digits.
        String timestamp = form.substring(form.indexOf("timestamp=") + 10);
        // The signed string sorts the keys and adds appid, which the body lacks; with timestamp
        // 123 it reads a=1&appid=test-app-id&room_no=88&timestamp=123.
        String signed = "a=1&appid=test-app-id&room_no=88&timestamp=" + timestamp;
        assertEquals(hmacSha1Hex(signed, "test-app-key"), request.getHeader("vcs-signature"));
    }

    @Test
    public void unauthorizedRetriesWithTheRefreshedToken() throws Exception {
        TestHost.refreshedToken = "token-2";
        // MockResponse answers with HTTP status 200 by default, so the 401 is only in the JSON
        // body's code; the second queued response serves the retry.
        server.enqueue(new MockResponse().setBody("{\"code\":\"401\",\"msg\":\"expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        try (Response response = post()) {
            assertEquals("{\"code\":\"200\"}", response.body().string());
        }
        // The first recorded request carried the old token and is skipped.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("token-2", server.takeRequest(5, TimeUnit.SECONDS).getHeader("vcs-token"));
        assertEquals(1, TestHost.tokenExpiredCount);
    }

    @Test
    public void unauthorizedWithoutANewTokenLogsOut() throws Exception {
        TestHost.refreshedToken = "";
        // Only one response is queued, so no retry is expected; the expiry is still counted once
        // and the SDK ends up logged out.
        server.enqueue(new MockResponse().setBody("{\"code\":\"401\",\"msg\":\"expired\"}"));
        post().close();
        assertEquals(1, TestHost.tokenExpiredCount);
        assertFalse(EzmSDK.isLogin());
    }
}
