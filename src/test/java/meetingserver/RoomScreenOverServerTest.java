package meetingserver;

import com.pellalio.vcs.VcsServerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Entering a meeting the way a host app does (EzmHelper.openRoomPage) opens the room screen, and
 * the room screen shows the member who is already in the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomScreenOverServerTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void openRoomPageShowsTheRoomWithTheMemberAlreadyIn() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp), and
        // Robolectric's clock starts over in every test.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // the room screen starts and shows bob (asserted on the way in)
        entry.enter("tok-bob", false);
    }
}
