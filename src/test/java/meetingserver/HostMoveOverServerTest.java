package meetingserver;

import static org.junit.Assert.assertTrue;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.event.MtRecycleHostEvent;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host handed over the meeting-server stand-in: my app's own account follows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class HostMoveOverServerTest {
    /**
     * Holds the server, Bob's Peer and my room screen for one test; tearDown closes them all.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void bobHandsMeTheHostAndMyOwnRoleIsHost() throws Exception {
        MeetingRoomPresenter presenter = RoomEntry.presenterOf(entry.enter("tok-bob", false));
        // Bob's own client, not HTTP, moves the host from bob to me with a room command.
        entry.bob.toRoom(Models.Command.CMD_Room_SetRoomMoveHost, RoomServer.SetRoomMoveHostRequest.newBuilder()
                .setRoomId(entry.roomId).setSourceId("bob").setTargetId("me").build());
        assertTrue("my own account is the host", RoomEntry.waitFor(() ->
                presenter.getSelfAccount().getRole() == Models.ConferenceRole.CR_Host));
    }

    @Test
    public void iHandTheHostToBobAndReclaimIt() throws Exception {
        MeetingRoomPresenter presenter = RoomEntry.presenterOf(entry.enter("tok-me", false));
        assertTrue("I booked it and am the host", RoomEntry.waitFor(() ->
                presenter.getSelfAccount().getRole() == Models.ConferenceRole.CR_Host));
        // The handover goes over HTTP as me, with me as the source and Bob as the target.
        ServerHttp.post(entry.server, "/vcs/room/set-room-move-host", "tok-me", "room_id", entry.roomId, "source_id", "me", "target_id", "bob");
        assertTrue("my own account is a member", RoomEntry.waitFor(() ->
                presenter.getSelfAccount().getRole() == Models.ConferenceRole.CR_Member));

        // the member list's "Reclaim host" posts this event
        EventBus.getDefault().post(new MtRecycleHostEvent());
        // The event names no target, so the presenter alone must bring the role back from
        // CR_Member to CR_Host.
        assertTrue("my own account is the host again", RoomEntry.waitFor(() ->
                presenter.getSelfAccount().getRole() == Models.ConferenceRole.CR_Host));
    }
}
