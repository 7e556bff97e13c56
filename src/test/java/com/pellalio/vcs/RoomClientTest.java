/*
 * Runs a RoomClient under Robolectric with no broker traffic. setUp starts the VcsServer singleton
 * once against an unreachable port, installs a pass-through listener and a proxy that records
 * every RoomEvent call as a string, then sets account, room and topics and opens the client. Each
 * test hands server packets straight to MessageManager's control callback through deliver and
 * idles the main looper. Anything the client posts to that looper has therefore run before the
 * assertions read the event and pass-through lists.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pellalio.vcs.impl.MqttConnectActionImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Drives a RoomClient the way MeetingRoomPresenter does (account, room, mqtt topics) and feeds it
 * server packets through the MessageManager control callback, as the MQTT client would.
 * Webinar mode keeps the native engine out: only the signalling path runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RoomClientTest {
    /**
     * Each RoomEvent call becomes the method name followed by its arguments joined with ':', with
     * an Account argument reduced to its id, for example onNotifyEnter:alice:m1.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Codes handed to the pass-through listener, in arrival order.
     */
    private final List<Integer> passThrough = new ArrayList<>();
    private RoomClient client;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs before each test. start below runs only while the singleton's token is not yet
        // tok-me, so later tests reuse the first start.
        VcsServer.getInstance().init(activity.getApplication());
        // nothing listens on port 1: the connect fails in the background, the token is kept;
        // started once, as the SDK does after login
        if (!"tok-me".equals(VcsServer.getInstance().getToken())) VcsServer.getInstance().start("me", "tok-me", 1, "127.0.0.1", "reg-1", new MqttConnectActionImpl() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }

            @Override
            public void onSubscribeTopicFailure(Throwable exception) {
            }
        });
        // the host app's pass-through listener, which a RoomClient takes from VcsServer when built
        VcsServer.getInstance().setVcsPassThroughListener((code, msg) -> passThrough.add(code));
        client = new RoomClient(activity, 3001, "", true, true, null);
        // A dynamic proxy implements every RoomEvent method with one handler that records the call
        // and returns null.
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
        client.setAccount("me", "11", "me", "Me", "");
        client.setRoom("room-1", 3001, "session-1");
        // These ids feed the topic names checked in topicsFollowServerTokenAndRoom: meeting-1 with
        // the server token gives vcs/room/meeting-1/tok-me, room-1 gives vcs/room-msg/room-1, and
        // the token alone gives vcs/roomclient/tok-me.
        client.setMqttServerId("meeting-1", "room-1");
        // After open, MessageManager's control callback reaches this client, so deliver can feed
        // it; packetsAfterCloseAreDropped shows that close clears it again.
        client.open();
    }

    /**
     * Sends a notify packet with the given command and result, as the MQTT client would, then runs
     * the main looper until idle so posted callbacks have fired before any assertion.
     */
    private void deliver(Models.Command command, Models.Result result, byte[] body) {
        MessageManager.getInstance().ctrlCallback.messageArrived(
                new Packet(command, result, Models.PacketType.PT_Notify, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Models.Account member(String id, int streamId) {
        return Models.Account.newBuilder().setId(id).setNickname(id).setStreamId(streamId).build();
    }

    @Test
    public void joinAndLeaveRoom() {
        // The response lists alice as a member and me as the own account; msgId m1 is what the
        // member notice is expected to carry.
        RoomServer.EnterRoomResponse enter = RoomServer.EnterRoomResponse.newBuilder()
                .setRoom(Models.Room.newBuilder().setId("room-1").setNo("886").setMsgId("m1"))
                .addMembers(member("alice", 21))
                .setMe(member("me", 11)).build();
        deliver(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, enter.toByteArray());
        // onEnter must be the very first event, with result number 0 for RESULT_OK.
        assertEquals("onEnter:0", events.get(0));
        assertTrue(events.toString(), events.contains("onNotifyEnter:alice:m1"));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("onNotifyRoom")));

        // a second member joins, then leaves
        deliver(Models.Command.CMD_Room_NotifyEnter, Models.Result.RESULT_OK,
                RoomServer.EnterNotify.newBuilder().setAccount(member("bob", 22)).setMsgId("m2").build().toByteArray());
        assertTrue(events.toString(), events.contains("onNotifyEnter:bob:m2"));
        deliver(Models.Command.CMD_Room_NotifyExit, Models.Result.RESULT_OK,
                RoomServer.ExitNotify.newBuilder().setAccount(member("bob", 22)).build().toByteArray());
        assertTrue(events.toString(), events.contains("onNotifyExit:bob"));

        // a repeated exit for a member no longer in the room gives no second event
        int exits = (int) events.stream().filter(e -> e.equals("onNotifyExit:bob")).count();
        // The count is taken before the duplicate exit, so the check holds however many exit
        // events came earlier.
        deliver(Models.Command.CMD_Room_NotifyExit, Models.Result.RESULT_OK,
                RoomServer.ExitNotify.newBuilder().setAccount(member("bob", 22)).build().toByteArray());
        assertEquals(exits, events.stream().filter(e -> e.equals("onNotifyExit:bob")).count());
    }

    @Test
    public void failedEnterReportsTheResultAndNoMembers() {
        RoomServer.EnterRoomResponse enter = RoomServer.EnterRoomResponse.newBuilder()
                .setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1"))
                .addMembers(member("alice", 21)).build();
        // Same shape of response but with a failure result: the members it lists must not be
        // announced.
        deliver(Models.Command.CMD_Room_Enter, Models.Result.RESULT_VtduTimeout, enter.toByteArray());
        assertEquals("onEnter:" + Models.Result.RESULT_VtduTimeout.getNumber(), events.get(0));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onNotifyEnter")));
    }

    @Test
    public void roomChatSkipsOwnMessages() {
        deliver(Models.Command.CMD_Room_NotifyChat, Models.Result.RESULT_OK,
                RoomServer.ChatNotify.newBuilder().setAccountId("alice").setMessage("hi").build().toByteArray());
        // accountId me matches the account id set in setUp, so this chat counts as the client's
        // own and is skipped.
        deliver(Models.Command.CMD_Room_NotifyChat, Models.Result.RESULT_OK,
                RoomServer.ChatNotify.newBuilder().setAccountId("me").setMessage("echo").build().toByteArray());
        long chats = events.stream().filter(e -> e.startsWith("onNotifyChat")).count();
        assertEquals(events.toString(), 1, chats);
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("onNotifyChat") && e.contains("hi")));
    }

    @Test
    public void topicsFollowServerTokenAndRoom() {
        assertEquals("vcs/room/meeting-1/tok-me", client.ctrlSendTopic);
        assertEquals("vcs/roomclient/tok-me", client.ctrlRecvTopic);
        assertEquals("vcs/room-msg/room-1", client.ctrlRecvRoomTopic);
    }

    @Test
    public void onlyMyOwnKickOutGoesToThePassThroughListener() {
        // Entering first gives the client its own account me, against which the kick-out notices
        // below are compared.
        deliver(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, RoomServer.EnterRoomResponse.newBuilder()
                .setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1")).setMe(member("me", 11)).build().toByteArray());
        deliver(Models.Command.CMD_Room_NotifyKickout, Models.Result.RESULT_OK,
                RoomServer.KickoutNotify.newBuilder().setAccountId("alice").build().toByteArray());
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("onNotifyKickOut")));
        // alice's kick-out still raises onNotifyKickOut but sends no code 2010 to the pass-through
        // listener.
        assertFalse(passThrough.toString(), passThrough.contains(2010));

        deliver(Models.Command.CMD_Room_NotifyKickout, Models.Result.RESULT_OK,
                RoomServer.KickoutNotify.newBuilder().setAccountId("me").build().toByteArray());
        // Now there are two kick-out events in all, and code 2010 does reach the listener.
        assertEquals(events.toString(), 2, events.stream().filter(e -> e.startsWith("onNotifyKickOut")).count());
        assertTrue(passThrough.toString(), passThrough.contains(2010));
    }

    @Test
    public void packetsAfterCloseAreDropped() {
        deliver(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, RoomServer.EnterRoomResponse.newBuilder()
                .setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1")).setMe(member("me", 11)).build().toByteArray());
        // close() takes the client off the MQTT callback; a packet already on its way still
        // arrives through the callback the MQTT thread holds
        MessageManager.CtrlCallback inFlight = MessageManager.getInstance().ctrlCallback;
        client.close();
        assertTrue(MessageManager.getInstance().ctrlCallback == null);
        // Runs whatever close posted before the event list is cleared, so only effects of the late
        // packets could remain.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        inFlight.messageArrived(new Packet(Models.Command.CMD_Room_NotifyChat, Models.Result.RESULT_OK, Models.PacketType.PT_Notify,
                RoomServer.ChatNotify.newBuilder().setAccountId("alice").setMessage("late").build().toByteArray()));
        inFlight.messageArrived(new Packet(Models.Command.CMD_Room_NotifyEnter, Models.Result.RESULT_OK, Models.PacketType.PT_Notify,
                RoomServer.EnterNotify.newBuilder().setAccount(member("bob", 22)).setMsgId("m2").build().toByteArray()));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is recorded: the client drops the packets once closed, even though they arrive
        // through a callback that is still held.
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void failedHeartbeatIsReportedAsAnEnterResult() {
        deliver(Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, RoomServer.EnterRoomResponse.newBuilder()
                .setRoom(Models.Room.newBuilder().setId("room-1").setMsgId("m1")).setMe(member("me", 11)).build().toByteArray());
        // A successful heartbeat adds no onEnter beyond the one from the enter response.
        deliver(Models.Command.CMD_Room_Heartbeat, Models.Result.RESULT_OK, new byte[0]);
        assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("onEnter")).count());
        // the server no longer knows the session: the client hears it as a failed enter
        deliver(Models.Command.CMD_Room_Heartbeat, Models.Result.RESULT_VtduTimeout, new byte[0]);
        assertTrue(events.toString(), events.contains("onEnter:" + Models.Result.RESULT_VtduTimeout.getNumber()));
    }

    @Test
    public void multiStreamSetAfterOpenKeepsOneCameraStream() {
        // open() already filled the account's camera stream; asking again replaces it
        client.useMultiStream(false);
        // Exactly one stream entry is expected; a second camera stream added next to the first
        // would fail this count.
        assertEquals(client.getAccount().getStreamsList().toString(), 1, client.getAccount().getStreamsCount());
    }
}
