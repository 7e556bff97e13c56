package com.ys7.ezm.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.strategy.ApplicationAction;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.MtHomeActivity;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.ServerHttp;

/**
 * The host app's part, as a host writes it, against the meeting-server stand-in on this machine
 * (accounts me and bob of the corporation Acme): TestHost.start does EzmSDK.attachBaseContext,
 * init(app, appKey, appId, beautyLicence), setHost(the server's address), register(an
 * EzmListenerImpl) and setToken(the user's token); then the host hands over its ApplicationAction,
 * connects the SDK to the server (startServer) and opens the meeting home page, which lists the
 * meetings booked for me: printed here.
 * Run: mvn test -Dtest=EzmHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class EzmHostExample {

    @Test
    public void hostStartsTheSdkAndTheHomePageListsTheMeetings() throws Exception {
        MeetingServer server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob", "--corp", "corp-1:Acme:me,bob",
                "--app", "test-app-id:test-app-key"})).start();
        Application app = RuntimeEnvironment.getApplication();
        try {
            System.out.println("meeting server: " + server.httpUrl());
            // EzmSDK keeps the first Application it is given: in a run of many tests, this one's
            EzmSDK.setContext(app);
            TestHost.start(server.httpUrl(), "tok-me");
            // The actions the SDK leaves to its host (share, login, event log...): this host prints them.
            SetsController.INSTANCE.setAction((ApplicationAction) Proxy.newProxyInstance(ApplicationAction.class.getClassLoader(),
                    new Class<?>[]{ApplicationAction.class}, (proxy, method, args) -> {
                        System.out.println("host action: " + method.getName());
                        return method.getReturnType() == boolean.class ? false : null;
                    }));
            EzmSDK.with("me").startServer();
            assertTrue("the SDK reached the server", BrokerSetup.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));

            // I book a meeting, and Bob books one with me
            long inAnHour = System.currentTimeMillis() / 1000 + 3600;
            ServerHttp.post(server, "/vcs/conference/create", "tok-me", "title", "Design review", "type", "2",
                    "corp_id", "corp-1", "begin_at", String.valueOf(inAnHour));
            ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Weekly sync", "type", "2",
                    "corp_id", "corp-1", "begin_at", String.valueOf(inAnHour + 3600), "members", "me");

            MtHomeActivity.start(null);
            Intent open = shadowOf(app).getNextStartedActivity();
            RecyclerView list = Robolectric.buildActivity(MtHomeActivity.class, open).setup().get()
                    .<PullToRefreshRecyclerView>findViewById(R.id.pullToRefreshRecyclerView).getRefreshableView();
            List<String> shown = new ArrayList<>();
            assertTrue("both meetings are listed", BrokerSetup.waitFor(() -> {
                shown.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
                    TextView time = list.getChildAt(i).findViewById(R.id.tvTime);
                    TextView no = list.getChildAt(i).findViewById(R.id.tvId);
                    if (title != null) shown.add(title.getText() + " | " + time.getText() + " | " + no.getText());
                }
                return shown.size() == 2;
            }));
            shown.forEach(row -> System.out.println("home page: " + row));
            assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.startsWith("Design review"))
                    && shown.stream().anyMatch(row -> row.startsWith("Weekly sync")));
        } finally {
            EzmSDK.with("me").stopServer();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            server.stop();
        }
    }
}
