/*
 * Mounts MemberListFragment in a bare AppCompatActivity, with "me" as the logged-in account and
 * four accounts in the fragment's static list. It lays the RecyclerView out at a fixed size, then
 * builds one string of markers per row, covering role text, the self tag and the share icon. That
 * string is compared with the expected order and marks. Finally the own row is tapped and the
 * newest dialog must be a MemberOpDialog that is showing.
 */
package com.ys7.ezm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.Models;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.widget.MemberOpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The member tab of the room's member sheet: hosts and union hosts go on top (each one above those
 * listed before it), the others keep their order; the own row carries the "me" tag and the sharer's
 * row the share icon; a tap on a row opens the member-op sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemberListOrderTest {

    /**
     * Builds an account with only the id, stream id and role set.
     */
    private static Models.Account account(String id, int streamId, Models.ConferenceRole role) {
        return Models.Account.newBuilder().setId(id).setStreamId(streamId).setRole(role).build();
    }

    @Test
    public void hostsOnTopWithSelfAndSharerMarked() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, because the activity's views are created during
        // setup.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // The context and login data with id "me" let the fragment tell which row is the own one.
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);

        // The accounts list lives on the companion object, so it is cleared first to drop entries
        // left by earlier tests.
        MemberListFragment.Companion.getAccounts().clear();
        // The input order is a, h, me, u. h goes on top, giving h, a. me stays, giving h, a, me. u
        // goes above everything, giving u, h, a, me, the order checked below.
        MemberListFragment.Companion.getAccounts().add(account("a", 1, Models.ConferenceRole.CR_Member));
        MemberListFragment.Companion.getAccounts().add(account("h", 2, Models.ConferenceRole.CR_Host));
        MemberListFragment.Companion.getAccounts().add(account("me", 3, Models.ConferenceRole.CR_Member));
        MemberListFragment.Companion.getAccounts().add(account("u", 4, Models.ConferenceRole.CR_UnionHost));
        MemberListFragment fragment = new MemberListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_ROOM_ID", "room");
        // The sharing id "a" is what should put the share icon on a's row.
        args.putString("EXTRA_SHARING_ID", "a");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, and idling then runs whatever the
        // fragment posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Without measure and layout no view holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String[] order = {"u", "h", "a", "me"};
        assertEquals(order.length, list.getAdapter().getItemCount());
        StringBuilder rows = new StringBuilder();
        // Each row adds "id:", then its role text with a comma if shown, then "self," and "share,"
        // if shown, then a space.
        for (int i = 0; i < order.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(order[i]).append(':')
                    .append(row.findViewById(R.id.tvRole).getVisibility() == View.VISIBLE
                            ? ((TextView) row.findViewById(R.id.tvRole)).getText() + "," : "")
                    .append(row.findViewById(R.id.tvRoleSelf).getVisibility() == View.VISIBLE ? "self," : "")
                    .append(row.findViewById(R.id.ivShareState).getVisibility() == View.VISIBLE ? "share," : "")
                    .append(' ');
        }
        String host = activity.getString(R.string.ys_mt_room_mem_manage_role_host);
        String unionHost = activity.getString(R.string.ys_mt_room_mem_manage_role_unionhost);
        // Only the two hosts show role text; a carries only the share mark and me only the self
        // tag.
        assertEquals("u:" + unionHost + ", h:" + host + ", a:share, me:self, ", rows.toString());

        // A tap on the own row opens the member-op sheet for that member.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.llRoot).performClick();
        // Idling lets the click's dialog show before it is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MemberOpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
