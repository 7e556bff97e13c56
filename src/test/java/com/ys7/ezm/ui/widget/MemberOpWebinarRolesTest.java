/*
 * Signs the SDK in as "me", then shows MemberOpDialog twice and compares the OpType lists it
 * offers. The first pair is a union-host viewer and a union-host target. The second is a host
 * viewer and a member target, with setAudienceEnabled(true).
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.Models;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.widget.MemberOpDialog.OpType;
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter;
import com.ys7.ezm.ui.widget.rvbase.BaseDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Member-op sheet branches the role test does not reach: a union host gets nothing against
 * another union host but renaming (only the host may kick a union host), and in a webinar the host
 * gets "set as audience" and chat permission for a member, placed before the kick-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemberOpWebinarRolesTest {

    /**
     * Audio and video are active in every account, so only the roles decide what is missing from a
     * list.
     */
    private static Models.Account account(String id, int streamId, Models.ConferenceRole role) {
        return Models.Account.newBuilder().setId(id).setStreamId(streamId).setRole(role)
                .setAudioState(Models.DeviceState.DS_Active).setVideoState(Models.DeviceState.DS_Active).build();
    }

    /**
     * Shows the sheet and collects each item's OpType from the adapter in list order. It dismisses
     * the sheet before returning, so the two calls in the test never overlap.
     */
    private static List<OpType> offered(MemberOpDialog.Builder builder) {
        MemberOpDialog dialog = builder.showDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        List<OpType> ops = new ArrayList<>();
        for (BaseDto<?> item : ((BaseAdapter) list.getAdapter()).getData()) {
            ops.add((OpType) item.getData());
        }
        dialog.dismiss();
        return ops;
    }

    @Test
    public void unionHostOnUnionHostOnlyRenamesAndWebinarHostGetsAudienceAndChat() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup so the activity is created with it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        // Signs the SDK in as "me", so the owner accounts built with id "me" are the current user.
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);

        Models.Account other = account("u2", 2, Models.ConferenceRole.CR_UnionHost);
        // Union host on union host, interactive: only CHANGENAME, although the target's audio and
        // video are active.
        assertEquals(Collections.singletonList(OpType.CHANGENAME), offered(new MemberOpDialog.Builder(activity)
                .setAccount(other).setOwnerAccount(account("me", 1, Models.ConferenceRole.CR_UnionHost))
                .setMeetingId("room").setInteractive(true)));

        Models.Account member = account("m1", 3, Models.ConferenceRole.CR_Member);
        // With audience enabled, the host's list is the full host list with SETAUDIENCE and CHAT
        // inserted between VIDEO and KICKOUT.
        assertEquals(Arrays.asList(OpType.CHANGENAME, OpType.HOST, OpType.UNIONHOST, OpType.AUDIO, OpType.VIDEO,
                OpType.SETAUDIENCE, OpType.CHAT, OpType.KICKOUT), offered(new MemberOpDialog.Builder(activity)
                .setAccount(member).setOwnerAccount(account("me", 1, Models.ConferenceRole.CR_Host))
                .setMeetingId("room").setInteractive(true).setAudienceEnabled(true)));
    }
}
