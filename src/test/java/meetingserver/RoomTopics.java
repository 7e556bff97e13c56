package meetingserver;

import com.pellalio.vcs.impl.MqttConnectStatusImpl;

import java.util.concurrent.CountDownLatch;

/**
 * RoomClient.setMqttServerId subscribes the room's two topics without waiting; the answer to the
 * enter that open() sends comes on them, so a test opens the room once both are subscribed.
 */
public final class RoomTopics {
    private RoomTopics() {
    }

    /** A status listener that counts the subscribed room topics down on the latch. */
    public static MqttConnectStatusImpl subscribed(CountDownLatch topics) {
        return new MqttConnectStatusImpl() {
            @Override
            public void connectionLost(Throwable t) {
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void subscribeCtrlTopicSuccess(String topic) {
                topics.countDown();
            }

            @Override
            public void subscribeCtrlTopicFailure(String topic, Throwable exception) {
            }
        };
    }
}
