/*
 * Drives one-to-one media calls end to end against a local meeting server that BrokerSetup starts.
 * The SDK is signed in as "me", and a Peer connection acts as the other party, "bob". Each test
 * calls signIn and books a call room. It then either has the peer register a call and opens the
 * incoming screen, or places an outgoing call through EzmHelper.openRoomPage and the
 * LoadingProxyActivity hop. Assertions wait for packets the peer receives or for the screen to
 * finish. The fields server, bob and callScreen are shared with tearDown, which releases them in
 * reverse order of creation.
 */
package com.ys7.ezm.ui.mediacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.viewmodel.MediaCallViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.Peer;
import meetingserver.RoomEntry;
import meetingserver.ServerHttp;

/**
 * The 1:1 call over the meeting-server stand-in, both ways: Bob calls me and I answer (both sides
 * see the call connected); I call Bob, his device rings, he refuses and my call screen ends. A
 * ringing callee's hang-up refuses the call; a caller's hang-up while the callee still rings
 * withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class MediaCallOverServerTest {
    /**
     * Started by signIn; tearDown stops it last, after the SDK and the peer have let go of it.
     */
    private MeetingServer server;
    /**
     * The other party's connection, set by each test either directly or through
     * BrokerSetup.bobEnters, so tearDown can close it.
     */
    private Peer bob;
    /**
     * Set only by callBob on the outgoing path; incoming screens come from
     * MediaCallAnswerTest.openIncomingCall and are not kept here, so tearDown destroys only the
     * outgoing screen.
     */
    private ActivityController<MediaCallActivity> callScreen;

    @After
    public void tearDown() throws Exception {
        // The isDestroyed check keeps the controller from being driven through pause, stop and
        // destroy a second time when the activity has already been destroyed.
        if (callScreen != null && !callScreen.get().isDestroyed()) callScreen.pause().stop().destroy();
        if (bob != null) bob.close();
        EzmHelper.getInstance().stopServer();
        // Runs two seconds of main-looper time, so main-thread work queued by stopServer runs
        // before the meeting server itself is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }

    /** The stand-in starts; the SDK is started as me and connected for calls. */
    private void signIn() throws Exception {
        // Starts the meeting server with one app id and key pair, passed as command-line style
        // arguments.
        server = BrokerSetup.server("--app", "test-app-id:test-app-key");
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted before the SDK starts, since every call below opens with audio
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EzmSDK.setContext(app);
        // Points the SDK at the server's HTTP address with token tok-me. startServer then opens
        // the call connection, which comes up asynchronously, hence the wait that follows.
        TestHost.start(server.httpUrl(), "tok-me");
        EzmHelper.getInstance().startServer();
        // RoomEntry.waitFor polls the condition; the test fails if the SDK never reports a
        // meeting-server connection.
        assertTrue("connected for calls", RoomEntry.waitFor(() -> VcsServer.getInstance().isConnectMeetingServer()));
    }

    /** A call room (conference type 3) booked by the token's account; its room number. */
    private String callRoom(String token) throws Exception {
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", token, "title", "Call", "type", "3");
        // Reads data.room.no from the response; a missing member along that path throws and fails
        // the test.
        return conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
    }

    /** Bob's SDK calls me as MediaCallViewModel.requestCalling does (me waiting, himself accepted); my ringing
     *  screen, as the ring opens it (CalledPageTask's RoomParam). */
    private MediaCallActivity bobCallsMe(String roomNo) throws Exception {
        // Registers a call in which me is Waiting on call id call-1 and bob is already Accepted on
        // call-0, both with call type 1 and version 1.
        bob.toReg(Models.Command.CMD_REG_Call, Register.Call.newBuilder().setAccountId("bob").setToken("tok-bob").setRoomNo(roomNo)
                .addAccounts(Register.WaitingAccount.newBuilder().setId("me").setCallId("call-1").setCallType(1)
                        .setStatus(Register.InviteStatus.Waiting).setRoomNo(roomNo).setVersion(1))
                .addAccounts(Register.WaitingAccount.newBuilder().setId("bob").setCallId("call-0").setCallType(1)
                        .setStatus(Register.InviteStatus.Accepted).setRoomNo(roomNo).setVersion(1))
                .build());
        // The RoomParam the ringing side gets: audio on, video off, a media call of type 1 in
        // which me is not the creator, so the screen opens in its incoming answer-or-refuse state.
        RoomParam call = new RoomParam();
        call.setRoomNo(roomNo);
        call.setAudioOn(true);
        call.setVideoOn(false);
        call.setNickname("Me");
        call.setMediaCall(true);
        call.setMediaCallCreator(false);
        call.setMediaCallType(1);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        // The only target carries call id call-1, the same id given to me in the registration
        // above; its first field is left null.
        targets.add(new MtCallTarget(null, "Bob", null, null, "call-1"));
        call.setTargets(targets);
        // The incoming screen is built by the same helper that MediaCallAnswerTest uses.
        return MediaCallAnswerTest.openIncomingCall(call);
    }

    @Test
    public void bobCallsAndIAnswer() throws Exception {
        signIn();
        String roomNo = callRoom("tok-bob");
        JsonObject bobs = BrokerSetup.session(server, "tok-bob", roomNo);
        bob = BrokerSetup.bobEnters(server, bobs.getAsJsonObject("room").get("id").getAsString(), bobs);
        MediaCallActivity screen = bobCallsMe(roomNo);
        // The view model is scoped to the screen, so this returns the same instance the screen
        // drives.
        MediaCallViewModel vm = new ViewModelProvider(screen).get(MediaCallViewModel.class);

        screen.findViewById(R.id.btnSingleBottomAudioReceiverAnswer).performClick();

        // The content view has switched to the connected layout once it holds the connected
        // texture view.
        assertTrue("my screen shows the connected call", RoomEntry.waitFor(() ->
                vm.getContentViewLiveData().getValue() != null
                        && vm.getContentViewLiveData().getValue().findViewById(R.id.textureViewSingleConnected) != null));
        assertTrue("the call timer runs", RoomEntry.waitFor(() -> vm.getTimerLiveData().getValue() != null));
        // The texture view's parent is the connected container; its background must be a
        // ColorDrawable, or the cast below fails.
        View connected = (View) vm.getContentViewLiveData().getValue().findViewById(R.id.textureViewSingleConnected).getParent();
        assertEquals("the call's white words sit on black until a frame comes", Color.BLACK,
                ((ColorDrawable) connected.getBackground()).getColor());
        // A CMD_Room_NotifyAccount packet within 5 seconds shows the server announced me in bob's
        // room.
        assertNotNull("Bob sees me in the call", bob.await(Models.Command.CMD_Room_NotifyAccount, 5));
        View scale = screen.findViewById(R.id.ivTitleBarScale);
        // A non-zero measured size means the title bar icon was laid out and shown.
        assertTrue("the title bar's icon shows", scale.getWidth() > 0 && scale.getHeight() > 0);
        // This incoming screen is not held in callScreen, so the test finishes it itself.
        screen.finish();
    }

    @Test
    public void refusingBobsCallTellsHimRejected() throws Exception {
        signIn();
        // Here bob only connects; he does not enter the room, since only the refusal update is
        // checked.
        bob = new Peer(server, "tok-bob", "vcs/tok-bob");
        String roomNo = callRoom("tok-bob");
        MediaCallActivity screen = bobCallsMe(roomNo);

        // Hanging up while the call still rings counts as refusing it.
        screen.findViewById(R.id.btnSingleBottomAudioReceiverHangUp).performClick();

        Register.WaitingAccount mine = null;
        // Skips updates that still show me as Waiting. The loop stops at the first other status,
        // or when no update arrives within 5 seconds, which leaves mine null if nothing came.
        for (Packet p; (mine == null || mine.getStatus() == Register.InviteStatus.Waiting)
                && (p = bob.await(Models.Command.CMD_REG_WaitingUpdate, 5)) != null; ) {
            mine = Register.WaitingRoomUpdate.parseFrom(p.getData()).getAccount();
        }
        assertNotNull("Bob hears my answer", mine);
        assertEquals("me", mine.getId());
        assertEquals(Register.InviteStatus.Rejected, mine.getStatus());
        // Checked without a further wait, because the loop above has already waited for the
        // server's update.
        assertTrue(screen.isFinishing());
    }

    /** I call Bob (a RoomParam for a media call, as a host builds it); the call screen that opens. */
    private MediaCallActivity callBob(String roomNo) throws Exception {
        // Outgoing call: me is the creator, with sound on as well as audio.
        Application app = RuntimeEnvironment.getApplication();
        RoomParam param = new RoomParam();
        param.setRoomNo(roomNo);
        param.setNickname("Me");
        param.setAudioOn(true);
        param.setVideoOn(false);
        param.setSoundOn(true);
        param.setMediaCall(true);
        param.setMediaCallCreator(true);
        param.setMediaCallType(1);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        // bob is the target with call id call-2, which bobRings expects to find in the ring text.
        targets.add(new MtCallTarget("bob", "Bob", null, null, "call-2"));
        param.setTargets(targets);
        // openRoomPage does not start the call screen directly. It starts LoadingProxyActivity,
        // whose setup then starts MediaCallActivity.
        EzmHelper.getInstance().openRoomPage(param, null);
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(LoadingProxyActivity.class, proxy).setup();
        // Returns the next started intent for MediaCallActivity, or null if none was started.
        Intent started = RoomEntry.nextStarted(MediaCallActivity.class);
        assertNotNull("the call screen is started", started);
        // Kept in callScreen so tearDown can destroy it.
        callScreen = Robolectric.buildActivity(MediaCallActivity.class, started).setup();
        return callScreen.get();
    }

    /** Bob's device rings: the call reaches it with the ring text its SDK opens the called page from. */
    private Register.WaitingAccount bobRings(String roomNo) throws Exception {
        // Waits up to 10 seconds for the chat notify that carries the ring.
        Packet ring = bob.await(Models.Command.CMD_REG_Chat_Notify, 10);
        assertNotNull("Bob's device rings", ring);
        String text = Register.RegChatNotify.parseFrom(ring.getData()).getImBody().getMessage();
        // The ring text is used as the failure message, so a mismatch shows what arrived. The room
        // number, call id and call type must all appear in it.
        assertTrue(text, text.contains("roomNo:" + roomNo) && text.contains("callid:call-2") && text.contains("callType:1"));
        // Rebuilds bob's own waiting entry from the same room and call id, at version 1, so the
        // test can send a status change for that entry.
        return Register.WaitingAccount.newBuilder().setId("bob").setRoomNo(roomNo).setCallId("call-2").setVersion(1).build();
    }

    @Test
    public void iCallBobAndHeRefuses() throws Exception {
        signIn();
        bob = new Peer(server, "tok-bob", "vcs/tok-bob");
        String roomNo = callRoom("tok-me");
        MediaCallActivity screen = callBob(roomNo);
        Register.WaitingAccount ringing = bobRings(roomNo);
        // Drains the main looper so any reaction to the ring being sent has run before the screen
        // is checked as still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("my screen waits for Bob", screen.isFinishing());

        // Bob's SDK refuses as a ringing callee does (updateSelfCallingStatus(Rejected))
        bob.toReg(Models.Command.CMD_REG_Waiting, Register.WaitingRoom.newBuilder().setToken("tok-bob")
                .setAccount(ringing.toBuilder().setStatus(Register.InviteStatus.Rejected)).build());

        // The refusal reaches my SDK through the server, so the finish is polled for rather than
        // checked at once.
        assertTrue("my call screen ends", RoomEntry.waitFor(screen::isFinishing));
    }

    @Test
    public void hangingUpWhileBobRingsCancelsTheCall() throws Exception {
        signIn();
        bob = new Peer(server, "tok-bob", "vcs/tok-bob");
        String roomNo = callRoom("tok-me");
        MediaCallActivity screen = callBob(roomNo);
        // The ring must arrive first, so the hang-up withdraws a call bob already holds.
        bobRings(roomNo);

        // The creator's hang-up button on the audio call layout.
        screen.findViewById(R.id.btnSingleBottomAudioCreatorHangUp).performClick();

        // The first waiting update bob receives must already be his own entry, set to Canceled.
        Packet cancel = bob.await(Models.Command.CMD_REG_WaitingUpdate, 5);
        assertNotNull("Bob hears the call withdrawn", cancel);
        Register.WaitingAccount bobs = Register.WaitingRoomUpdate.parseFrom(cancel.getData()).getAccount();
        assertEquals("bob", bobs.getId());
        assertEquals(Register.InviteStatus.Canceled, bobs.getStatus());
        assertTrue(screen.isFinishing());
    }
}
