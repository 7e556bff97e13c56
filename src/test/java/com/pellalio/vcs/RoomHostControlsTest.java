package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.impl.MqttConnectActionImpl;

import org.eclipse.paho.client.mqttv3.IMqttToken;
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
import java.util.function.Predicate;

import meetingserver.MeetingServer;
import meetingserver.Peer;
import meetingserver.RoomTopics;
import meetingserver.ServerHttp;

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
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob"})).start();
        // Bob books an immediate meeting; both get their enter sessions from the server
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Standup", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        JsonObject mine = ServerHttp.post(server, "/vcs/server/stream", "tok-me", "room_no", roomNo).getAsJsonObject("data");
        JsonObject bobs = ServerHttp.post(server, "/vcs/server/stream", "tok-bob", "room_no", roomNo).getAsJsonObject("data");
        roomId = mine.getAsJsonObject("room").get("id").getAsString();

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
        assertTrue("the SDK reached the broker", connected.await(10, TimeUnit.SECONDS));

        client = new RoomClient(activity, mine.get("sdk_no").getAsInt(), "", true, true, null);
        client.setRoomEvent((RoomEvent) Proxy.newProxyInstance(RoomEvent.class.getClassLoader(),
                new Class[]{RoomEvent.class}, (proxy, method, args) -> {
                    StringBuilder event = new StringBuilder(method.getName());
                    if (args != null) {
                        for (Object arg : args) {
                            event.append(':').append(arg instanceof Models.Account ? ((Models.Account) arg).getId() : arg);
                        }
                    }
                    events.add(event.toString());
                    return null;
                }));
        client.setAccount("me", "1000", "me", "Me", "");
        client.setRoom(roomId, mine.get("sdk_no").getAsInt(), mine.get("session").getAsString());
        CountDownLatch roomTopics = new CountDownLatch(2);
        client.setMqttServerId(mine.get("meeting_server_id").getAsString(), roomId, RoomTopics.subscribed(roomTopics));
        // the enter goes out from open(): the answer's topics must be subscribed by then
        assertTrue("room topics subscribed", roomTopics.await(10, TimeUnit.SECONDS));

        bob = new Peer(server, "tok-bob", "vcs/roomclient/tok-bob", "vcs/room-msg/" + roomId);
        bob.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("bob").setNickname("Bob").setStreamId(1001))
                .setRoom(Models.Room.newBuilder().setId(roomId)).setToken(bobs.get("session").getAsString()).build());
        assertNotNull("bob is in", bob.await(Models.Command.CMD_Room_Enter, 5));
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (bob != null) bob.close();
        VcsServer.getInstance().stop();
        server.stop();
    }

    private boolean waitFor(Predicate<String> what) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                if (events.stream().anyMatch(what)) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void raisedHandReachesTheHostAndTheAnswerComesBack() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(e -> e.equals("onEnter:0")));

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
        assertTrue(events.toString(), waitFor(e -> e.startsWith("onNotifyHandUp")));
        assertEquals(Models.HandUpStatus.HUS_None, client.getAccount().getHus());
    }

    @Test
    public void hostKicksMeOut() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(e -> e.equals("onEnter:0")));

        bob.toRoom(Models.Command.CMD_Room_HostKickout, RoomServer.HostKickoutRequest.newBuilder()
                .setAccountId("bob").setRoomId(roomId).setTargetId("me").build());
        assertTrue(events.toString(), waitFor(e -> e.startsWith("onNotifyKickOut")));
        // the server drops me from the room right after it has sent the notice
        assertTrue(waitFor(e -> server.state.roomsById.get(roomId).members.size() == 1));
    }
}
