/*
 * Drives YMModule through the host page and reads what reached the Umeng MobclickAgent,
 * UMConfigure and UMCrash classes. The calls cover SDK start-up, channel, sign-in and sign-off,
 * account and success events, and fail events whose ID depends on the armstatus text. One test
 * sends the JPush registration broadcast first and checks that pushIdFunc answers the ID stored.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class YMModuleTest {

    /**
     * Returns the newest recorded event; it throws on an empty list, so call it only after a call
     * that records one.
     */
    private static MobclickAgent.Event lastEvent() {
        List<MobclickAgent.Event> events = MobclickAgent.getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void jsCallsStartUmengAndAnswer() throws Exception {
        HostPage page = new HostPage();
        JSONObject answer = (JSONObject) page.call("YMModule", "initYMSDK", "[{\"key\":\"k1\",\"pushSecret\":\"s1\"}]");
        // The code repeats pushSecret on both sides, as "s1返回数据=s1"; init also enables Java crash
        // logging and automatic page collection.
        assertEquals("s1返回数据=s1", answer.getString("code"));
        assertTrue(UMConfigure.isInitialized());
        assertTrue(UMCrash.getConfig().getBoolean("enableJavaLog"));
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.getPageCollectionMode());

        assertEquals("official", ((JSONObject) page.call("YMModule", "getYMChannel", "[{}]")).getString("code"));

        assertEquals("u1", ((JSONObject) page.call("YMModule", "onProfileSignIn", "[{\"accId\":\"u1\"}]")).getString("code"));
        assertEquals("u1", MobclickAgent.getSignedInAccount());
        page.call("YMModule", "onProfileAccount", "[{\"accId\":\"u1\",\"type\":\"pwd\",\"content\":\"1.2\"}]");
        assertEquals("account_login", lastEvent().id);
        assertEquals("u1", lastEvent().attributes.get("account"));
        // The info attribute ends with the API level the test runs on, 35 from @Config.
        assertTrue(lastEvent().attributes.get("info").endsWith("(API 35)"));
        // Sign-off answers the fixed code "ww" and clears the signed-in account.
        assertEquals("ww", ((JSONObject) page.call("YMModule", "onProfileSignOff", "[{}]")).getString("code"));
        assertNull(MobclickAgent.getSignedInAccount());

        // no params: no answer
        assertNull(page.call("YMModule", "initYMSDK", "[null]"));
    }

    @Test
    public void pushIdFuncAnswersTheIdJPushRegistered() throws Exception {
        HostPage page = new HostPage();
        page.app.sendBroadcast(PushReceiversTest.jpush(page.app, "cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", "rid-7"));
        HostPage.idle();
        assertEquals("rid-7", ((JSONObject) page.call("YMModule", "pushIdFunc", "[{}]")).getString("code"));
    }

    @Test
    public void successEventKeepsEventNameOutOfTheAttributes() throws Exception {
        HostPage page = new HostPage();
        // eventName becomes the event ID and is left out of both the attributes and the answer;
        // door and count stay as attributes, with 3 turned into the string "3".
        JSONObject answer = (JSONObject) page.call("YMModule", "onEvenYMSuccess",
                "[{\"eventName\":\"open_door\",\"door\":\"A1\",\"count\":3}]");
        assertEquals("open_door", lastEvent().id);
        assertEquals(2, lastEvent().attributes.size());
        assertEquals("A1", lastEvent().attributes.get("door"));
        assertEquals("3", lastEvent().attributes.get("count"));
        assertFalse(answer.getString("code").contains("eventName"));
    }

    @Test
    public void failEventIsChefangOnlyForExactly撤防() throws Exception {
        HostPage page = new HostPage();
        // Fields shared by every fail call; id is reported under the attribute name ids.
        String fields = "\"accId\":\"u1\",\"idtype\":\"1\",\"id\":\"42\",\"oprationTime\":\"t\",\"failMessage\":\"超时\",\"count\":\"1\"";
        page.call("YMModule", "onEvenYMFail", "[{\"armstatus\":\"撤防\"," + fields + "}]");
        assertEquals("uniapp_chefang_Fail", lastEvent().id);
        assertEquals("42", lastEvent().attributes.get("ids"));
        assertEquals(7, lastEvent().attributes.size());
        page.call("YMModule", "onEvenYMFail", "[{\"armstatus\":\"布防\"," + fields + "}]");
        assertEquals("uniapp_bufang_Fail", lastEvent().id);
        // Only the exact text 撤防 selects the chefang ID; a trailing space, 布防, or no armstatus all
        // fall to bufang.
        page.call("YMModule", "onEvenYMFail", "[{\"armstatus\":\"撤防 \"," + fields + "}]");
        assertEquals("uniapp_bufang_Fail", lastEvent().id);
        JSONObject answer = (JSONObject) page.call("YMModule", "onEvenYMFail", "[{" + fields + "}]");
        assertEquals("uniapp_bufang_Fail", lastEvent().id);
        // Even without armstatus the answer still lists the fields, with id as ids=42.
        assertTrue(answer.getString("code").contains("ids=42"));
    }
}
