/*
 * Drives the corporation member picker against a mock HTTP server. Each queued answer describes
 * one level: the corporation, the members directly in it, and its sub-departments. On a level with
 * one member and one department, the member is row 0 and the department is row 1. Request bodies
 * read with nextBody show which level was asked for: corp_id for the top level, pid for a
 * department. The third test replaces the host action with a proxy that records what the save
 * button passes on, and then resets the shared selection state.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.IMConfigBinder;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.strategy.ApplicationAction;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.InternalMemberChooseIMHxActivity;
import com.ys7.ezm.ui.MemberSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The corporation member picker (CorpMemberViewModel): it opens on the own corporation's
 * top level, a member can be ticked, a department opens its own level, and search opens the
 * member search for that corporation. The meeting-server stand-in has no organisation tree,
 * so a mock server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CorpMemberPickerTest {
    @Rule
    public final MockHttp http = new MockHttp();

    /**
     * Joins raw JSON fragments into one level answer, always for corporation corp-1, Acme. An
     * empty string for accounts or orgs gives an empty array.
     */
    private static String level(String accounts, String orgs) {
        return "{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"cur_corp\":{\"id\":\"corp-1\",\"name\":\"Acme\"},"
                + "\"directly_acc_list\":[" + accounts + "],\"directly_org_list\":[" + orgs + "]}}";
    }

    /**
     * Waits until the adapter holds more than position items. It then scrolls to that position,
     * measures with unspecified specs and lays out at 1080x1920 so the holder is created and
     * bound. It fails with the item count if there is still no holder.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) throws InterruptedException {
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() <= position; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        org.junit.Assert.assertNotNull("row " + position + " of " + list.getAdapter().getItemCount(),
                list.findViewHolderForAdapterPosition(position));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Starts the SDK against the stub server, signed in as "me" of the corporation Acme (corp-1). */
    private void startSdkAsMeOfAcme() throws Exception {
        // The mock answers the organisation-level path, which every level request here uses.
        http.startSdk("/vcs/corporation/list-expose-org");
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        // The corp id set here is the one the first level request must carry.
        me.corp.id = "corp-1";
        me.corp.name = "Acme";
        EzmHelper.getInstance().setMtAccountData(me);
    }

    @Test
    public void pickAMemberOpenADepartmentAndSearch() throws Exception {
        startSdkAsMeOfAcme();
        // The top-level answer is queued before the picker is built, because building it sends the
        // first request.
        http.answers.add((level(
                "{\"id\":\"ca-ann\",\"nickname\":\"Ann\",\"role\":0,\"account\":{\"id\":\"ann\",\"corp_id\":\"corp-1\"}}",
                "{\"id\":\"org-sales\",\"name\":\"Sales\",\"corp_id\":\"corp-1\",\"org_count\":0}")));

        InternalMemberChooseIMHxActivity picker = Robolectric.buildActivity(InternalMemberChooseIMHxActivity.class).setup().get();
        // Lays out the whole window so the list and its rows get real sizes.
        meetingserver.RoomEntry.layOut(picker.getWindow().getDecorView());
        assertTrue("the org list has a size", picker.findViewById(R.id.pullToRefreshRecyclerView).getWidth() > 0
                && picker.findViewById(R.id.pullToRefreshRecyclerView).getHeight() > 0);
        String first = http.nextBody();
        assertTrue(first, first.contains("corp_id=corp-1"));
        RecyclerView list = ((com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView)
                picker.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView();

        // Row 0 is the member Ann, and row 1 is the department Sales.
        RecyclerView.ViewHolder ann = row(list, 0);
        assertEquals("Ann", ((TextView) ann.itemView.findViewById(R.id.tvNickname)).getText().toString());
        // Clicking a member row ticks it. The row is fetched again after idling before its
        // checkbox is read.
        ann.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(list, 0).itemView.findViewById(R.id.checkBox)).isChecked());

        // Queued before the department is opened, because opening it sends the next request.
        http.answers.add((level(
                "{\"id\":\"ca-bo\",\"nickname\":\"Bo\",\"role\":0,\"account\":{\"id\":\"bo\",\"corp_id\":\"corp-1\"}}", "")));
        RecyclerView.ViewHolder sales = row(list, 1);
        assertEquals("Sales", ((TextView) sales.itemView.findViewById(R.id.tvOrgName)).getText().toString());
        // The department opens its level through the tvDepSub view inside the row, not through a
        // click on the row.
        sales.itemView.findViewById(R.id.tvDepSub).performClick();
        String drill = http.nextBody();
        // A department level is requested by its id, sent as pid.
        assertTrue(drill, drill.contains("pid=org-sales"));
        // Waits until the list shows the Sales level, which has exactly one member.
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Bo", ((TextView) row(list, 0).itemView.findViewById(R.id.tvNickname)).getText().toString());

        picker.findViewById(R.id.cvSearch).performClick();
        Intent search = shadowOf(picker).getNextStartedActivity();
        // Search opens the member search screen from the picker itself.
        assertEquals(MemberSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void aTickedMemberStaysTickedAfterGoingBackToItsLevel() throws Exception {
        startSdkAsMeOfAcme();
        // Fragments are kept so the same top level can be answered again after going back.
        String ann = "{\"id\":\"ca-ann\",\"nickname\":\"Ann\",\"role\":0,\"account\":{\"id\":\"ann\",\"corp_id\":\"corp-1\"}}";
        String sales = "{\"id\":\"org-sales\",\"name\":\"Sales\",\"corp_id\":\"corp-1\",\"org_count\":0}";
        http.answers.add(level(ann, sales));

        InternalMemberChooseIMHxActivity picker = Robolectric.buildActivity(InternalMemberChooseIMHxActivity.class).setup().get();
        meetingserver.RoomEntry.layOut(picker.getWindow().getDecorView());
        http.nextBody();
        RecyclerView list = ((com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView)
                picker.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView();
        row(list, 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(list, 0).itemView.findViewById(R.id.checkBox)).isChecked());

        // into Sales (the answer names Sales as the level shown), then back to the top level
        http.answers.add(level("{\"id\":\"ca-bo\",\"nickname\":\"Bo\",\"role\":0,\"account\":{\"id\":\"bo\",\"corp_id\":\"corp-1\"}}", "")
                .replace("\"directly_acc_list\"", "\"search_pid_org\":" + sales + ",\"directly_acc_list\""));
        row(list, 1).itemView.findViewById(R.id.tvDepSub).performClick();
        http.nextBody();
        for (int i = 0; i < 150 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Bo", ((TextView) row(list, 0).itemView.findViewById(R.id.tvNickname)).getText().toString());
        // Queued before going back, because going back requests the top level again.
        http.answers.add(level(ann, sales));
        // Going back from Sales must request the top level by corp_id again, not reuse the Sales
        // level.
        picker.onBackPressed();
        String back = http.nextBody();
        assertTrue(back, back.contains("corp_id=corp-1"));
        // The list is rebuilt from the new answer, so row 0 is fetched on each pass until it shows
        // Ann.
        for (int i = 0; i < 150 && !"Ann".contentEquals(((TextView) row(list, 0).itemView.findViewById(R.id.tvNickname)).getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Ann", ((TextView) row(list, 0).itemView.findViewById(R.id.tvNickname)).getText().toString());
        // Ann's tick must survive leaving her level and rebuilding it from a new answer.
        assertTrue("Ann is still ticked", ((CheckBox) row(list, 0).itemView.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void saveHandsThePicksToTheHostForTheImSession() throws Exception {
        startSdkAsMeOfAcme();
        // An empty level is enough, because the picks come from the shared selection, not from the
        // list.
        http.answers.add(level("", ""));
        List<Object[]> chosen = new ArrayList<>();
        // The proxy records the argument array of each onChooseMember2 call and returns null for
        // every method.
        SetsController.INSTANCE.setAction((ApplicationAction) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ApplicationAction.class}, (p, m, a) -> {
                    if (m.getName().equals("onChooseMember2")) chosen.add(a);
                    return null;
                }));
        MtAccount ann = new MtAccount();
        ann.id = "ann";
        // Ann is put straight into the shared selection that save hands over; the finally block
        // clears it again.
        SelectionHolder.Companion.getSelectedAccounts().add(ann);
        Bundle extras = new Bundle();
        // The IM session config is passed as a binder under KEY_BINDER; its "session-1" must come
        // back in the fourth argument.
        extras.putBinder("KEY_BINDER", new IMConfigBinder(1, true, false, "session-1", null, null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InternalMemberChooseIMHxActivity.class).putExtras(extras);
        try {
            InternalMemberChooseIMHxActivity picker = Robolectric.buildActivity(InternalMemberChooseIMHxActivity.class, open).setup().get();
            picker.findViewById(R.id.btnSave).performClick();

            // A single save gives one call. Its second argument is the picked list, its third is
            // true, and its fourth is the session id.
            assertEquals(1, chosen.size());
            assertEquals(List.of(ann), chosen.get(0)[1]);
            assertEquals(true, chosen.get(0)[2]);
            assertEquals("session-1", chosen.get(0)[3]);
        } finally {
            // Resets the shared action, selection and binder so later tests do not see this test's
            // values.
            SetsController.INSTANCE.setAction(null);
            SelectionHolder.Companion.getSelectedAccounts().clear();
            SelectionHolder.Companion.setConfigBinder(null);
        }
    }
}
