package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.Peer;

/**
 * The room heartbeat rule: until the server acknowledges the enter request, every heartbeat tick
 * sends Enter again; once acknowledged, the ticks send heartbeats instead. The room topic goes to
 * a meeting server id nobody serves, so the test itself plays the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class RoomReEnterTest {
    private MeetingServer server;
    private Peer wire;
    private RoomClient client;

    @Before
    public void setUp() throws Exception {
        server = BrokerSetup.server();
        Activity activity = BrokerSetup.initSdk();
        BrokerSetup.connect(server);
        wire = new Peer(server, "tok-wire", "vcs/room/nobody/tok-me");
        client = BrokerSetup.nobodysRoom(activity, null);
        // static: ticks only once opened
        client.setHeartBeatGap(1);
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        client.setHeartBeatGap(30);
        if (wire != null) wire.close();
        VcsServer.getInstance().stop();
        server.stop();
    }

    @Test
    public void enterIsRepeatedUntilAcknowledgedThenHeartbeatsFollow() throws Exception {
        client.open();
        assertNotNull("first enter", wire.await(Models.Command.CMD_Room_Enter, 5));
        assertNotNull("enter again on the next tick, no answer yet", wire.await(Models.Command.CMD_Room_Enter, 5));

        MessageManager.getInstance().ctrlCallback.messageArrived(BrokerSetup.enterAck());
        shadowOf(Looper.getMainLooper()).idle();

        Packet beat = wire.await(Models.Command.CMD_Room_Heartbeat, 5);
        assertNotNull("heartbeats once entered", beat);
        RoomServer.HeartbeatRequest req = RoomServer.HeartbeatRequest.parseFrom(beat.getData());
        assertTrue(req.getIsHeartbeat());
        assertEquals("room-1", req.getRoomId());
        assertEquals("session-1", req.getToken());
        // drain what was sent before the ack, then no more enters
        for (int i = 0; i < 3 && wire.await(Models.Command.CMD_Room_Enter, 1) != null; i++) {
        }
        assertNull(wire.await(Models.Command.CMD_Room_Enter, 3));
    }
}
