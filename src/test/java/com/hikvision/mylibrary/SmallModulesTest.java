package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
        assertNull(page.call("UniappBridgeModule", "setBooSharedPreferences",
                "[{\"spName\":\"settings\",\"key\":\"voice\",\"value\":true}]"));
        assertTrue(page.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("voice", false));
    }

    @Test
    public void requestNotificationPermissionAnswersWithItsCode() throws Exception {
        HostPage page = new HostPage();
        assertEquals("返回数据=", ((JSONObject) page.call("PermissionModule", "requestNotificationPermission", "[{}]")).getString("code"));
        assertNull(page.call("PermissionModule", "requestNotificationPermission", "[null]"));
    }
}
