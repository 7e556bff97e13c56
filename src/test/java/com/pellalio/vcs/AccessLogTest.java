/*
 * Drives the webinar access-log screens under Robolectric against a mock HTTP server. The server
 * hands out queued answers in order: one page for the list screen's first load, then one for the
 * keyword search. After each call, nextBody reads back the request body so the test can check
 * which conference and nickname were asked for. page builds a JSON answer from a total and some
 * nicknames. waitRows pumps the main looper until the search list shows the expected number of
 * rows, because the rows appear only after the answer has been handled.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.WebinarMembersAccessLogActivity;
import com.ys7.ezm.ui.WebinarMembersAccessLogSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A webinar's access log: the list screen's search opens the search screen, whose keyword search
 * (AccessLogViewModel) asks for that conference's log by nickname and lists and counts the records.
 * The meeting-server stand-in does not answer the access-log call, so a mock server answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessLogTest {
    /**
     * Each test queues an answer on http.answers before the step that sends the matching request;
     * startSdk is given the request path the test expects to be called.
     */
    @Rule
    public final MockHttp http = new MockHttp();

    /**
     * Builds one success answer in which total is written as given, separately from the item
     * count. Each nickname becomes a record whose id is "l-" plus the nickname, so page(2, "Ann",
     * "Anna") gives items l-Ann and l-Anna with total 2.
     */
    private static String page(int total, String... nicknames) {
        StringBuilder items = new StringBuilder();
        for (String n : nicknames) {
            // A comma is added only between items, so a call with no nicknames gives an empty
            // items array.
            if (items.length() > 0) items.append(',');
            items.append("{\"id\":\"l-").append(n).append("\",\"nickname\":\"").append(n)
                    .append("\",\"enter_time\":1700000000,\"exit_time\":1700000600,\"room_no\":\"100000001\"}");
        }
        return "{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"total\":" + total + ",\"items\":[" + items + "]}}";
    }

    /**
     * Polls up to 150 times, 20 ms apart (about 3 s), and idles the main looper on each pass so
     * posted adapter updates run. If the count never matches, the final assert fails and reports
     * the count actually reached.
     */
    private static void waitRows(RecyclerView list, int rows) throws InterruptedException {
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void searchTheAccessLogOfAWebinarByNickname() throws Exception {
        http.startSdk("/rtc/corp/room/conf/access/logs");
        MtConference conf = new MtConference();
        conf.title = "Webinar";
        conf.log_id = "log-7";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Queued before the list screen is built, because creating that screen sends the first log
        // request.
        http.answers.add((page(3, "Ann", "Bob", "Cy")));
        WebinarMembersAccessLogActivity.start(host, conf);
        WebinarMembersAccessLogActivity list = Robolectric.buildActivity(WebinarMembersAccessLogActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The list screen's request must carry the conference's log_id.
        assertTrue(http.nextBody().contains("conf_log_id=log-7"));

        list.findViewById(R.id.cvSearch).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebinarMembersAccessLogSearchActivity.class.getName(), open.getComponent().getClassName());
        WebinarMembersAccessLogSearchActivity search = Robolectric.buildActivity(
                WebinarMembersAccessLogSearchActivity.class, open).setup().get();

        // The search answer is queued before the keyword is submitted; its two rows and total of 2
        // are what the later checks expect.
        http.answers.add((page(2, "Ann", "Anna")));
        EditText etSearch = search.findViewById(R.id.etSearch);
        // The keyword has spaces around it, and the check below expects "nickname=Ann&", so only
        // the trimmed keyword may reach the request.
        etSearch.setText(" Ann ");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String body = http.nextBody();
        // offset=0 shows that a new search starts from the first record.
        assertTrue(body, body.contains("conf_log_id=log-7") && body.contains("nickname=Ann&") && body.contains("offset=0"));

        RecyclerView rows = ((com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView)
                search.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView();
        waitRows(rows, 2);
        // The first row's avatar is checked for a non-zero size, so the row layout must measure it
        // even with no image loaded.
        android.view.View avatar = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEnterAvatar);
        assertTrue("a record's avatar has a size", avatar.getWidth() > 0 && avatar.getHeight() > 0);
        // Here 2 is both the answer's total and its number of items.
        assertEquals(search.getString(R.string.ys_mt_search_record_format, 2),
                ((TextView) search.findViewById(R.id.tvRecordCount)).getText().toString());
    }
}
