package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.bean.MtConference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import meetingserver.CompanyServer;
import meetingserver.ServerHttp;

/**
 * The detail page of a booked meeting, opened as the home row opens it (ConferenceDetailActivity.start with the
 * meeting) over the meeting-server stand-in: the page opens and counts the invitees, its share area holds the share actions with their
 * words, and its enter button opens the room; a webinar's page counts its guests, copies its invitation link and lists its guests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConferenceDetailScreenTest {
    @Rule
    public final CompanyServer company = new CompanyServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in, the meeting as the server gives it is opened in its detail page, as a list row opens it. */
    private ConferenceDetailActivity openDetail(String confId) throws InterruptedException {
        BookingTest.signIn(company.server);
        AtomicReference<MtConference> conf = new AtomicReference<>();
        MeetingApi.getConference(confId, new YsCallback<BaseResponse<MtConference>>() {
            @Override
            public void onNext(BaseResponse<MtConference> r) {
                conf.set(r.data);
            }
        });
        assertTrue(BookingTest.waitFor(() -> conf.get() != null));
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ConferenceDetailActivity.start(home, conf.get());
        return Robolectric.buildActivity(ConferenceDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bookedMeetingDetailOpensWithItsShareActionsAndEntersTheRoom() throws Exception {
        String confId = ServerHttp.post(company.server, "/vcs/conference/create", "tok-me", "title", "Weekly sync",
                "type", "2", "corp_id", "corp-1", "begin_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600),
                "external_members", "[{\"mobile\":\"13800000000\"}]")
                .getAsJsonObject("data").get("id").getAsString();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        EzmSDK.setContext(app);
        // the home page starts it from its list row
        ConferenceDetailActivity detail = openDetail(confId);
        BookingTest.waitFor(() -> false);

        // the invitees: me, and the one invited by phone number
        assertEquals(detail.getString(R.string.ys_mt_reserve_invite_count_format, "2"),
                ((TextView) detail.findViewById(R.id.tvMemberCount)).getText().toString());
        // the invitee row of a meeting not yet ended is titled with the invitees, whatever was booked
        assertEquals("Invitees", ((TextView) detail.findViewById(R.id.tvInviteTxt)).getText().toString());

        ViewGroup share = detail.findViewById(R.id.viewShareRoot);
        assertTrue("the share area shows", share.isShown());
        for (int id : new int[]{R.id.tvShareWx, R.id.tvShareQq, R.id.tvShareLink, R.id.tvShareChat, R.id.tvInviteMemberTxt}) {
            TextView action = share.findViewById(id);
            assertTrue(detail.getResources().getResourceEntryName(id) + " shows a word", action.isShown() && action.getText().length() > 0);
        }
        Button enter = share.findViewById(R.id.btnOk);
        assertEquals(detail.getString(R.string.ys_mt_detail_enter), enter.getText().toString());

        enter.performClick();
        Intent room = meetingserver.RoomEntry.nextStarted(LoadingProxyActivity.class);
        assertNotNull("entering opens the room", room);
    }

    @Test
    public void bookedWebinarCountsItsPhoneGuestAndListsIt() throws Exception {
        // the webinar as the webinar form books it: a guest invited by phone number
        String confId = ServerHttp.post(company.server, "/vcs/conference/webinars/create", "tok-me", "title", "Launch",
                "corp_id", "corp-1", "begin_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600),
                "guests_members", "[{\"mobile\":\"13800000000\"}]", "audience_members", "[]")
                .getAsJsonObject("data").get("id").getAsString();
        ConferenceDetailActivity detail = openDetail(confId);

        // the guests: me (the host) and the phone guest; no audience
        assertEquals(detail.getString(R.string.ys_mt_reserve_invite_count_format, "2"),
                ((TextView) detail.findViewById(R.id.tvGuestNum)).getText().toString());
        assertEquals(detail.getString(R.string.ys_mt_reserve_invite_count_format, "0"),
                ((TextView) detail.findViewById(R.id.tvAudienceNum)).getText().toString());

        // the share area's copy: the audience link carries the code the stand-in made for the webinar
        detail.findViewById(R.id.viewShareRoot).findViewById(R.id.tvShareLink).performClick();
        android.content.ClipboardManager clip = app.getSystemService(android.content.ClipboardManager.class);
        assertTrue("the copied invitation holds the webinar's link", BookingTest.waitFor(() -> clip.hasPrimaryClip()
                && company.server.state.meetings.get(confId).invitationLinks.keySet().stream()
                .anyMatch(code -> clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("meet/" + code))));

        detail.findViewById(R.id.llGuest).performClick();
        WebinarInviterListActivity guests = Robolectric.buildActivity(WebinarInviterListActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        View list = guests.findViewById(R.id.recyclerView);
        assertTrue("the guest list shows the phone guest", BookingTest.waitFor(() -> {
            meetingserver.RoomEntry.layOut(guests.getWindow().getDecorView());
            return meetingserver.RoomEntry.withText(list, "13800000000") != null;
        }));
    }

    /** A meeting its creator ended: the detail page offers the creator its restart button. */
    @Test
    public void endedMeetingOffersItsCreatorTheRestartButton() throws Exception {
        String confId = ServerHttp.post(company.server, "/vcs/conference/create", "tok-me", "title", "Weekly sync",
                "type", "2", "corp_id", "corp-1", "begin_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .getAsJsonObject("data").get("id").getAsString();
        ServerHttp.post(company.server, "/vcs/conference/stop", "tok-me", "conf_id", confId);
        ConferenceDetailActivity detail = openDetail(confId);

        Button restart = detail.findViewById(R.id.viewShareRoot).findViewById(R.id.btnOk);
        assertTrue("the restart button shows", BookingTest.waitFor(restart::isShown));
        assertEquals(detail.getString(R.string.ys_mt_history_button_restart), restart.getText().toString());
    }
}
