package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.Peer;

/**
 * VcsServer, the SDK's registration connection, against the meeting-server stand-in over the
 * local MQTT broker: heartbeat, invites and calls, with Bob as a second client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, shadows = VcsServerTest.RealSleepClock.class)
public class VcsServerTest {
    /**
     * VcsServer's worker ticks with SystemClock.sleep(1000); Robolectric's clock only advances on
     * sleep, which would turn the 30 s heartbeat into a busy loop. This clock really waits.
     */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private MeetingServer server;
    private Peer bob;
    private String roomNo;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = BrokerSetup.server();
        roomNo = BrokerSetup.book(server);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication(), Models.TerminalType.Terminal_Android);
        VcsServer.getInstance().setUserInfo("me", "me", "Me", "");
        VcsServer.getInstance().setVcsMsgListener(BrokerSetup.recorder(VcsServer.VcsMsgListener.class, events));
        BrokerSetup.connect(server);
        bob = new Peer(server, "tok-bob", "vcs/tok-bob");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        VcsServer.getInstance().stop();
        server.stop();
    }

    @Test
    public void heartbeatThenInviteAndAnswer() throws Exception {
        // the first registration heartbeat goes out as soon as the invite topic is subscribed
        assertTrue("registration heartbeat seen", BrokerSetup.waitFor(() -> server.state.byId("me").regHeartbeats > 0));
        // the worker sends the next ones 30 ticks of one second apart: at most one more in 1.5 s
        int seen = server.state.byId("me").regHeartbeats;
        Thread.sleep(1500);
        assertTrue(server.state.byId("me").regHeartbeats - seen <= 1);

        bob.toReg(Models.Command.CMD_REG_INVITE, Register.InviteRequest.newBuilder()
                .setAccountId("bob").setToken("tok-bob").setRoomNo(roomNo).setTargetId("me").build());
        assertTrue(events.toString(), BrokerSetup.waitFor(events, e -> e.startsWith("inviteNotification:bob:") && e.contains(":me:" + roomNo + ":Standup")));

        VcsServer.getInstance().inviteConfirm("bob", roomNo, Models.InviteResponse.IR_Agree);
        Packet answer = bob.await(Models.Command.CMD_REG_INVITE_CONFIRM_NOTIFICATION, 5);
        assertNotNull(answer);
        Register.InviteConfirm confirm = Register.InviteConfirm.parseFrom(answer.getData());
        assertEquals("me", confirm.getReceiverId());
        assertEquals(roomNo, confirm.getRoomNo());
        assertEquals(Models.InviteResponse.IR_Agree, confirm.getResponse());
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        bob.toReg(Models.Command.CMD_REG_Call, Register.Call.newBuilder().setAccountId("bob").setToken("tok-bob")
                .setRoomNo(roomNo).addAccounts(Register.WaitingAccount.newBuilder().setId("me").setRoomNo(roomNo)).build());
        assertTrue(events.toString(), BrokerSetup.waitFor(events, e -> e.equals("waitingBroadcast:me/Waiting")));

        VcsServer.getInstance().accountStatusUpdate(roomNo, Register.InviteStatus.Accepted);
        Packet update = null;
        for (int i = 0; i < 3 && update == null; i++) {
            Packet p = bob.await(Models.Command.CMD_REG_WaitingUpdate, 5);
            if (p != null && Register.WaitingRoomUpdate.parseFrom(p.getData()).getAccount().getStatus() == Register.InviteStatus.Accepted) update = p;
        }
        assertNotNull("the caller learns the call was accepted", update);
        assertEquals("me", Register.WaitingRoomUpdate.parseFrom(update.getData()).getAccount().getId());
    }

    @Test
    public void pushNotificationPassesThroughAsJson() throws Exception {
        List<String> passed = new ArrayList<>();
        VcsServer.getInstance().setVcsPassThroughListener((code, msg) -> passed.add(code + " " + msg));
        // the registration topic's dispatch, as the MQTT client calls it
        MessageManager.getInstance().inviteCallback.messageArrived(new Packet(Models.Command.CMD_REG_PushNotification,
                Register.PushNotification.newBuilder().setMessage(com.google.protobuf.ByteString.copyFromUtf8("lunch at 12"))
                        .setSenderId("bob").setSenderNickname("Bob").build().toByteArray()));
        // an echo of an invite I sent is not handled
        MessageManager.getInstance().inviteCallback.messageArrived(new Packet(Models.Command.CMD_REG_INVITE,
                Register.InviteRequest.newBuilder().setAccountId("me").setTargetId("bob").build().toByteArray()));

        assertEquals(passed.toString(), 1, passed.size());
        org.json.JSONObject json = new org.json.JSONObject(passed.get(0).substring("2009 ".length()));
        assertTrue(passed.get(0).startsWith("2009 "));
        assertEquals("lunch at 12", json.getString("message"));
        assertEquals("bob", json.getString("sender_id"));
        assertEquals("Bob", json.getString("sender_nickname"));
        assertTrue(events.toString(), events.isEmpty());
        VcsServer.getInstance().setVcsPassThroughListener(null);
    }

    @Test
    public void reconnectsOnTheGapOnceTheBrokerIsBack() throws Exception {
        VcsServer.getInstance().setMqttReconnectParam(true, 2);
        int port = server.brokerPort();
        bob.close();
        bob = null;
        server.stop();
        assertTrue("the connection is lost with the broker", BrokerSetup.waitFor(() -> !VcsServer.getInstance().isConnectMeetingServer()));

        server = BrokerSetup.server("--broker-port", String.valueOf(port));
        // the worker tries every 2 s; after reconnecting, the invite topic is subscribed again and a
        // registration heartbeat goes out. The broker (Moquette 0.17) drops a client whose SUBSCRIBE outruns its
        // CONNACK, the stand-in's own too; each such drop costs a reconnect round, so up to three waits.
        boolean back = false;
        for (int i = 0; i < 3 && !back; i++) back = BrokerSetup.waitFor(() -> server.state.byId("me").regHeartbeats > 0);
        assertTrue(VcsServer.getInstance().isConnectMeetingServer());
        assertTrue(server.state.byId("me").regHeartbeats > 0);
    }
}
