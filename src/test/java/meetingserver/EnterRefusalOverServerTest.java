package meetingserver;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Joining a meeting by its number over the meeting-server stand-in (EzmHelper.openRoomPage): the password
 * dialog for a meeting with a password, the refusal of an external member where the booking allows none and the
 * admission of one invited by phone number, and the refusal of a member removed without leave to come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class EnterRefusalOverServerTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    /** The dialog showing now, when it holds a view of this id. */
    private static Dialog shownWith(int id) {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing() && shown.findViewById(id) != null ? shown : null;
    }

    @Test
    public void passwordMeetingAsksForItsPasswordAgainUntilRight() throws Exception {
        entry.bookWithBobIn("tok-bob", "access_pwd", "1", "password", "4821");
        entry.openRoomPage(false);
        assertTrue("I am asked for the password", RoomEntry.waitFor(() -> shownWith(R.id.etPassword) != null));
        Dialog dialog = shownWith(R.id.etPassword);

        ((EditText) dialog.findViewById(R.id.etPassword)).setText("1111");
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.ys_mt_join_pwd_wrong);
        TextView title = dialog.findViewById(R.id.tvPwdTitle);
        assertTrue("I am told the password is wrong", RoomEntry.waitFor(() -> wrong.contentEquals(title.getText())));

        ((EditText) dialog.findViewById(R.id.etPassword)).setText("4821");
        entry.startRoomScreen();
        RoomEntry.assertBobShows();
    }

    @Test
    public void externalMemberIsRefusedWhereNoneAreAllowed() throws Exception {
        // I belong to no corporation; Bob's company meeting allows no external members
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:bob"};
        entry.bookWithBobIn("tok-bob", "corp_id", "corp-1", "external_member_limit", "0", "corp_external_member_limit", "1");
        entry.assertEnterRefused(R.string.ys_mt_join_access_limit_external_msg);
    }

    /** Bob, the host, removes me with or without leave to come back; my room closes as the system closes it. */
    private void bobRemovesMe(boolean reenter) throws Exception {
        ServerHttp.post(entry.server, "/vcs/room/kickout", "tok-bob", "room_id", entry.roomId, "account_id", "me",
                "reenter", String.valueOf(reenter));
        assertTrue("my room closes", RoomEntry.waitFor(() -> entry.roomScreen.get().isFinishing()));
        entry.roomScreen.pause().stop().destroy();
        // I come back a little later: RoomActivity.startRoom ignores a start within 2 s (wall clock) of the last
        Thread.sleep(2000);
    }

    @Test
    public void removedMemberEntersAgainOnlyWhenAllowedToRejoin() throws Exception {
        entry.enter("tok-bob", false);
        bobRemovesMe(true);
        entry.openRoomPage(false);
        entry.startRoomScreen();
        RoomEntry.assertBobShows();

        bobRemovesMe(false);
        entry.assertEnterRefused(R.string.ys_mt_waiting_refuse_msg);
    }

    @Test
    public void externalMemberInvitedByPhoneEntersWhereOnlyTheInvitedMay() throws Exception {
        // I am Erin, of no corporation, with a phone number; Bob's company meeting lets in the invited only, me by my number
        entry.serverOptions = new String[]{"--account", "me:Erin:tok-me::13800000003", "--corp", "corp-1:Acme:bob"};
        entry.enter("tok-bob", false, "corp_id", "corp-1", "access_wl", "1", "external_member_limit", "2",
                "corp_external_member_limit", "2", "external_members", "[{\"mobile\":\"13800000003\"}]");
    }
}
