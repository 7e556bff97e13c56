package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meetingserver.MeetingServer;

/**
 * The organisation member picker (MemberSelectViewModel, outside IM): the room's members seed the
 * selection, the member search's answer replaces it, and members without an account id, which
 * cannot be keyed, come back in the result unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VcsServerTest.RealSleepClock.class)
public class MemberSelectViewModelTest {
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--app", "test-app-id:test-app-key"})).start();
        // The token matches the account registered with the server on the line above.
        TestHost.start(server.httpUrl(), "tok-me");
        MtLoginResponseData login = MtLoginResponseData.empty();
        login.account.id = "me";
        login.corp.id = "corp-me";
        EzmHelper.getInstance().setMtAccountData(login);
    }

    @After
    public void tearDown() {
        // The accessor is shared across tests, so its members are cleared here before the server
        // is stopped.
        RoomLiveData.accessor.reset();
        server.stop();
    }

    @Test
    public void searchAnswerReplacesTheSelectionAndUnkeyedMembersStay() {
        MtGetMemberBean alice = new MtGetMemberBean();
        alice.account = new MtAccount();
        alice.account.id = "alice";
        alice.account.nickname = "Alice";
        // Has no account and so no id. The test expects it to be left out of the selection but
        // kept in the result.
        MtGetMemberBean byPhoneOnly = new MtGetMemberBean();
        RoomLiveData.accessor.getMembers().setValue(Arrays.asList(alice, byPhoneOnly));

        MemberSelectViewModel picker = new MemberSelectViewModel();
        picker.setup("corp-other", null);
        // Lets the picker's posted updates run before its LiveData values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("only keyed members are selected", 1, picker.getStatsLiveData().getValue().getMemberCount());
        assertEquals("Alice", picker.getSelectedNamesLiveData().getValue());

        // the member search comes back with nobody ticked
        Intent answer = new Intent().putParcelableArrayListExtra("EXTRA_MEMBERS", new ArrayList<MtGetMemberBean>());
        picker.onActivityResult(Activity.RESULT_OK, answer);
        assertEquals(0, picker.getStatsLiveData().getValue().getMemberCount());

        picker.submitSelection();
        assertTrue(picker.getDoneLiveData().getValue());
        List<MtGetMemberBean> result = RoomLiveData.accessor.getMembers().getValue();
        assertEquals(1, result.size());
        // assertSame expects the very same object to come back, not an equal copy.
        assertSame(byPhoneOnly, result.get(0));
    }
}
