package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.RoomParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Join by number, opened as the home screen opens it (EzmHelper.openJoinPage).
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @Test
    public void joinWithNumberOpensRoomEntryEmptyNumberDoesNot() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        Application app = RuntimeEnvironment.getApplication();
        EzmHelper.getInstance().openJoinPage(null, true, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(JoinMeetingActivity.class.getName(), open.getComponent().getClassName());

        JoinMeetingActivity activity = Robolectric.buildActivity(JoinMeetingActivity.class, open).setup().get();
        EditText etId = activity.findViewById(R.id.etId);
        EditText etName = activity.findViewById(R.id.etName);
        Button btnJoin = activity.findViewById(R.id.btnJoin);

        // An empty number keeps the join button off, and a blank number entered anyway opens nothing.
        etName.setText("tester");
        assertFalse(btnJoin.isEnabled());
        etId.setText("  ");
        btnJoin.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        etId.setText("12345678");
        assertTrue(btnJoin.isEnabled());
        // ButterKnife takes the next tap once the main loop has run past the last one
        shadowOf(Looper.getMainLooper()).idle();
        btnJoin.performClick();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingProxyActivity.class.getName(), entry.getComponent().getClassName());
        RoomParam param = entry.getParcelableExtra("KEY_PARAM");
        assertEquals("12345678", param.getRoomNo());
        assertEquals("tester", param.getNickname());
    }
}
