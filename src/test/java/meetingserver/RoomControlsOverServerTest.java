package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.service.FloatingButtonService;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.util.EzmPermissionItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The room's own controls used as a user does, on the room screen opened by EzmHelper.openRoomPage
 * (LoadingProxyActivity -> RoomActivity) over the meeting-server stand-in, with Bob as the other member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomControlsOverServerTest {
    private MeetingServer server;
    private Peer bob;
    private String roomId;
    private org.robolectric.android.controller.ActivityController<RoomActivity> roomScreen;

    @After
    public void tearDown() throws Exception {
        // a room still open is released as the system does when it destroys the screen
        if (roomScreen != null && !roomScreen.get().isDestroyed()) roomScreen.pause().stop().destroy();
        if (bob != null) bob.close();
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static void bindServiceOf(Application app, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    private Models.Account myAccountOnServer() {
        ServerState.Member m = server.state.roomsById.get(roomId).members.get("me");
        return m == null ? null : m.account;
    }

    /** Bob's next notice of my account matching the test, or null. */
    private Models.Account bobSeesMe(java.util.function.Predicate<Models.Account> test) throws Exception {
        for (Packet p; (p = bob.await(Models.Command.CMD_Room_NotifyAccount, 10)) != null; ) {
            Models.Account a = RoomServer.AccountNotify.parseFrom(p.getData()).getAccount();
            if ("me".equals(a.getId()) && test.test(a)) return a;
        }
        return null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The meeting is booked by creator; Bob is in; I enter through openRoomPage and see Bob. */
    private RoomActivity enterRoom(String creatorToken, boolean audioOn) throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob",
                "--app", "test-app-id:test-app-key"})).start();
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", creatorToken, "title", "Standup", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        JsonObject bobs = ServerHttp.post(server, "/vcs/server/stream", "tok-bob", "room_no", roomNo).getAsJsonObject("data");
        roomId = bobs.getAsJsonObject("room").get("id").getAsString();
        bob = new Peer(server, "tok-bob", "vcs/roomclient/tok-bob", "vcs/room-msg/" + roomId);
        bob.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("bob").setNickname("Bob").setStreamId(1001))
                .setRoom(Models.Room.newBuilder().setId(roomId)).setToken(bobs.get("session").getAsString()).build());
        assertNotNull("bob is in", bob.await(Models.Command.CMD_Room_Enter, 5));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // EzmSDK keeps the first test's application: this test's one first, so the host goes to its settings
        EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        // the user agreed to the microphone in the SDK's own permission dialog before
        MmkvStore.putBoolean(EzmPermissionItem.MicrophoneMeeting.name(), true);
        RoomParam param = new RoomParam();
        param.setRoomNo(roomNo);
        param.setNickname("Me");
        param.setAudioOn(audioOn);
        param.setVideoOn(false);
        param.setSoundOn(false);
        EzmHelper.getInstance().openRoomPage(param, null);

        bindServiceOf(app, RoomChatService.class, Robolectric.buildService(RoomChatService.class).create().get());
        bindServiceOf(app, FloatingButtonService.class, Robolectric.buildService(FloatingButtonService.class).create().get());
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(LoadingProxyActivity.class, proxy).setup();
        Intent[] room = new Intent[1];
        assertTrue("the room screen is started", waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && RoomActivity.class.getName().equals(next.getComponent().getClassName())) room[0] = next;
            return room[0] != null;
        }));
        roomScreen = Robolectric.buildActivity(RoomActivity.class, room[0]).setup();
        RoomActivity activity = roomScreen.get();
        assertTrue("bob shows in the room", waitFor(() -> {
            synchronized (MeetingRoomPresenter.accountList) {
                return MeetingRoomPresenter.accountList.stream().anyMatch(a -> "bob".equals(a.getId()));
            }
        }));
        assertTrue("the server has me in the room", waitFor(() -> myAccountOnServer() != null));
        return activity;
    }

    @Test
    public void micButtonMutesMeAndBobSeesIt() throws Exception {
        RoomActivity activity = enterRoom("tok-bob", true);
        assertTrue("my microphone is on at the server", waitFor(() ->
                myAccountOnServer().getAudioState() == Models.DeviceState.DS_Active));

        activity.findViewById(R.id.llMicro).performClick();
        assertTrue("the server has my microphone off", waitFor(() ->
                myAccountOnServer().getAudioState() == Models.DeviceState.DS_Closed));
        assertNotNull("bob is told I am muted", bobSeesMe(a -> a.getAudioState() == Models.DeviceState.DS_Closed));
        // the button now offers to unmute
        assertEquals(activity.getString(R.string.ys_mt_room_mem_manage_audio_open),
                String.valueOf(((android.widget.TextView) activity.findViewById(R.id.tvMicroState)).getText()));
    }

    @Test
    public void mutedByTheHostIRaiseMyHandAndTheHostSeesIt() throws Exception {
        RoomActivity activity = enterRoom("tok-bob", false);
        // Bob, the host, no longer lets members unmute themselves
        bob.toRoom(Models.Command.CMD_Room_SetRelieveAstate, RoomServer.SetRoomRelieveAstateRequest.newBuilder()
                .setAccountId("bob").setRoomId(roomId).setRelieveAstate(Models.RelieveAstate.RelieveAstate_Disabled).build());
        assertTrue("the room learns it", waitFor(() -> {
            Models.Room room = com.pellalio.vcs.RoomLiveData.accessor.getRoom().getValue();
            return room != null && room.getRelieveAstate() == Models.RelieveAstate.RelieveAstate_Disabled;
        }));

        // the mic button now offers to raise a hand
        activity.findViewById(R.id.llMicro).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("the hand-up request dialog", ask);
        click(ask, R.id.btnPositive);

        assertNotNull("bob is told my hand is up", bobSeesMe(a -> a.getHus() == Models.HandUpStatus.HUS_LiftTheBan));
        assertEquals(Models.HandUpStatus.HUS_LiftTheBan, myAccountOnServer().getHus());
        assertEquals(Models.DeviceState.DS_Closed, myAccountOnServer().getAudioState());
    }

    @Test
    public void leaveButtonTakesMeOutOfTheRoom() throws Exception {
        RoomActivity activity = enterRoom("tok-bob", false);

        activity.findViewById(R.id.tvLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("the leave sheet", sheet);
        click(sheet, R.id.btnLeaveMeeting);

        Packet exit = bob.await(Models.Command.CMD_Room_NotifyExit, 10);
        assertNotNull("bob is told I left", exit);
        assertEquals("me", RoomServer.ExitNotify.parseFrom(exit.getData()).getAccount().getId());
        assertTrue("the server has only bob", waitFor(() -> myAccountOnServer() == null));
        assertTrue("the room screen is closed", waitFor(activity::isFinishing));
    }

    @Test
    public void hostEndsTheMeetingForEveryone() throws Exception {
        RoomActivity activity = enterRoom("tok-me", false);

        activity.findViewById(R.id.tvLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.btnEndMeeting);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.btnPositive);

        assertNotNull("bob is told the meeting ended", bob.await(Models.Command.CMD_Room_NotifyEnded, 10));
        assertTrue("the server has no one left in the room",
                waitFor(() -> server.state.roomsById.get(roomId).members.isEmpty()));
        assertTrue("the room screen is closed", waitFor(activity::isFinishing));
    }
}
