/*
 * Boots the application under Robolectric on SDK 35. It then checks three things: the manifest
 * starts MyApplication, App.INSTANCE holds that same object, and the package manager resolves each
 * declared push receiver, the push service, WXEntryActivity and the fileprovider authority.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyApplicationTest {

    @Test
    public void startsFromManifestAndSetsAppInstance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, App.INSTANCE);

        PackageManager pm = app.getPackageManager();
        String[] receivers = {"JPushReceiver", "XMPushReceiver", "MyWakedResultReceiver", "DownloadReceiver", "EzsdkReceiver"};
        for (String r : receivers) {
            // The receiver name is the assertion message, so a failure names the entry that did
            // not resolve. getReceiverInfo throws NameNotFoundException for an unknown component,
            // which also fails the test.
            assertNotNull(r, pm.getReceiverInfo(new ComponentName(app, "com.hikvision.mylibrary.service." + r), 0));
        }
        assertNotNull(pm.getServiceInfo(new ComponentName(app, "com.hikvision.mylibrary.service.PushService"), 0));
        assertNotNull(pm.getActivityInfo(new ComponentName(app, "com.hikvision.hke.wxapi.WXEntryActivity"), 0));
        // resolveContentProvider returns null rather than throwing when no provider holds the
        // authority, hence assertNotNull.
        assertNotNull(pm.resolveContentProvider("com.hikvision.hke.fileprovider", 0));
    }
}
