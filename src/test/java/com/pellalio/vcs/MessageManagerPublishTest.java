/*
 * Checks that MessageManager.publishMessage reports failure while the MQTT client is not
 * connected. The assertion runs right after the call with no waiting, so the listener must be
 * called before publishMessage returns.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A registration-topic publish made while the MQTT client is not connected tells its listener it
 * failed, as the room-topic publishes do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MessageManagerPublishTest {
    @Test
    public void publishWhileDisconnectedReportsFailure() {
        MessageManager manager = MessageManager.getInstance();
        // Precondition: nothing in this test connects the shared singleton, so it must start out
        // disconnected.
        assertFalse(manager.isConnect());
        List<String> outcomes = new ArrayList<>();

        manager.publishMessage(new byte[]{1}, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                outcomes.add("success");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable throwable) {
                outcomes.add("failure");
            }
        });

        // Exactly one outcome is expected, and it must be a failure.
        assertEquals(List.of("failure"), outcomes);
    }
}
