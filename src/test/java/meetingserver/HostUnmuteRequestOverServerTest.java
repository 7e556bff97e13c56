/*
 * Checks that when the host asks a muted member to unmute, the member is asked first rather than
 * unmuted, and that pressing the dialog's Unmute button turns the microphone on. Bob's Peer sends
 * the state change, the dialog is found by its title and the button by its label. Success is then
 * read from the text of the room screen's mic control.
 */
package meetingserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Bob, the host, asks me (muted) to unmute: the request dialog's button reading "Unmute" unmutes me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class HostUnmuteRequestOverServerTest {
    /**
     * Entry, server and Bob's client for the test; closed in tearDown.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void theButtonSayingUnmuteUnmutesMe() throws Exception {
        RoomActivity activity = entry.enter("tok-bob", false);
        // Bob sets my audio to active through a member-state command that targets only me.
        entry.bob.toRoom(Models.Command.CMD_Room_SetMemberState, RoomServer.SetMemberStateRequest.newBuilder()
                .setAccountId("bob").setRoomId(entry.roomId).addTargetids("me").setAudioState(Models.DeviceState.DS_Active).build());
        String title = activity.getString(R.string.ys_mt_room_dialog_request_audio_on_title);
        // The dialog is found by its title text, since no view id is looked up here.
        assertTrue("I am asked to unmute", RoomEntry.waitFor(() -> RoomEntry.dialogWithText(title) != null));
        Dialog ask = RoomEntry.dialogWithText(title);

        // The button is found by its label because the test is about the button that reads Unmute,
        // whatever its id.
        View unmute = RoomEntry.withText(ask.getWindow().getDecorView(), activity.getString(R.string.ys_mt_room_mem_manage_audio_open));
        assertNotNull("a button reads Unmute", unmute);
        unmute.performClick();
        TextView mic = activity.findViewById(R.id.tvMicroState);
        // When unmuted, the mic label switches to the mute wording, so this text stands for my
        // audio being on.
        assertTrue("I am unmuted: the mic button offers to mute", RoomEntry.waitFor(() ->
                activity.getString(R.string.ys_mt_room_mem_manage_audio_close).contentEquals(mic.getText())));
    }
}
