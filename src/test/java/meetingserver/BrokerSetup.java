package meetingserver;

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
import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.pellalio.vcs.Register;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The setup the broker tests share: the meeting-server stand-in with my account and Bob's, the SDK's
 * VcsServer connected to its broker, RoomClient in Bob's meeting or in a room nobody serves, and
 * the one wait these tests use (the main looper idled, the clock not moved).
 */
public final class BrokerSetup {
    private BrokerSetup() {
    }

    /** The stand-in with accounts me (tok-me) and bob (tok-bob); more: further options, e.g. --broker-port. */
    public static MeetingServer server(String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob"));
        args.addAll(Arrays.asList(more));
        return new MeetingServer(MeetingServer.Options.parse(args.toArray(new String[0]))).start();
    }

    /** Bob books an immediate meeting, Standup; its room number. */
    public static String book(MeetingServer server) throws Exception {
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Standup", "type", "1");
        return conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
    }

    /** The enter session the server hands the token's account for the room (the data of /vcs/server/stream). */
    public static JsonObject session(MeetingServer server, String token, String roomNo) throws Exception {
        return ServerHttp.post(server, "/vcs/server/stream", token, "room_no", roomNo).getAsJsonObject("data");
    }

    /** A plain activity, whose application VcsServer is initialised with. */
    public static Activity initSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication());
        return activity;
    }

    /** VcsServer connects to the stand-in's broker as me. */
    public static void connect(MeetingServer server) throws Exception {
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

    /** A listener of the type that adds each call to events as "method:arg:..." (an account as its id). */
    public static <T> T recorder(Class<T> type, List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            StringBuilder event = new StringBuilder(method.getName());
            if (args != null) {
                for (Object arg : args) {
                    event.append(':').append(arg instanceof Models.Account ? ((Models.Account) arg).getId()
                            : arg instanceof Register.WaitingAccount
                            ? ((Register.WaitingAccount) arg).getId() + "/" + ((Register.WaitingAccount) arg).getStatus() : arg);
                }
            }
            events.add(event.toString());
            return null;
        }));
    }

    /** My RoomClient (webinar mode, no media engine) set to the room of my session, both room topics subscribed. */
    public static RoomClient roomClient(Activity activity, JsonObject mine, RoomEvent events) throws Exception {
        String roomId = mine.getAsJsonObject("room").get("id").getAsString();
        RoomClient client = new RoomClient(activity, mine.get("sdk_no").getAsInt(), "", true, true, null);
        client.setRoomEvent(events);
        client.setAccount("me", "1000", "me", "Me", "");
        client.setRoom(roomId, mine.get("sdk_no").getAsInt(), mine.get("session").getAsString());
        CountDownLatch roomTopics = new CountDownLatch(2);
        client.setMqttServerId(mine.get("meeting_server_id").getAsString(), roomId, RoomTopics.subscribed(roomTopics));
        // the enter goes out once from open(): the answer's topics must be subscribed by then
        assertTrue("room topics subscribed", roomTopics.await(10, TimeUnit.SECONDS));
        return client;
    }

    /** Bob, with his session, enters the room. */
    public static Peer bobEnters(MeetingServer server, String roomId, JsonObject bobs) throws Exception {
        Peer bob = new Peer(server, "tok-bob", "vcs/roomclient/tok-bob", "vcs/room-msg/" + roomId);
        bob.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("bob").setNickname("Bob").setStreamId(1001))
                .setRoom(Models.Room.newBuilder().setId(roomId)).setToken(bobs.get("session").getAsString()).build());
        assertNotNull("bob is in", bob.await(Models.Command.CMD_Room_Enter, 5));
        return bob;
    }

    /** My RoomClient in room-1 of a meeting server id nobody serves, so the test plays the server. */
    public static RoomClient nobodysRoom(Activity activity, RoomEvent events) {
        RoomClient client = new RoomClient(activity, 3001, "", true, true, null);
        if (events != null) client.setRoomEvent(events);
        client.setAccount("me", "11", "me", "Me", "");
        client.setRoom("room-1", 3001, "session-1");
        client.setMqttServerId("nobody", "room-1");
        return client;
    }

    /** The server's answer to my enter into room-1. */
    public static Packet enterAck() {
        return new Packet(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, Models.PacketType.PT_Response,
                RoomServer.EnterRoomResponse.newBuilder().setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1"))
                        .setMe(Models.Account.newBuilder().setId("me").setStreamId(11)).build().toByteArray());
    }

    /** Up to 10 s: the main looper's due tasks run (the clock stays), then the condition is asked. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits for a recorded event that matches. */
    public static boolean waitFor(List<String> events, Predicate<String> what) throws InterruptedException {
        return waitFor(() -> {
            synchronized (events) {
                return events.stream().anyMatch(what);
            }
        });
    }
}
