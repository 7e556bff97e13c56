/*
 * Wraps one Paho MqttAsyncClient that carries registration, invite, control and room traffic, plus
 * topics that callers add as custom topics. Callers set the address, topics and callbacks, then
 * initMqtt builds the client and connects; each connectComplete re-subscribes every known topic,
 * and a successful invite-topic subscribe is what reports success to the outside connect listener.
 * An incoming message goes first to the custom listener if its topic is in customTopic, then is
 * parsed as a Packet, routed by exact topic to the invite, control or rooms callback, and finally
 * decoded by command into chat notify, response or revoke callbacks. State is shared between Paho
 * callback threads, the main looper and callers, and customTopic is guarded by its own monitor.
 */
package com.pellalio.vcs;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.pellalio.vcs.impl.MqttConnectStatusImpl;
import com.pellalio.vcs.impl.MqttRegisterConnectStatusImpl;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Process-wide singleton. Most fields are package-private, so other classes in this package can
 * read and set them directly as well as through the setters.
 */
public class MessageManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly built instance.
     */
    private static volatile MessageManager instance;

    Application context;
    private MessageManager() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that waited on the lock from building another instance.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the Application and logs if the log flag is set, which defaults to false. No
     * client exists until initMqtt runs.
     */
    protected void init(Application context) {
        this.context = context;
        if (log) {
            VcsLogUtil.getInstance().log("mqttClient init");
        }
    }

    /**
     * Null until createClient runs, and set back to null by release. isConnect() treats null as
     * disconnected.
     */
    MqttAsyncClient mqttClient;
    /**
     * Receive topic for this account, "vcs/" plus the account id. Set by both setMqttServerAddress
     * and initMqtt.
     */
    public String inviteRecvTopic;
    /**
     * Target of every publishMessage overload that takes no topic, and of the register heartbeat.
     */
    String inviteSendRegTopic;
    /**
     * An empty string means not configured. subscribeTopic skips empty topics, and the subscribe
     * listener checks isEmpty before calling contains, because any string contains "" and an unset
     * topic would otherwise match every topic.
     */
    String ctrlRecvTopic = "", ctrlRecvRoomTopic = "", ctrlSendTopic = "";
    /**
     * Topics subscribed through subscribeCustomTopic, replayed by reSubscribeTopics. Every read
     * and write happens inside synchronized(customTopic). The field is final so the lock object
     * never changes.
     */
    final List<String> customTopic = new ArrayList<>();
    /**
     * The token is also the MQTT client id in createClient and the token field of each
     * RegChatRequest. serverURI stays empty until connectComplete stores the connected URI.
     */
    String addr, token, serverURI = "";
    int port;
    boolean log = false;
    /**
     * Subscriptions use QoS 2, chat publishes QoS 1, and heartbeats QoS 0. publishCustomMsg and
     * one publishMessage overload take their QoS from the caller instead.
     */
    int subscribeQos = 2;
    int sendMsgQos = 1;
    int heartBeatQos = 0;
    /**
     * Counts register-heartbeat failures since the last success. It is reset to zero on any
     * success.
     */
    private int heartBeatErrorTimes = 0;

    MqttConnectStatusImpl mqttConnectStatus;
    MqttConnectActionImpl outConnectListener;
    MqttRegisterConnectStatusImpl mqttRegisterConnectListener;
    InviteCallback inviteCallback;
    CtrlCallback ctrlCallback;
    RoomsMsgCallback roomsCallback;
    MessageArrivedListener globalMessageCallback;
    /**
     * Copy-on-write, so onPacket can iterate a snapshot while callers add or remove listeners on
     * other threads without a ConcurrentModificationException.
     */
    List<MessageArrivedListener> messageCallbacks = new CopyOnWriteArrayList<>();
    SubscribeSuc subscribeInviteSuc;
    MsgResCallback msgResCallback;
    MsgRevokeCallback msgRevokeCallback;
    CustomMessageArrivedListener customMsgArrivedListener;
    /**
     * One-shot listener stored by reConnect. mConnectListener calls it once on success or failure,
     * then clears it.
     */
    IMqttActionListener mReConnectListener;
    private String nickname;
    private String portrait;
    private String name;
    private String mAccountId;
    /**
     * Static flag set by connectComplete, connectionLost and close. The isConnect() method below
     * asks the client directly and does not read this flag.
     */
    static boolean isConnect;

    /**
     * Completion listener for publishRegisterHeartMessage. It reports each result along with the
     * running failure count. For example, three failed heartbeats in a row report (false,1),
     * (false,2), (false,3), and the next success reports (true,0).
     */
    private final IMqttActionListener registerHeartActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken mqttToken) {
            // The counter is reset before the callback runs, so the listener always sees 0 on
            // success.
            heartBeatErrorTimes = 0;
            if (mqttRegisterConnectListener != null) {
                mqttRegisterConnectListener.onHeartBeat(true,heartBeatErrorTimes);
            }
        }
        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            if (throwable != null) {
                VcsLogUtil.getInstance().log("publishRegisterHeart onFailure:" + throwable.getMessage());
            } else {
                VcsLogUtil.getInstance().log("publishRegisterHeart onFailure");
            }
            heartBeatErrorTimes++;
            if (mqttRegisterConnectListener != null) {
                mqttRegisterConnectListener.onHeartBeat(false,heartBeatErrorTimes);
            }
        }
    };
    /**
     * Receives the result of connect(). On success it notifies both status listeners with the
     * reconnect flag, fires and clears any reConnect listener, then clears the flag. Success does
     * not touch outConnectListener, which waits for the invite-topic subscribe instead.
     */
    private final IMqttActionListener mConnectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            VcsLogUtil.getInstance().log("connectComplete:" + serverURI + "   reconnect:" + reconnect);
            if (mqttConnectStatus != null) {
                mqttConnectStatus.connectComplete(reconnect, serverURI);
            }
            if (mqttRegisterConnectListener != null) {
                mqttRegisterConnectListener.onConnectComplete(reconnect, serverURI);
            }
            if (mReConnectListener != null) {
                mReConnectListener.onSuccess(iMqttToken);
                mReConnectListener = null;
            }

            // Cleared after reporting, so the next connection reports false unless connectionLost
            // sets the flag again first.
            reconnect = false;
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            // Fallback text for when the throwable or its message is null.
            String errMsg = "unknow error";
            if (throwable != null) {
                throwable.printStackTrace();
                if (throwable.getMessage()!= null) {
                    errMsg = throwable.getMessage();
                }
            }
            VcsLogUtil.getInstance().log("connect failure:" + errMsg);
            // outConnectListener is one-shot. Once it is told of a failure it is cleared, so later
            // events from the same initMqtt call do not report to it again.
            if (outConnectListener != null) {
                outConnectListener.onFailure(iMqttToken, throwable);
                outConnectListener = null;
            }
            if (mReConnectListener != null) {
                mReConnectListener.onFailure(iMqttToken, throwable);
                mReConnectListener = null;
            }
        }
    };
    /**
     * Shared completion listener for every subscribeTopic(String) call. It identifies the
     * subscription from the token's topics using contains, checked in this order: invite, control,
     * control room.
     */
    private final IMqttActionListener subscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            if (iMqttToken != null && iMqttToken.getTopics() != null && iMqttToken.getTopics().length >0) {
                // A successful invite-topic subscribe is when initMqtt's caller gets onSuccess.
                // Connecting alone is not enough.
                if (iMqttToken.getTopics()[0].contains(inviteRecvTopic)) {
                    if (subscribeInviteSuc != null) {
                        subscribeInviteSuc.onSubscribeSuc();
                    }
                    if (outConnectListener != null) {
                        outConnectListener.onSuccess();
                        outConnectListener = null;
                    }
                } else if (!ctrlRecvTopic.isEmpty() && iMqttToken.getTopics()[0].contains(ctrlRecvTopic)) {
                    if (mqttConnectStatus != null) {
                        mqttConnectStatus.subscribeCtrlTopicSuccess(ctrlRecvTopic);
                    }
                } else if (!ctrlRecvRoomTopic.isEmpty() && iMqttToken.getTopics()[0].contains(ctrlRecvRoomTopic)) {
                    if (mqttConnectStatus != null) {
                        mqttConnectStatus.subscribeCtrlTopicSuccess(ctrlRecvRoomTopic);
                    }
                }
                VcsLogUtil.getInstance().log("subscribe successful:" + Arrays.toString(iMqttToken.getTopics()));
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            VcsLogUtil.getInstance().log("subscribe failure ");

            if (throwable != null) {
                throwable.printStackTrace();
            }

            // Each topic in the failed token is reported to its matching listener. If the client
            // is still connected, the same topics are retried after 1000 ms on the main looper.
            // The retry goes through subscribeTopic and so back to this listener, which can repeat
            // once a second for as long as subscribes fail while connected.
            if (iMqttToken != null && iMqttToken.getTopics() != null && iMqttToken.getTopics().length > 0) {
                for (String topic : iMqttToken.getTopics()) {
                    if (topic.contains(inviteRecvTopic)) {
                        if (outConnectListener != null) {
                            outConnectListener.onSubscribeTopicFailure(throwable);
                            outConnectListener = null;
                        }
                    } else if (!ctrlRecvTopic.isEmpty() && topic.contains(ctrlRecvTopic)) {
                        if (mqttConnectStatus != null) {
                            mqttConnectStatus.subscribeCtrlTopicFailure(ctrlRecvTopic, throwable);
                        }
                    } else if (!ctrlRecvRoomTopic.isEmpty() && topic.contains(ctrlRecvRoomTopic)) {
                        if (mqttConnectStatus != null) {
                            mqttConnectStatus.subscribeCtrlTopicFailure(ctrlRecvRoomTopic, throwable);
                        }
                    }
                }

                if (isConnect()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // The connection is checked again when the delayed task runs, because it
                        // may have dropped during the delay. If it has, nothing is retried here,
                        // and the next connectComplete re-subscribes through reSubscribeTopics.
                        if (isConnect()) {
                            for (String topic : iMqttToken.getTopics()) {
                                subscribeTopic(topic);
                            }
                        }

                    }, 1000);
                }

            } else {
                // A token with no topics cannot be matched to any topic, so the failure is
                // reported with an empty topic name.
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.subscribeCtrlTopicFailure("",throwable);
                }
            }
        }
    };
    private final IMqttActionListener unSubscribeListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            VcsLogUtil.getInstance().log("unsubscribe successful:" + Arrays.toString(iMqttToken.getTopics()));
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            VcsLogUtil.getInstance().log("unsubscribe failure");

            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    };
    /**
     * Only logs. The publishMessage overloads that publish to the registration topic call it
     * before the caller's own listener.
     */
    private final IMqttActionListener publishInviteMsgListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            VcsLogUtil.getInstance().log("publishInviteMsg successful topic:" + Arrays.toString(iMqttToken.getTopics()));
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            VcsLogUtil.getInstance().log("publishInviteMsg failure");
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }
    };

    /**
     * These values fill the sender fields of every ImBody built by sendMessage. mAccountId is also
     * used by onPacket to drop chat notifications this account sent.
     */
    protected void setUserInfo(String accountId,String name, String nickname, String portrait) {
        mAccountId = accountId;
        this.name = name;
        this.nickname = nickname;
        this.portrait = portrait;
    }

    public void setCustomMsgArrivedListener(CustomMessageArrivedListener customMsgArrivedListener) {
        this.customMsgArrivedListener = customMsgArrivedListener;
    }

    public interface MessageArrivedListener {
        void messageArrived(Models.ImBody imBody);
    }

    public interface InviteCallback {
        void messageArrived(Packet packet);
    }

    public interface CustomMessageArrivedListener {
        void onCustomMsgArrived(String topic, MqttMessage mqttMessage);
    }

    public interface CtrlCallback {
        void messageArrived(Packet packet);
    }

    public interface RoomsMsgCallback {
        void messageArrived(Packet packet);
    }

    public interface MsgResCallback {
        void msgRes(Register.RegChatResponse regChatResponse);
    }

    public interface MsgRevokeCallback {
        void msgRevoke(Register.RegChatRevokeNotify notify);
    }

    public interface SubscribeSuc {
        void onSubscribeSuc();
    }

    /**
     * The three-argument form also sets the room control topic. The two-argument form below leaves
     * ctrlRecvRoomTopic as it was.
     */
    protected void setCtrlInfo(String ctrlSendTopic, String ctrlRecvTopic, String ctrlRecvRoomTopic) {
        this.ctrlSendTopic = ctrlSendTopic;
        this.ctrlRecvTopic = ctrlRecvTopic;
        this.ctrlRecvRoomTopic = ctrlRecvRoomTopic;
    }

    protected void setCtrlInfo(String ctrlSendTopic, String ctrlRecvTopic) {
        this.ctrlSendTopic = ctrlSendTopic;
        this.ctrlRecvTopic = ctrlRecvTopic;
    }

    /**
     * Builds the topics from the ids. For example, account "a1" and tenant "t9" give the send
     * topic "vcs/reg/t9/a1" and the receive topic "vcs/a1", and "a1" also becomes the token. No
     * client is created here. initMqtt sets the same fields and connects.
     */
    public void setMqttServerAddress(String addr, int port, String accountId, String tenantId) {
        this.addr = addr;
        this.port = port;
        this.token = accountId;
        this.inviteSendRegTopic = "vcs/reg/" + tenantId + "/" + accountId;
        this.inviteRecvTopic = "vcs/" + accountId;
    }

    /**
     * Automatic reconnect is off, so reconnecting happens only through reConnect, which builds a
     * new client. cleanSession false asks the broker to keep this client id's session between
     * connections. The connect timeout is 60 s and keep-alive is 30 s.
     */
    private MqttConnectOptions generateConnectOptions() {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(false);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setConnectionTimeout(60);
        mqttConnectOptions.setKeepAliveInterval(30);
        return mqttConnectOptions;
    }

    /**
     * Resets both control topics to empty, so setCtrlInfo must be called after this method for the
     * control topics to be subscribed on connect. The connect that createClient starts is
     * asynchronous, and its outcome reaches outConnectListener through mConnectListener or
     * subscribeListener.
     */
    protected void initMqtt(String addr, int port, String token, String tenantId, MqttConnectActionImpl outConnectListener) {
        this.outConnectListener = outConnectListener;
        this.inviteSendRegTopic = "vcs/reg/" + tenantId + "/" + token;
        this.inviteRecvTopic = "vcs/" + token;
        this.ctrlRecvTopic = "";
        this.ctrlRecvRoomTopic = "";
        VcsLogUtil.getInstance().log("sendTopic:" + inviteSendRegTopic + "   recvTopic:" + inviteRecvTopic);
        this.addr = addr;
        this.port = port;
        this.token = token;

        createClient();
    }

    /**
     * Unset or empty topics are skipped inside subscribeTopic. Custom topics are replayed under
     * the list lock at subscribeQos, not at the QoS first passed to subscribeCustomTopic.
     */
    public void reSubscribeTopics() {
        subscribeTopic(inviteRecvTopic);
        subscribeTopic(ctrlRecvTopic);
        subscribeTopic(ctrlRecvRoomTopic);
        synchronized (customTopic) {
            for (String topic : customTopic) {
                subscribeTopic(topic);
            }
        }
    }

    private void createClient() {
        try {
            mqttClient = new MqttAsyncClient("tcp://" + addr + ":" + port,
                    token,
                    new MemoryPersistence());

            mqttClient.setCallback(new MqttCallbackExtended() {
                // Runs on every successful connection. It stores the URI, then re-subscribes all
                // topics. The invite subscribe that follows is what completes initMqtt for the
                // caller.
                public void connectComplete(boolean reconnect, String serverURI) {
                    isConnect = true;
                    MessageManager.this.serverURI = serverURI;
                    reSubscribeTopics();
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    // Sets reconnect, so the next successful connect is reported to the status
                    // listeners as a reconnect.
                    isConnect = false;
                    reconnect = true;
                    if (mqttConnectStatus != null) {
                        mqttConnectStatus.connectionLost(throwable);
                    }
                    if (mqttRegisterConnectListener != null) {
                        mqttRegisterConnectListener.onConnectionLost(throwable);
                    }
                    VcsLogUtil.getInstance().log("connectionLost:" + mqttClient.getClientId());
                    throwable.printStackTrace();
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) {

                    // The custom listener gets the raw message only when the topic exactly equals
                    // a stored custom topic. The break limits this to one call per message. The
                    // same payload still goes through Packet parsing below.
                    if (customMsgArrivedListener != null) {
                        synchronized (customTopic) {
                            for (String s : customTopic) {
                                if (s.equals(topic)) {
                                    customMsgArrivedListener.onCustomMsgArrived(topic, mqttMessage);
                                    break;
                                }
                            }
                        }
                    }

                    // When the payload does not parse as a Packet, the result is null and the
                    // message goes no further.
                    Packet packet = Packet.parse(mqttMessage.getPayload());
                    if (packet != null) {
                        // Routing here uses exact equality, not the contains matching of the
                        // subscribe listener. Both control topics go to ctrlCallback, and any
                        // other topic goes to roomsCallback.
                        if (topic.equals(inviteRecvTopic)) {
                            if (inviteCallback != null) {
                                inviteCallback.messageArrived(packet);
                            }
                        } else if (topic.equals(ctrlRecvTopic)) {
                            if (ctrlCallback != null) {
                                ctrlCallback.messageArrived(packet);
                            }
                        } else if (topic.equals(ctrlRecvRoomTopic)) {
                            if (ctrlCallback != null) {
                                ctrlCallback.messageArrived(packet);
                            }
                        } else {
                            if (roomsCallback != null) {
                                roomsCallback.messageArrived(packet);
                            }
                        }

                        // Runs for every parsed packet after the topic callback, whatever the
                        // topic. A protobuf decode error is caught here and printed, so it does
                        // not propagate into the Paho callback.
                        try {
                            onPacket(packet);
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                }
            });

            // Asynchronous; the outcome is delivered to mConnectListener.
            mqttClient.connect(generateConnectOptions(), null, mConnectListener);
        } catch (MqttException e) {
            e.printStackTrace();
            mConnectListener.onFailure(null, e);
        }
    }

    /**
     * Set by connectionLost, reported by mConnectListener.onSuccess, then cleared there.
     */
    private boolean reconnect = false;

    /**
     * The listener is stored even when nothing else happens. If there is no client, or the client
     * is already connected, no reconnect starts, and the stored listener waits for the next
     * mConnectListener event. Otherwise the old client is released and a new one is built with the
     * stored addr, port and token.
     */
    protected void reConnect(IMqttActionListener reConnectListener) {
        mReConnectListener = reConnectListener;
        if (mqttClient != null && !isConnect()) {
            release();
            createClient();
        }
    }

    public void setMqttRegisterConnectListener(MqttRegisterConnectStatusImpl registerConnectListener) {
        this.mqttRegisterConnectListener = registerConnectListener;
    }

    public void setGlobalMessageCallback(MessageArrivedListener globalMessageCallback) {
        this.globalMessageCallback = globalMessageCallback;
    }

    public void setMsgResCallback(MsgResCallback msgResCallback) {
        this.msgResCallback = msgResCallback;
    }

    public void setMsgRevokeCallback(MsgRevokeCallback msgRevokeCallback) {
        this.msgRevokeCallback = msgRevokeCallback;
    }

    public void addMessageCallback(MessageArrivedListener messageCallback) {
        this.messageCallbacks.add(messageCallback);
    }

    public void removeMessageCallback(MessageArrivedListener messageCallback) {
        this.messageCallbacks.remove(messageCallback);
    }

    public void removeAllMessageCallback() {
        this.messageCallbacks.clear();
    }

    protected void setInviteCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    public void setRoomsCallback(RoomsMsgCallback roomsCallback) {
        this.roomsCallback = roomsCallback;
    }

    protected void setCtrlCallback(CtrlCallback ctrlCallback) {
        this.ctrlCallback = ctrlCallback;
    }

    protected void setMqttConnectStatusCallback(MqttConnectStatusImpl connectStatus) {
        this.mqttConnectStatus = connectStatus;
    }

    /**
     * Subscribes the control topic only. The room control topic is subscribed through
     * reSubscribeTopics.
     */
    protected void subscribeCtrlTopic() {
        subscribeTopic(ctrlRecvTopic);
    }

    protected void setSubscribeInviteSuc(SubscribeSuc subscribeInviteSuc) {
        this.subscribeInviteSuc = subscribeInviteSuc;
    }

    /**
     * Dispatches on the packet command, decoding packet data into the matching protobuf type. A
     * chat notify whose source id equals this account is dropped, so its own messages are not
     * delivered back. The global callback runs before each registered listener. Commands not
     * listed here are ignored.
     */
    private void onPacket(Packet packet) throws InvalidProtocolBufferException {
        Models.Command command = packet.getCommand();
        if (command == Models.Command.CMD_REG_Chat_Notify) {
            Register.RegChatNotify chatNotify = Register.RegChatNotify.parseFrom(packet.getData());
            if (chatNotify.getImBody().getSrcId().equals(mAccountId))
                return;

            if (globalMessageCallback != null) {
                globalMessageCallback.messageArrived(chatNotify.getImBody());
            }
            for (MessageArrivedListener mesgCallback : messageCallbacks) {
                mesgCallback.messageArrived(chatNotify.getImBody());
            }

        } else if (command == Models.Command.CMD_REG_Chat_Rsp) {
            Register.RegChatResponse regChatResponse = Register.RegChatResponse.parseFrom(packet.getData());
            if (msgResCallback != null) {
                msgResCallback.msgRes(regChatResponse);
            }
        } else if (command == Models.Command.CMD_Reg_Chat_Revoke_Notify) {
            Register.RegChatRevokeNotify notify = Register.RegChatRevokeNotify.parseFrom(packet.getData());
            if (msgRevokeCallback != null) {
                msgRevokeCallback.msgRevoke(notify);
            }
        }


    }

    /**
     * Null or empty topics are ignored silently. When disconnected, no subscribe is attempted and
     * the failure goes to the matching listener, matched in the order control, invite, room; an
     * invite failure also clears outConnectListener. An MqttException while connected is only
     * printed.
     */
    protected void subscribeTopic(String topic) {
        if (topic == null || topic.isEmpty()) return;

        if (isConnect() && mqttClient != null) {
            try {
                mqttClient.subscribe(topic, subscribeQos, null, subscribeListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            if (ctrlRecvTopic != null && topic.contains(ctrlRecvTopic)) {
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.subscribeCtrlTopicFailure(ctrlRecvTopic, null);
                }
            } else if (inviteRecvTopic != null && topic.contains(inviteRecvTopic)) {
                if (outConnectListener != null) {
                    outConnectListener.onSubscribeTopicFailure(new Exception());
                    outConnectListener = null;
                }
            } else if (ctrlRecvRoomTopic != null && topic.contains(ctrlRecvRoomTopic)) {
                if (mqttConnectStatus != null) {
                    mqttConnectStatus.subscribeCtrlTopicFailure(ctrlRecvRoomTopic, null);
                }
            }
            VcsLogUtil.getInstance().log("mqtt disconnect, subscribe failure, topic:" + topic);
        }
    }

    /**
     * Callers pass a non-null listener, because every failure path calls it directly. These
     * failures always give a null token and a null throwable. The subscribe itself uses
     * subscribeQos, and the topic is not added to customTopic.
     */
    protected void subscribeTopic(String topic, IMqttActionListener listener) {
        if (isConnect()) {
            if (topic != null) {
                try {
                    mqttClient.subscribe(topic, subscribeQos, null, listener);
                } catch (MqttException e) {
                    listener.onFailure(null, null);
                    e.printStackTrace();
                }
            } else {
                listener.onFailure(null, null);
                VcsLogUtil.getInstance().log("mqtt disconnect, subscribe failure, topic:" + topic);
            }
        } else {
            listener.onFailure(null, null);
            VcsLogUtil.getInstance().log("mqtt disconnect, subscribe failure, topic:" + topic);
        }

    }

    /**
     * Off by default. While off, subscribeCustomTopic and unSubscribeCustomTopic refuse any topic
     * starting with "vcs/".
     */
    boolean enableVCSTopic = false;

    protected void enableVCSTopic(boolean enable) {
        this.enableVCSTopic = enable;
    }

    /**
     * A "vcs/" topic is refused unless enableVCSTopic is set. Failures found before sending report
     * a null token and a null throwable. On broker success the topic is added to customTopic only
     * if it is not already there, so repeated subscribes leave one entry and reSubscribeTopics
     * replays it once.
     */
    protected void subscribeCustomTopic(String topic, int qos, IMqttActionListener result) {
        if (topic != null && topic.startsWith("vcs/") && !enableVCSTopic) {
            //禁止重复订阅vcs/订阅
            if (result != null) {
                result.onFailure(null, null);
            }
            return;
        }
        if (isConnect() && mqttClient != null) {
            if (topic != null) {
                try {
                    // The list is updated only in the success callback, so a topic the broker
                    // rejects is not replayed on reconnect.
                    mqttClient.subscribe(topic, qos, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            boolean isExist = false;
                            synchronized (customTopic) {
                                for (String topic1 : customTopic) {
                                    if (topic1.equals(topic)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    customTopic.add(topic);
                                }
                            }

                            if (result != null) {
                                result.onSuccess(iMqttToken);
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            if (result != null) {
                                result.onFailure(iMqttToken, throwable);
                            }
                        }
                    });
                } catch (MqttException e) {
                    if (result != null) {
                        result.onFailure(null, null);
                    }
                    e.printStackTrace();
                }
            } else {
                if (result != null) {
                    result.onFailure(null, null);
                }

                VcsLogUtil.getInstance().log("mqtt disconnect, subscribe failure, topic:" + topic);
            }
        } else {
            if (result != null) {
                result.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("mqtt disconnect, subscribe failure, topic:" + topic);
        }
    }

    /**
     * The same "vcs/" gate as subscribeCustomTopic applies, then the work is handed to
     * unSubscribeTopic, which also removes the topic from customTopic.
     */
    protected void unSubscribeCustomTopic(String topic, IMqttActionListener listener) {
        if (topic != null && topic.startsWith("vcs/") && !enableVCSTopic) {
            //禁止重复订阅vcs/订阅
            if (listener != null) {
                listener.onFailure(null, null);
            }
            return;
        }

        unSubscribeTopic(topic, listener);
    }

    /**
     * Null or empty topics are ignored. Completion is only logged, through unSubscribeListener.
     */
    protected void unSubscribeTopic(String topic) {
        if (topic != null && !topic.isEmpty()) {
            unSubscribeTopic(topic, unSubscribeListener);
        }
    }

    /**
     * The topic leaves customTopic as soon as the unsubscribe request is issued, not when it
     * completes, so reSubscribeTopics will not replay it even if the broker reports failure. The
     * break after remove ends the iteration at once, since continuing an ArrayList iterator after
     * a structural change throws ConcurrentModificationException.
     */
    protected void unSubscribeTopic(String topic, IMqttActionListener listener) {
        if (isConnect()) {
            if (topic != null) {
                try {
                    mqttClient.unsubscribe(topic, null, listener);

                    synchronized (customTopic) {
                        for (String topic1 : customTopic) {
                            if (topic1.equals(topic)) {
                                customTopic.remove(topic1);
                                break;
                            }
                        }
                    }

                } catch (MqttException e) {
                    listener.onFailure(null, null);
                    e.printStackTrace();
                }
            } else {
                listener.onFailure(null, null);
            }
        } else {
            listener.onFailure(null, null);
            VcsLogUtil.getInstance().log("mqtt disconnect, unsubscribe failure, topic:" + topic);
        }
    }

    /**
     * Returns false before initMqtt and after release, when there is no client. Otherwise it
     * reports the client's own connected state.
     */
    protected boolean isConnect() {
        if (mqttClient == null)
            return false;
        return mqttClient.isConnected();
    }

    /**
     * The string is encoded with String.getBytes(), which uses the platform default charset, and
     * sent to the registration topic at sendMsgQos.
     */
    protected void publishMessage(String message) {
        publishMessage(message, null);
    }

    protected void publishMessage(String message, IMqttActionListener listener) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes());
            mqttMessage.setQos(sendMsgQos);
            try {
                // This wrapper logs through publishInviteMsgListener first, then forwards the same
                // token and result to the caller's listener, if one was given.
                mqttClient.publish(inviteSendRegTopic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        publishInviteMsgListener.onSuccess(iMqttToken);
                        if (listener != null) {
                            listener.onSuccess(iMqttToken);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        publishInviteMsgListener.onFailure(iMqttToken, throwable);
                        if (listener != null) {
                            listener.onFailure(iMqttToken, throwable);
                        }
                    }
                });
            } catch (MqttException e) {
                // A synchronous failure passes the exception to the listener. A disconnected
                // client gives the listener a null token and a null throwable instead.
                if (listener != null) {
                    listener.onFailure(null, e);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect:连接断开");
        }
    }

    protected void publishMessage(byte[] message) {
        publishMessage(message, null);
    }

    protected void publishMessage(byte[] message, IMqttActionListener listener) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(sendMsgQos);
            try {
                mqttClient.publish(inviteSendRegTopic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        publishInviteMsgListener.onSuccess(iMqttToken);
                        if (listener != null) {
                            listener.onSuccess(iMqttToken);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        publishInviteMsgListener.onFailure(iMqttToken, throwable);
                        if (listener != null) {
                            listener.onFailure(iMqttToken, throwable);
                        }
                    }
                });
            } catch (MqttException e) {
                if (listener != null) {
                    listener.onFailure(null, e);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect:连接断开");
        }
    }

    /**
     * Heartbeats use QoS 0. When disconnected or on a synchronous MqttException, the event is only
     * logged or printed: heartBeatErrorTimes does not grow and the register listener is not told.
     * Only asynchronous results reach registerHeartActionListener.
     */
    protected void publishRegisterHeartMessage(byte[] message) {
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(heartBeatQos);
            try {
                mqttClient.publish(inviteSendRegTopic, mqttMessage, null, registerHeartActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            VcsLogUtil.getInstance().log("publishRegisterHeart onFailure:连接断开");

        }
    }

    /**
     * Returns true once the client accepts the publish, which is not proof of delivery. The
     * listener goes straight to Paho, and when disconnected or on an exception the method only
     * returns false without calling it.
     */
    protected boolean publishRoomHeartBeatMessage(byte[] message, String roomChatTopic, IMqttActionListener listener) {
        boolean ret = false;

        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(heartBeatQos);
            try {
                mqttClient.publish(roomChatTopic, mqttMessage, null, listener);
                ret = true;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect");
        }

        return ret;
    }

    /**
     * Returns true once the client accepts the publish. Disconnection and a synchronous
     * MqttException both call listener.onFailure(null, null), so the cause is not passed to the
     * listener.
     */
    protected boolean publishMessage(byte[] message, String roomChatTopic, IMqttActionListener listener) {
        boolean ret = false;

        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(sendMsgQos);
            try {
                mqttClient.publish(roomChatTopic, mqttMessage, null, listener);
                ret = true;
            } catch (MqttException e) {
                if (listener != null) {
                    listener.onFailure(null, null);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect");
        }

        return ret;
    }

    /**
     * Same as the overload above, but the caller chooses the QoS. Paho accepts values 0 to 2.
     */
    protected boolean publishMessage(byte[] message, String roomChatTopic, int Qos,IMqttActionListener listener) {
        boolean ret = false;

        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(Qos);
            try {
                mqttClient.publish(roomChatTopic, mqttMessage, null, listener);
                ret = true;
            } catch (MqttException e) {
                if (listener != null) {
                    listener.onFailure(null, null);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect");
        }

        return ret;
    }

    /**
     * 发送自定义消息
     * @param Qos mqtt:0-2
     * @param topic  主题
     */
    public void publishCustomMsg(byte[] message,int Qos,String topic,IMqttActionListener listener) {
        // Returns nothing, so the listener is the only way to see the outcome. Failure reports a
        // null token and a null throwable.
        if (isConnect()) {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message);
            mqttMessage.setQos(Qos);
            try {
                mqttClient.publish(topic, mqttMessage, null, listener);
            } catch (MqttException e) {
                if (listener != null) {
                    listener.onFailure(null, null);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onFailure(null, null);
            }
            VcsLogUtil.getInstance().log("publishMessage failure:disconnect");
        }
    }

    /**
     * Each convenience method below fixes the message type and the destination type (account or
     * group), then delegates to the five-argument sendMessage.
     */
    public Models.ImBody sendMessage(String dstAccountId, String message) {
        return sendMessage(dstAccountId, message, null);
    }

    public Models.ImBody sendMessage(String dstAccountId, String message, String id) {
        return sendMessage(Models.MessageType.MT_Text, Models.ImDstType.IDT_Account, dstAccountId, message, id);
    }

    public Models.ImBody sendGroupMessage(String roomGuid, String message) {
        return sendGroupMessage(roomGuid, message, null);
    }

    public Models.ImBody sendGroupMessage(String roomGuid, String message, String id) {
        return sendMessage(Models.MessageType.MT_Text, Models.ImDstType.IDT_Group, roomGuid, message, id);
    }

    public Models.ImBody sendImage(String dstAccountId, String message) {
        return sendImage(dstAccountId, message, null);
    }

    public Models.ImBody sendImage(String dstAccountId, String message, String id) {
        return sendMessage(Models.MessageType.MT_Picture, Models.ImDstType.IDT_Account, dstAccountId, message, id);
    }

    public Models.ImBody sendGroupImage(String roomGuid, String message) {
        return sendGroupImage(roomGuid, message, null);
    }

    public Models.ImBody sendGroupImage(String roomGuid, String message, String id) {
        return sendMessage(Models.MessageType.MT_Picture, Models.ImDstType.IDT_Group, roomGuid, message, id);
    }

    public Models.ImBody sendAudio(String dstAccountId, String message) {
        return sendAudio(dstAccountId, message, null);
    }

    public Models.ImBody sendAudio(String dstAccountId, String message, String id) {
        return sendMessage(Models.MessageType.MT_Audio, Models.ImDstType.IDT_Account, dstAccountId, message, id);
    }

    public Models.ImBody sendGroupAudio(String roomGuid, String message) {
        return sendGroupAudio(roomGuid, message, null);
    }

    public Models.ImBody sendGroupAudio(String roomGuid, String message, String id) {
        return sendMessage(Models.MessageType.MT_Audio, Models.ImDstType.IDT_Group, roomGuid, message, id);
    }

    public Models.ImBody sendVideo(String dstAccountId, String message) {
        return sendVideo(dstAccountId, message, null);
    }

    public Models.ImBody sendVideo(String dstAccountId, String message, String id) {
        return sendMessage(Models.MessageType.MT_Video, Models.ImDstType.IDT_Account, dstAccountId, message, id);
    }

    public Models.ImBody sendGroupVideo(String roomGuid, String message) {
        return sendGroupVideo(roomGuid, message, null);
    }

    public Models.ImBody sendGroupVideo(String roomGuid, String message, String id) {
        return sendMessage(Models.MessageType.MT_Video, Models.ImDstType.IDT_Group, roomGuid, message, id);
    }

    public Models.ImBody sendFile(String dstAccountId, String message) {
        return sendFile(dstAccountId, message, null);
    }

    public Models.ImBody sendFile(String dstAccountId, String message, String id) {
        return sendMessage(Models.MessageType.MT_File, Models.ImDstType.IDT_Account, dstAccountId, message, id);
    }

    public Models.ImBody sendGroupFile(String roomGuid, String message) {
        return sendGroupFile(roomGuid, message, null);
    }

    public Models.ImBody sendGroupFile(String roomGuid, String message, String id) {
        return sendMessage(Models.MessageType.MT_File, Models.ImDstType.IDT_Group, roomGuid, message, id);
    }

    /**
     * Builds an ImBody with a new random UUID and the sender fields from setUserInfo, wraps it in
     * a RegChatRequest carrying the token, frames it as a CMD_REG_Chat Packet and publishes it to
     * the registration topic with no listener. The built ImBody is returned at once, even when the
     * client is disconnected, so the result says what was sent, not whether it arrived. Protobuf
     * builders reject null strings, so setUserInfo must have run with non-null values.
     */
    public Models.ImBody sendMessage(Models.MessageType type, Models.ImDstType dstType, String dstAccountId, String message, String id) {
        Register.RegChatRequest.Builder regChatRequestBuilder = Register.RegChatRequest.newBuilder();
        Models.ImBody.Builder imBodyBuilder = Models.ImBody.newBuilder();
        imBodyBuilder.setId(UUID.randomUUID().toString());
        imBodyBuilder.setSrcId(mAccountId);
        imBodyBuilder.setSrcName(name);
        imBodyBuilder.setSrcNickname(nickname);
        imBodyBuilder.setSrcPortrait(portrait);
        imBodyBuilder.setDstType(dstType);
        imBodyBuilder.setDstId(dstAccountId);
        imBodyBuilder.setType(type);
        imBodyBuilder.setMessage(message);

        regChatRequestBuilder.setToken(token);
        regChatRequestBuilder.setImBody(imBodyBuilder);
        Packet packet = new Packet(Models.Command.CMD_REG_Chat, regChatRequestBuilder.build().toByteArray());
        publishMessage(packet.toBytesArray());

        return imBodyBuilder.build();
    }

    /**
     * The invite topic is unsubscribed before release, while the client may still be connected.
     * The connection status, invite, chat and subscribe callbacks are cleared. The control, rooms,
     * custom and register listeners are kept.
     */
    public void close() {
        unSubscribeTopic(inviteRecvTopic);
        isConnect = false;
        mqttConnectStatus = null;
        outConnectListener = null;
        inviteCallback = null;
        globalMessageCallback = null;
        msgResCallback = null;
        msgRevokeCallback = null;
        if (messageCallbacks != null) {
            messageCallbacks.clear();
        }
        subscribeInviteSuc = null;

        release();
        VcsLogUtil.getInstance().log("mqttClient close");
    }

    /**
     * The callback is removed first, so the old client sends no more events to this manager.
     * Disconnect is attempted only while connected. A close or disconnect exception is printed,
     * and the reference is dropped either way.
     */
    private void release() {
        if (mqttClient != null) {
            mqttClient.setCallback(null);
            try {
                if (mqttClient.isConnected())
                    mqttClient.disconnect();
                mqttClient.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }

            mqttClient = null;
        }
    }

}
