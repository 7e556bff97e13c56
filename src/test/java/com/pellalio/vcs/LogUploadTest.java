package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSLoggerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import net.lingala.zip4j.io.inputstream.ZipInputStream;

import meetingserver.MeetingServer;

/**
 * Log upload as the SDK runs it: VCSLoggerManager stores records, then a triggered upload signs a
 * token request with the secret key and pushes the zipped batch to the log server of the
 * meeting-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class LogUploadTest {
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{"--log-secret", "s3cret"})).start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication(), "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MeetingServerFile awaitUpload() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (server.state) {
                for (meetingserver.ServerState.StoredFile f : server.state.files.values()) {
                    if ("data".equals(f.kind)) return new MeetingServerFile(f.bytes);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static class MeetingServerFile {
        final byte[] bytes;

        MeetingServerFile(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    @Test
    public void storedLogsAreSignedZippedAndPushed() throws Exception {
        VCSLoggerManager logger = VCSLoggerManager.getInstance();
        logger.startLogger(server.httpUrl(), "s3cret", null);
        VCSLoggerItemModel item = new VCSLoggerItemModel();
        item.setType("enter_room");
        item.setUid("me");
        item.setBody("entered room 886");
        logger.appendLogger(item);

        logger.triggerUpload();
        MeetingServerFile zip = awaitUpload();
        assertNotNull("the batch reached data/push-zip", zip);
        // the server handed out a token for this device: the signature matched the secret
        assertTrue(server.state.logTokens.containsKey("device-1"));
        // a zip archive, password protected with the same secret, holding the stored record
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes), "s3cret".toCharArray())) {
            assertNotNull(in.getNextEntry());
            String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text, text.contains("entered room 886") && text.contains("device-1"));
        }
        assertTrue(VcsServer.refreshTokenTime > 0);
        assertEquals(0, countStoredLogs());
    }

    private static int countStoredLogs() throws InterruptedException {
        // the uploaded record is removed once the server accepted the batch (the SDK keeps logging
        // its own upload steps, so other records may come and go)
        for (int i = 0; i < 50; i++) {
            int n = 0;
            for (String key : com.tencent.mmkv.MMKV.mmkvWithID("VCS_MEETING_MMKV").allKeys()) {
                String v = com.tencent.mmkv.MMKV.mmkvWithID("VCS_MEETING_MMKV").decodeString(key);
                if (v != null && v.contains("entered room 886")) n++;
            }
            if (n == 0) return 0;
            Thread.sleep(100);
        }
        return -1;
    }
}
