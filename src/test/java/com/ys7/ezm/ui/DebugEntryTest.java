/*
 * Drives the debug entry path end to end under Robolectric. The SDK is started, EzmHelper opens
 * the meet-now screen, a typed title opens the debug settings screen, and its quality item opens
 * the quality screen. Each hop is checked by reading the next started intent from the
 * application's shadow and then building that activity from the intent. A second test opens the
 * environment dialog on the host settings screen and confirms a picked row. It then reopens the
 * dialog and confirms without a tap, to check that the saved host stays the same.
 */
package com.ys7.ezm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellalio.vcs.AppSettings;
import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The meet-now title "ezmdebug" (any case) opens the debug settings; their quality item opens the
 * quality screen, which shows the network type.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugEntryTest {

    @Test
    public void debugTitleOpensDebugSettingsAndQualityScreen() {
        // Starts the SDK host with a fixed token, so the screens below can be built without
        // signing in through the UI.
        TestHost.start("http://127.0.0.1:9/", "token-1");
        Application app = RuntimeEnvironment.getApplication();
        // EzmSDK keeps the first Application it is given: in a run of several tests, this test hands it its own.
        EzmSDK.setContext(app);
        EzmHelper.getInstance().openImmediatePage(null, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImmediateActivity.class.getName(), open.getComponent().getClassName());
        ImmediateActivity immediate = Robolectric.buildActivity(ImmediateActivity.class, open).setup().get();
        // Empties the queue of started intents, so the null check below sees only what typing a
        // title starts.
        shadowOf(app).clearNextStartedActivities();

        EditText etTitle = immediate.findViewById(R.id.etTitle);
        etTitle.setText("my meeting");
        // An ordinary title starts nothing; only the debug keyword opens the settings, and it is
        // matched here in mixed case.
        assertNull(shadowOf(app).getNextStartedActivity());
        etTitle.setText("EzmDebug");
        Intent debug = shadowOf(app).getNextStartedActivity();
        assertEquals(DebugSettingActivity.class.getName(), debug.getComponent().getClassName());

        DebugSettingActivity settings = Robolectric.buildActivity(DebugSettingActivity.class, debug).setup().get();
        // A zero height would mean the item is laid out hidden, and a click on it would then prove
        // nothing a user could do.
        assertTrue("the quality item has a size", settings.findViewById(R.id.llQualityMonitoring).getHeight() > 0);
        settings.findViewById(R.id.llQualityMonitoring).performClick();
        Intent quality = shadowOf(app).getNextStartedActivity();
        assertEquals(QualityMonitoringActivity.class.getName(), quality.getComponent().getClassName());
        QualityMonitoringActivity screen = Robolectric.buildActivity(QualityMonitoringActivity.class, quality).setup().get();
        // Only the prefix is checked, since the rest of the line depends on the network the test
        // runs on.
        assertTrue(((TextView) screen.findViewById(R.id.tvContent)).getText().toString().startsWith("Network type: "));
    }

    /** The host screen's environment list: confirming it without a tap saves the host it shows checked. */
    @Test
    public void envDialogConfirmedWithoutATapSavesTheHostItShowsChecked() {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        HostSetsActivity hosts = Robolectric.buildActivity(HostSetsActivity.class).setup().get();
        hosts.findViewById(R.id.tvEnv).performClick();
        AlertDialog env = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 with id 2 ticks the third row before OK is pressed.
        env.getListView().performItemClick(null, 2, 2);
        env.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper, so the saved host can be read
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = AppSettings.getHost();
        assertEquals(env.getListView().getItemAtPosition(2), chosen);

        hosts.findViewById(R.id.tvEnv).performClick();
        // The same dialog instance shows again, so its list still holds the same rows and the same
        // checked position.
        assertTrue(env.isShowing());
        env.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming with no new tap keeps the row already checked, so the saved host does not
        // change.
        assertEquals(chosen, AppSettings.getHost());
    }
}
