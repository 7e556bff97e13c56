/*
 * Two screen checks run under Robolectric at SDK 35, and each starts the SDK and gives EzmSDK this
 * test's application first. The video parameter test resets the saved parameters, edits two fields
 * and saves, then reads the stored main frame rate. The member list test opens the list through
 * its static start and feeds it a chooser result that has the same count but a different member.
 * It then presses back and checks that the screen stays open.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.pellalio.vcs.AppSettings;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The video parameter screen's save and the member list's back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EzmuiScreensTest {
    /**
     * Robolectric's application for this test, handed to EzmSDK.setContext before any screen is
     * built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A cleared field: save neither crashes nor saves a changed field before it. */
    @Test
    public void clearedVideoParamFieldSavesNothing() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        EzmSDK.setContext(app);
        // Clearing the saved parameters makes the screen start from its defaults, so the stored
        // main frame rate after save is the 25 checked below.
        AppSettings.setVideoParam(null);
        VideoParamSetsActivity screen = Robolectric.buildActivity(VideoParamSetsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.fpsMain)).setText("30");
        ((EditText) screen.findViewById(R.id.fpsSub)).setText("");
        // With one field empty, the save writes nothing: the main frame rate stays 25 rather than
        // the 30 typed.
        screen.findViewById(R.id.btnOk).performClick();
        assertEquals(25, AppSettings.getVideoParam().getFpsMain());
    }

    /**
     * Builds member beans whose account id and nickname are both the given id, with the other
     * constructor arguments as zero, zero and null.
     */
    private static ArrayList<MtGetMemberBean> members(String... ids) {
        ArrayList<MtGetMemberBean> list = new ArrayList<>();
        for (String id : ids) {
            MtAccount account = new MtAccount();
            account.id = id;
            account.nickname = id;
            list.add(new MtGetMemberBean(account, 0, 0, null));
        }
        return list;
    }

    /** Bob swapped for Carol in the picker: back asks whether to save instead of dropping the change. */
    @Test
    public void sameCountOtherMembersAskBeforeBack() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        EzmSDK.setContext(app);
        MtConference conference = new MtConference();
        conference.account_id = "me";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a plain built activity leaves the list screen's intent on that activity's
        // shadow, where the next line picks it up.
        MemberListActivity.start(caller, conference, members("me", "bob"), 4);
        MemberListActivity screen = Robolectric.buildActivity(MemberListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.ivNavRight).performClick();
        // The right navigation button opens the member chooser; its intent is read from the list
        // screen's own shadow.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseMemberActivity.class.getName(), pick.getComponent().getClassName());
        // The result again holds two members but swaps the second one, so comparing counts alone
        // would find no change.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_MEMBERS", members("me", "carol")));

        screen.onBackPressed();
        // Back with an unsaved change keeps the screen open and shows a prompt instead of
        // finishing.
        assertFalse("back does not drop the change", screen.isFinishing());
        assertTrue("the save prompt shows", ShadowDialog.getLatestDialog().isShowing());
    }
}
