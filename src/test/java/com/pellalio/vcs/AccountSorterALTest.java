/*
 * Checks the gallery sorter's order and paging using accounts built from a stream id, a role and a
 * video state. Accounts are added one at a time, usually with a 3 ms sleep between them so each
 * one gets a later join time. Pages are then compared by stream id. Each test sets the SDK context
 * before it creates a sorter.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;

import com.ys7.ezm.application.EzmSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Gallery order: members with video first in join order, then host, union host and the others
 * in join order; pages hold 8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class AccountSorterALTest {

    /**
     * The id and nickname come from the stream id, so stream 3 becomes id a3 and nickname n3. The
     * stream id is the value ids() reads back.
     */
    private static Models.Account account(int streamId, Models.ConferenceRole role, Models.DeviceState video) {
        return Models.Account.newBuilder().setId("a" + streamId).setNickname("n" + streamId)
                .setStreamId(streamId).setRole(role).setVideoState(video).build();
    }

    /**
     * Keeps the page's order, so the lists can be compared position by position.
     */
    private static List<Integer> ids(List<Models.Account> accounts) {
        List<Integer> ids = new ArrayList<>();
        for (Models.Account a : accounts) {
            ids.add(a.getStreamId());
        }
        return ids;
    }

    @Test
    public void sortsVideoThenRoleThenJoinTime() throws InterruptedException {
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        AccountSorter sorter = new AccountSorter();
        Models.DeviceState off = Models.DeviceState.DS_Closed;
        Models.DeviceState on = Models.DeviceState.DS_Active;
        Models.Account[] joined = {
                account(1, Models.ConferenceRole.CR_Member, off),
                account(2, Models.ConferenceRole.CR_UnionHost, off),
                account(3, Models.ConferenceRole.CR_Member, on),
                account(4, Models.ConferenceRole.CR_Host, off),
                account(5, Models.ConferenceRole.CR_Host, on),
                account(6, Models.ConferenceRole.CR_Member, off),
        };
        for (Models.Account a : joined) {
            sorter.add(a);
            Thread.sleep(3); // distinct join times
        }
        // Members with video come first: 3, then the host 5, by join time. So the host ranks above
        // others only among members without video. Then come host 4, union host 2, and members 1
        // and 6 in join order.
        assertEquals(java.util.Arrays.asList(3, 5, 4, 2, 1, 6), ids(sorter.getPageAccounts(0)));
        // The top account is the same as the first one on page 0 here: stream 3.
        assertEquals(3, sorter.getTopAccount().getStreamId());

        // Member 1 turns video on: it moves up among the video members, by its join time.
        sorter.update(account(1, Models.ConferenceRole.CR_Member, on), true, false);
        // Member 1 joined before 3 and 5, so it goes ahead of both. The accounts without video
        // keep their order: 4, 2, 6.
        assertEquals(java.util.Arrays.asList(1, 3, 5, 4, 2, 6), ids(sorter.getPageAccounts(0)));
    }

    @Test
    public void pagesHoldEightAndTheLastPageIsTheFinalEight() throws InterruptedException {
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        AccountSorter sorter = new AccountSorter();
        for (int i = 1; i <= 10; i++) {
            sorter.add(account(i, Models.ConferenceRole.CR_Member, Models.DeviceState.DS_Closed));
            Thread.sleep(3);
        }
        // 10 accounts on pages of 8 give 2 pages.
        assertEquals(2, sorter.getPageCount());
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), ids(sorter.getPageAccounts(0)));
        // Page 1 does not hold just the leftover 9 and 10. It holds the last eight accounts, so it
        // shares 3 to 8 with page 0.
        assertEquals(java.util.Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10), ids(sorter.getPageAccounts(1)));
    }

    @Test
    public void membersJoiningInTheSameMillisecondAreAllKept() {
        EzmSDK.setContext(RuntimeEnvironment.getApplication());
        AccountSorter sorter = new AccountSorter();
        // With no sleep, several accounts can share a join time. None may replace another, and the
        // order stays the order in which they were added.
        for (int i = 1; i <= 6; i++) {
            sorter.add(account(i, Models.ConferenceRole.CR_Member, Models.DeviceState.DS_Closed));
        }
        assertEquals(6, sorter.getAccountCount());
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5, 6), ids(sorter.getPageAccounts(0)));
    }
}
