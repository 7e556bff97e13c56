package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellalio.vcs.rtc.Peer;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.webrtc.MediaStream;

import java.lang.reflect.Field;

import meetingserver.RoomEntry;

/**
 * An audience member (role 6) enters a webinar through EzmHelper.openRoomPage over the meeting-server stand-in:
 * the room's CDN engine offers to receive the room's audio, the CDN address the server handed out answers the
 * offer (Requester.requestSDP), and the remote stream with its audio track reaches the peer (onAddStream).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class WebinarAudienceStreamTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void audienceGetsTheRoomAudioStreamFromTheCdn() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // Bob's webinar (type 5) with me in its audience
        entry.bookWithBobIn("tok-bob", "type", "5", "audience_members", "me");
        entry.openRoomPage(false);
        RoomActivity room = entry.startRoomScreen();
        MeetingRoomPresenter presenter = (MeetingRoomPresenter) field(RoomActivity.class, "presenter").get(room);
        assertEquals(6, presenter.getEnterRoomData().role);

        String roomSdkNo = presenter.getEnterRoomData().sdk_no;
        Peer[] peer = new Peer[1];
        assertTrue("the room's audio stream arrives", RoomEntry.waitFor(() -> {
            try {
                VCSCDNEngine cdn = (VCSCDNEngine) field(RoomClient.class, "vcscdnEngine").get(presenter.getRoomClient());
                peer[0] = cdn == null ? null : cdn.getPeerConnection(roomSdkNo);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return peer[0] != null && peer[0].getMediaStream() != null;
        }));
        MediaStream stream = peer[0].getMediaStream();
        // the room's audio only, played (the speaker is on)
        assertEquals(1, stream.audioTracks.size());
        assertEquals(0, stream.videoTracks.size());
        assertTrue(stream.audioTracks.get(0).enabled());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
