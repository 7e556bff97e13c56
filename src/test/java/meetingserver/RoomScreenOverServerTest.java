package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;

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
        RoomActivity room = entry.enter("tok-bob", false);
        // the bottom bar's mic button is laid out where a user can tap it
        View mic = room.findViewById(R.id.llMicro);
        assertTrue("the mic button has a size", mic.getWidth() > 0 && mic.getHeight() > 0);
    }

    @Test
    public void speakerLayoutShowsBobsNameOnTheSpeakerView() throws Exception {
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        entry.speakerLayout = true;
        RoomActivity room = entry.enter("tok-bob", false);
        // Bob, the only other member (video on), is the speaker: his name is over the main view and on his small window
        assertTrue("bob's name on the speaker view", RoomEntry.waitFor(() ->
                "Bob".contentEquals(((TextView) room.findViewById(R.id.tvCurrentName)).getText())));
        assertEquals("Bob", ((TextView) room.findViewById(R.id.tvName0)).getText().toString());
    }
}
