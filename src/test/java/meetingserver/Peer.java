package meetingserver;

import com.pellalio.vcs.CustomPacket;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other participant of a test: a second device of another account, speaking the same frames
 * (the SDK's Packet and protobuf messages) on the same topics as the SDK does, so one JVM can
 * hold two clients while the SDK's own MQTT client is a singleton.
 */
public class Peer implements AutoCloseable {
    final String token;
    final String serverId;
    final MqttClient mqtt;
    final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();

    public Peer(MeetingServer server, String token, String... topics) throws MqttException {
        this.token = token;
        this.serverId = server.options.serverId;
        mqtt = new MqttClient("tcp://127.0.0.1:" + server.brokerPort(), token, new MemoryPersistence());
        mqtt.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                Packet p = Packet.parse(message.getPayload());
                if (p != null) received.add(p);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        // Moquette 0.17 takes a connection as connected only once its CONNACK is written; a SUBSCRIBE that comes
        // before that drops the connection (seen on a loaded machine): the connection is then made again.
        for (int attempt = 1; ; attempt++) {
            try {
                if (!mqtt.isConnected()) mqtt.connect(new MqttConnectOptions());
                for (String t : topics) mqtt.subscribe(t, 2);
                break;
            } catch (MqttException e) {
                if (attempt == 5) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    public void toRoom(Models.Command cmd, com.google.protobuf.Message body) throws MqttException {
        mqtt.publish("vcs/room/" + serverId + "/" + token, new Packet(cmd, body.toByteArray()).toBytesArray(), 1, false);
    }

    public void toReg(Models.Command cmd, com.google.protobuf.Message body) throws MqttException {
        mqtt.publish("vcs/reg/" + serverId + "/" + token, new Packet(cmd, body.toByteArray()).toBytesArray(), 1, false);
    }

    /** A waiting-room request (CustomPacket command, such as 1300 enter), on the waiting-room channel the SDK uses. */
    public void toWaitingRoom(int cmd, com.google.protobuf.Message body) throws MqttException {
        mqtt.publish("ezviz/waitingroom/" + serverId + "/" + token, new CustomPacket(cmd, body.toByteArray()).toBytesArray(), 1, false);
    }

    /** The next packet with this command, or null after the timeout. */
    public Packet await(Models.Command cmd, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.currentTimeMillis() < end) {
            Packet p = received.poll(100, TimeUnit.MILLISECONDS);
            if (p != null && p.getCommand() == cmd) return p;
        }
        return null;
    }

    @Override
    public void close() throws MqttException {
        if (mqtt.isConnected()) mqtt.disconnect();
        mqtt.close();
    }
}
