package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The title bar of the booking / member screens: it shows the title it is given and its back
 * button closes the screen it sits on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MtTitleBarTest {

    @Test
    public void showsTitleAndBackClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtTitleBar bar = new MtTitleBar(activity);
        activity.setContentView(bar);
        bar.setTitle("预约会议");
        assertEquals("预约会议", bar.getTvNavTittle().getText().toString());
        assertEquals("预约会议", bar.getTitle());

        bar.getNavBack().performClick();
        assertTrue(activity.isFinishing());
    }
}
