package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import meetingserver.RoomEntry;

/**
 * The host's room screen entered through EzmHelper.openRoomPage over the meeting-server stand-in: what the code
 * shows only on demand (the transmit page, the verify, report and safe-control banners, the float status bar's
 * labels, the audience's bottom bar) is not on screen, and a member's raised hand reaches the host as the hand-up popup,
 * which closes when the hand is lowered and stays closed (not shown empty) on the next refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomHostHandUpScreenTest {
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    @Test
    public void hostSeesNoOnDemandBarsAndGetsTheHandUpPopup() throws Exception {
        RoomActivity room = entry.enter("tok-me", false);
        for (int id : new int[]{R.id.llTransmitPageRoot, R.id.rl_verify_content, R.id.reportHint, R.id.rl_safe_control,
                R.id.tvRecordStateFlow, R.id.tvFloatStatusSummary, R.id.tvFloatStatusTransmit, R.id.viewTalkingRoot, R.id.viewBottomAudience}) {
            assertEquals(room.getResources().getResourceEntryName(id) + " is not shown", View.GONE, room.findViewById(id).getVisibility());
        }

        entry.bob.toRoom(Models.Command.CMD_Room_HandUp, RoomServer.HandUpRequest.newBuilder().setAccountId("bob")
                .setRoomId(entry.roomId).setHus(Models.HandUpStatus.HUS_LiftTheBan).build());
        assertTrue("the host's hand-up popup shows", RoomEntry.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.recyclerView) != null;
        }));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        TextView count = content.findViewById(R.id.tvHandupNum);
        assertNotNull("the popup lists the raised hands", count);
        assertEquals("1", count.getText().toString());
        assertTrue("the popup is sized for its row", popup.getHeight() >= ((View) count.getParent()).getHeight() && count.getHeight() > 0);

        entry.bob.toRoom(Models.Command.CMD_Room_HandUp, RoomServer.HandUpRequest.newBuilder().setAccountId("bob")
                .setRoomId(entry.roomId).setHus(Models.HandUpStatus.HUS_None).build());
        assertTrue("the popup closes once bob lowers his hand", RoomEntry.waitFor(() -> !popup.isShowing()));
        // the host sends a chat line from the room's input bar; the bar closing refreshes the hand-up counts (0, 0)
        room.findViewById(R.id.flChatInputBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the input bar opens", View.VISIBLE, room.findViewById(R.id.llChatInputRoot).getVisibility());
        EditText input = room.findViewById(R.id.etInputEdit);
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the input bar closed after sending", View.GONE, room.findViewById(R.id.llChatInputRoot).getVisibility());
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse("with no hand raised and nobody waiting the hand-up popup is not shown empty",
                latest.isShowing() && latest.getContentView().findViewById(R.id.recyclerView) != null);
    }
}
