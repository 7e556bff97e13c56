package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.MmkvStore;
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
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.util.EzmPermissionItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The room screen entered as a host app enters it (EzmHelper.openRoomPage -> LoadingProxyActivity ->
 * RoomActivity) over the meeting-server stand-in, with Bob already in the room; shared by the room tests.
 */
public class RoomEntry {
    public MeetingServer server;
    public Peer bob;
    public String roomNo;
    public String roomId;
    public ActivityController<RoomActivity> roomScreen;
    /** Enter with the speaker layout (AppSettings view mode) instead of the grid, the default. */
    public boolean speakerLayout;
    /** More start options of the stand-in, e.g. --corp. */
    public String[] serverOptions = {};

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Posted retries and delays (1 s) need the clock to move, not just the queue to drain.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static void bindServiceOf(Application app, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** The meeting (with those booking fields) is booked by creatorToken's account; Bob is in; I enter through openRoomPage and see Bob. */
    public RoomActivity enter(String creatorToken, boolean audioOn, String... fields) throws Exception {
        bookWithBobIn(creatorToken, fields);
        openRoomPage(audioOn);
        startRoomScreen();
        assertBobShows();
        return roomScreen.get();
    }

    /** Bob shows in the room, and the room's state has come (the room's buttons act only once it has). */
    public static void assertBobShows() throws InterruptedException {
        assertTrue("bob shows in the room", waitFor(() -> {
            synchronized (MeetingRoomPresenter.accountList) {
                return RoomPresenterUtil.isInRoom() && MeetingRoomPresenter.accountList.stream().anyMatch(a -> "bob".equals(a.getId()));
            }
        }));
    }

    /** The stand-in starts; creatorToken's account books Standup (plus the extra booking fields, name, value, ...); Bob is in. */
    public void bookWithBobIn(String creatorToken, String... fields) throws Exception {
        server = BrokerSetup.server(Stream.concat(Stream.of("--app", "test-app-id:test-app-key"), Stream.of(serverOptions)).toArray(String[]::new));
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", creatorToken,
                Stream.concat(Stream.of("title", "Standup", "type", "1"), Stream.of(fields)).toArray(String[]::new));
        roomNo = conf.getAsJsonObject("data").getAsJsonObject("room").get("no").getAsString();
        JsonObject bobs = BrokerSetup.session(server, "tok-bob", roomNo);
        roomId = bobs.getAsJsonObject("room").get("id").getAsString();
        bob = BrokerSetup.bobEnters(server, roomId, bobs);
    }

    /** The SDK started as me; I open the booked room through EzmHelper.openRoomPage; the loading screen it starts is set up. */
    public void openRoomPage(boolean audioOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // EzmSDK keeps the first test's application: this test's one first, so the host goes to its settings
        EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        // the user agreed to the microphone in the SDK's own permission dialog before
        MmkvStore.putBoolean(EzmPermissionItem.MicrophoneMeeting.name(), true);
        // the grid layout (the default) or the speaker layout
        AppSettings.setViewMode(speakerLayout);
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
    }

    /** I open the booked room and am refused: the client's dialog shows these words and I am not in the room. */
    public void assertEnterRefused(int words) throws InterruptedException {
        openRoomPage(false);
        String text = RuntimeEnvironment.getApplication().getString(words);
        assertTrue("I am told: " + text, waitFor(() -> dialogWithText(text) != null));
        assertFalse("I am not in the room", server.state.roomsById.get(roomId).members.containsKey("me"));
    }

    /** The started room screen is set up (roomScreen). */
    public RoomActivity startRoomScreen() throws InterruptedException {
        Intent room = nextStarted(RoomActivity.class);
        assertNotNull("the room screen is started", room);
        roomScreen = Robolectric.buildActivity(RoomActivity.class, room).setup();
        return roomScreen.get();
    }

    /** The next started screen of this type (those of other types before it are passed over); null if none starts. */
    public static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A room still open (then each other screen still open) is released as the system does when it destroys the
     *  screen; then Bob, the SDK and the server stop. */
    public void close(ActivityController<?>... others) throws Exception {
        if (roomScreen != null && !roomScreen.get().isDestroyed()) roomScreen.pause().stop().destroy();
        for (ActivityController<?> other : others) {
            if (other != null && !other.get().isDestroyed()) other.pause().stop().destroy();
        }
        if (bob != null) bob.close();
        EzmHelper.getInstance().stopServer();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        if (server != null) server.stop();
    }

    /** All views under root (a recycler's rows included) whose text is this. */
    public static View withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog showing now, when it holds a text of these words. */
    public static Dialog dialogWithText(CharSequence words) {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing() && withText(shown.getWindow().getDecorView(), words) != null ? shown : null;
    }

    /** The recycler row the view sits in. */
    public static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    public static void layOut(View content) {
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    /** The room screen's presenter (its field, which the screen keeps to itself). */
    public static MeetingRoomPresenter presenterOf(RoomActivity room) throws ReflectiveOperationException {
        java.lang.reflect.Field field = RoomActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (MeetingRoomPresenter) field.get(room);
    }

    /** The room's "more" button, then the menu's entry of this title. */
    public static void tapMore(RoomActivity room, int title) {
        room.findViewById(R.id.llPictureInPicture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        View content = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(room.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.recyclerView) instanceof RecyclerView && window.findViewById(R.id.btnCancel) != null) content = window;
        }
        assertNotNull("the more menu is shown", content);
        layOut(content);
        View item = withText(content.findViewById(R.id.recyclerView), room.getString(title));
        assertNotNull("the menu offers " + room.getString(title), item);
        rowOf(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
