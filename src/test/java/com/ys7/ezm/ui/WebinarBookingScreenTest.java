package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ys7.ezm.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import meetingserver.CompanyServer;

/**
 * The webinar booking form opened as a company account opens it (the type chooser's webinar card) over the
 * meeting-server stand-in: the form opens, its rows show what they are for, and the verify banner, which the
 * code shows only to accounts that still have to verify, stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebinarBookingScreenTest {
    @Rule
    public final CompanyServer company = new CompanyServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void webinarCardOpensTheFormWithLabelledRows() throws Exception {
        BookingTest.signIn(company.server);

        ChooseMeetingTypeActivity chooser = Robolectric.buildActivity(ChooseMeetingTypeActivity.class).setup().get();
        chooser.findViewById(R.id.clWebinar).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppointmentWebinarActivity.class.getName(), open.getComponent().getClassName());
        AppointmentWebinarActivity form = Robolectric.buildActivity(AppointmentWebinarActivity.class, open).setup().get();

        assertEquals(View.GONE, form.findViewById(R.id.verify_tips).getVisibility());
        for (int id : new int[]{R.id.llTitle, R.id.llBeginTime, R.id.llDuration, R.id.llGuest, R.id.llAudience, R.id.llMuteSets}) {
            ViewGroup row = form.findViewById(id);
            assertTrue(form.getResources().getResourceEntryName(id) + " shows a word",
                    row.getChildAt(0) instanceof TextView && ((TextView) row.getChildAt(0)).getText().length() > 0);
        }
    }
}
