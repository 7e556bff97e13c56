package com.ys7.ezm;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.pellalio.vcs.log.VCSLoggerManager;
import com.ys7.ezm.application.EzmListenerImpl;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.application.RefreshTokenListener;
import com.ys7.ezm.http.response.bean.MtConference;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part of starting the SDK, as the tests of this package need it.
 */
public class TestHost {

    /** What the host answers when a token expired; null = answer nothing. */
    public static String refreshedToken;
    public static int tokenExpiredCount;

    public static class Listener extends EzmListenerImpl {
        @Override
        public String requestAvatar() {
            return "";
        }

        @Override
        public String requestUsername() {
            return "tester";
        }

        @Override
        public String requestCustomShareTxt(MtConference conference) {
            return null;
        }

        @Override
        public NotificationChannel requestCallChannel() {
            // a host app hands over the call channel it has registered
            NotificationChannel channel = new NotificationChannel("test-calls", "Calls", NotificationManager.IMPORTANCE_HIGH);
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).createNotificationChannel(channel);
            return channel;
        }

        @Override
        public int requestLogo() {
            return android.R.drawable.sym_def_app_icon;
        }

        @Override
        public void onTokenExpired(RefreshTokenListener listener) {
            tokenExpiredCount++;
            if (refreshedToken != null) {
                listener.onRefreshTokenResult(refreshedToken);
            }
        }
    }

    /** attachBaseContext, init, setHost, register and setToken, as a host app does. */
    public static Listener start(String host, String token) {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's log uploads (VcsServer's worker, from init on) go to the API host too: paused, as RoomClient
        // pauses them, so a test's API host sees only the calls it answers (SdkStartLogUploadTest resumes them).
        VCSLoggerManager.getInstance().enableUploadLogs(false);
        EzmSDK.attachBaseContext(app);
        EzmSDK.init(app, "test-app-key", "test-app-id", null);
        EzmSDK.setHost(host);
        Listener listener = new Listener();
        EzmSDK.register(listener);
        EzmSDK.setToken(token);
        return listener;
    }
}
