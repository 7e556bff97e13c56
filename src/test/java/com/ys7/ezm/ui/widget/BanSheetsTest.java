/*
 * Opens UnblockDialog and UnblockingApplyDialog on an activity with an AppCompat theme. It checks
 * the resource text each sheet shows, then that the close or confirm view dismisses it.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pellalio.vcs.UnblockDialog;
import com.pellalio.vcs.UnblockingApplyDialog;
import com.ys7.ezm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The sheets the room shows for a banned room or account (RoomActivity builds and shows them):
 * the ban sheet opens and its buttons read words and close it; the application-sent sheet reads
 * its message, not ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BanSheetsTest {

    /**
     * Reads a TextView's text by id; the test fails with an exception if the view is missing or is
     * not a TextView.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void banSheetsOpenWithWordsAndClose() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity is created with an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        UnblockDialog ban = new UnblockDialog(activity, true);
        ban.show();
        // Compares against string resources rather than literals, so the checks hold in any
        // language.
        assertEquals(activity.getString(R.string.ezm_icon_clear), text(ban, R.id.btnClose));
        assertEquals(activity.getString(R.string.ezm_mt_safe_control_tips_confirm), text(ban, R.id.tvUnblockingConfirm));
        assertEquals(activity.getString(R.string.ezm_mt_safe_account_blocking_content1_next), text(ban, R.id.tvUnblockContent1));
        ban.findViewById(R.id.btnClose).performClick();
        assertFalse(ban.isShowing());

        // An empty message is passed; only the fixed content line and the confirm word are
        // checked.
        UnblockingApplyDialog applied = new UnblockingApplyDialog(activity, "");
        applied.show();
        assertEquals(activity.getString(R.string.ezm_mt_safe_unblocking_check_content1), text(applied, R.id.tvContent1));
        assertEquals(activity.getString(R.string.ezm_mt_safe_control_tips_confirm), text(applied, R.id.tvApplyConfirm));
        // The apply sheet stays open after show until its confirm view is clicked.
        assertTrue(applied.isShowing());
        applied.findViewById(R.id.tvApplyConfirm).performClick();
        assertFalse(applied.isShowing());
    }
}
