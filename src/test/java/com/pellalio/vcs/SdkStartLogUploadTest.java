package com.pellalio.vcs;

import static org.junit.Assert.assertTrue;

import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.ys7.ezm.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import meetingserver.MeetingServer;

/**
 * The logger is started by the SDK's own start (EzmSDK.init, setHost), not by hand: a stored
 * record reaches the log server of the API host, the token request signed with the app key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class SdkStartLogUploadTest {
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{"--log-secret", "test-app-key"})).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sdkStartWiresTheLoggerToTheApiHost() throws Exception {
        TestHost.start(server.httpUrl(), "tok-me");
        VCSLoggerItemModel item = new VCSLoggerItemModel();
        item.setType("enter_room");
        item.setUid("me");
        item.setBody("sdk start 4711");
        VCSLoggerManager.getInstance().appendLogger(item);
        // as RoomClient does when the room lets uploads run again
        VCSLoggerManager.getInstance().enableUploadLogs(true);
        boolean pushed = false;
        for (int i = 0; i < 100 && !pushed; i++) {
            synchronized (server.state) {
                for (meetingserver.ServerState.StoredFile f : server.state.files.values()) {
                    if ("data".equals(f.kind)) pushed = true;
                }
            }
            if (!pushed) Thread.sleep(100);
        }
        assertTrue("the batch reached data/push-zip of the API host", pushed);
        assertTrue("the token request was signed with the app key", server.state.logTokens.size() > 0);
    }
}
