package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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
 * The room after a lost broker connection: VcsServer's worker reconnects on its gap, and once the
 * connection is back the room client enters the room again and listens on its topics again. The
 * room topic goes to a meeting server id nobody serves, so the test plays the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class RoomReconnectTest {
    private MeetingServer server;
    private Peer wire;
    private RoomClient client;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = BrokerSetup.server();
        Activity activity = BrokerSetup.initSdk();
        BrokerSetup.connect(server);
        wire = new Peer(server, "tok-wire", "vcs/room/nobody/tok-me");
        client = BrokerSetup.nobodysRoom(activity, BrokerSetup.recorder(RoomEvent.class, events));
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (wire != null) wire.close();
        VcsServer.getInstance().setMqttReconnectParam(true, 3);
        VcsServer.getInstance().stop();
        server.stop();
    }

    @Test
    public void afterTheBrokerIsBackTheRoomIsEnteredAgain() throws Exception {
        client.open();
        assertNotNull("enter on open", wire.await(Models.Command.CMD_Room_Enter, 5));
        MessageManager.getInstance().ctrlCallback.messageArrived(BrokerSetup.enterAck());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("entered: no enter again within the 30 s heartbeat gap", wire.await(Models.Command.CMD_Room_Enter, 2));

        // the broker goes away; no retries while the stand-in is restarted on the same port
        VcsServer.getInstance().setMqttReconnectParam(false, 2);
        int port = server.brokerPort();
        wire.close();
        wire = null;
        server.stop();
        assertTrue("the connection is lost", BrokerSetup.waitFor(() -> !VcsServer.getInstance().isConnectMeetingServer()));
        server = BrokerSetup.server("--broker-port", String.valueOf(port));
        wire = new Peer(server, "tok-wire", "vcs/room/nobody/tok-me");
        VcsServer.getInstance().setMqttReconnectParam(true, 2);

        // reconnected on the worker's gap, the room client enters again at once
        Packet again = wire.await(Models.Command.CMD_Room_Enter, 15);
        assertNotNull("enter again after the reconnect", again);
        RoomServer.EnterRoomRequest req = RoomServer.EnterRoomRequest.parseFrom(again.getData());
        assertEquals("room-1", req.getRoom().getId());
        assertEquals("session-1", req.getToken());

        // and its own topic is subscribed again: the server's answer comes through the broker
        events.clear();
        MqttClient server2client = new MqttClient("tcp://127.0.0.1:" + port, "tok-server", new MemoryPersistence());
        server2client.connect(new MqttConnectOptions());
        server2client.publish("vcs/roomclient/tok-me", BrokerSetup.enterAck().toBytesArray(), 1, false);
        server2client.disconnect();
        server2client.close();
        assertTrue(events.toString(), BrokerSetup.waitFor(() -> events.contains("onEnter:0")));
    }
}
