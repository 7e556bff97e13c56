/*
 * Tests a RoomClient and a second participant, Bob (a Peer), in one room on a MeetingServer that
 * all tests of the class share. The server is built on the first setUp and kept in a static field,
 * and the SDK connects to it only when it is not connected already. Each setUp books a fresh room,
 * gets enter sessions for me and Bob, builds the client with a recorder that writes RoomEvent
 * callbacks into events, and has Bob enter. Tests then call open() and check the recorded events,
 * the packets Bob receives and the server's room state.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static meetingserver.BrokerSetup.waitFor;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.RoomEvent;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RoomClient (the SDK's room signalling, webinar mode: no media engine) and a second participant
 * in one room of the meeting-server stand-in, over the local MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class RoomOverServerTest {
    // one server and one SDK connection for the whole class (VcsServer is a process-wide singleton)
    private static MeetingServer server;
    private Peer bob;
    private RoomClient client;
    private String roomId;
    /**
     * Synchronized because the recorder adds strings such as onEnter:0 while waitFor scans the
     * list; its toString() is each failure message.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Built once and never stopped in tearDown, so it lives for the whole class.
        if (server == null) server = BrokerSetup.server();
        // Bob books an immediate meeting; both get their enter sessions from the server
        String roomNo = BrokerSetup.book(server);
        JsonObject mine = BrokerSetup.session(server, "tok-me", roomNo);
        JsonObject bobs = BrokerSetup.session(server, "tok-bob", roomNo);
        // Only my session's room id is kept; Bob's session was asked for the same room number.
        roomId = mine.getAsJsonObject("room").get("id").getAsString();

        Activity activity = BrokerSetup.initSdk();
        // The connection made by an earlier test is reused, since it is not closed in tearDown.
        if (!VcsServer.getInstance().isConnectMeetingServer()) BrokerSetup.connect(server);
        client = BrokerSetup.roomClient(activity, mine, BrokerSetup.recorder(RoomEvent.class, events));
        // Bob enters here, before any test opens the client, which is why the enter answer already
        // names him.
        bob = BrokerSetup.bobEnters(server, roomId, bobs);
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (bob != null) bob.close();
    }

    @Test
    public void twoClientsEnterOneRoomAndSeeEachOther() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(events, e -> e.equals("onEnter:0")));
        // bob was there first: the enter answer names him
        assertTrue(events.toString(), waitFor(events, e -> e.startsWith("onNotifyEnter:bob")));
        // and bob is told that I came in
        Packet notify = bob.await(Models.Command.CMD_Room_NotifyEnter, 5);
        // Bob may get enter notices for others first; those are skipped until one names me, and a
        // null from await ends the loop and fails the check below.
        while (notify != null && !RoomServer.EnterNotify.parseFrom(notify.getData()).getAccount().getId().equals("me")) {
            notify = bob.await(Models.Command.CMD_Room_NotifyEnter, 5);
        }
        assertNotNull(notify);
        assertEquals(1000, RoomServer.EnterNotify.parseFrom(notify.getData()).getAccount().getStreamId());
        // Two members: me and Bob.
        assertEquals(2, server.state.roomsById.get(roomId).members.size());
    }

    @Test
    public void chatReachesTheOtherClient() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(events, e -> e.equals("onEnter:0")));

        client.sendChatMsg("", "hello bob", Models.MessageType.MT_Text, 0);
        Packet chat = bob.await(Models.Command.CMD_Room_NotifyChat, 5);
        assertNotNull(chat);
        RoomServer.ChatNotify n = RoomServer.ChatNotify.parseFrom(chat.getData());
        assertEquals("me", n.getAccountId());
        assertEquals("hello bob", n.getMessage());

        // Bob sends over his own connection; the client must surface it as an onNotifyChat event
        // holding the text.
        bob.toRoom(Models.Command.CMD_Room_Chat, RoomServer.ChatRequest.newBuilder().setAccountId("bob")
                .setAccountName("Bob").setRoomId(roomId).setMessage("hi me").build());
        assertTrue(events.toString(), waitFor(events, e -> e.startsWith("onNotifyChat") && e.contains("hi me")));
    }
}
