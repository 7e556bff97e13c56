package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.service.FloatingButtonService;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.function.BooleanSupplier;

/**
 * Entering a meeting the way a host app does (EzmHelper.openRoomPage) opens the room screen, and
 * the room screen shows the member who is already in the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomScreenOverServerTest {
    private MeetingServer server;
    private Peer bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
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

    @Test
    public void openRoomPageShowsTheRoomWithTheMemberAlreadyIn() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp), and
        // Robolectric's clock starts over in every test.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--account", "bob:Bob:tok-bob",
                "--app", "test-app-id:test-app-key"})).start();
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-bob", "title", "Standup", "type", "1");
        String roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        JsonObject bobs = ServerHttp.post(server, "/vcs/server/stream", "tok-bob", "room_no", roomNo).getAsJsonObject("data");
        String roomId = bobs.getAsJsonObject("room").get("id").getAsString();
        bob = new Peer(server, "tok-bob", "vcs/roomclient/tok-bob", "vcs/room-msg/" + roomId);
        bob.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                .setAccount(Models.Account.newBuilder().setId("bob").setNickname("Bob").setStreamId(1001))
                .setRoom(Models.Room.newBuilder().setId(roomId)).setToken(bobs.get("session").getAsString()).build());
        assertNotNull("bob is in", bob.await(Models.Command.CMD_Room_Enter, 5));

        TestHost.start(server.httpUrl(), "tok-me");
        // EzmSDK keeps the first application it was given (an earlier test's); the room opens in this one.
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        // the grid layout (the default)
        AppSettings.setViewMode(false);
        RoomParam param = new RoomParam();
        param.setRoomNo(roomNo);
        param.setNickname("Me");
        param.setAudioOn(false);
        param.setVideoOn(false);
        param.setSoundOn(false);
        EzmHelper.getInstance().openRoomPage(param, null);

        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run services for bindService: the room binds the chat and floating
        // button services, so their own binders are handed out here.
        bindServiceOf(app, RoomChatService.class, Robolectric.buildService(RoomChatService.class).create().get());
        bindServiceOf(app, FloatingButtonService.class, Robolectric.buildService(FloatingButtonService.class).create().get());
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Robolectric.buildActivity(LoadingProxyActivity.class, proxy).setup();

        Intent[] room = new Intent[1];
        assertTrue("the room screen is started", waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && RoomActivity.class.getName().equals(next.getComponent().getClassName())) {
                room[0] = next;
            }
            return room[0] != null;
        }));
        Robolectric.buildActivity(RoomActivity.class, room[0]).setup();

        assertTrue("bob shows in the room", waitFor(() -> {
            synchronized (MeetingRoomPresenter.accountList) {
                return MeetingRoomPresenter.accountList.stream().anyMatch(a -> "bob".equals(a.getId()));
            }
        }));
    }
}
