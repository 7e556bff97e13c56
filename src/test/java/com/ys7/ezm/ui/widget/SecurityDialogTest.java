/*
 * Books a meeting with the other participant in it, opens it as host, and checks the security
 * sheet that the "more" menu's Security entry opens. The popup's adapter data is searched by the
 * localized title, and the Security option's callback is run directly. The dialog is then read as
 * the latest one without idling the looper, so the callback must show it before it returns. The
 * test checks the dialog's class name, then its close button, its switches and its host rows
 * against resource strings.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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

import meetingserver.RoomEntry;

/**
 * The room's Security entry (the "more" menu) as the host of a webinar opens the webinar security
 * sheet: its close button, switches and rows read words, not ids, and the host rows show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class SecurityDialogTest {
    /**
     * Closed in tearDown after the test, so the server and the room it entered do not carry over
     * into other tests.
     */
    private final RoomEntry entry = new RoomEntry();

    @After
    public void tearDown() throws Exception {
        entry.close();
    }

    /**
     * Follows first children down to the first TextView, which is the row's leading label; an
     * empty group ends in a NullPointerException.
     */
    private static String firstText(View row) {
        View v = row;
        while (!(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void webinarHostSecuritySheetReadsWords() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        // The extra pair sets the booking's type field to 5; the room page is opened first and the
        // room screen is started after it.
        entry.bookWithBobIn("tok-me", "type", "5");
        entry.openRoomPage(false);
        RoomActivity room = entry.startRoomScreen();
        Application app = RuntimeEnvironment.getApplication();

        // Checked before the menu is opened, so a failure here points to entering the room and not
        // to the sheet.
        RoomEntry.assertBobShows();

        room.findViewById(R.id.llPictureInPicture).performClick();
        assertTrue("the more menu shows", RoomEntry.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        RecyclerView items = more.getContentView().findViewById(R.id.recyclerView);
        ShareOptionsDto.ShareOptions security = null;
        // A title that is never matched leaves security null, and the assertNotNull with its
        // message then fails.
        for (BaseDto<?> item : ((BaseAdapter) items.getAdapter()).getData()) {
            ShareOptionsDto.ShareOptions option = (ShareOptionsDto.ShareOptions) item.getData();
            if (app.getString(R.string.ys_mt_room_more_safe_btn).equals(option.getTitle())) security = option;
        }
        assertNotNull("the more menu offers Security", security);
        security.getCallback().onAction();

        Dialog sheet = ShadowDialog.getLatestDialog();
        // A plain security sheet opening instead of the webinar one would fail this name check.
        assertEquals("com.pellalio.vcs.WebinarSecurityDialog", sheet.getClass().getName());
        assertEquals(app.getString(R.string.ezm_icon_clear), ((TextView) sheet.findViewById(R.id.btnClose)).getText().toString());
        assertEquals(app.getString(R.string.ys_mt_room_security_watermark_vcsal),
                ((TextView) sheet.findViewById(R.id.swWaterMark)).getText().toString());
        assertEquals(app.getString(R.string.ys_mt_dialogs_security_sensitive),
                ((TextView) sheet.findViewById(R.id.swSensitive)).getText().toString());
        // the host's rows show inside their group, each with its word
        assertTrue(sheet.findViewById(R.id.llHostItems).isShown());
        // firstText reads each row's leading label, which is the word shown for that row.
        assertEquals(app.getString(R.string.ys_mt_webinar_invite_title_guest), firstText(sheet.findViewById(R.id.llGuest)));
        assertEquals(app.getString(R.string.ezm_webinar_choice_chat_title), firstText(sheet.findViewById(R.id.llChat)));
        assertEquals(app.getString(R.string.ys_mt_dialogs_security_invite_records), firstText(sheet.findViewById(R.id.llInviteRecords)));
    }
}
