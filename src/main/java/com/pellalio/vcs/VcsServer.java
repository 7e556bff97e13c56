/*
 * Provides one shared object that wraps MessageManager for MQTT messaging: callers run init, then
 * setUserInfo and start, and stop ends the session. Outgoing requests (invites, calls, cancels,
 * removals, status updates) are built as protobuf messages, wrapped in a Packet with a command,
 * and published through MessageManager. Incoming packets arrive through the invite callback set in
 * start. onPacket hands them by command to VcsMsgListener, or to VcsPassThroughListener as
 * numbered events with JSON text. One background thread ticks about once a second to send
 * heartbeats, call reConnect and trigger log uploads, and the volatile active flag gates the first
 * two.
 */
package com.pellalio.vcs;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;

import com.pellalio.vcs.bean.MessageBean;
import com.pellalio.vcs.impl.MqttConnectActionImpl;
import com.pellalio.vcs.impl.MqttRegisterConnectStatusImpl;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.pellalio.vcs.util.DeviceInfoUtil;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.MMKVUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class VcsServer {
    //消息间隔时间---秒
    public static final int HEARTBEAT_GAP = 30;
    /**
     * Seconds between log upload triggers in heartbeatRunner, counted by loggerSec.
     */
    public static final int LOGGER_GAP = 60;
    /**
     * Maximum number of accounts in one published call, cancel or remove packet; longer lists are
     * split into batches of this size.
     */
    public static final int PACKAGE_DIVIDER = 100;
    /**
     * Countdown in seconds: heartbeatRunner decrements it once per tick until it reaches zero, and
     * this class never raises it.
     */
    public static int refreshTokenTime = 0;
    /**
     * Terminal type number, overwritten with type.getNumber() by init(Application, TerminalType).
     */
    public static int deviceType = 2;

    private static final String VERSION = "1.2.29_bugfix_1";


    /**
     * start resets both to empty strings, and this class assigns them nowhere else.
     */
    public static String ROOM_NO = "";
    public static String ROOM_NICKNAME = "";

    /**
     * Reconnect interval in seconds, applied in heartbeatRunner as sec % mqttReconnectGapTime ==
     * 0. With the default 3, reConnect runs at sec 0, 3, ..., 27 of each 30-second heartbeat
     * cycle, ten calls per cycle.
     */
    public int mqttReconnectGapTime = 3;
    /**
     * When false, heartbeatRunner makes no reConnect calls at all.
     */
    boolean shouldReconnect = true;
    boolean initMqtt = false;

    public void setMqttReconnectParam(boolean shouldReconnect, int sec) {
        this.shouldReconnect = shouldReconnect;
        this.mqttReconnectGapTime = sec;
        // Setting sec to 29 makes it reach HEARTBEAT_GAP after the current one-second sleep. The
        // next active tick then sends a heartbeat and restarts the reconnect cycle from sec 0.
        this.sec = 29;
    }

    /**
     * Double-checked locking: because instance is volatile, the object created inside the
     * synchronized block is visible to threads that read the field outside the lock.
     */
    public static VcsServer getInstance() {
        if (instance == null) {
            synchronized (VcsServer.class) {
                if (instance == null) {
                    instance = new VcsServer();
                }
            }
        }
        return instance;
    }


    private JsonFormat jsonFormat;
    private VcsMsgListener vcsMsgListener;
    private VcsPassThroughListener vcsPassThroughListener;
    private Application application;
    private String accountId; //用户id
    private String name;
    private String nickname;
    private String portrait;
    private String token;//user token
    public static String androidId = "";
    private static volatile VcsServer instance;
    MqttConnectActionImpl connectListener;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

    public Application getApplication() {
        return application;
    }

    public VcsPassThroughListener getVcsPassThroughListener() {
        return vcsPassThroughListener;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setVcsPassThroughListener(VcsPassThroughListener vcsPassThroughListener) {
        this.vcsPassThroughListener = vcsPassThroughListener;
    }

    private VcsServer() {
    }

    /**
     * Renders a protobuf message as JSON text for pass-through events, and returns an empty string
     * if init has not yet created jsonFormat.
     */
    private String unicodeFormat(Message msg) {
        if (jsonFormat != null) {
            return jsonFormat.printToString(msg);
        }
        return "";
    }

    /**
     * Restarts the upload count, so the next triggerUpload happens LOGGER_GAP ticks later.
     */
    public void resetLoggerSec() {
        loggerSec = 0;
    }

    public void reConnect(IMqttActionListener listener) {
        MessageManager.getInstance().reConnect(listener);
    }

    public String getToken() {
        return token;
    }

    public void updateMqttServerAddress(String ip, int port, String newToken, String clientId) {
        // The token is kept here as well, because heartbeat and every request builder below read
        // this.token.
        this.token = newToken;
        MessageManager.getInstance().setMqttServerAddress(ip, port, this.token, clientId);
    }


    public void enableMqttLog(boolean enable) {
        VcsLogUtil.getInstance().setEnable(enable);
    }


    /**
     * 获取版本号
     *
     * @return 当前版本号
     */
    public String getVersion() {
        return VERSION;
    }


    /**
     * Receives the messages decoded in onPacket, and only while a listener is set. stop clears it,
     * so it must be set again after each stop.
     */
    public interface VcsMsgListener {

        /**
         * 进入等候室回调
         */
        void waitingUpdate(Register.WaitingAccount account);

        /**
         * 进入等候室广播
         */
        void waitingBroadcast(Register.WaitingAccount account);

        /**
         * 被邀请通知
         */
        void inviteNotification(String accountId, String accountPortrait, String accountNickname, String targetId, String roomNo, String roomName, String roomPwd);

        /**
         * 邀请确认结果通知
         */
        void inviteConfirmNotification(String roomNo, String accountId, Models.InviteResponse response);

        /**
         * 会议开始
         */
        void meetingBegin(Register.MeetingBeginNotify meetingBegin);

        //会议卡片信息通知
        void callCardMsgNotification(Register.CallCardMsgNotify cMsgNotify);

    }

    public void setVcsMsgListener(VcsMsgListener vcsMsgListener) {
        this.vcsMsgListener = vcsMsgListener;
    }


    public void init(Application application) {
        init(application, "");
    }

    /**
     * Creates the JSON printer used by unicodeFormat and starts the heartbeat thread once. The
     * thread runs from then on, but heartbeats and reconnects wait until a connect result sets
     * active.
     */
    public void init(Application application, String androidId) {
        this.application = application;
        jsonFormat = new JsonFormat();
        MessageManager.getInstance().init(application);
        DeviceInfoUtil.init(application);
        VcsServer.androidId = androidId;
        if (heartbeatWorker == null) {
            heartbeatWorker = new Thread(heartbeatRunner);
            heartbeatWorker.start();
        }
    }

    public void init(Application application, Models.TerminalType type) {
        // Records the terminal type, then runs the normal init with an empty androidId.
        deviceType = type.getNumber();
        init(application);
    }

    public void setConnectStatusListener(MqttRegisterConnectStatusImpl mqttRegisterConnectListener) {
        MessageManager.getInstance().setMqttRegisterConnectListener(mqttRegisterConnectListener);
    }

    /**
     * 设置接受消息回调
     */
    public void setRoomsMsgCallback(MessageManager.RoomsMsgCallback callback) {
        MessageManager.getInstance().setRoomsCallback(callback);
    }

    /**
     * 订阅消息
     *
     * @param msgTopic 消息 Topic
     * @param listener 监听
     */
    public void subscribeRoomsTopic(String msgTopic, IMqttActionListener listener) {
        MessageManager.getInstance().subscribeTopic(msgTopic, listener);
    }


    /**
     * 解除订阅
     *
     * @param msgTopic 消息 Topic
     * @param listener 监听
     */
    public void unSubscribeRoomsTopic(String msgTopic, IMqttActionListener listener) {
        MessageManager.getInstance().unSubscribeTopic(msgTopic, listener);
    }


    /**
     * 设置自定义消息回调
     */
    public void setCustomMsgCallback(MessageManager.CustomMessageArrivedListener callback) {
        MessageManager.getInstance().setCustomMsgArrivedListener(callback);
    }

    /**
     * Unlike subscribeRoomsTopic, the caller chooses the QoS.
     */
    public void subscribeCustomTopic(String msgTopic, int qos, IMqttActionListener listener) {
        MessageManager.getInstance().subscribeCustomTopic(msgTopic, qos, listener);
    }


    public void unSubscribeCustomTopic(String msgTopic, IMqttActionListener listener) {
        MessageManager.getInstance().unSubscribeCustomTopic(msgTopic, listener);
    }

    public void publishCustomMsg(byte[] content, int qos, String msgTopic, IMqttActionListener listener) {
        // Publishes the raw bytes as given, without the Packet framing used by the protobuf
        // requests below.
        MessageManager.getInstance().publishCustomMsg(content, qos, msgTopic, listener);
    }

    public boolean isConnectMeetingServer() {
        return MessageManager.getInstance().isConnect();
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(String accountId, String name, String nickname, String portrait) {
        // These copies feed accountStatusUpdate(String, ...) and the request builders;
        // MessageManager is given the same values separately.
        this.accountId = accountId;
        this.name = name;
        this.nickname = nickname;
        this.portrait = portrait;
        MessageManager.getInstance().setUserInfo(accountId, name, nickname, portrait);
    }

    /**
     * 启动
     */
    public void start(String memberId, String token, int port, String mqttIp, String clientId) {
        start(memberId, token, port, mqttIp, clientId, null);
    }

    /**
     * 启动
     */
    public void start(String memberId, String token, int port, String mqttIp, String clientId, final MqttConnectActionImpl mqttConnectListener) {
        VcsLogUtil.getInstance().log("VcsServer.start()");
        //网络监听
        if (connectivityManager == null) {
            // Requires a prior init call, because application is used here and is only set by
            // init.
            connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // The network callback is registered once per start/stop cycle. stop unregisters it and
        // nulls both fields, so the next start registers it again. Its callbacks only record
        // network changes while active is true.
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (active) {
                        MMKVUtil.getInstance().addNetworkLog();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    if (active) {
                        MMKVUtil.getInstance().addNetworkLog();
                    }
                }
            };
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }

        // Overwrites any accountId and token set earlier by setUserInfo or
        // updateMqttServerAddress.
        this.accountId = memberId;
        this.token = token;
        this.connectListener = mqttConnectListener;
        // active stays false until mqttConnectAction reports a result, so no heartbeat or
        // reconnect is sent while the connection is being set up. Room fields from a previous
        // session are cleared.
        active = false;
        VcsServer.ROOM_NO = "";
        VcsServer.ROOM_NICKNAME = "";
        initMqtt = true;
        // mqttConnectAction, not the caller's listener, is given to MessageManager, so each
        // connect result first sets active and ensures the heartbeat thread before being forwarded
        // to connectListener.
        MessageManager.getInstance().initMqtt(mqttIp, port, token, clientId, mqttConnectAction);
        // Sends one heartbeat as soon as this callback fires, instead of waiting for the next
        // HEARTBEAT_GAP tick.
        MessageManager.getInstance().setSubscribeInviteSuc(() -> VcsServer.this.heartbeat());
        // Incoming packets are decoded in onPacket. A malformed payload only prints its stack
        // trace, and the packet is dropped.
        MessageManager.getInstance().setInviteCallback(message -> {
            try {
                VcsServer.this.onPacket(message);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Wraps the caller's listener held in connectListener, which may be null, so each callback
     * checks it before forwarding.
     */
    MqttConnectActionImpl mqttConnectAction = new MqttConnectActionImpl() {

        @Override
        public void onSubscribeTopicFailure(Throwable e) {
            if (VcsServer.this.connectListener != null) {
                VcsServer.this.connectListener.onSubscribeTopicFailure(e);
            }
        }

        @Override
        public void onSuccess() {
            if (VcsServer.this.connectListener != null) {
                VcsServer.this.connectListener.onSuccess();
            }
            // Setting active turns on heartbeats and reconnects. A new thread is created only if
            // init has not already started one, so one instance never runs two loops.
            active = true;
            VcsLogUtil.getInstance().log("heartbeatWorker exist:" + (heartbeatWorker != null));
            if (heartbeatWorker == null) {
                heartbeatWorker = new Thread(heartbeatRunner);
                heartbeatWorker.start();
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            VcsLogUtil.getInstance().log("heartbeatWorker exist:" + (heartbeatWorker != null));
            if (VcsServer.this.connectListener != null) {
                VcsServer.this.connectListener.onFailure(iMqttToken, throwable);
            }
            // active is set on failure as well, so heartbeatRunner goes on calling reConnect every
            // mqttReconnectGapTime seconds while shouldReconnect is true.
            active = true;
            if (heartbeatWorker == null) {
                heartbeatWorker = new Thread(heartbeatRunner);
                heartbeatWorker.start();
            }

        }
    };

    /**
     * Heartbeats and reconnects stop because active becomes false, but the heartbeat thread keeps
     * running and still advances loggerSec and refreshTokenTime. accountId, name, nickname and
     * token become empty strings and vcsMsgListener is dropped, while vcsPassThroughListener and
     * portrait are kept.
     */
    public void stop() {
        VcsLogUtil.getInstance().log("VcsServer.stop()");

        //网络监听移除
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager = null;
            networkCallback = null;
        }
        active = false;
        MessageManager.getInstance().close();
        MMKVUtil.getInstance().release();
        initMqtt = false;
        connectListener = null;
        this.accountId = "";
        this.nickname = "";
        this.name = "";
        this.token = "";
        vcsMsgListener = null;
    }


    /**
     * 发送心跳
     */
    private void heartbeat() {
        // Builds the request from the current accountId and token. Protobuf setters throw
        // NullPointerException on null strings: heartbeatRunner catches that, but the callback set
        // in start does not.
        Register.RegHeartbeatRequest.Builder builder = Register.RegHeartbeatRequest.newBuilder();
        builder.setAccountId(accountId);
        builder.setToken(token);
        builder.setVersion(1);
        Packet packet = new Packet(Models.Command.CMD_REG_HEARTBEAT, builder.build().toByteArray());
        MessageManager.getInstance().publishRegisterHeartMessage(packet.toBytesArray());
    }

    /**
     * 监听消息回调
     */

    private void onPacket(Packet packet) throws InvalidProtocolBufferException {
        // Commands not listed below are ignored. In most branches the payload is parsed only when
        // the receiving listener is set, so a parse error is thrown only when someone is
        // listening.
        Models.Command command = packet.getCommand();
        if (command == Models.Command.CMD_REG_INVITE) {//邀请别人
            // 发送出去的邀请，不处理
        } else if (command == Models.Command.CMD_REG_INVITE_NOTIFICATION) {//被人邀请
            if (vcsMsgListener != null) {
                Register.InviteNotification inviteNotification = Register.InviteNotification.parseFrom(packet.getData());
                vcsMsgListener.inviteNotification(inviteNotification.getAccountId(), inviteNotification.getAccountPortrait(), inviteNotification.getAccountName(),
                        inviteNotification.getTargetId(), inviteNotification.getRoomNo(), inviteNotification.getRoomName(), inviteNotification.getRoomPwd());
            }
        } else if (command == Models.Command.CMD_REG_INVITE_CONFIRM_NOTIFICATION) {//对方回复是否同意
            if (vcsMsgListener != null) {
                Register.InviteConfirm inviteConfirm = Register.InviteConfirm.parseFrom(packet.getData());
                vcsMsgListener.inviteConfirmNotification(inviteConfirm.getRoomNo(), inviteConfirm.getReceiverId(), inviteConfirm.getResponse());
            }
        } else if (command == Models.Command.CMD_REG_WaitingUpdate) {//等候室更新
            if (vcsMsgListener != null) {
                Register.WaitingRoomUpdate waitingRoomUpdate = Register.WaitingRoomUpdate.parseFrom(packet.getData());
                vcsMsgListener.waitingUpdate(waitingRoomUpdate.getAccount());
            }
        } else if (command == Models.Command.CMD_REG_WaitingBroadcast) {//等待通知
            if (vcsMsgListener != null) {
                Register.WaitingRoomBroadcast waitingRoomBroadcast = Register.WaitingRoomBroadcast.parseFrom(packet.getData());
                vcsMsgListener.waitingBroadcast(waitingRoomBroadcast.getAccount());
            }
        } else if (command == Models.Command.CMD_REG_MEETING_BEGIN_NOTIFICATION) {//会议开始通知
            // Parsed before any listener check, because both listeners may receive this message.
            Register.MeetingBeginNotify mBeginNotify = Register.MeetingBeginNotify.parseFrom(packet.getData());

            if (vcsMsgListener != null) {
                vcsMsgListener.meetingBegin(mBeginNotify);
            }
            if (vcsPassThroughListener != null) {
                // Pass-through events carry a numeric event code and the JSON from unicodeFormat,
                // which is an empty string if init never ran.
                vcsPassThroughListener.onMsgEvent(2006, unicodeFormat(mBeginNotify));
            }
        } else if (command == Models.Command.CMD_REG_MEETING_END_NOTIFICATION) {//会议结束通知
            if (vcsPassThroughListener != null) {
                Register.MeetingEndNotify mEndNotify = Register.MeetingEndNotify.parseFrom(packet.getData());
                vcsPassThroughListener.onMsgEvent(2007, unicodeFormat(mEndNotify));
            }
        } else if (command == Models.Command.CMD_REG_INVITE_CONF_NOTICE) {//新会议通知
            if (vcsPassThroughListener != null) {
                Register.InviteConfNoticeNotify conf = Register.InviteConfNoticeNotify.parseFrom(packet.getData());
                vcsPassThroughListener.onMsgEvent(2008, unicodeFormat(conf));
            }
        } else if (command == Models.Command.CMD_REG_PushNotification) {//消息通知
            if (vcsPassThroughListener != null) {
                Register.PushNotification pushNotification = Register.PushNotification.parseFrom(packet.getData());
                MessageBean messageBean = new MessageBean();
                // The message bytes are decoded as UTF-8 and the sender fields copied into a
                // MessageBean. JsonUtil serialises that bean for this event, unlike the protobuf
                // JSON used by the other pass-through events.
                messageBean.message = pushNotification.getMessage().toStringUtf8();
                messageBean.sender_id = pushNotification.getSenderId();
                messageBean.sender_name = pushNotification.getSenderName();
                messageBean.sender_nickname = pushNotification.getSenderNickname();
                messageBean.send_portrait = pushNotification.getSenderPortrait();
                String msg = JsonUtil.messageToJson(messageBean);

                vcsPassThroughListener.onMsgEvent(2009, msg);
            }
        } else if (command == Models.Command.CMD_Room_Card_Msg_Notify) {//会议卡片信息通知

            if (vcsMsgListener != null) {
                Register.CallCardMsgNotify cardMsgNotify = Register.CallCardMsgNotify.parseFrom(packet.getData());
                vcsMsgListener.callCardMsgNotification(cardMsgNotify);
            }
        }
    }

    /**
     * 填入 roomNo [房间ID]和 targetId [接受邀请者的id]到消息中
     */
    public void inviteAcc(String roomNo, String targetId) {
        // Uses the accountId and token stored by start, setUserInfo or updateMqttServerAddress.
        Register.InviteRequest.Builder builder = Register.InviteRequest.newBuilder();
        builder.setAccountId(accountId);
        builder.setToken(token);
        builder.setRoomNo(roomNo);
        builder.setTargetId(targetId);

        Packet packet = new Packet(Models.Command.CMD_REG_INVITE, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray());
    }

    /**
     * 回复邀请
     */
    public void inviteConfirm(String roomAccount, String roomNo, Models.InviteResponse response) {
        Register.InviteConfirm.Builder builder = Register.InviteConfirm.newBuilder();

        // This client is the receiver and roomAccount the initiator; unlike inviteAcc, no token is
        // attached.
        builder.setInitiatorId(roomAccount);
        builder.setReceiverId(accountId);
        builder.setRoomNo(roomNo);
        builder.setResponse(response);
        Packet packet = new Packet(Models.Command.CMD_REG_INVITE_CONFIRM, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray());
    }

    /**
     * Written by start, stop and the connect callbacks, and read by heartbeatRunner on its own
     * thread each tick, hence volatile.
     */
    volatile boolean active;
    /**
     * Seconds since the last heartbeat. It advances even while inactive, so if more than
     * HEARTBEAT_GAP seconds pass before a connect result, the first active tick sends a heartbeat
     * at once.
     */
    private int sec = 10;
    Thread heartbeatWorker;
    /**
     * Starting at 59 means the first upload is triggered on the second tick, about one second
     * after the thread starts, and then every LOGGER_GAP seconds.
     */
    private int loggerSec = 59;
    private final Runnable heartbeatRunner = new Runnable() {
        @Override
        public void run() {
            // The loop never exits. Each pass is one tick, with sec and loggerSec advanced after
            // the one-second sleep.
            while (true) {
                if (active) {
                    if (sec >= HEARTBEAT_GAP) {
                        try {
                            heartbeat();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Resetting to 0 makes 0 % mqttReconnectGapTime equal 0, so a reConnect
                        // call follows each heartbeat in the same tick when shouldReconnect is
                        // true.
                        sec = 0;
                    }

                    if (shouldReconnect) {
                        if (sec % mqttReconnectGapTime == 0) {
                            VcsServer.this.reConnect(null);
                        }
                    }
                }
                // Runs whether or not active is set, so log uploads continue after stop.
                if (loggerSec >= LOGGER_GAP) {
                    loggerSec = 0;
                    VCSLoggerManager.getInstance().triggerUpload();
                }
                //倒计时
                if (refreshTokenTime > 0) {
                    refreshTokenTime--;
                }

                SystemClock.sleep(1000);
                sec++;
                loggerSec++;
            }
        }
    };


    /**
     * 呼叫帐号
     */
    public void call(String roomNo, boolean restart, Register.WaitingAccount account) {
        // Sends one Call packet for a single account; the list overloads below split long lists
        // into batches.
        Register.Call.Builder builder = Register.Call.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        builder.addAccounts(account);
        builder.setRestart(restart);
        Packet packet = new Packet(Models.Command.CMD_REG_Call, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray());
    }

    /**
     * 带角色的呼叫
     */
    public void call(String roomNo, boolean restart, Register.WaitingAccount account, Models.ConferenceRole role) {
        Register.Call.Builder builder = Register.Call.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        builder.addAccounts(account);
        builder.setRestart(restart);
        builder.setRole(role);
        Packet packet = new Packet(Models.Command.CMD_REG_Call, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray());
    }

    /**
     * 呼叫帐号集合
     */
    public void call(String roomNo, boolean restart, List<Register.WaitingAccount> accounts) {
        Register.Call.Builder builder = Register.Call.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        builder.setRestart(restart);
        // Splits the list into packets of at most PACKAGE_DIVIDER accounts, reusing one builder
        // whose other fields stay set. For example, 250 accounts give slices 0-100, 100-200 and
        // 200-250, 200 accounts give exactly two full slices, and an empty list publishes nothing.
        int size = accounts.size();
        int count = 0;
        for (int i = 0; i < size; i += PACKAGE_DIVIDER) {
            count++;
            // Clearing keeps the previous batch's accounts out of this packet.
            builder.clearAccounts();
            if (count * PACKAGE_DIVIDER > size) {
                builder.addAllAccounts(accounts.subList(i, size));
            } else {
                builder.addAllAccounts(accounts.subList(i, count * PACKAGE_DIVIDER));
            }
            Packet packet = new Packet(Models.Command.CMD_REG_Call, builder.build().toByteArray());
            MessageManager.getInstance().publishMessage(packet.toBytesArray());
        }

    }

    /**
     * 带角色呼叫帐号集合
     */
    public void call(String roomNo, boolean restart, List<Register.WaitingAccount> accounts, Models.ConferenceRole role) {
        Register.Call.Builder builder = Register.Call.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        builder.setRestart(restart);
        builder.setRole(role);
        // Batches exactly like the list overload without a role; the role is set once and repeated
        // in every packet.
        int size = accounts.size();
        int count = 0;
        for (int i = 0; i < size; i += PACKAGE_DIVIDER) {
            count++;
            builder.clearAccounts();
            if (count * PACKAGE_DIVIDER > size) {
                builder.addAllAccounts(accounts.subList(i, size));
            } else {
                builder.addAllAccounts(accounts.subList(i, count * PACKAGE_DIVIDER));
            }
            Packet packet = new Packet(Models.Command.CMD_REG_Call, builder.build().toByteArray());
            MessageManager.getInstance().publishMessage(packet.toBytesArray());
        }
    }


    /**
     * 取消呼叫帐号
     */
    public void callCancelAccounts(String roomNo, List<Register.WaitingAccount> accounts) {
        Register.CallCancelNew.Builder builder = Register.CallCancelNew.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        // Same batching as the call overloads, sent as CMD_REG_CallCancelNew packets.
        int size = accounts.size();
        int count = 0;
        for (int i = 0; i < size; i += PACKAGE_DIVIDER) {
            count++;
            builder.clearAccounts();
            if (count * PACKAGE_DIVIDER > size) {
                builder.addAllAccounts(accounts.subList(i, size));
            } else {
                builder.addAllAccounts(accounts.subList(i, count * PACKAGE_DIVIDER));
            }
            Packet packet = new Packet(Models.Command.CMD_REG_CallCancelNew, builder.build().toByteArray());
            MessageManager.getInstance().publishMessage(packet.toBytesArray());
        }
    }

    public void callRemoveAccounts(String roomNo, List<Register.RemoveAccount> removeAccounts) {
        Register.CallRemove.Builder builder = Register.CallRemove.newBuilder();
        builder.setAccountId(accountId);
        builder.setRoomNo(roomNo);
        builder.setToken(token);
        // Same batching as the call overloads, with RemoveAccount entries sent as
        // CMD_REG_CallRemove packets.
        int size = removeAccounts.size();
        int count = 0;
        for (int i = 0; i < size; i += PACKAGE_DIVIDER) {
            count++;
            builder.clearAccounts();
            if (count * PACKAGE_DIVIDER > size) {
                builder.addAllAccounts(removeAccounts.subList(i, size));
            } else {
                builder.addAllAccounts(removeAccounts.subList(i, count * PACKAGE_DIVIDER));
            }
            Packet packet = new Packet(Models.Command.CMD_REG_CallRemove, builder.build().toByteArray());
            MessageManager.getInstance().publishMessage(packet.toBytesArray());
        }
    }


    /**
     * 修改帐号状态
     */
    public void accountStatusUpdate(Register.WaitingAccount waitingAccount) {
        accountStatusUpdate(waitingAccount, null);
    }

    /**
     * 修改帐号状态
     */
    public void accountStatusUpdate(Register.WaitingAccount waitingAccount, IMqttActionListener callback) {
        Register.WaitingRoom.Builder builder = Register.WaitingRoom.newBuilder();
        // Sends the caller-built account unchanged, adding only the token, and passes callback on
        // to publishMessage.
        builder.setAccount(waitingAccount);
        builder.setToken(token);
        Packet packet = new Packet(Models.Command.CMD_REG_Waiting, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray(), callback);
    }


    /**
     * 修改帐号状态
     */
    public void accountStatusUpdate(String roomNo, Register.InviteStatus status) {
        accountStatusUpdate(roomNo, status, null);
    }


    /**
     * 修改帐号状态
     */
    public void accountStatusUpdate(String roomNo, Register.InviteStatus status, IMqttActionListener listener) {
        Register.WaitingRoom.Builder builder = Register.WaitingRoom.newBuilder();
        // Builds the account from the fields saved by setUserInfo, so setUserInfo must have run:
        // protobuf setters throw NullPointerException on null strings. After stop, name and
        // nickname are empty strings.
        Register.WaitingAccount waitingAccount = Register.WaitingAccount.newBuilder()
                .setId(accountId)
                .setName(name)
                .setNickname(nickname)
                .setPortrait(portrait)
                .setStatus(status)
                .setRoomNo(roomNo)
                .build();

        builder.setAccount(waitingAccount);
        builder.setToken(token);
        Packet packet = new Packet(Models.Command.CMD_REG_Waiting, builder.build().toByteArray());
        MessageManager.getInstance().publishMessage(packet.toBytesArray(), listener);
    }
}
