/*
 * Runs three booked-meeting cases against a local meeting server through RoomEntry: a meeting open
 * to invited members only, a meeting booked with the inside watermark, and a screen share that
 * must keep running after recording starts. Server options are set on the entry before any booking
 * or entering. Peer objects talk to the server's broker as other devices, and the server's room
 * state is read directly to check what the app sent. Conditions on the app or on the server are
 * polled with RoomEntry.waitFor.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.pellalio.vcs.WatermarkDrawable;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A company meeting as it was booked, over the meeting-server stand-in: invited members only, the inside
 * watermark and a screen share through a room update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class BookedRoomOverServerTest {
    /**
     * Closed in tearDown after each test, which stops the server and the room it entered.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void invitedOnlyMeetingRefusesTheUninvitedAndAdmitsTheInvited() throws Exception {
        // Adds the dave account and a corporation corp-1 whose members are me, bob and dave. The
        // booking below turns on the access whitelist and lists only dave, so me belongs to the
        // corporation but is not invited.
        entry.serverOptions = new String[]{"--account", "dave:Dave:tok-dave", "--corp", "corp-1:Acme:me,bob,dave"};
        entry.bookWithBobIn("tok-bob", "corp_id", "corp-1", "access_wl", "1", "members", "dave");

        // Dave, invited, enters as a second device does
        JsonObject daves = BrokerSetup.session(entry.server, "tok-dave", entry.roomNo);
        // The peer is closed by try-with-resources before the refused entry is tried.
        try (Peer dave = new Peer(entry.server, "tok-dave", "vcs/roomclient/tok-dave")) {
            // The token is the session that /vcs/server/stream handed dave for this room number,
            // and stream id 1002 differs from the 1001 that bob's peer uses in BrokerSetup.
            dave.toRoom(Models.Command.CMD_Room_Enter, RoomServer.EnterRoomRequest.newBuilder()
                    .setAccount(Models.Account.newBuilder().setId("dave").setNickname("Dave").setStreamId(1002))
                    .setRoom(Models.Room.newBuilder().setId(entry.roomId)).setToken(daves.get("session").getAsString()).build());
            // Returns null if no enter answer arrives within the wait, and the next assertion then
            // fails.
            Packet in = dave.await(Models.Command.CMD_Room_Enter, 5);
            assertNotNull("dave is in", in);
            assertTrue("his room is invited-only", RoomServer.EnterRoomResponse.parseFrom(in.getData()).getRoom().getAccessWhitelist());
        }

        // I, a member of the company but not invited, am refused with the words of it
        entry.assertEnterRefused(R.string.ys_mt_join_access_limit_msg);
    }

    @Test
    public void meetingBookedWithTheInsideWatermarkEntersWithIt() throws Exception {
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob"};
        RoomActivity room = entry.enter("tok-bob", false, "corp_id", "corp-1", "inside_water_mark", "1", "inside_screen_shot", "1");
        // The watermark view is polled until its background is a WatermarkDrawable.
        assertTrue("my room shows the watermark", RoomEntry.waitFor(() ->
                room.findViewById(R.id.tvWatermark).getBackground() instanceof WatermarkDrawable));
        // With FLAG_SECURE clear, the window may be captured, as the inside_screen_shot value of 1
        // set in the booking.
        assertTrue("screenshots are allowed inside, as booked", RoomEntry.waitFor(() ->
                (room.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0));
    }

    @Test
    public void screenShareLastsThroughTheRecordStart() throws Exception {
        entry.serverOptions = new String[]{"--corp", "corp-1:Acme:me,bob:record"};
        RoomActivity room = entry.enter("tok-bob", false, "corp_id", "corp-1");
        // The presenter is taken from the room so the share can be started without tapping through
        // the menu.
        MeetingRoomPresenter presenter = RoomEntry.presenterOf(room);

        // the share's permissions granted, the screen capture asked for and allowed
        presenter.toggleScreenRecording();
        // Runs the posted work so the capture request has been started before the next line reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(room).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK to that request grants the capture, which lets the share reach the
        // server.
        shadowOf(room).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue("the server's room shares my screen", RoomEntry.waitFor(() -> {
            // Reads the server's own room record, not the app's copy, to see that the desktop
            // share and its sharer reached the server.
            Models.Room shared = entry.server.state.roomsById.get(entry.roomId).proto;
            return shared.getSharingType() == Models.SharingType.ST_Desktop && "me".equals(shared.getSharingAccId());
        }));
        assertTrue("my room knows I share", RoomEntry.waitFor(() -> RoomLiveData.accessor.getRoom().getValue() != null
                && "me".equals(RoomLiveData.accessor.getRoom().getValue().getSharingAccId())));

        // Bob, the host, starts the recording: the room's update reaches me
        assertEquals("200", ServerHttp.post(entry.server, "/rtc/mcu/manual/start", "tok-bob", "roomId", entry.roomId).get("code").getAsString());
        assertTrue("my room records", RoomEntry.waitFor(() -> RoomLiveData.accessor.getRoom().getValue() != null
                && RoomLiveData.accessor.getRoom().getValue().getMcuMode() == Models.McuMode.McuMode_Record));
        // The client's screen capture must still be running after the room update.
        assertTrue("my screen is still captured", presenter.getRoomClient().isBusyRecording());
        assertEquals("my share is still on", Models.SharingType.ST_Desktop, entry.server.state.roomsById.get(entry.roomId).proto.getSharingType());
    }
}
