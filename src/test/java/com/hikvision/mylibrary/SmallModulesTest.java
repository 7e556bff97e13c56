/*
 * Calls UniappBridgeModule and PermissionModule through the host page and checks both the answer
 * and the system-side effect. One call writes a boolean into named SharedPreferences. Another
 * requests POST_NOTIFICATIONS only while notifications are off. A third starts the
 * battery-optimization request screen only while the package is not exempt.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UniappBridgeModule and PermissionModule, through the host as the page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmallModulesTest {

    @Test
    public void setBooSharedPreferencesWritesTheFlagWithoutAnswer() throws Exception {
        HostPage page = new HostPage();
        // A null result means the module sends no answer, so the flag is read back straight from
        // SharedPreferences.
        assertNull(page.call("UniappBridgeModule", "setBooSharedPreferences",
                "[{\"spName\":\"settings\",\"key\":\"voice\",\"value\":true}]"));
        assertTrue(page.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("voice", false));
    }

    @Test
    public void requestNotificationPermissionAsksWhereOffAndAnswersTheState() throws Exception {
        HostPage page = new HostPage();
        // The answer's code ends with the current enabled state; with notifications on, no
        // permission request is made.
        assertEquals("返回数据=true", ((JSONObject) page.call("PermissionModule", "requestNotificationPermission", "[{}]")).getString("code"));
        assertNull(shadowOf(page.activity).getLastRequestedPermission());

        // Turning notifications off in the shadow makes the next call answer false and request
        // POST_NOTIFICATIONS.
        shadowOf(page.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("返回数据=false", ((JSONObject) page.call("PermissionModule", "requestNotificationPermission", "[{}]")).getString("code"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);
        // With a null argument object the module answers nothing.
        assertNull(page.call("PermissionModule", "requestNotificationPermission", "[null]"));
    }

    @Test
    public void requestIgnoreBatteryOptimizationsOpensTheSystemAskWhereNotExempt() throws Exception {
        HostPage page = new HostPage();
        // The shadow PowerManager starts with the package not exempt, so the call answers false
        // and starts the request screen for this package's URI.
        assertEquals("返回数据=false", ((JSONObject) page.call("PermissionModule", "requestIgnoreBatteryOptimizationsPermission", "[{}]")).getString("code"));
        Intent ask = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + page.app.getPackageName(), ask.getDataString());

        shadowOf(page.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(page.app.getPackageName(), true);
        assertEquals("返回数据=true", ((JSONObject) page.call("PermissionModule", "requestIgnoreBatteryOptimizationsPermission", "[{}]")).getString("code"));
        // getNextStartedActivity removes what it returns, so null here means the exempt call
        // started nothing new.
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
