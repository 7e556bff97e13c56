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
 * words, and its enter button opens the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConferenceDetailScreenTest {
    @Rule
    public final CompanyServer company = new CompanyServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bookedMeetingDetailOpensWithItsShareActionsAndEntersTheRoom() throws Exception {
        String confId = ServerHttp.post(company.server, "/vcs/conference/create", "tok-me", "title", "Weekly sync",
                "type", "2", "corp_id", "corp-1", "begin_at", String.valueOf(System.currentTimeMillis() / 1000 + 3600),
                "external_members", "[{\"mobile\":\"13800000000\"}]")
                .getAsJsonObject("data").get("id").getAsString();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        EzmSDK.setContext(app);
        BookingTest.signIn(company.server);
        AtomicReference<MtConference> conf = new AtomicReference<>();
        MeetingApi.getConference(confId, new YsCallback<BaseResponse<MtConference>>() {
            @Override
            public void onNext(BaseResponse<MtConference> r) {
                conf.set(r.data);
            }
        });
        assertTrue(BookingTest.waitFor(() -> conf.get() != null));

        // the home page starts it from its list row
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ConferenceDetailActivity.start(home, conf.get());
        Intent open = shadowOf(home).getNextStartedActivity();
        ConferenceDetailActivity detail = Robolectric.buildActivity(ConferenceDetailActivity.class, open).setup().get();
        BookingTest.waitFor(() -> false);

        // the invitees: me, and the one invited by phone number
        assertEquals(detail.getString(R.string.ys_mt_reserve_invite_count_format, "2"),
                ((TextView) detail.findViewById(R.id.tvMemberCount)).getText().toString());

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
}
