/*
 * Drives the room screen's controls as a user would and checks the effect in three places: the
 * server's room state, Bob's Peer and the screen itself. Each test enters through enterRoom, which
 * copies the server, Bob and the room id from RoomEntry. It then waits until the server lists me,
 * so the helper that reads my account from the server does not return null. Dialogs and popups are
 * found through Robolectric shadows, and the main looper is drained after clicks so that posted
 * work runs before the checks.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.AudioRequestActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    /**
     * Owns the server, Bob's Peer and my room screen; tearDown closes them along with hands.
     */
    private final RoomEntry entry = new RoomEntry();
    private MeetingServer server;
    private Peer bob;
    private String roomId;
    /**
     * Set only by the hand-up test, for the raised-hands screen it builds; null in the other tests
     * when passed to close.
     */
    private ActivityController<?> hands;

    @After
    public void tearDown() throws Exception {
        entry.close(hands);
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
        // Each await waits up to 10 s for the next account notice. Notices about other accounts or
        // in another state are skipped, and the loop ends with null once 10 s pass with no notice.
        for (Packet p; (p = bob.await(Models.Command.CMD_Room_NotifyAccount, 10)) != null; ) {
            Models.Account a = RoomServer.AccountNotify.parseFrom(p.getData()).getAccount();
            if ("me".equals(a.getId()) && test.test(a)) return a;
        }
        return null;
    }

    /**
     * Idling the main looper runs what the click posted, such as opening the next dialog, before
     * the caller goes on.
     */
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
        // Later checks call getAudioState on this result, which would throw while the server does
        // not have me yet.
        assertTrue("the server has me in the room", waitFor(() -> myAccountOnServer() != null));
        return activity;
    }

    @Test
    public void micButtonMutesMeAndBobSeesIt() throws Exception {
        RoomActivity activity = enterRoom("tok-bob", true);
        assertTrue("my microphone is on at the server", waitFor(() ->
                myAccountOnServer().getAudioState() == Models.DeviceState.DS_Active));

        // One click on the mic control toggles it from on to off.
        activity.findViewById(R.id.llMicro).performClick();
        assertTrue("the server has my microphone off", waitFor(() ->
                myAccountOnServer().getAudioState() == Models.DeviceState.DS_Closed));
        // Besides the server's state, Bob must get an account notice showing me closed.
        assertNotNull("bob is told I am muted", bobSeesMe(a -> a.getAudioState() == Models.DeviceState.DS_Closed));
        // the button now offers to unmute
        assertEquals(activity.getString(R.string.ys_mt_room_mem_manage_audio_open),
                String.valueOf(((android.widget.TextView) activity.findViewById(R.id.tvMicroState)).getText()));
    }

    @Test
    public void mutedByTheHostIRaiseMyHandAndTheHostSeesIt() throws Exception {
        // Bob booked the meeting, so he is host and may lock self-unmuting.
        RoomActivity activity = enterRoom("tok-bob", false);
        // Bob, the host, no longer lets members unmute themselves
        bob.toRoom(Models.Command.CMD_Room_SetRelieveAstate, RoomServer.SetRoomRelieveAstateRequest.newBuilder()
                .setAccountId("bob").setRoomId(roomId).setRelieveAstate(Models.RelieveAstate.RelieveAstate_Disabled).build());
        // The SDK's live room value must show the lock before the mic click, or the click would
        // just unmute me.
        assertTrue("the room learns it", waitFor(() -> {
            Models.Room room = com.pellalio.vcs.RoomLiveData.accessor.getRoom().getValue();
            return room != null && room.getRelieveAstate() == Models.RelieveAstate.RelieveAstate_Disabled;
        }));

        // the mic button now offers to raise a hand
        activity.findViewById(R.id.llMicro).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("the hand-up request dialog", ask);
        // Confirming the dialog sends the hand-up request.
        click(ask, R.id.btnPositive);

        // Raising a hand sets HUS_LiftTheBan but leaves audio closed, as the next two checks show
        // on the server.
        assertNotNull("bob is told my hand is up", bobSeesMe(a -> a.getHus() == Models.HandUpStatus.HUS_LiftTheBan));
        assertEquals(Models.HandUpStatus.HUS_LiftTheBan, myAccountOnServer().getHus());
        assertEquals(Models.DeviceState.DS_Closed, myAccountOnServer().getAudioState());
    }

    @Test
    public void bobRaisesHisHandAndIAgreeFromThePopup() throws Exception {
        enterRoom("tok-me", false);
        bob.toRoom(Models.Command.CMD_Room_HandUp, RoomServer.HandUpRequest.newBuilder().setAccountId("bob")
                .setRoomId(roomId).setHus(Models.HandUpStatus.HUS_LiftTheBan).build());
        // A one-element array lets the lambda hand the found list back out.
        ViewGroup[] popupList = new ViewGroup[1];
        assertTrue("the hand-up popup shows", waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup's content is laid out before its rows are counted, so the RecyclerView can
            // create its children.
            if (popup == null || !popup.isShowing() || (popupList[0] = popup.getContentView().findViewById(R.id.recyclerView)) == null) return false;
            RoomEntry.layOut(popup.getContentView());
            return popupList[0].getChildCount() > 0;
        }));
        // its row opens the list of raised hands, where I agree to Bob's
        popupList[0].getChildAt(0).performClick();
        // The row's click only records an Intent for AudioRequestActivity; the screen is built
        // from it by hand.
        Intent open = RoomEntry.nextStarted(AudioRequestActivity.class);
        assertNotNull("the raised hands list opens", open);
        hands = Robolectric.buildActivity(AudioRequestActivity.class, open).setup();
        // Laid out so that the agree control exists before it is clicked.
        RoomEntry.layOut(hands.get().getWindow().getDecorView());
        hands.get().findViewById(R.id.tvAgree).performClick();

        Packet answer = bob.await(Models.Command.CMD_Room_NotifyHandUp, 10);
        assertNotNull("bob is told the answer", answer);
        // A result of 0 means agreed.
        assertEquals("agreed", 0, RoomServer.HandUpNotify.parseFrom(answer.getData()).getResult());
        // Bob's hand must be down both on the server and in the presenter's static list of raised
        // hands.
        assertTrue("bob's hand is down at the server and for me", waitFor(() ->
                server.state.roomsById.get(roomId).members.get("bob").account.getHus() == Models.HandUpStatus.HUS_None
                        && MeetingRoomPresenter.handUpAccounts.isEmpty()));
        // Agreeing must not also show the declined toast. Each shown toast's custom view is
        // checked for that text.
        String declined = RuntimeEnvironment.getApplication().getString(R.string.ys_mt_room_toast_handup_no);
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertNotEquals("I am not told my request was declined", declined,
                    ((TextView) t.getView().findViewById(R.id.tvContent)).getText().toString());
        }
    }

    @Test
    public void leaveButtonTakesMeOutOfTheRoom() throws Exception {
        RoomActivity activity = enterRoom("tok-bob", false);

        activity.findViewById(R.id.tvLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The leave button opens a sheet whose Leave meeting entry does the leaving.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("the leave sheet", sheet);
        click(sheet, R.id.btnLeaveMeeting);

        Packet exit = bob.await(Models.Command.CMD_Room_NotifyExit, 10);
        assertNotNull("bob is told I left", exit);
        assertEquals("me", RoomServer.ExitNotify.parseFrom(exit.getData()).getAccount().getId());
        // My member entry disappears on the server, not only on Bob's side.
        assertTrue("the server has only bob", waitFor(() -> myAccountOnServer() == null));
        assertTrue("the room screen is closed", waitFor(activity::isFinishing));
    }

    @Test
    public void hostEndsTheMeetingForEveryone() throws Exception {
        RoomActivity activity = enterRoom("tok-me", false);

        activity.findViewById(R.id.tvLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ending asks for confirmation in a second dialog, which is then confirmed.
        click(ShadowDialog.getLatestDialog(), R.id.btnEndMeeting);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.btnPositive);

        assertNotNull("bob is told the meeting ended", bob.await(Models.Command.CMD_Room_NotifyEnded, 10));
        // The room itself stays in roomsById; only its member map empties.
        assertTrue("the server has no one left in the room",
                waitFor(() -> server.state.roomsById.get(roomId).members.isEmpty()));
        assertTrue("the room screen is closed", waitFor(activity::isFinishing));
    }
}
