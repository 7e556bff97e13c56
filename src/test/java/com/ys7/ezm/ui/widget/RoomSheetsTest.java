/*
 * Enters a meeting room as host through RoomEntry and checks four sheets, each of whose text views
 * must read a resource string. Tapping the room number opens the info sheet, and its network row
 * opens the monitor sheet. The "more" popup's adapter data is then searched by title for the
 * Security and View mode options, and their callbacks are run directly. Each sheet is taken as the
 * latest dialog after the main looper is idled, and the previous sheet is passed in so that a
 * dialog already seen is not mistaken for a new one.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.ShareOptionsDto;
import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter;
import com.ys7.ezm.ui.widget.rvbase.BaseDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import meetingserver.RoomEntry;

/**
 * The host's sheets in a meeting room read words, not ids: the meeting info sheet (the room number
 * tapped) and the monitor sheet it opens, and the "more" menu's Security and View mode sheets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class RoomSheetsTest {
    /**
     * Holds the server, the booking and the room this test enters; tearDown closes it after the
     * test whether it passed or failed.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    /**
     * The cast is unchecked, so a missing id throws NullPointerException and a non-text view
     * throws ClassCastException, and either one fails the test.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Follows first children down until it reaches a TextView, so a row that starts with a label
     * returns that label; an empty group ends in a NullPointerException.
     */
    private static String firstText(View row) {
        View v = row;
        while (!(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return ((TextView) v).getText().toString();
    }

    private static Dialog opened(Dialog before) {
        // Moves the main looper 300 ms ahead and runs everything posted in that span, so a sheet
        // shown from a delayed post is already open when the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog d = ShadowDialog.getLatestDialog();
        // The comparison with before catches a tap that opened nothing, because in that case the
        // latest dialog would still be the previous sheet.
        assertTrue("a sheet opens", d != null && d != before && d.isShowing());
        return d;
    }

    @Test
    public void hostSheetsReadWords() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        RoomActivity room = entry.enter("tok-me", false);
        Application app = RuntimeEnvironment.getApplication();

        // No sheet is open yet, so opened(null) accepts any dialog that is showing.
        room.findViewById(R.id.tvId).performClick();
        Dialog info = opened(null);
        assertEquals(app.getString(R.string.ys_mt_detail_invite_member), text(info, R.id.btnInvite));
        assertEquals(entry.roomNo, text(info, R.id.tvRoomNo));
        // no password: the password row is hidden with its value
        assertFalse(info.findViewById(R.id.tvRoomPwd).isShown());
        info.findViewById(R.id.tvNetLevel).performClick();
        Dialog monitor = opened(info);
        assertEquals(app.getString(R.string.ezm_icon_clear), text(monitor, R.id.btnClose));
        // the share figures show only while a desktop is shared
        assertFalse(monitor.findViewById(R.id.tvResolution).isShown());
        monitor.dismiss();

        room.findViewById(R.id.llPictureInPicture).performClick();
        // The more menu is a PopupWindow rather than a dialog, so it is read through the
        // application shadow and polled until it appears.
        assertTrue("the more menu shows", RoomEntry.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        RecyclerView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        ShareOptionsDto.ShareOptions security = null;
        ShareOptionsDto.ShareOptions viewMode = null;
        // Matching by the localized title finds each option at any position in the list; if a
        // title is absent its variable stays null and the assertNotNull below fails.
        for (BaseDto<?> item : ((BaseAdapter) items.getAdapter()).getData()) {
            ShareOptionsDto.ShareOptions option = (ShareOptionsDto.ShareOptions) item.getData();
            if (app.getString(R.string.ys_mt_room_more_safe_btn).equals(option.getTitle())) security = option;
            if (app.getString(R.string.ys_mt_room_more_switch_viewmode).equals(option.getTitle())) viewMode = option;
        }
        assertNotNull(security);
        // Running the option's callback acts as a tap on its row without laying out the popup.
        security.getCallback().onAction();
        // The monitor sheet was the last dialog opened, so this call fails if the Security action
        // showed nothing new.
        Dialog sheet = opened(monitor);
        assertEquals(app.getString(R.string.ys_mt_room_security_waiting_room_vcsal), text(sheet, R.id.swWaiting));
        assertTrue(sheet.findViewById(R.id.llInviteRecords).isShown());
        assertEquals(app.getString(R.string.ys_mt_dialogs_security_invite_records), firstText(sheet.findViewById(R.id.llInviteRecords)));
        sheet.dismiss();

        assertNotNull(viewMode);
        viewMode.getCallback().onAction();
        Dialog modes = opened(sheet);
        assertEquals(app.getString(R.string.ys_mt_dialogs_viewmode_grid), text(modes, R.id.tvGrid));
    }
}
