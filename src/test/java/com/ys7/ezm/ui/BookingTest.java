/*
 * Walks the booking flow from the meeting type chooser through the form and its sub-screens to the
 * server's meeting records. Sub-screens are built by Robolectric from the intents their parent
 * started, and their results are handed back by hand through receiveResult. waitFor lets the main
 * looper and background HTTP work advance until a condition holds. signIn must run before any
 * screen is built, because it starts the SDK and stores the account the screens read. The second
 * test books a meeting and then reopens it from the server to check that its member permissions
 * come back.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtLoginResponseData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import meetingserver.CompanyServer;
import meetingserver.MeetingServer;
import meetingserver.ServerState;

/**
 * Booking a meeting: the type chooser opens the booking form, the title is entered on the input
 * screen, and the form books the meeting on the meeting-server stand-in. An empty title is refused
 * with a message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BookingTest {
    /** a company account: the chooser offers it the standard booking form */
    @Rule
    public final CompanyServer company = new CompanyServer();

    /**
     * Makes up to 150 rounds. Each round advances the main looper by 50 ms of virtual time, tests
     * the condition, then sleeps 30 ms of real time so work on other threads can progress. That
     * gives about 4.5 s of real waiting before it returns false, and callers assert on the result.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(30);
        }
        return false;
    }

    /** The SDK started for me, with the signed-in account as the home page fetches it. */
    static void signIn(MeetingServer server) throws InterruptedException {
        // Later requests from the screens go to this server URL with the token tok-me.
        TestHost.start(server.httpUrl(), "tok-me");
        AtomicReference<BaseResponse<MtLoginResponseData>> info = new AtomicReference<>();
        // Only onNext is overridden, so a failed request leaves info null, waitFor times out and
        // the assertion fails.
        MeetingApi.getAccountInfo(new YsCallback<BaseResponse<MtLoginResponseData>>() {
            @Override
            public void onNext(BaseResponse<MtLoginResponseData> r) {
                info.set(r);
            }
        });
        assertTrue(waitFor(() -> info.get() != null));
        // Screens read the account from EzmHelper, so the fetched data is stored there before any
        // screen is built.
        EzmHelper.getInstance().setMtAccountData(info.get().data);
    }

    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view, so its text is read from tvContent; null means no toast
        // has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvContent)).getText().toString();
    }

    private List<String> creates() {
        List<String> paths = new ArrayList<>();
        // The matching paths are copied while the state object's monitor is held, so the returned
        // list can be checked after the lock is released.
        synchronized (company.server.state) {
            for (String p : company.server.state.requestLog) if (p.equals("/vcs/conference/create")) paths.add(p);
        }
        return paths;
    }

    @Test
    public void bookWithTitleReachesServerAndEmptyTitleIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(company.server);

        ChooseMeetingTypeActivity chooser = Robolectric.buildActivity(ChooseMeetingTypeActivity.class).setup().get();
        chooser.findViewById(R.id.clNormalMeeting).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The standard chooser row must open AppointmentMeetingActivity, not another form.
        assertEquals(AppointmentMeetingActivity.class.getName(), open.getComponent().getClassName());
        AppointmentMeetingActivity booking = Robolectric.buildActivity(AppointmentMeetingActivity.class, open).setup().get();

        // The title row opens the input screen; an emptied title is refused there, with the reason.
        booking.findViewById(R.id.llTitle).performClick();
        // The title row starts InputActivity for a result, so its request intent is kept to
        // deliver the result back to the form.
        ShadowActivity.IntentForResult titleOpen = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(InputActivity.class.getName(), titleOpen.intent.getComponent().getClassName());
        InputActivity input = Robolectric.buildActivity(InputActivity.class, titleOpen.intent).setup().get();
        // ivClear empties the field and ivNavRight confirms it.
        input.findViewById(R.id.ivClear).performClick();
        input.findViewById(R.id.ivNavRight).performClick();
        // An input screen that is still open means the empty title was refused.
        assertFalse(input.isFinishing());
        assertEquals(app.getString(R.string.ys_mt_input_common_alert_format, app.getString(R.string.ys_mt_reserve_item_title)),
                latestToast());
        // The refusal must happen before any create request is sent.
        assertTrue(creates().isEmpty());

        // A title entered there comes back to the form, and booking sends it.
        ((EditText) input.findViewById(R.id.editText)).setText("Design review");
        // Idling lets the text change reach the screen before the confirm tap.
        shadowOf(Looper.getMainLooper()).idle();
        input.findViewById(R.id.ivNavRight).performClick();
        assertTrue(input.isFinishing());
        ShadowActivity shadowInput = shadowOf(input);
        // Robolectric does not route results between activities, so the input's result code and
        // intent are passed to the form by hand.
        shadowOf(booking).receiveResult(titleOpen.intent, shadowInput.getResultCode(), shadowInput.getResultIntent());
        assertEquals("Design review", ((TextView) booking.findViewById(R.id.tvTitle)).getText().toString());

        booking.findViewById(R.id.btnOk).performClick();
        // Booking is asynchronous: the form finishes only after the create call returns, so the
        // test polls rather than asserting at once.
        assertTrue("the meeting was booked", waitFor(() -> booking.isFinishing()));
        assertEquals(1, creates().size());
        ServerState.Meeting meeting;
        synchronized (company.server.state) {
            // One create request was logged, so the first meeting in the map is the booked one.
            meeting = company.server.state.meetings.values().iterator().next();
        }
        assertEquals("Design review", meeting.title);
        assertEquals(2, meeting.type);
        assertEquals("me", meeting.creatorId);
        // the chooser closes on the created event, and the new meeting's detail page opens
        assertTrue(chooser.isFinishing());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ConferenceDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /**
     * Holds the intent from the last openManage call; back() needs it to deliver the result, so
     * each back() must follow its own openManage.
     */
    private Intent manageOpen;

    /** The manage screen the form's row opens is set up. */
    private <T extends Activity> T openManage(AppointmentMeetingActivity form, int row, Class<T> type) {
        form.findViewById(row).performClick();
        manageOpen = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), manageOpen.getComponent().getClassName());
        return Robolectric.buildActivity(type, manageOpen).setup().get();
    }

    /** Back on the manage screen: what it changed comes back to the form. */
    private void back(AppointmentMeetingActivity form, Activity manage) {
        manage.onBackPressed();
        shadowOf(form).receiveResult(manageOpen, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invitedOnlyAndExternalLimitBookedComeBackInTheEditedMeeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(company.server);
        // A bare Activity serves as the caller, so the intent that start() fires can be read from
        // its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppointmentMeetingActivity.start(home, null);
        AppointmentMeetingActivity booking = Robolectric.buildActivity(AppointmentMeetingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Internal members: invited members only, the watermark (on for a new meeting) off; external members: all allowed
        AppointmentInternalManageActivity internal = openManage(booking, R.id.llInternal, AppointmentInternalManageActivity.class);
        internal.findViewById(R.id.rbInvited).performClick();
        // The switch is on for a new meeting, so one click turns it off.
        internal.findViewById(R.id.swWatermark).performClick();
        back(booking, internal);
        AppointmentExternalManageActivity external = openManage(booking, R.id.llExternal, AppointmentExternalManageActivity.class);
        external.findViewById(R.id.rbCorpAllowAll).performClick();
        external.findViewById(R.id.rbAllowAll).performClick();
        back(booking, external);
        booking.findViewById(R.id.btnOk).performClick();
        // The detail page opens only after the create call returns.
        assertTrue("the meeting was booked", waitFor(booking::isFinishing));

        // the booked meeting's page, then its edit form, read the permissions back from the server
        Intent detailOpen = shadowOf(app).getNextStartedActivity();
        ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class, detailOpen).setup().get();
        // The edit form is built from the detail page's intent, so its rows reflect what the
        // server returned.
        detail.findViewById(R.id.ivEdit).performClick();
        AppointmentMeetingActivity edit = Robolectric.buildActivity(AppointmentMeetingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.ys_mt_room_security_internal_per_invited), ((TextView) edit.findViewById(R.id.tvInternal)).getText().toString());
        assertEquals(app.getString(R.string.ys_mt_room_security_external_allow_all), ((TextView) edit.findViewById(R.id.tvExternal)).getText().toString());
        AppointmentInternalManageActivity rows = openManage(edit, R.id.llInternal, AppointmentInternalManageActivity.class);
        assertTrue("invited only is checked", ((android.widget.RadioButton) rows.findViewById(R.id.rbInvited)).isChecked());
        assertFalse("the watermark is off", ((android.widget.Switch) rows.findViewById(R.id.swWatermark)).isChecked());
        assertTrue("no screenshots stays on", ((android.widget.Switch) rows.findViewById(R.id.swRecord)).isChecked());
    }
}
