/*
 * Checks that the hybrid web screen gives the app key and camera access only to pages on the host
 * the SDK was started with. Each check opens the screen on a URL, drives the web view's registered
 * JavaScript bridge or its chrome client directly, and then reads back what the screen answered.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * The web page screen answers what only the SDK's own pages may have (the app key, the camera) to
 * pages on the SDK's host (EzmSDK.setHost), not to other pages the web view shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HybridPageOriginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the SDK on a fixed host, opens the hybrid screen on the given URL and returns its web
     * view.
     */
    private WebView open(String url) {
        EzmSDK.setContext(app);
        TestHost.start("https://sdk.example/", "tok-me");
        HybridActivity.start(app, url);
        HybridActivity page = Robolectric.buildActivity(HybridActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return page.findViewById(R.id.dwv_content);
    }

    /** What the page's callback gets for the bridge's getAppKey. */
    private String appKeyFor(String url) throws Exception {
        WebView web = open(url);
        // The bridge object is registered under "_dsbridge"; its call method is looked up and
        // invoked by reflection, as a page script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // The JSON argument names the callback stub "cb", so the answer comes back as script that
        // calls window["cb"].
        call.invoke(bridge, "getAppKey", "{\"data\":null,\"_dscbstub\":\"cb\"}");
        // The answer is evaluated through the main looper; idling runs it before the last
        // evaluated script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void appKeyGoesOnlyToTheSdkHostsPages() throws Exception {
        // A page on the SDK's host receives the key, while a page on another host gets null in the
        // same callback wrapper.
        assertEquals("try{window[\"cb\"](\"test-app-key\",true)}catch(e){}", appKeyFor("https://sdk.example/h5/report"));
        assertEquals("try{window[\"cb\"](null,true)}catch(e){}", appKeyFor("https://other.example/page"));
    }

    /** What the screen answers a page of this origin asking for the camera. */
    private static String cameraFor(WebView web, String origin) {
        // A one-element array lets the anonymous request record its outcome, and "none" remains if
        // the client neither grants nor denies.
        String[] answer = {"none"};
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "granted"; }
            public void deny() { answer[0] = "denied"; }
        });
        // Runs any answer the chrome client posts to the main looper before the outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void cameraGoesOnlyToTheSdkHostsPages() {
        WebView web = open("https://sdk.example/h5/report");
        // The loaded page stays the same for both requests, so only the requesting origin decides
        // the answer.
        assertEquals("granted", cameraFor(web, "https://sdk.example/"));
        assertEquals("denied", cameraFor(web, "https://other.example/"));
    }
}
