/*
 * Sends the broadcasts that JPush and Xiaomi push deliver and checks their effects through the
 * host page. A registration ID lands in the push SharedPreferences, and a received notification
 * raises a jpushMessage event. An opened notification becomes the newest answer to the callback
 * registered first. A Xiaomi message arrives as the same jpushMessage event.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.hikvision.mylibrary.ui.utillib.CommonUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** JPushReceiver and XMPushReceiver, reached by broadcasts through their manifest entries. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushReceiversTest {

    /**
     * Restricts the broadcast to this package and adds the package name as a category, so only
     * receivers whose intent filter lists that category match.
     */
    static Intent jpush(Context app, String action) {
        return new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
    }

    @Test
    public void jpushBroadcastsReachPrefsPageAndJsCallback() throws Exception {
        HostPage page = new HostPage();
        // The open-notification callback must be registered first, or the opened broadcast below
        // has no answer to deliver.
        page.call("JPushModule", "setOpenNotificationCallback", "[{}]");

        page.app.sendBroadcast(jpush(page.app, "cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "rid-1"));
        // The broadcast is delivered only once queued work runs, hence the idle call before each
        // assertion.
        HostPage.idle();
        assertEquals("rid-1", page.app.getSharedPreferences(CommonUtil.SP_PUSH, Context.MODE_PRIVATE)
                .getString(CommonUtil.KEY_PUSH_ID, null));

        page.app.sendBroadcast(jpush(page.app, "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.EXTRA", "{\"roomNo\":\"R1\"}"));
        HostPage.idle();
        assertEquals("{\"roomNo\":\"R1\"}", page.lastEvent("jpushMessage").params.get("message"));

        page.app.sendBroadcast(jpush(page.app, "cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"roomNo\":\"R2\"}"));
        HostPage.idle();
        // The opened notification's extra is answered unchanged as a string and is the newest
        // entry in page.answers.
        assertEquals("{\"roomNo\":\"R2\"}", page.answers.get(page.answers.size() - 1));
    }

    @Test
    public void xiaomiNotificationComesThroughJPush() throws Exception {
        HostPage page = new HostPage();
        MiPushMessage message = new MiPushMessage();
        // The expected message is the extra map serialized as JSON, not the description text.
        message.setNotified(true);
        message.setDescription("会议邀请");
        message.setExtra(Collections.singletonMap("roomNo", "R3"));
        page.app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .setPackage(page.app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        HostPage.idle();
        assertEquals("{\"roomNo\":\"R3\"}", page.lastEvent("jpushMessage").params.get("message"));
    }
}
