package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellalio.vcs.VcsServerTest;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.ui.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import meetingserver.RoomEntry;

/**
 * The room's member sheet (the member button) reads its title and buttons in English, and in Chinese in a
 * meeting entered after EzmSDK.setLanguage("zh").
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class MemberSheetLanguageTest {
    private RoomEntry entry;

    @After
    public void tearDown() throws Exception {
        if (entry != null) entry.close();
        EzmSDK.setLanguage("en");
    }

    /** Enters a meeting, opens its member sheet; returns the words of its title, close and search. */
    private String sheetWords() throws Exception {
        // RoomActivity.startRoom drops a start within 2 s of the last one (a static stamp)
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        entry = new RoomEntry();
        RoomActivity room = entry.enter("tok-me", false);
        room.findViewById(R.id.llManage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog members = ShadowDialog.getLatestDialog();
        String title = room.getString(R.string.ys_mt_room_mem_dialog_title);
        assertNotNull("the sheet's title reads " + title, RoomEntry.withText(members.getWindow().getDecorView(), title));
        return title + " / " + ((TextView) members.findViewById(R.id.btnClose)).getText()
                + " / " + ((TextView) ((ViewGroup) members.findViewById(R.id.cvSearch)).getChildAt(0)).getText();
    }

    @Test
    public void titleFollowsTheLanguage() throws Exception {
        assertEquals("Manage members / Close / Search", sheetWords());
        entry.close();

        EzmSDK.setLanguage("zh");
        assertEquals("成员管理 / 关闭 / 搜索", sheetWords());
    }
}
