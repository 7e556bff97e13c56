package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    private final RoomEntry entry = new RoomEntry();
    private MeetingServer server;
    private Peer bob;
    private String roomId;

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return RoomEntry.waitFor(condition);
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
        RoomActivity activity = entry.enter(creatorToken, audioOn);
        server = entry.server;
        bob = entry.bob;
        roomId = entry.roomId;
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
