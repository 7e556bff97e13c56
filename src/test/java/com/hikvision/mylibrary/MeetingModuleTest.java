/*
 * Drives the contact picker end to end. A MeetingModule call starts
 * MeetingRequestContactListActivity, which asks JS for contacts through interfaceRequest events,
 * and reFreshData calls answer with staff lists. The test checks the selection counters, that a
 * search sends its keyword and keeps earlier checks, and that confirming sends ysCallUsers and
 * then finishes the activity. layout() runs after each list change so the RecyclerView has row
 * views to click.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hikvision.mylibrary.ui.ContactBean;
import com.hikvision.mylibrary.ui.MeetingRequestContactListActivity;
import com.hikvision.ymlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MeetingModuleTest {

    /**
     * Passed as the argument array of reFreshData. It holds three staff, which become the three
     * rows counted below.
     */
    private static final String CONTACTS = "[{\"staffs\":[{\"id\":\"1\",\"name\":\"A\",\"dept\":\"研发\"},"
            + "{\"id\":\"2\",\"name\":\"B\",\"dept\":\"测试\"},{\"id\":\"3\",\"name\":\"C\",\"dept\":\"产品\"}]}]";

    /**
     * Measures and lays out the list at 1080x1920 so that getChildAt finds row views.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static String text(MeetingRequestContactListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactPickerSearchesChecksAndConfirmsTheCall() throws Exception {
        HostPage page = new HostPage();
        page.call("MeetingModule", "openContactList", "[{\"roomNo\":\"R100\",\"callType\":2}]");
        // The module only starts the activity. The test builds it from the recorded intent, so the
        // room number and call type in its extras reach it.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        MeetingRequestContactListActivity activity =
                Robolectric.buildActivity(MeetingRequestContactListActivity.class, started).setup().get();
        HostPage.Event ask = page.lastEvent("interfaceRequest");
        assertEquals("ysUserChoose", ask.params.get("type"));
        // On start, the picker asks for contacts with an empty keyword.
        assertEquals("", ask.params.get("keyword"));

        page.call("MeetingModule", "reFreshData", CONTACTS);
        RecyclerView list = activity.findViewById(R.id.rv_meeting_contacts);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Each click toggles a row. Two clicks give 2 selected, with names joined by commas in the
        // summary, and clicking B again drops the count back to 1.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("已选择：2人", text(activity, R.id.tv_select_title));
        assertEquals("A,B", text(activity, R.id.tv_select_contacts));
        assertEquals("确定（2）", text(activity, R.id.tv_select_btn));
        list.getChildAt(1).performClick();
        assertEquals("已选择：1人", text(activity, R.id.tv_select_title));

        // search: JS answers with a new list; A stays checked
        EditText search = activity.findViewById(R.id.et_meeting_contacts_search);
        search.setText("A");
        // The search fires on IME_ACTION_DONE and sends the typed text as the keyword. The list
        // only changes once JS answers with reFreshData.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("A", page.lastEvent("interfaceRequest").params.get("keyword"));
        page.call("MeetingModule", "reFreshData", "[{\"staffs\":[{\"id\":\"1\",\"name\":\"A\",\"dept\":\"研发\"}]}]");
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        // A is still checked after the list is reloaded, so the selection is kept apart from the
        // rows currently shown.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_meeting_contexts_cb)).isChecked());

        activity.findViewById(R.id.tv_select_btn).performClick();
        HostPage.Event call = page.lastEvent("interfaceRequest");
        assertEquals("ysCallUsers", call.params.get("type"));
        assertEquals("R100", call.params.get("roomNo"));
        assertEquals(2, call.params.get("callType"));
        // userList holds ContactBean objects, not JSON maps, and each selected contact has a
        // callId filled in.
        List<?> users = (List<?>) call.params.get("userList");
        assertEquals(1, users.size());
        assertEquals("A", ((ContactBean) users.get(0)).getName());
        assertNotNull(((ContactBean) users.get(0)).getCallId());
        assertTrue(activity.isFinishing());
    }
}
