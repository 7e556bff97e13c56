package meetingserver;

import com.pellalio.vcs.VcsServer;

import java.lang.reflect.Field;

/**
 * Under Robolectric SystemClock.sleep returns at once, so VcsServer's once-a-second worker thread
 * spins and publishes registration heartbeats (QoS 0) thousands of times a second, which makes
 * the broker drop other QoS 0 messages. Once the connection is up, the tests switch that worker
 * idle; the heartbeat sent on subscribing has gone out by then.
 */
final class SdkTestClock {
    private SdkTestClock() {
    }

    static void quietHeartbeatWorker() throws Exception {
        Field active = VcsServer.class.getDeclaredField("active");
        active.setAccessible(true);
        active.setBoolean(VcsServer.getInstance(), false);
    }
}
