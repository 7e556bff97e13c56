/*
 * Shows MemberOpDialog through its Builder for several pairs of viewer (the owner account) and
 * tapped member. It reads the OpType list behind the sheet's RecyclerView and compares it in
 * order. setUp signs the SDK in as account id "me" through EzmHelper, so a viewer built with id
 * "me" is the signed-in user. The last test checks that a dismiss listener given to the builder
 * runs.
 */
package com.ys7.ezm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalio.vcs.Models;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.widget.MemberOpDialog.OpType;
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter;
import com.ys7.ezm.ui.widget.rvbase.BaseDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The member-op sheet of the member list: which operations it offers to the viewer, by the
 * viewer's role and the tapped member's role, and that closing it runs the caller's dismiss
 * listener (the list clears its reference to the sheet there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemberOpDialogTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // The AppCompat theme is set before setup so the activity is created with it.
        activity = controller.setup().get();
        // An empty login record with only the account id filled in, set as the SDK's current
        // account.
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);
    }

    /**
     * Audio and video are active in every account built here; the roles and stream ids passed in
     * are what vary between cases.
     */
    private static Models.Account account(String id, int streamId, Models.ConferenceRole role) {
        return Models.Account.newBuilder().setId(id).setStreamId(streamId).setRole(role)
                .setAudioState(Models.DeviceState.DS_Active).setVideoState(Models.DeviceState.DS_Active).build();
    }

    /**
     * Shows the sheet and collects each item's OpType from the adapter's data in list order. It
     * dismisses the sheet before returning, so the next call starts with no sheet open. The casts
     * fail if the adapter is not a BaseAdapter or an item holds something other than an OpType.
     */
    private List<OpType> offered(MemberOpDialog.Builder builder) {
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
    public void hostGetsEveryMemberOperationWithKickOutLast() {
        Models.Account host = account("me", 1, Models.ConferenceRole.CR_Host);
        Models.Account member = account("m1", 2, Models.ConferenceRole.CR_Member);
        // Host viewer and an ordinary member, interactive: all six operations, with KICKOUT last.
        List<OpType> ops = offered(new MemberOpDialog.Builder(activity).setAccount(member)
                .setOwnerAccount(host).setMeetingId("room").setInteractive(true));
        assertEquals(Arrays.asList(OpType.CHANGENAME, OpType.HOST, OpType.UNIONHOST, OpType.AUDIO,
                OpType.VIDEO, OpType.KICKOUT), ops);
    }

    @Test
    public void unionHostCannotHandOverHostAndAudioModeDropsVideo() {
        Models.Account unionHost = account("me", 1, Models.ConferenceRole.CR_UnionHost);
        Models.Account member = account("m1", 2, Models.ConferenceRole.CR_Member);
        // A union-host viewer in audio mode: HOST and UNIONHOST are absent, and VIDEO is absent as
        // well.
        List<OpType> ops = offered(new MemberOpDialog.Builder(activity).setAccount(member)
                .setOwnerAccount(unionHost).setMeetingId("room").setInteractive(true).setAudioMode(true));
        assertEquals(Arrays.asList(OpType.CHANGENAME, OpType.AUDIO, OpType.KICKOUT), ops);
    }

    @Test
    public void memberOnSelfOnlyRenamesAndTogglesOwnDevices() {
        Models.Account self = account("me", 1, Models.ConferenceRole.CR_Member);
        // The same account is both viewer and target, and setInteractive is never called.
        List<OpType> ops = offered(new MemberOpDialog.Builder(activity).setAccount(self)
                .setOwnerAccount(self).setMeetingId("room"));
        assertEquals(Arrays.asList(OpType.CHANGENAME, OpType.AUDIO, OpType.VIDEO), ops);
        // Stated separately: a member acting on themself is never offered a kick-out.
        assertFalse(ops.contains(OpType.KICKOUT));
    }

    @Test
    public void dismissRunsTheCallersListener() {
        final boolean[] dismissed = {false};
        Models.Account self = account("me", 1, Models.ConferenceRole.CR_Member);
        MemberOpDialog dialog = new MemberOpDialog.Builder(activity).setAccount(self).setOwnerAccount(self)
                .setMeetingId("room").setOnDismissListener(d -> dismissed[0] = true).showDialog();
        dialog.dismiss();
        // Idles the main looper, so the listener has also run if the dismiss delivers it through a
        // posted message.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(dismissed[0]);
    }
}
