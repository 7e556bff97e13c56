/*
 * Signs in, opens the booking form the way the meeting type chooser opens it, picks a duration on
 * the picker's wheel and checks the text that the form's duration row then shows.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import meetingserver.CompanyServer;

/**
 * The booking form's duration row opens the duration picker; the duration picked there shows on
 * the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BookingDurationTest {
    @Rule
    public final CompanyServer company = new CompanyServer();

    @Test
    public void durationRowOpensPickerAndPickedDurationShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The chooser and the form read the signed-in account, so signing in must come first.
        BookingTest.signIn(company.server);

        ChooseMeetingTypeActivity chooser = Robolectric.buildActivity(ChooseMeetingTypeActivity.class).setup().get();
        chooser.findViewById(R.id.clNormalMeeting).performClick();
        // The chooser only records the intent it starts; the form is then built from that intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        AppointmentMeetingActivity booking = Robolectric.buildActivity(AppointmentMeetingActivity.class, open).setup().get();

        booking.findViewById(R.id.llDuration).performClick();
        // The picker is found through the form's decor view rather than through
        // booking.findViewById.
        View decor = booking.getWindow().getDecorView();
        WheelView wheel = decor.findViewById(R.id.options1);
        assertNotNull("the duration picker shows its wheel", wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // the fourth entry: 30 minutes, 1 hour, 1.5 hours, 2 hours
        wheel.setCurrentItem(3);
        decor.findViewById(R.id.tvOk).performClick();
        // The expected text is the half-hour format filled with the double 2.0, the same value the
        // fourth wheel entry stands for.
        assertEquals(app.getString(R.string.ys_mt_duration_format_half, 2.0),
                ((TextView) booking.findViewById(R.id.tvDuration)).getText().toString());
    }
}
