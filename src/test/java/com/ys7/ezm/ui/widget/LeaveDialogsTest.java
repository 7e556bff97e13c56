/*
 * Builds MemberLeaveDialog and ManMoreDialog on a plain activity. Every callback either sheet
 * invokes is recorded in the shared calls buffer, so each test can assert which callbacks ran and
 * in what order.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ys7.ezm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The room's leave sheet of a non-host (MemberLeaveDialog) and the "More" sheet of the member
 * list (ManMoreDialog): each button closes the sheet and only the action buttons reach the
 * screen's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LeaveDialogsTest {
    private Activity activity;
    /**
     * Each callback appends its tag and a semicolon; an empty buffer means no callback ran.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        // A fresh activity for each test, so the sheets of one test never share a window with
        // another's.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void leaveClosesTheSheetAndLeavesCancelOnlyCloses() {
        MemberLeaveDialog dialog = new MemberLeaveDialog(activity, () -> calls.append("leave;"));
        dialog.show();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Idles the main looper so a dismiss or callback posted by the click has run before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("", calls.toString());

        // The same dialog is shown again after its dismissal.
        dialog.show();
        dialog.findViewById(R.id.btnLeaveMeeting).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("leave;", calls.toString());
    }

    @Test
    public void moreSheetInvitesAndHidesRecycleHostFromTheHost() {
        ManMoreDialog dialog = new ManMoreDialog(activity, new ManMoreDialog.ManMoreCallback() {
            @Override
            public void invite() {
                calls.append("invite;");
            }

            @Override
            public void recycleHost() {
                calls.append("recycle;");
            }
        });
        dialog.show();
        // The host has nothing to take back; anyone else may recycle the host role.
        dialog.setRecycleHostVisible(true);
        // Passing true hides the recycle-host button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRecycleHost).getVisibility());
        dialog.setRecycleHostVisible(false);
        // Passing false shows it, which the click below needs.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnRecycleHost).getVisibility());

        dialog.findViewById(R.id.btnRecycleHost).performClick();
        ShadowLooper.idleMainLooper();
        // The recycle click closes the sheet and records "recycle;".
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btnInvite).performClick();
        ShadowLooper.idleMainLooper();
        // Reshowing the sheet and tapping invite appends after the recycle, so the buffer proves
        // both ran, in that order.
        assertEquals("recycle;invite;", calls.toString());
        assertTrue(!dialog.isShowing());
    }
}
