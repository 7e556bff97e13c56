package meetingserver;

import static org.junit.Assert.assertTrue;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host handed over the meeting-server stand-in: my app's own account follows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class HostMoveOverServerTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void bobHandsMeTheHostAndMyOwnRoleIsHost() throws Exception {
        MeetingRoomPresenter presenter = RoomEntry.presenterOf(entry.enter("tok-bob", false));
        entry.bob.toRoom(Models.Command.CMD_Room_SetRoomMoveHost, RoomServer.SetRoomMoveHostRequest.newBuilder()
                .setRoomId(entry.roomId).setSourceId("bob").setTargetId("me").build());
        assertTrue("my own account is the host", RoomEntry.waitFor(() ->
                presenter.getSelfAccount().getRole() == Models.ConferenceRole.CR_Host));
    }
}
