package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meet-now title "ezmdebug" (any case) opens the debug settings; their quality item opens the
 * quality screen, which shows the network type.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugEntryTest {

    @Test
    public void debugTitleOpensDebugSettingsAndQualityScreen() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        Application app = RuntimeEnvironment.getApplication();
        EzmHelper.getInstance().openImmediatePage(null, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImmediateActivity.class.getName(), open.getComponent().getClassName());
        ImmediateActivity immediate = Robolectric.buildActivity(ImmediateActivity.class, open).setup().get();
        shadowOf(app).clearNextStartedActivities();

        EditText etTitle = immediate.findViewById(R.id.etTitle);
        etTitle.setText("my meeting");
        assertNull(shadowOf(app).getNextStartedActivity());
        etTitle.setText("EzmDebug");
        Intent debug = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), debug.getComponent().getClassName());

        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class, debug).setup().get();
        assertTrue("the quality item has a size", settings.findViewById(R.id.llQualityMonitoring).getHeight() > 0);
        settings.findViewById(R.id.llQualityMonitoring).performClick();
        Intent quality = shadowOf(app).getNextStartedActivity();
        assertEquals(QualityMonitoringActivity.class.getName(), quality.getComponent().getClassName());
        QualityMonitoringActivity screen = Robolectric.buildActivity(QualityMonitoringActivity.class, quality).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tvContent)).getText().toString().startsWith("Network type: "));
    }
}
