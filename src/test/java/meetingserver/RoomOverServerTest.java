package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.RoomEvent;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;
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
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                    "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob"})).start();
        }
        // Bob books an immediate meeting; both get their enter sessions from the server
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Standup", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        JsonObject mine = ServerHttp.post(server, "/vcs/server/stream", "tok-me", "room_no", roomNo).getAsJsonObject("data");
        JsonObject bobs = ServerHttp.post(server, "/vcs/server/stream", "tok-bob", "room_no", roomNo).getAsJsonObject("data");
        roomId = mine.getAsJsonObject("room").get("id").getAsString();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication());
        if (!VcsServer.getInstance().isConnectMeetingServer()) connectSdk();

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
        // the enter goes out once from open(): the answer's topics must be subscribed by then
        assertTrue("room topics subscribed", roomTopics.await(10, TimeUnit.SECONDS));

        bob = new Peer(server, "tok-bob", "vcs/roomclient/tok-bob", "vcs/room-msg/" + roomId);
        bob.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("bob").setNickname("Bob").setStreamId(1001))
                .setRoom(Models.Room.newBuilder().setId(roomId)).setToken(bobs.get("session").getAsString()).build());
        assertNotNull("bob is in", bob.await(Models.Command.CMD_Room_Enter, 5));
    }

    private static void connectSdk() throws Exception {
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
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) client.close();
        if (bob != null) bob.close();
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
    public void twoClientsEnterOneRoomAndSeeEachOther() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(e -> e.equals("onEnter:0")));
        // bob was there first: the enter answer names him
        assertTrue(events.toString(), waitFor(e -> e.startsWith("onNotifyEnter:bob")));
        // and bob is told that I came in
        Packet notify = bob.await(Models.Command.CMD_Room_NotifyEnter, 5);
        while (notify != null && !RoomServer.EnterNotify.parseFrom(notify.getData()).getAccount().getId().equals("me")) {
            notify = bob.await(Models.Command.CMD_Room_NotifyEnter, 5);
        }
        assertNotNull(notify);
        assertEquals(1000, RoomServer.EnterNotify.parseFrom(notify.getData()).getAccount().getStreamId());
        assertEquals(2, server.state.roomsById.get(roomId).members.size());
    }

    @Test
    public void chatReachesTheOtherClient() throws Exception {
        client.open();
        assertTrue(events.toString(), waitFor(e -> e.equals("onEnter:0")));

        client.sendChatMsg("", "hello bob", Models.MessageType.MT_Text, 0);
        Packet chat = bob.await(Models.Command.CMD_Room_NotifyChat, 5);
        assertNotNull(chat);
        RoomServer.ChatNotify n = RoomServer.ChatNotify.parseFrom(chat.getData());
        assertEquals("me", n.getAccountId());
        assertEquals("hello bob", n.getMessage());

        bob.toRoom(Models.Command.CMD_Room_Chat, RoomServer.ChatRequest.newBuilder().setAccountId("bob")
                .setAccountName("Bob").setRoomId(roomId).setMessage("hi me").build());
        assertTrue(events.toString(), waitFor(e -> e.startsWith("onNotifyChat") && e.contains("hi me")));
    }
}
