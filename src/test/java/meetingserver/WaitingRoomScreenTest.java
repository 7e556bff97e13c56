package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pellalio.vcs.EzvizRoomServer;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.RoomWaitingActivity;
import com.ys7.ezm.ui.presenter.WaitingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Entering a meeting whose waiting room is on (EzmHelper.openRoomPage -> LoadingProxyActivity -> the
 * server's 416 -> RoomWaitingActivity) over the meeting-server stand-in; Bob, the host, lets me in
 * (the room screen starts) or turns me away (the refuse dialog). As the host, I let everyone waiting in at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class WaitingRoomScreenTest {
    private final RoomEntry entry = new RoomEntry();
    private ActivityController<RoomWaitingActivity> waitingScreen;

    @After
    public void tearDown() throws Exception {
        entry.close(waitingScreen);
    }

    /** Bob books the meeting with its waiting room on and is in; I enter through openRoomPage and wait. */
    private RoomWaitingActivity enterWaitingRoom() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one; Robolectric's clock starts over
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        entry.bookWithBobIn("tok-bob", "inside_waiting_room_state", "1");
        entry.openRoomPage(false);
        Intent waiting = RoomEntry.nextStarted(RoomWaitingActivity.class);
        assertNotNull("the waiting-room screen is started", waiting);
        waitingScreen = Robolectric.buildActivity(RoomWaitingActivity.class, waiting).setup();
        RoomWaitingActivity screen = waitingScreen.get();
        RoomEntry.layOut(screen.getWindow().getDecorView());
        assertTrue("the waiting list has a size", screen.findViewById(R.id.recyclerView).getHeight() > 0);
        assertEquals("Standup", String.valueOf(((TextView) screen.findViewById(R.id.tvMeetingName)).getText()));
        assertTrue("the server has me waiting", RoomEntry.waitFor(() ->
                entry.server.state.roomsById.get(entry.roomId).waiting.containsKey("me")));
        return screen;
    }

    @Test
    public void hostAdmitsMeAndTheRoomScreenStarts() throws Exception {
        RoomWaitingActivity screen = enterWaitingRoom();

        JsonObject r = ServerHttp.post(entry.server, "/vcs/waitingroom/host/audit/agree", "tok-bob", "room_no", entry.roomNo, "targets", "[\"me\"]");
        assertEquals(r.toString(), "200", r.get("code").getAsString());

        Intent proxy = RoomEntry.nextStarted(LoadingProxyActivity.class);
        assertNotNull("admitted, the room is entered again", proxy);
        Robolectric.buildActivity(LoadingProxyActivity.class, proxy).setup();
        entry.startRoomScreen();
        assertTrue("the waiting-room screen closes", RoomEntry.waitFor(screen::isFinishing));
        assertTrue("the server has me in the room", RoomEntry.waitFor(() ->
                entry.server.state.roomsById.get(entry.roomId).members.containsKey("me")));
    }

    @Test
    public void hostTurnsMeAwayAndTheRefuseDialogShows() throws Exception {
        RoomWaitingActivity screen = enterWaitingRoom();

        ServerHttp.post(entry.server, "/vcs/waitingroom/host/audit/refuse", "tok-bob", "room_no", entry.roomNo, "targets", "[\"me\"]");
        Dialog[] shown = new Dialog[1];
        assertTrue("the refuse dialog shows", RoomEntry.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.message) != null && screen.getString(R.string.ys_mt_waiting_refuse_msg)
                    .equals(String.valueOf(((TextView) d.findViewById(R.id.message)).getText()))) shown[0] = d;
            return shown[0] != null;
        }));
        shown[0].findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the waiting-room screen closes", screen.isFinishing());
    }

    @Test
    public void hostLetsEveryoneWaitingInWithAgreeAll() throws Exception {
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        RoomActivity room = entry.enter("tok-me", false);
        // I, the host, turn the waiting room on; Carol then waits
        ServerState.Room serverRoom = entry.server.state.roomsById.get(entry.roomId);
        ServerHttp.post(entry.server, "/vcs/conference/update", "tok-me", "conf_id", entry.server.state.meetingOf(serverRoom).id,
                "inside_waiting_room_state", "1");
        assertTrue("the waiting room is on", RoomEntry.waitFor(() ->
                RoomLiveData.accessor.getRoom().getValue().getInsideWaitingRoomState() == Models.InsideWaitingRoomState.Inside_Open));
        entry.server.state.addAccount("carol", "Carol", "tok-carol", null);
        try (Peer carol = new Peer(entry.server, "tok-carol")) {
            carol.toWaitingRoom(1300, EzvizRoomServer.EnterWaitingRoomRequest.newBuilder()
                    .setAccount(Models.Account.newBuilder().setId("carol").setNickname("Carol"))
                    .setRoom(Models.Room.newBuilder().setId(entry.roomId)).build());
            assertTrue("I am told Carol waits", RoomEntry.waitFor(() -> WaitingRoomPresenter.Companion.getWaitingMembers().size() == 1));

            // the member sheet's waiting-room tab (the last), its agree-all button, then the confirmation
            room.findViewById(R.id.llManage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog members = ShadowDialog.getLatestDialog();
            View sheet = members.getWindow().getDecorView();
            assertTrue("the member tab's mute-all button has a size", RoomEntry.waitFor(() -> {
                RoomEntry.layOut(sheet);
                View muteAll = sheet.findViewById(R.id.tvMuteAll);
                return muteAll != null && muteAll.getWidth() > 0 && muteAll.getHeight() > 0;
            }));
            TabLayout tabs = members.findViewById(R.id.tabLayout);
            tabs.getTabAt(tabs.getTabCount() - 1).select();
            View[] agreeAll = new View[1];
            assertTrue("the waiting-room tab shows its agree-all button", RoomEntry.waitFor(() -> {
                View decor = members.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 1080, 1920);
                agreeAll[0] = decor.findViewById(R.id.tvOpAgreeAll);
                return agreeAll[0] != null && agreeAll[0].isShown();
            }));
            assertEquals(room.getString(R.string.ys_mt_room_mem_waiting_op_agree_all), String.valueOf(((TextView) agreeAll[0]).getText()));
            agreeAll[0].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
            assertTrue("Carol is let in", RoomEntry.waitFor(() -> serverRoom.waiting.get("carol").admitted));
        }
    }
}
