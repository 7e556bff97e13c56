/*
 * Drives member search end to end in Robolectric. A plain activity launches the search screen for
 * a result, and the recorded intent is used to build that screen. The search field's IME search
 * action sends one request to a MockWebServer, and the test waits for the single returned member
 * to appear as a row, taps it, and backs out to read the result intent. The server is started
 * before each test and shut down after it, and its root URL is given to TestHost before any screen
 * is built.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Member search, opened for a result the way the member pickers open it; the picked member goes back as EXTRA_MEMBERS.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSearchTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server and
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void searchPickAndReturnMember() throws Exception {
        TestHost.start(server.url("/").toString(), "token-1");
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty list means nothing is pre-selected; the request code 3 must come back
        // unchanged on the recorded launch.
        MemberSearchActivity.launch(picker, "corp-1", new ArrayList<MtGetMemberBean>(), 3);
        // Robolectric records the launch instead of running it; the recorded intent is what builds
        // the search screen below.
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(3, open.requestCode);

        MemberSearchActivity search = Robolectric.buildActivity(MemberSearchActivity.class, open.intent).setup().get();
        // Measures and lays out the whole window so the list gets a real width and height.
        meetingserver.RoomEntry.layOut(search.getWindow().getDecorView());
        assertTrue("the result list has a size", search.findViewById(R.id.rvList).getWidth() > 0 && search.findViewById(R.id.rvList).getHeight() > 0);
        // Queued before the search action so the reply is waiting when the request arrives; its
        // only member carries account id acc-ann, which the result check expects.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"total\":1,\"items\":["
                + "{\"id\":\"ca-1\",\"corp_id\":\"corp-1\",\"nickname\":\"Ann\",\"member_type\":0,"
                + "\"corporation\":{\"name\":\"Corp\"},\"account\":{\"id\":\"acc-ann\",\"corp_id\":\"corp-1\",\"mobile\":\"\"}}]}}"));
        EditText etSearch = search.findViewById(R.id.etSearch);
        etSearch.setText("Ann");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Blocks up to 5 seconds; on timeout it yields null and the path check fails.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/vcs/corporation/search-member", request.getPath());
        RecyclerView rvList = search.findViewById(R.id.rvList);
        // Each round sleeps 20 ms for the reply, then runs tasks posted to the main looper; at
        // most 100 rounds, about 2 seconds, before the count check runs.
        for (int i = 0; i < 100 && (rvList.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rvList.getAdapter().getItemCount());
        // Specs of 0 are UNSPECIFIED; the 1080x1920 layout makes the list bind its rows, without
        // which the holder lookup returns null.
        rvList.measure(0, 0);
        rvList.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = rvList.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.findViewById(R.id.llRoot).performClick();

        // Backing out is what sets the result: the picked member under EXTRA_MEMBERS and
        // RESULT_OK.
        search.onBackPressed();
        Intent result = shadowOf(search).getResultIntent();
        ArrayList<MtGetMemberBean> members = result.getParcelableArrayListExtra("EXTRA_MEMBERS");
        assertEquals(1, members.size());
        assertEquals("acc-ann", members.get(0).account.id);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }
}
