/*
 * Walks the booking flow to the internal member chooser on a local meeting server. The server
 * starts with one corporation of three accounts, and the test signs in as one of them. Screens are
 * built from the next started intent, and list rows are found by their shown text after the view
 * tree is laid out and polled. The test ticks two members, checks the invitee list and the form's
 * count, then reopens the chooser to check the ticks and untick one. Finally it books the meeting
 * and reads the server state under its lock to check the stored member ids.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import com.pellalio.vcs.RoomLiveData;
import com.ys7.ezm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import meetingserver.BrokerSetup;
import meetingserver.MeetingServer;
import meetingserver.RoomEntry;
import meetingserver.ServerState;

/**
 * Internal members picked for a meeting: booking form, invitees, add, internal members; Bob and Carol of my
 * corporation are ticked and Done puts them in the invitee list and the form's count. The chooser opened again
 * shows them ticked, and Carol unticked there leaves the list. The booked meeting on the stand-in has Bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InternalMemberChooseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can stop it; stays null if the test fails before the server is
     * created.
     */
    private MeetingServer server;

    @After
    public void tearDown() {
        // Resets the shared RoomLiveData accessor between tests; the null check below skips
        // stopping a server that was never made.
        RoomLiveData.accessor.reset();
        if (server != null) server.stop();
    }

    /** The row of the list under root that shows this name, once it shows (null if it never does). */
    private static View row(View root, String name) throws InterruptedException {
        // A one-element array carries the found view out of the polling lambda.
        View[] found = new View[1];
        // Lays out the tree on every poll, so rows bound since the previous poll get a size and
        // can be found by their text.
        RoomEntry.waitFor(() -> {
            RoomEntry.layOut(root);
            found[0] = RoomEntry.withText(root, name);
            return found[0] != null;
        });
        // Maps the matched text view to its list row, which holds the check box that ticked reads.
        return found[0] == null ? null : RoomEntry.rowOf(found[0]);
    }

    /** The invitee list's add button, internal members: the chooser that opens, set up. */
    private InternalMemberChooseActivity openChooser(Activity inviters) throws InterruptedException {
        inviters.findViewById(R.id.ivNavRight).performClick();
        // The add button shows a dialog of invite types; its decor view is laid out so the
        // internal option can be found by its string.
        View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RoomEntry.layOut(types);
        RoomEntry.withText(types, app.getString(R.string.ys_mt_reserve_add_invite_type_internal)).performClick();
        // nextStarted can give null when no intent for that class was started, which is why the
        // result is asserted.
        Intent open = RoomEntry.nextStarted(InternalMemberChooseActivity.class);
        assertNotNull("the internal member chooser opens", open);
        return Robolectric.buildActivity(InternalMemberChooseActivity.class, open).setup().get();
    }

    private static boolean ticked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkBox)).isChecked();
    }

    @Test
    public void pickedMembersReachTheInviteesAndTheBookedMeeting() throws Exception {
        // The server holds one extra account, one app and one corporation whose members are the
        // signed-in account and two others.
        server = BrokerSetup.server("--account", "carol:Carol:tok-carol", "--app", "test-app-id:test-app-key",
                "--corp", "corp-1:Acme:me,bob,carol");
        BookingTest.signIn(server);
        ChooseMeetingTypeActivity type = Robolectric.buildActivity(ChooseMeetingTypeActivity.class).setup().get();
        // The normal meeting row opens the booking form, built from the intent it starts.
        type.findViewById(R.id.clNormalMeeting).performClick();
        AppointmentMeetingActivity booking = Robolectric.buildActivity(AppointmentMeetingActivity.class,
                RoomEntry.nextStarted(AppointmentMeetingActivity.class)).setup().get();
        booking.findViewById(R.id.llInviteList).performClick();
        InviterListActivity inviters = Robolectric.buildActivity(InviterListActivity.class,
                RoomEntry.nextStarted(InviterListActivity.class)).setup().get();
        View list = inviters.findViewById(R.id.recyclerView);

        InternalMemberChooseActivity chooser = openChooser(inviters);
        View root = chooser.getWindow().getDecorView();
        // Each tap toggles a row, and the row is looked up again afterwards so the tick check
        // reads the view as now bound.
        row(root, "Bob").performClick();
        row(root, "Carol").performClick();
        assertTrue("Bob is ticked", ticked(row(root, "Bob")));
        chooser.findViewById(R.id.btnSave).performClick();
        assertTrue("Done closes the chooser", RoomEntry.waitFor(chooser::isFinishing));
        assertNotNull("the invitee list shows Bob", row(list, "Bob"));
        assertNotNull("the invitee list shows Carol", row(list, "Carol"));
        // After two picks, the count passed to the form's format string is "3".
        assertEquals(app.getString(R.string.ys_mt_reserve_invite_count_format, "3"),
                ((TextView) booking.findViewById(R.id.tvInviteNum)).getText().toString());

        // opened again, the picks are ticked; Carol unticked leaves the list
        chooser = openChooser(inviters);
        root = chooser.getWindow().getDecorView();
        // Reopening the chooser shows the earlier picks already ticked.
        assertTrue("Bob shows ticked again", ticked(row(root, "Bob")));
        row(root, "Carol").performClick();
        chooser.findViewById(R.id.btnSave).performClick();
        assertTrue(RoomEntry.waitFor(chooser::isFinishing));
        // Polls and re-lays out the list until the unticked member's row is gone, since the
        // removal can land after the chooser finishes.
        assertTrue("Carol left the invitee list", RoomEntry.waitFor(() -> {
            RoomEntry.layOut(list);
            return RoomEntry.withText(list, "Carol") == null;
        }));
        assertNotNull(row(list, "Bob"));

        booking.findViewById(R.id.btnOk).performClick();
        assertTrue("the meeting was booked", RoomEntry.waitFor(booking::isFinishing));
        List<String> members;
        // Reads the server state under its own lock and copies the ids out before checking them.
        synchronized (server.state) {
            // The server holds only this one booked meeting, so the first value is the one to
            // check.
            ServerState.Meeting meeting = server.state.meetings.values().iterator().next();
            members = new ArrayList<>(meeting.memberIds);
        }
        assertTrue(members.toString(), members.contains("bob") && !members.contains("carol"));
    }
}
