package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The room screen entered as a host app enters it (EzmHelper.openRoomPage -> LoadingProxyActivity ->
 * RoomActivity) over the meeting-server stand-in, with Bob already in the room; shared by the room tests.
 */
public class RoomEntry {
    public MeetingServer server;
    public Peer bob;
    public String roomId;
    public ActivityController<RoomActivity> roomScreen;

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Posted retries and delays (1 s) need the clock to move, not just the queue to drain.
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

    /** The meeting is booked by creatorToken's account; Bob is in; I enter through openRoomPage and see Bob. */
    public RoomActivity enter(String creatorToken, boolean audioOn) throws Exception {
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
        // the grid layout (the default)
        AppSettings.setViewMode(false);
        RoomParam param = new RoomParam();
        param.setRoomNo(roomNo);
        param.setNickname("Me");
        param.setAudioOn(audioOn);
        param.setVideoOn(false);
        param.setSoundOn(false);
        EzmHelper.getInstance().openRoomPage(param, null);

        // Robolectric does not run services for bindService: the room (and the chat screen) bind the chat
        // and floating button services, so their own binders are handed out here.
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
        assertTrue("bob shows in the room", waitFor(() -> {
            synchronized (MeetingRoomPresenter.accountList) {
                return MeetingRoomPresenter.accountList.stream().anyMatch(a -> "bob".equals(a.getId()));
            }
        }));
        return roomScreen.get();
    }

    /** A room still open is released as the system does when it destroys the screen; then Bob, the SDK and the server stop. */
    public void close() throws Exception {
        if (roomScreen != null && !roomScreen.get().isDestroyed()) roomScreen.pause().stop().destroy();
        if (bob != null) bob.close();
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }
}
