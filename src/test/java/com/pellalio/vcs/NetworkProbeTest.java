package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;
import com.pellalio.vcs.impl.NetworkTestImpl;
import com.pellalio.vcs.menu.ProbeNetLevel;
import com.pellalio.vcs.util.NetworkProbeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The network probe as the SDK runs it before a meeting: NetworkProbeHelper drives its own
 * RoomClient (sdk number 50505050) through the media engine stand-in, which has no network to
 * measure and ends every probe round with "none", a moment later from a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class NetworkProbeTest {

    @Test
    public void probeWithoutAnswersEndsInError() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsServer.getInstance().init(activity.getApplication());
        List<String> calls = new ArrayList<>();
        ProbeInfoBean[] result = new ProbeInfoBean[2];
        NetInfoBean[] info = new NetInfoBean[1];
        NetworkProbeHelper helper = NetworkProbeHelper.getInstance();
        helper.setNetworkTestListener(new NetworkTestImpl() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void complete(ProbeInfoBean upload, ProbeInfoBean download, NetInfoBean netInfo) {
                calls.add("complete");
                result[0] = upload;
                result[1] = download;
                info[0] = netInfo;
            }
        });
        helper.initWithoutMeeting(activity, "127.0.0.1", 9000);

        // 30 s: three rounds, each ended by the engine with "none"
        helper.startNetworkTest(1000, 2000, 30, 3001);
        for (int i = 0; i < 100 && !calls.contains("complete"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        helper.release();

        assertEquals("[start, complete]", calls.toString());
        assertNotNull(result[0]);
        assertEquals(0, result[0].delay);
        assertEquals(ProbeNetLevel.ERROR, result[0].probeNetLevel);
        assertEquals(ProbeNetLevel.ERROR, result[1].probeNetLevel);
        // nothing came back over the stream path
        assertFalse(info[0].streamNetwork);
        assertTrue(info[0].delay == 0);
    }
}
