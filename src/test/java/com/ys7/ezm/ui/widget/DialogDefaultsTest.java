/*
 * Builds a CommonDialog with only a positive button, and an InviteType filter set to INTERNAL,
 * then reads visibility and colours from their shown views.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the common dialog and the member filter show by default: a dialog built with one button (as the
 * refusal "Only invited members can join") shows only that one; a filter row not picked reads on its background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DialogDefaultsTest {

    @Test
    public void dialogWithOnlyAPositiveButtonShowsNoNegativeOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder's show() returns the shown dialog; no negative button is ever set.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(activity)
                .setTitle(R.string.ys_mt_join_access_limit_title)
                .setMessage(R.string.ys_mt_join_access_limit_msg)
                .setPositiveButton(R.string.ezm_known, null).show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnPositive).getVisibility());
        // The negative button is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNegative).getVisibility());
        // The spacer view is gone as well, so the positive button stands alone.
        assertEquals(View.GONE, dialog.findViewById(R.id.viewSpace).getVisibility());
    }

    @Test
    public void memberFilterRowNotPickedReadsOnItsBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // EzmSDK gets the application context before InviteType is built.
        EzmSDK.setContext(activity.getApplication());
        InviteType filter = new InviteType(activity);
        // Picking INTERNAL leaves the All row unpicked, the case checked below.
        filter.setSelectedType(InviteType.FilterType.INTERNAL);
        filter.show();
        int text = ((TextView) filter.findViewById(R.id.tvTypeAll)).getCurrentTextColor();
        // The All row's background must be a ColorDrawable. Its colour must differ from the
        // label's text colour so the label stays readable.
        int background = ((ColorDrawable) filter.findViewById(R.id.rlTypeAll).getBackground()).getColor();
        assertNotEquals(background, text);
    }
}
