package com.ys7.ezm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.http.response.bean.MtConference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalledPageOpenerTest {

    /** Named like the SDK's meeting screen: the busy state goes by activity names. */
    public static class RoomActivity extends Activity {
    }

    private int successes;

    private final EzmCallback callback = new EzmCallback() {
        @Override
        public void onSuccess(MtConference conference, ArrayList<MtCallTarget> callTargets) {
            successes++;
        }

        @Override
        public void onError(String code, String msg) {
        }
    };

    private static Map<String, String> call(String roomNo, String callId) {
        Map<String, String> params = new HashMap<>();
        params.put("roomNo", roomNo);
        params.put("callId", callId);
        params.put("callingType", "1");
        params.put("flag", "no_query");
        return params;
    }

    @Test
    public void sameCallOpensOnceAndABusyDeviceDoesNotOpen() throws Exception {
        TestHost.start("http://127.0.0.1:9/", "token-1");
        // Clear of the shared 1 s double-tap window another test may have opened.
        Thread.sleep(1100);

        EzmHelper.getInstance().openCalledPage(call("100", "c1"), callback);
        assertEquals(1, successes);
        assertEquals("c1", CalledPageOpener.INSTANCE.getCalledCache().get("100").getFirst());

        // The same room and call id again is dropped at once.
        EzmHelper.getInstance().openCalledPage(call("100", "c1"), callback);
        assertEquals(1, successes);

        // Past the 1 s double-tap window, while in a meeting: answered busy, no page.
        Thread.sleep(1100);
        Activity room = Robolectric.buildActivity(RoomActivity.class).get();
        EzmSDK.getEzmLifecycleListener().onActivityCreated(room, null);
        EzmHelper.getInstance().openCalledPage(call("200", "c2"), callback);
        assertEquals(1, successes);
        assertNull(CalledPageOpener.INSTANCE.getCalledCache().get("200"));
        EzmSDK.getEzmLifecycleListener().onActivityDestroyed(room);
    }
}
