/*
 * Runs the IM member search screen against a MockWebServer that answers one search with two
 * members of another corporation. One of them shares an IM id with an account already held in
 * SelectionHolder's static selection under a different corporation. Tapping that member must show
 * the duplicate-account dialog and leave it unselected. Tapping the other member selects it, so
 * the summary lists both names. The shared selection is cleared before and after the test, and the
 * server is started and shut down around it.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.DuplicateAccountDialog;
import com.pellalio.vcs.SelectionHolder;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.constant.MtCons;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * IM member search (MemberSearchIMActivity) over a mock server: duplicate IM ids across corps and the picks summary.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberSearchIMTest {

    /**
     * A new server for each test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // SelectionHolder's list is static, so it is emptied here to keep picks from carrying into
        // later tests.
        SelectionHolder.Companion.getSelectedAccounts().clear();
    }

    /** IM search (as CorpMemberViewModel opens it): the same IM id under another corp is refused with the dialog. */
    @Test
    public void imSearchRefusesDuplicateImIdAndShowsPicks() throws Exception {
        // The mock server's root URL serves as the SDK host, so the search request goes to it.
        TestHost.start(server.url("/").toString(), "token-1");
        MtAccount held = new MtAccount();
        held.id = "acc-bob-a";
        held.corp_id = "corp-A";
        held.im_acc_id = "im-x";
        held.nickname = "Bob";
        SelectionHolder.Companion.getSelectedAccounts().clear();
        // The held account is in corp-A with IM id im-x; the search result below carries the same
        // IM id under corp-B.
        SelectionHolder.Companion.getSelectedAccounts().add(held);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches the screen for a result from a plain activity; its intent is then read with
        // getNextStartedActivityForResult.
        MemberSearchIMActivity.launch(true, picker, "corp-A", "session-1", new ArrayList<MtGetMemberBean>(),
                new ArrayList<MtGetMemberBean>(), 3, MtCons.MEMBER_QUERY_TYPE_INTERNAL, false, false);
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<MemberSearchIMActivity> screen =
                Robolectric.buildActivity(MemberSearchIMActivity.class, open).setup();
        MemberSearchIMActivity search = screen.get();
        // Laying out the decor view gives the result list the size asserted next.
        meetingserver.RoomEntry.layOut(search.getWindow().getDecorView());
        assertTrue("the result list has a size", search.findViewById(R.id.pullToRefreshRecyclerView).getWidth() > 0
                && search.findViewById(R.id.pullToRefreshRecyclerView).getHeight() > 0);
        // The single queued response returns two members: position 0 shares im-x with the held
        // account, and position 1 has its own IM id.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"total\":2,\"items\":["
                + "{\"id\":\"ca-1\",\"corp_id\":\"corp-B\",\"nickname\":\"Bob\",\"member_type\":0,\"corporation\":{\"name\":\"CorpB\"},\"account\":"
                + "{\"id\":\"acc-bob-b\",\"corp_id\":\"corp-B\",\"im_acc_id\":\"im-x\",\"nickname\":\"Bob\",\"mobile\":\"\"}},"
                + "{\"id\":\"ca-2\",\"corp_id\":\"corp-B\",\"nickname\":\"Cid\",\"member_type\":0,\"corporation\":{\"name\":\"CorpB\"},\"account\":"
                + "{\"id\":\"acc-cid\",\"corp_id\":\"corp-B\",\"im_acc_id\":\"im-c\",\"nickname\":\"Cid\",\"mobile\":\"\"}}]}}"));
        EditText etSearch = search.findViewById(R.id.etSearch);
        etSearch.setText("B");
        // The search action sends the request; takeRequest waits up to five seconds for it to
        // arrive.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        RecyclerView rvList = ((com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView)
                search.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView();
        // Polls up to 100 times at 20 ms each, about two seconds, idling the main looper so the
        // posted response binds both rows.
        for (int i = 0; i < 100 && (rvList.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lays the list out by hand so view holders exist for the rows that are clicked.
        rvList.measure(0, 0);
        rvList.layout(0, 0, 1080, 1920);
        rvList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRoot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the row whose IM id is already held opens DuplicateAccountDialog instead of
        // selecting it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DuplicateAccountDialog);
        rvList.measure(0, 0);
        rvList.layout(0, 0, 1080, 1920);
        TextView bobSelector = rvList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelector);
        // After the refusal, the row's selector still shows the unselected icon text.
        assertEquals(search.getString(R.string.ezm_icon_unselected), bobSelector.getText().toString());

        // Scrolls and then measures with an exact 1080 by 1920 spec, so position 1 gets a view
        // holder to click.
        rvList.scrollToPosition(1);
        rvList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rvList.layout(0, 0, 1080, 1920);
        rvList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llRoot).performClick();
        TextView tvSelected = search.findViewById(R.id.tvSelected);
        // The summary count is 2, the held account plus the one just picked, and the names are
        // joined with "、" in that order.
        assertEquals(search.getString(R.string.ys_im_group_sets_manage_member_select_format2, 2), tvSelected.getText().toString());
        assertEquals("Bob、Cid", ((TextView) search.findViewById(R.id.tvSelectedNames)).getText().toString());
        // Dismisses the dialog and tears the screen down, so nothing stays showing into later
        // tests.
        ShadowDialog.getLatestDialog().dismiss();
        screen.pause().stop().destroy();
    }
}
