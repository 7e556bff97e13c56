/*
 * Tests host-only room settings end to end. openSettings enters a room booked by my own account,
 * waits until the server counts me as a member, taps the settings entry of the room's more menu,
 * and builds MtSetsActivity from the intent that tap starts. Each test changes one setting through
 * the screens, then checks in turn the server's room state, a room notice Bob receives, and what
 * the screen shows. tearDown closes the entry: it destroys the room screen, closes Bob and stops
 * the SDK and the server.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.AutoMuteActivity;
import com.ys7.ezm.ui.MtSetsActivity;
import com.ys7.ezm.ui.RoomActivity;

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
 * The in-meeting settings (MtSetsActivity, AutoMuteActivity) opened as the host opens them: the room's
 * "more" button, then the settings entry of that menu; over the meeting-server stand-in with Bob in the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomSettingsOverServerTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own server, Bob and room.
     */
    private final RoomEntry entry = new RoomEntry();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    /**
     * RoomEntry.waitFor advances the main looper's clock 100 ms per try, for at most 200 tries.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return RoomEntry.waitFor(condition);
    }

    private ServerState.Room roomOnServer() {
        // The server's live room record; entry.roomId is set only once enter has booked the room.
        return entry.server.state.roomsById.get(entry.roomId);
    }

    /** Bob's next room notice matching the test, or null. */
    private Models.Room bobSeesRoom(java.util.function.Predicate<Models.Room> test) throws Exception {
        // Bob's notices are taken in arrival order and those failing the test are dropped, since
        // notices sent before the change still describe the old room; a null from await ends the
        // search.
        for (Packet p; (p = entry.bob.await(Models.Command.CMD_Room_NotifyRoom, 10)) != null; ) {
            Models.Room room = RoomServer.RoomNotify.parseFrom(p.getData()).getRoom();
            if (test.test(room)) return room;
        }
        return null;
    }

    /** I enter as the host, tap the room's "more" button and the menu's settings entry. */
    private MtSetsActivity openSettings() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        RoomActivity room = entry.enter("tok-me", false);
        // enter only waits for Bob to show; settings are changed only once the server also has me
        // as a member.
        assertTrue("the server has me in the room", waitFor(() -> roomOnServer().members.containsKey("me")));

        RoomEntry.tapMore(room, R.string.ys_mt_room_more_sets_btn);

        // startRoomScreen already took the room screen's intent off the queue, so the next one
        // must come from the menu tap.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen is started", open);
        assertEquals(MtSetsActivity.class.getName(), open.getComponent().getClassName());
        MtSetsActivity sets = Robolectric.buildActivity(MtSetsActivity.class, open).setup().get();
        // Lets the work posted during setup run before the test reads the switches.
        shadowOf(Looper.getMainLooper()).idle();
        return sets;
    }

    @Test
    public void hostLocksTheRoomFromSettings() throws Exception {
        MtSetsActivity sets = openSettings();
        Switch lock = sets.findViewById(R.id.swLock);
        assertTrue("the room is open", !lock.isChecked());

        // Clicking a Switch toggles it and runs its listener.
        lock.performClick();
        // The switch is checked last and through waitFor, so it may change only after the server
        // has taken the lock.
        assertTrue("the server has the room locked", waitFor(() -> roomOnServer().locked));
        assertNotNull("bob is told the room is locked", bobSeesRoom(Models.Room::getLocked));
        assertTrue("the switch shows the lock", waitFor(lock::isChecked));
    }

    @Test
    public void hostMutesNewcomersFromTheAutoMuteScreen() throws Exception {
        MtSetsActivity sets = openSettings();

        sets.findViewById(R.id.llAutoMute).performClick();
        // Clicking the auto-mute row starts AutoMuteActivity; its intent is taken and the screen
        // built by hand.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoMuteActivity.class.getName(), open.getComponent().getClassName());
        AutoMuteActivity autoMute = Robolectric.buildActivity(AutoMuteActivity.class, open).setup().get();
        // "mute members on entry"
        autoMute.findViewById(R.id.llOpen).performClick();

        // MS_Open is the mute state the server must hold once mute on entry is chosen.
        assertTrue("the server mutes newcomers", waitFor(() -> roomOnServer().proto.getMute() == Models.MuteState.MS_Open));
        assertNotNull("bob is told", bobSeesRoom(r -> r.getMute() == Models.MuteState.MS_Open));
        // The settings screen stays alive under AutoMuteActivity, and its label must change to the
        // mute-on-entry wording.
        TextView mode = sets.findViewById(R.id.tvAutoMute);
        assertTrue("the settings show the new mode", waitFor(() ->
                sets.getString(R.string.ys_mt_sets_mute_auto_open).contentEquals(mode.getText())));
        // The chosen option shows its check icon.
        assertEquals(View.VISIBLE, autoMute.findViewById(R.id.iconOpen).getVisibility());
    }
}
