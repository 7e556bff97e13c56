package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static meetingserver.BrokerSetup.waitFor;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.Peer;

/**
 * Hand up and host controls: RoomClient (webinar mode, no media engine) in a room of the
 * meeting-server stand-in, where Bob, who booked the meeting, is the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class RoomHostControlsTest {
    private MeetingServer server;
    private Peer bob;
    private RoomClient client;
    private String roomId;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = BrokerSetup.server();
        // Bob books an immediate meeting; both get their enter sessions from the server
        String roomNo = BrokerSetup.book(server);
        JsonObject mine = BrokerSetup.session(server, "tok-me", roomNo);
        JsonObject bobs = BrokerSetup.session(server, "tok-bob", roomNo);
        roomId = mine.getAsJsonObject("room").get("id").getAsString();

        Activity activity = BrokerSetup.initSdk();
        BrokerSetup.connect(server);
        client = BrokerSetup.roomClient(activity, mine, BrokerSetup.recorder(RoomEvent.class, events));
        bob = BrokerSetup.bobEnters(server, roomId, bobs);
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (bob != null) bob.close();
        VcsServer.getInstance().stop();
        server.stop();
    }

    @Test
    public void raisedHandReachesTheHostAndTheAnswerComesBack() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(events, e -> e.equals("onEnter:0")));

        // the raised hand goes up in the next room heartbeat, which carries the account
        try (Peer wire = new Peer(server, "tok-wire", "vcs/room/" + server.options.serverId + "/tok-me")) {
            client.handUp(Models.HandUpStatus.HUS_LiftTheBan);
            Packet seen = null;
            for (int i = 0; i < 5 && seen == null; i++) {
                Packet p = wire.await(Models.Command.CMD_Room_Heartbeat, 5);
                if (p != null && RoomServer.HeartbeatRequest.parseFrom(p.getData()).getAccount().getHus()
                        == Models.HandUpStatus.HUS_LiftTheBan) seen = p;
            }
            assertNotNull("the heartbeat carries the raised hand", seen);
            assertEquals(roomId, RoomServer.HeartbeatRequest.parseFrom(seen.getData()).getRoomId());
        }

        // the host agrees (result 0); the client reports it and lowers its own hand
        bob.toRoom(Models.Command.CMD_Room_HandUp, RoomServer.HandUpRequest.newBuilder().setAccountId("bob")
                .setRoomId(roomId).setTargetId("me").setHus(Models.HandUpStatus.HUS_None).setResult(0).build());
        assertTrue(events.toString(), waitFor(events, e -> e.startsWith("onNotifyHandUp")));
        assertEquals(Models.HandUpStatus.HUS_None, client.getAccount().getHus());
    }

    @Test
    public void hostKicksMeOut() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(events, e -> e.equals("onEnter:0")));

        bob.toRoom(Models.Command.CMD_Room_HostKickout, RoomServer.HostKickoutRequest.newBuilder()
                .setAccountId("bob").setRoomId(roomId).setTargetId("me").build());
        assertTrue(events.toString(), waitFor(events, e -> e.startsWith("onNotifyKickOut")));
        // the server drops me from the room right after it has sent the notice
        assertTrue(waitFor(() -> server.state.roomsById.get(roomId).members.size() == 1));
    }
}
