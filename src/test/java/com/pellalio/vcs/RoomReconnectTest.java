package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pellalio.vcs.impl.MqttConnectActionImpl;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    private static final String[] ACCOUNTS = {"--account", "me:Me:tok-me"};
    private MeetingServer server;
    private Peer wire;
    private RoomClient client;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(ACCOUNTS)).start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication());
        CountDownLatch connected = new CountDownLatch(1);
        VcsServer.getInstance().start("me", "tok-me", server.brokerPort(), "127.0.0.1", server.options.serverId,
                new MqttConnectActionImpl() {
                    @Override
                    public void onSuccess() {
                        connected.countDown();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    }

                    @Override
                    public void onSubscribeTopicFailure(Throwable exception) {
                    }
                });
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        wire = new Peer(server, "tok-wire", "vcs/room/nobody/tok-me");
        client = new RoomClient(activity, 3001, "", true, true, null);
        client.setRoomEvent((RoomEvent) Proxy.newProxyInstance(RoomEvent.class.getClassLoader(),
                new Class[]{RoomEvent.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (method.getName().equals("onEnter") ? ":" + args[0] : ""));
                    return null;
                }));
        client.setAccount("me", "11", "me", "Me", "");
        client.setRoom("room-1", 3001, "session-1");
        client.setMqttServerId("nobody", "room-1");
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (wire != null) wire.close();
        VcsServer.getInstance().setMqttReconnectParam(true, 3);
        VcsServer.getInstance().stop();
        server.stop();
    }

    private static byte[] ack() {
        return new Packet(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, Models.PacketType.PT_Response,
                RoomServer.EnterRoomResponse.newBuilder().setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1"))
                        .setMe(Models.Account.newBuilder().setId("me").setStreamId(11)).build().toByteArray()).toBytesArray();
    }

    @Test
    public void afterTheBrokerIsBackTheRoomIsEnteredAgain() throws Exception {
        client.open();
        assertNotNull("enter on open", wire.await(Models.Command.CMD_Room_Enter, 5));
        MessageManager.getInstance().ctrlCallback.messageArrived(Packet.parse(ack()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("entered: no enter again within the 30 s heartbeat gap", wire.await(Models.Command.CMD_Room_Enter, 2));

        // the broker goes away; no retries while the stand-in is restarted on the same port
        VcsServer.getInstance().setMqttReconnectParam(false, 2);
        int port = server.brokerPort();
        wire.close();
        wire = null;
        server.stop();
        for (int i = 0; i < 100 && VcsServer.getInstance().isConnectMeetingServer(); i++) Thread.sleep(50);
        assertTrue("the connection is lost", !VcsServer.getInstance().isConnectMeetingServer());
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{"--broker-port", String.valueOf(port),
                ACCOUNTS[0], ACCOUNTS[1]})).start();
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
        server2client.publish("vcs/roomclient/tok-me", ack(), 1, false);
        server2client.disconnect();
        server2client.close();
        boolean entered = false;
        for (int i = 0; i < 100 && !entered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            entered = events.contains("onEnter:0");
            if (!entered) Thread.sleep(50);
        }
        assertTrue(events.toString(), entered);
    }
}
