/*
 * Runs six corporation-account cases against a local meeting server. RoomEntry handles booking,
 * entering and polling, and ActivityController handles the secondary screens. Room cases tap the
 * more menu by item string and then read the latest dialog; screens that the room starts are built
 * from their started intents, checked, and torn down. The other field holds the current secondary
 * screen so that tearDown can close it together with the entry. Three cases skip the room and
 * start the server and the SDK host themselves, for the minutes setting, the invitee chooser, and
 * the start of the server.
 */
package meetingserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.HybridActivity;
import com.ys7.ezm.ui.InternalMemberChooseIMHxActivity;
import com.ys7.ezm.ui.MinutesSetsActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.WebinarMembersAccessLogActivity;
import com.ys7.ezm.ui.WebinarMembersInviteLogActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.widget.MemberOpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Jobs of a corporation's accounts over the meeting-server stand-in (me and Bob of Acme, which has meeting
 * minutes): a company meeting entered with its minutes and its access log, a rename Bob sees, and the
 * invitee chooser listing the corporation's members, Bob ticked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class CorporationOverServerTest {
    /**
     * Closed in tearDown together with other after each test.
     */
    private final RoomEntry entry = new RoomEntry();
    /**
     * The secondary screen built most recently, handed to entry.close in tearDown; it stays null
     * in cases that build none.
     */
    private ActivityController<?> other;

    @After
    public void tearDown() throws Exception {
        entry.close(other);
    }

    /** Each list under root is scrolled to its last row (the rows are tall: one fills the screen). */
    private static void showLast(View root) {
        // Lists with no adapter or no rows are skipped, which avoids scrolling to position -1; a
        // list of 4 rows scrolls to position 3.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null && ((RecyclerView) root).getAdapter().getItemCount() > 0) {
            ((RecyclerView) root).scrollToPosition(((RecyclerView) root).getAdapter().getItemCount() - 1);
        } else if (root instanceof ViewGroup) {
            // Recurses depth-first into every child so nested lists are reached; a list skipped by
            // the first branch is still walked here as a ViewGroup.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) showLast(((ViewGroup) root).getChildAt(i));
        }
    }

    /** The screen of this type started next is set up; its list shows text. */
    private void listShows(Class<? extends Activity> type, String text) throws Exception {
        // Null when the room started no screen of that type, which fails the next assertion with
        // the type's name.
        Intent open = RoomEntry.nextStarted(type);
        assertNotNull(type.getSimpleName() + " is started", open);
        // Built from the started intent so the screen receives its extras, and stored in other so
        // tearDown closes it if the wait below fails.
        other = Robolectric.buildActivity(type, open).setup();
        View root = other.get().getWindow().getDecorView();
        // Every poll scrolls and lays the view out again, so rows that arrive from the server
        // after the first try are still found.
        assertTrue(type.getSimpleName() + " lists " + text, RoomEntry.waitFor(() -> {
            showLast(root);
            RoomEntry.layOut(root);
            return RoomEntry.withText(root, text) != null;
        }));
        // Goes through pause, stop and destroy in that order, so the screen is gone before the
        // next one is opened from the same sheet.
        other.pause().stop().destroy();
    }

    @Test
    public void companyMeetingEnteredWithMinutesLogsAndRename() throws Exception {
        // Moves the shadow clock an hour ahead so that starting this room is not taken as a repeat
        // of a start from the last 2 s.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // The trailing minutes token turns the minutes feature on for the corporation, and the
        // more-menu minutes item relies on it.
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob:minutes"};
        // Booked under tok-me with the corporation id, so me is the host.
        entry.bookWithBobIn("tok-me", "corp_id", "corp-1");
        // Bob came in on my invitation
        ServerHttp.post(entry.server, "/vcs/room/enter", "tok-bob", "room_no", entry.roomNo, "inviter_acc_id", "me");
        entry.openRoomPage(false);
        RoomActivity room = entry.startRoomScreen();
        RoomEntry.assertBobShows();
        // If the room closes, it means the company meeting was turned away on entry.
        assertFalse("the company meeting stays open", room.isFinishing());

        // tapMore taps the menu item with that string; the minutes item is expected to start
        // HybridActivity.
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_minutes);
        assertNotNull("the minutes page opens", RoomEntry.nextStarted(HybridActivity.class));

        // The sheet is read as the latest dialog right after the tap, with no idle in between.
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_safe_btn);
        Dialog security = ShadowDialog.getLatestDialog();
        security.findViewById(R.id.llEnterRecords).performClick();
        // The access log is expected to list Me, the account that entered the room.
        listShows(WebinarMembersAccessLogActivity.class, "Me");
        security.findViewById(R.id.llInviteRecords).performClick();
        // The invite log is expected to list Bob, who entered above with me named as the inviter.
        listShows(WebinarMembersInviteLogActivity.class, "Bob");
        security.dismiss();

        // the host renames Bob from his member dialog, as the member list opens it
        Models.Account bob = MeetingRoomPresenter.accountList.stream().filter(a -> "bob".equals(a.getId())).findFirst().get();
        // Builds the member dialog the way the member list does, with the room's own account as
        // owner, instead of opening it through the list.
        MemberOpDialog ops = new MemberOpDialog.Builder(room).setAccount(bob).setOwnerAccount(com.pellalio.vcs.RoomLiveData.accessor.getAccount().getValue())
                .setMeetingId(entry.roomId).setInteractive(true).showDialog();
        // The layout pass lets withText find the rename item in the dialog's views.
        RoomEntry.layOut(ops.getWindow().getDecorView());
        RoomEntry.withText(ops.getWindow().getDecorView(), room.getString(R.string.ys_mt_room_mem_dialog_changename)).performClick();
        // Runs the posted work so the name input dialog is showing before it is read as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etInput)).setText("Robert");
        rename.findViewById(R.id.btnPositive).performClick();
        // Checks the nickname stored in the server's member record for bob.
        assertTrue("the server has bob renamed", RoomEntry.waitFor(() ->
                "Robert".equals(entry.server.state.roomsById.get(entry.roomId).members.get("bob").account.getNickname())));
        Models.Account seen = null;
        // Reads the account notices bob's peer receives, skipping any that do not carry bob with
        // the new name; the loop ends when await returns null or a match is found.
        for (Packet p; seen == null && (p = entry.bob.await(Models.Command.CMD_Room_NotifyAccount, 10)) != null; ) {
            Models.Account a = RoomServer.AccountNotify.parseFrom(p.getData()).getAccount();
            if ("bob".equals(a.getId()) && "Robert".equals(a.getNickname())) seen = a;
        }
        assertNotNull("bob is told his new name", seen);
    }

    @Test
    public void minutesAutoSwitchIsSetAndReadBack() throws Exception {
        // This case builds the server itself with the app credentials, and TestHost points the SDK
        // at its HTTP address as tok-me.
        entry.server = BrokerSetup.server("--app", "test-app-id:test-app-key", "--corp", "corp-1:Acme:me,bob:minutes");
        TestHost.start(entry.server.httpUrl(), "tok-me");
        // A plain activity serves only as the launcher; the intent it records is used to build the
        // settings screen.
        Activity sets = Robolectric.buildActivity(Activity.class).setup().get();
        MinutesSetsActivity.start(sets);
        other = Robolectric.buildActivity(MinutesSetsActivity.class, shadowOf(sets).getNextStartedActivity()).setup();
        Switch auto = other.get().findViewById(R.id.swMinutes);
        // A non-null tag is taken as the sign that the switch holds the value loaded from the
        // server.
        assertTrue("the switch loads", RoomEntry.waitFor(() -> auto.getTag() != null));
        assertFalse("off at first", auto.isChecked());

        // The click turns the switch on, and the server's account is then polled for the auto-open
        // value 1.
        auto.performClick();
        assertTrue("the server has the minutes start by themselves", RoomEntry.waitFor(() ->
                entry.server.state.byToken("tok-me").summaryAutoOpen == 1));
        other.pause().stop().destroy();
        // A fresh screen is built from a new start, so the checked state must come from the server
        // and not from the old screen.
        MinutesSetsActivity.start(sets);
        other = Robolectric.buildActivity(MinutesSetsActivity.class, shadowOf(sets).getNextStartedActivity()).setup();
        Switch again = other.get().findViewById(R.id.swMinutes);
        assertTrue("the screen opened again reads it back", RoomEntry.waitFor(() -> again.getTag() != null && again.isChecked()));
    }

    @Test
    public void inviteeChooserListsTheCorporationAndTicksThePick() throws Exception {
        entry.server = BrokerSetup.server("--app", "test-app-id:test-app-key", "--corp", "corp-1:Acme:me,bob");
        TestHost.start(entry.server.httpUrl(), "tok-me");
        // the account the SDK holds after its start (/vcs/account/get)
        EzmHelper.getInstance().setMtAccountData(new Gson().fromJson(
                ServerHttp.post(entry.server, "/vcs/account/get", "tok-me").get("data"), MtLoginResponseData.class));

        // The chooser is opened with a plain intent that carries no extras.
        other = Robolectric.buildActivity(InternalMemberChooseIMHxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternalMemberChooseIMHxActivity.class)).setup();
        Activity chooser = other.get();
        View root = chooser.getWindow().getDecorView();
        // A one-element array lets the polling lambda pass the found row out of the loop.
        View[] bobRow = new View[1];
        assertTrue("the chooser lists Bob", RoomEntry.waitFor(() -> {
            showLast(root);
            RoomEntry.layOut(root);
            return (bobRow[0] = RoomEntry.withText(root, "Bob")) != null;
        }));
        // rowOf is called on the label found for Bob, and the click is made on that row.
        RoomEntry.rowOf(bobRow[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Bob is ticked", ((android.widget.CheckBox) RoomEntry.rowOf(bobRow[0]).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void hostRecordsTheRoomAndStops() throws Exception {
        // Moves the shadow clock an hour ahead for the same 2 s restart window.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // The record token enables recording for the corporation.
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob:record"};
        RoomActivity room = entry.enter("tok-me", false, "corp_id", "corp-1");
        // The record label is a private field, so it is read by reflection after setAccessible.
        java.lang.reflect.Field field = RoomActivity.class.getDeclaredField("tvRecordStateFlow");
        field.setAccessible(true);
        android.widget.TextView recording = (android.widget.TextView) field.get(room);

        // More -> Record, then the record prompt's start: the room's record label reads recording
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_record_off);
        // Presses the record prompt's positive button to start the recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Passes only when the label is visible and its text equals the record_on3 string.
        assertTrue("the room shows it records", RoomEntry.waitFor(() -> recording.isShown()
                && room.getString(R.string.ys_mt_room_more_record_on3).contentEquals(recording.getText())));

        // More now offers the running recording, which asks to stop it
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_record_on);
        // The positive button here confirms the stop prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The label becomes GONE once the stop has been applied.
        assertTrue("the room shows the recording stopped", RoomEntry.waitFor(() -> recording.getVisibility() == View.GONE));
        // The server's meeting log entry for this room must have the recorded flag set.
        assertTrue("the meeting's log is marked recorded", entry.server.state.meetingOf(entry.server.state.roomsById.get(entry.roomId)).recorded);
    }

    @Test
    public void hostTurnsTranscriptionOnFromMore() throws Exception {
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // The minutes token turns on transcription for the corporation.
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob:minutes"};
        RoomActivity room = entry.enter("tok-me", false, "corp_id", "corp-1");

        // More -> transcription: the server's room transcribes and its page shows over the room
        RoomEntry.tapMore(room, R.string.ys_mt_room_more_transmit);
        // Waits until both the server's transcript value is 1 and the transcription page root is
        // shown in the room.
        assertTrue("the room transcribes", RoomEntry.waitFor(() ->
                entry.server.state.roomsById.get(entry.roomId).proto.getSpeechTranscript() == 1
                        && room.findViewById(R.id.llTransmitPageRoot).isShown()));
        // The transcription page must not finish the room or move its task to the back.
        assertFalse("the room stays in front", room.isFinishing() || shadowOf(room).isTaskMovedToBack());
    }
}
