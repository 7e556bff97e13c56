/*
 * Checks that the history detail of an ended meeting counts its members and shows how long it was
 * held. The meeting is created, entered and stopped over HTTP; the SDK is then pointed at the same
 * server and account, and the history is fetched through MeetingApi. That fetch is asynchronous,
 * so its result lands in an AtomicReference that is polled. The detail screen is built from the
 * Intent that HistoryConferenceDetailActivity.start records on a plain host activity, so it gets
 * the log entry exactly as a history row would pass it.
 */
package meetingserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.MtRoomEnterLogsResponseData;
import com.ys7.ezm.ui.HistoryConferenceDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The history's detail of an ended meeting over the meeting-server stand-in, opened as a history row opens it
 * (HistoryConferenceDetailActivity.start with the log of /vcs/conference/my-logs): it counts the meeting's members
 * and shows how long it was held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HistoryDetailOverServerTest {
    /**
     * Created inside the test, so it stays null if the test fails before that point; tearDown
     * stops it only when it is set.
     */
    private MeetingServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void endedMeetingDetailCountsItsMembers() throws Exception {
        server = BrokerSetup.server("--app", "test-app-id:test-app-key");
        // I held a meeting with Bob and someone invited by phone number, and ended it
        JsonObject conf = ServerHttp.post(server, "/vcs/conference/create", "tok-me", "title", "Retro", "type", "1",
                "members", "[\"bob\"]", "external_members", "[{\"mobile\":\"13800000000\"}]").getAsJsonObject("data");
        ServerHttp.post(server, "/vcs/room/enter", "tok-me", "room_no", conf.getAsJsonObject("room").get("no").getAsString());
        ServerHttp.post(server, "/vcs/conference/stop", "tok-me", "conf_id", conf.get("id").getAsString());

        // The SDK needs its context and the server's address and token before any MeetingApi call
        // is made.
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        TestHost.start(server.httpUrl(), "tok-me");
        // The account data comes from the server's own /vcs/account/get for the same token, so the
        // SDK holds the same account the logs belong to.
        EzmHelper.getInstance().setMtAccountData(new Gson().fromJson(
                ServerHttp.post(server, "/vcs/account/get", "tok-me").get("data"), MtLoginResponseData.class));
        // onNext may run off the test thread, so the result is handed over through an
        // AtomicReference and read only after polling.
        AtomicReference<MtRoomEnterLogsResponseData> logs = new AtomicReference<>();
        // This asks for the first page of up to 20 entries. Only onNext is handled, so on failure
        // the reference stays null and the wait below returns false.
        MeetingApi.getRoomEnterLogs(0, 20, new YsCallback<BaseResponse<MtRoomEnterLogsResponseData>>() {
            @Override
            public void onNext(BaseResponse<MtRoomEnterLogsResponseData> r) {
                logs.set(r.data);
            }
        });
        assertTrue("my history lists it", BrokerSetup.waitFor(() -> logs.get() != null && !logs.get().items.isEmpty()));

        // A bare Activity is enough as the caller: start() only needs a context to launch from.
        // Robolectric records the launch rather than running it.
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryConferenceDetailActivity.start(history, logs.get().items.get(0));
        // The recorded Intent carries the log entry from row 0, the single meeting created above.
        Activity detail = Robolectric.buildActivity(HistoryConferenceDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        TextView count = detail.findViewById(R.id.tvMemberCount);
        assertNotNull(count);
        // me, Bob and the one invited by phone number
        String three = detail.getString(R.string.ys_mt_reserve_invite_count_format, "3");
        // The count is polled rather than read once, because the screen may fill it after setup
        // returns.
        assertTrue("the detail counts " + three + ", shows " + count.getText(),
                BrokerSetup.waitFor(() -> three.contentEquals(count.getText())));
        // held for seconds, not the hour it was made for
        assertEquals(detail.getString(R.string.ys_mt_duration_format_min, 0L),
                ((TextView) detail.findViewById(R.id.tvDuration)).getText().toString());
    }
}
