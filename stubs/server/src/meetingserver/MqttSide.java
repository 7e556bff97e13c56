/*
 * Stand-in for the meeting server (not available here): its MQTT side. It is one client of the
 * broker, like the real server, subscribed to the topics the SDK publishes to:
 *   vcs/reg/<serverId>/<token>            registration heartbeat, invites, calls, IM chat (Packet)
 *   vcs/room/<serverId>/<token>           room commands CMD_Room_* (Packet)
 *   ezviz/waitingroom/<serverId>/<token>  waiting room 1300 enter, 1311 heartbeat, 1313 chat (CustomPacket)
 * and it answers on the topics the SDK subscribes to: vcs/<token>, vcs/roomclient/<token>,
 * vcs/room-msg/<roomId>, ezviz/waitingroomclient/<token>, ezviz/waitingroom-msg/<roomId>.
 * What it sends follows from the requests and from ServerState.
 */
package meetingserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.pellalio.vcs.CustomPacket;
import com.pellalio.vcs.EzvizRoomServer;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Packet;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.RoomServer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MqttSide {

    /** A room member that sent no heartbeat for this long is taken out of the room. */
    static long MEMBER_TIMEOUT_MS = 95_000;

    private final ServerState state;
    private final String brokerUri;
    private MqttAsyncClient client;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "meeting-server-mqtt"));
    private final ScheduledExecutorService sweeper = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "meeting-server-sweep");
        t.setDaemon(true);
        return t;
    });

    public MqttSide(ServerState state, String brokerHost, int brokerPort) {
        this.state = state;
        this.brokerUri = "tcp://" + brokerHost + ":" + brokerPort;
    }

    public void start() throws MqttException, InterruptedException {
        client = new MqttAsyncClient(brokerUri, "meeting-server-" + state.serverId, new MemoryPersistence());
        CountDownLatch subscribed = new CountDownLatch(1);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // after every connect: when the broker drops the link, Paho connects again
                subscribe(subscribed);
            }

            @Override
            public void connectionLost(Throwable cause) {
                log("broker connection lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] payload = message.getPayload();
                if (worker.isShutdown()) return;
                worker.execute(() -> {
                    try {
                        dispatch(topic, payload);
                    } catch (Exception e) {
                        log("error on " + topic + ": " + e);
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        options.setKeepAliveInterval(30);
        options.setAutomaticReconnect(true);
        client.connect(options).waitForCompletion(10_000);
        if (!subscribed.await(20, TimeUnit.SECONDS)) throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
        sweeper.scheduleWithFixedDelay(this::sweep, 5, 5, TimeUnit.SECONDS);
    }

    private void subscribe(CountDownLatch subscribed) {
        String[] topics = {
                "vcs/reg/" + state.serverId + "/+",
                "vcs/room/" + state.serverId + "/+",
                "ezviz/waitingroom/" + state.serverId + "/+"};
        try {
            client.subscribe(topics, new int[]{2, 2, 2}, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    subscribed.countDown();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    log("subscribe failed: " + e);
                }
            });
        } catch (MqttException e) {
            log("subscribe failed: " + e);
        }
    }

    public void stop() {
        sweeper.shutdownNow();
        try {
            if (client != null) {
                if (client.isConnected()) client.disconnectForcibly(500, 1000);
                client.close();
            }
        } catch (MqttException e) {
            log("stop: " + e);
        }
        worker.shutdownNow();
    }

    static void log(String s) {
        System.out.println("[meeting-server mqtt] " + s);
    }

    // ---------------------------------------------------------------- sending

    void publish(String topic, byte[] bytes, int qos) {
        try {
            MqttMessage m = new MqttMessage(bytes);
            m.setQos(qos);
            client.publish(topic, m);
        } catch (MqttException e) {
            log("publish to " + topic + " failed: " + e);
        }
    }

    void send(String topic, Models.Command cmd, Models.Result result, Models.PacketType type, Message body) {
        publish(topic, new Packet(cmd, result, type, body == null ? new byte[0] : body.toByteArray()).toBytesArray(), 1);
    }

    void notifyRoom(ServerState.Room room, Models.Command cmd, Message body) {
        send("vcs/room-msg/" + room.id, cmd, Models.Result.RESULT_OK, Models.PacketType.PT_Notify, body);
    }

    void notifyClient(String regToken, Models.Command cmd, Message body) {
        send("vcs/roomclient/" + regToken, cmd, Models.Result.RESULT_OK, Models.PacketType.PT_Notify, body);
    }

    void notifyAccount(String regToken, Models.Command cmd, Message body) {
        send("vcs/" + regToken, cmd, Models.Result.RESULT_OK, Models.PacketType.PT_Notify, body);
    }

    void sendCustom(String topic, int cmd, int result, Message body) {
        publish(topic, new CustomPacket(cmd, result, body == null ? new byte[0] : body.toByteArray()).toBytesArray(), 1);
    }

    // ---------------------------------------------------------------- dispatch

    void dispatch(String topic, byte[] payload) throws InvalidProtocolBufferException {
        String[] parts = topic.split("/");
        String token = parts[parts.length - 1];
        if (topic.startsWith("ezviz/waitingroom/")) {
            CustomPacket cp = CustomPacket.parse(payload);
            if (cp != null) onWaitingRoom(token, cp);
            return;
        }
        Packet p = Packet.parse(payload);
        if (p == null) {
            log("dropped a frame that is not a Packet on " + topic);
            return;
        }
        if (topic.startsWith("vcs/reg/")) {
            onRegister(token, p);
        } else if (topic.startsWith("vcs/room/")) {
            onRoom(token, p);
        }
    }

    // ---------------------------------------------------------------- registration channel

    void onRegister(String token, Packet p) throws InvalidProtocolBufferException {
        ServerState.Account from = state.byToken(token);
        Models.Command cmd = p.getCommand();
        if (from == null) {
            log("registration " + cmd + " from an unknown token");
            send("vcs/" + token, cmd, Models.Result.RESULT_InvalidToken, Models.PacketType.PT_Response, null);
            return;
        }
        switch (cmd) {
            case CMD_REG_HEARTBEAT: {
                // recorded only: the client reads no answer to its registration heartbeat
                Register.RegHeartbeatRequest req = Register.RegHeartbeatRequest.parseFrom(p.getData());
                if (state.regHeartbeatSeen(token, req.getAccountId()) == null) {
                    log("registration heartbeat for " + req.getAccountId() + " does not match token");
                }
                break;
            }
            case CMD_REG_INVITE: {
                Register.InviteRequest req = Register.InviteRequest.parseFrom(p.getData());
                ServerState.Account target = state.byId(req.getTargetId());
                ServerState.Room room = state.roomsByNo.get(req.getRoomNo());
                if (target == null || target.token == null || room == null) {
                    send("vcs/" + token, cmd, Models.Result.RESULT_AccountNotExist, Models.PacketType.PT_Response, req);
                    break;
                }
                ServerState.Meeting m = state.meetingOf(room);
                Register.InviteNotification n = Register.InviteNotification.newBuilder()
                        .setAccountId(from.id).setAccountName(from.nickname).setAccountPortrait(from.portrait)
                        .setTargetId(target.id).setRoomNo(room.no)
                        .setRoomName(m != null ? m.title : from.nickname).setRoomPwd(room.password).build();
                notifyAccount(target.token, Models.Command.CMD_REG_INVITE_NOTIFICATION, n);
                break;
            }
            case CMD_REG_INVITE_CONFIRM: {
                Register.InviteConfirm req = Register.InviteConfirm.parseFrom(p.getData());
                ServerState.Account initiator = state.byId(req.getInitiatorId());
                if (initiator != null && initiator.token != null) {
                    notifyAccount(initiator.token, Models.Command.CMD_REG_INVITE_CONFIRM_NOTIFICATION,
                            req.toBuilder().setReceiverId(from.id).build());
                }
                break;
            }
            case CMD_REG_Call:
                onCall(from, Register.Call.parseFrom(p.getData()));
                break;
            case CMD_REG_CallCancelNew: {
                Register.CallCancelNew req = Register.CallCancelNew.parseFrom(p.getData());
                for (Register.WaitingAccount wa : req.getAccountsList()) {
                    updateCall(from.id, req.getRoomNo(), wa.getId(), Register.InviteStatus.Canceled, true);
                }
                break;
            }
            case CMD_REG_CallRemove: {
                Register.CallRemove req = Register.CallRemove.parseFrom(p.getData());
                for (Register.RemoveAccount ra : req.getAccountsList()) {
                    updateCall(from.id, req.getRoomNo(), ra.getTargetId(), Register.InviteStatus.Removed, true);
                }
                break;
            }
            case CMD_REG_Waiting: {
                // the callee answers a call: accepted, rejected, busy, hang-up ...
                Register.WaitingRoom req = Register.WaitingRoom.parseFrom(p.getData());
                Register.WaitingAccount wa = req.getAccount();
                updateCall(null, wa.getRoomNo(), from.id, wa.getStatus(), false);
                break;
            }
            case CMD_REG_Chat:
                onRegChat(from, token, Register.RegChatRequest.parseFrom(p.getData()));
                break;
            default:
                log("registration command not handled: " + cmd);
        }
    }

    /** A call: every callee is put on the call list and told on its own topic. */
    void onCall(ServerState.Account caller, Register.Call req) {
        List<ServerState.CallTarget> touched = new ArrayList<>();
        synchronized (state) {
            for (Register.WaitingAccount wa : req.getAccountsList()) {
                ServerState.Account callee = state.byId(wa.getId());
                Register.WaitingAccount.Builder b = wa.toBuilder().setRoomNo(req.getRoomNo());
                // the caller's own entry (Accepted) is on the call with its own status, not called
                boolean self = wa.getId().equals(caller.id);
                if (!b.hasCallId() || b.getCallId().isEmpty()) b.setCallId(UUID.randomUUID().toString());
                if (callee != null) {
                    if (!b.hasNickname() || b.getNickname().isEmpty()) b.setNickname(callee.nickname);
                    if (!b.hasName() || b.getName().isEmpty()) b.setName(callee.name);
                }
                // a callee who is in another room right now is busy
                boolean busy = false;
                for (ServerState.Room r : state.roomsById.values()) {
                    if (!r.no.equals(req.getRoomNo()) && r.members.containsKey(wa.getId())) busy = true;
                }
                if (!self) b.setStatus(callee == null ? Register.InviteStatus.Error
                        : busy ? Register.InviteStatus.Busy : Register.InviteStatus.Waiting);
                // a new call to the same callee in the same room replaces the old one
                state.calls.removeIf(c -> c.roomNo.equals(req.getRoomNo()) && c.account.getId().equals(wa.getId()));
                ServerState.CallTarget ct = new ServerState.CallTarget();
                ct.callerId = caller.id;
                ct.roomNo = req.getRoomNo();
                ct.account = b.build();
                if (self || ct.account.getStatus() == Register.InviteStatus.Waiting) state.calls.add(ct);
                if (!self) touched.add(ct);
            }
        }
        for (ServerState.CallTarget ct : touched) {
            log(caller.id + " calls " + ct.account.getId() + " into room " + ct.roomNo + ": " + ct.account.getStatus());
            Register.WaitingRoomBroadcast bc = Register.WaitingRoomBroadcast.newBuilder().setAccount(ct.account).build();
            ServerState.Account callee = state.byId(ct.account.getId());
            if (ct.account.getStatus() == Register.InviteStatus.Waiting && callee != null && callee.token != null) {
                notifyAccount(callee.token, Models.Command.CMD_REG_WaitingBroadcast, bc);
                // the callee's SDK rings on the call text (a meeting's call-in, type 3, is sent by the room itself)
                if (ct.account.getCallType() != 3) ring(caller, ct.account, callee.token);
            } else {
                // the caller learns at once that this callee cannot be reached
                notifyAccount(caller.token, Models.Command.CMD_REG_WaitingUpdate,
                        Register.WaitingRoomUpdate.newBuilder().setAccount(ct.account).build());
            }
            notifyAccount(caller.token, Models.Command.CMD_REG_WaitingBroadcast, bc);
        }
    }

    /**
     * A status of someone on a call changes (a callee's, or the caller's own): the caller gets a
     * WaitingUpdate, everyone of the call (the sender too) a WaitingBroadcast. An entry keeps its last status
     * (a call answered or refused is still relayed a hang-up) until a new call to the same room replaces it.
     */
    void updateCall(String callerId, String roomNo, String calleeId, Register.InviteStatus status, boolean fromCaller) {
        ServerState.CallTarget found = null;
        List<ServerState.CallTarget> sameRoom = new ArrayList<>();
        synchronized (state) {
            for (ServerState.CallTarget c : state.calls) {
                if (!c.roomNo.equals(roomNo)) continue;
                if (c.account.getId().equals(calleeId) && (callerId == null || callerId.equals(c.callerId))) found = c;
                else sameRoom.add(c);
            }
            if (found == null) return;
            found.account = found.account.toBuilder().setStatus(status).build();
            String call = found.callerId;
            // everyone of this call, the one who sent the status too
            sameRoom.removeIf(c -> !c.callerId.equals(call));
            if (!fromCaller) sameRoom.add(found);
        }
        Register.WaitingAccount wa = found.account;
        ServerState.Account caller = state.byId(found.callerId);
        ServerState.Account callee = state.byId(calleeId);
        if (caller != null && caller.token != null && !fromCaller && !caller.id.equals(calleeId)) {
            notifyAccount(caller.token, Models.Command.CMD_REG_WaitingUpdate,
                    Register.WaitingRoomUpdate.newBuilder().setAccount(wa).build());
        }
        if (callee != null && callee.token != null && fromCaller) {
            notifyAccount(callee.token, Models.Command.CMD_REG_WaitingUpdate,
                    Register.WaitingRoomUpdate.newBuilder().setAccount(wa).build());
        }
        Register.WaitingRoomBroadcast bc = Register.WaitingRoomBroadcast.newBuilder().setAccount(wa).build();
        for (ServerState.CallTarget other : sameRoom) {
            ServerState.Account o = state.byId(other.account.getId());
            if (o != null && o.token != null) notifyAccount(o.token, Models.Command.CMD_REG_WaitingBroadcast, bc);
        }
    }

    /** The call text the callee's SDK rings on, as the SDK's CallNotifier writes it. */
    void ring(ServerState.Account caller, Register.WaitingAccount wa, String calleeToken) {
        String text = String.format("roomNo:%s,nickname:%s,portrait:%s,callid:%s,en_nickname:%s,callType:%s,voicecall:%s",
                wa.getRoomNo(), caller.nickname, caller.portrait, wa.getCallId(), caller.nickname, wa.getCallType(),
                wa.getCallType() != 1 ? 1 : 0);
        Models.ImBody body = Models.ImBody.newBuilder().setId(UUID.randomUUID().toString()).setSrcId(caller.id)
                .setSrcNickname(caller.nickname).setDstType(Models.ImDstType.IDT_Account).setDstId(wa.getId())
                .setType(Models.MessageType.MT_Text).setMessage(text).build();
        notifyAccount(calleeToken, Models.Command.CMD_REG_Chat_Notify, Register.RegChatNotify.newBuilder().setImBody(body).build());
    }

    /** IM chat: to one account (IDT_Account) or to everyone in a room (IDT_Group, dst = room id or no). */
    void onRegChat(ServerState.Account from, String token, Register.RegChatRequest req) {
        Models.ImBody body = req.getImBody().toBuilder().setSrcId(from.id).build();
        Register.RegChatNotify n = Register.RegChatNotify.newBuilder().setImBody(body).build();
        boolean delivered = false;
        if (body.getDstType() == Models.ImDstType.IDT_Account) {
            ServerState.Account to = state.byId(body.getDstId());
            if (to != null && to.token != null) {
                notifyAccount(to.token, Models.Command.CMD_REG_Chat_Notify, n);
                delivered = true;
            }
        } else {
            ServerState.Room room = state.roomsById.get(body.getDstId());
            if (room == null) room = state.roomsByNo.get(body.getDstId());
            if (room != null) {
                List<String> tokens = new ArrayList<>();
                synchronized (state) {
                    for (ServerState.Member m : room.members.values()) {
                        if (!m.account.getId().equals(from.id)) tokens.add(m.regToken);
                    }
                }
                for (String t : tokens) notifyAccount(t, Models.Command.CMD_REG_Chat_Notify, n);
                delivered = !tokens.isEmpty();
            }
        }
        log("chat from " + from.id + " to " + body.getDstId() + (delivered ? " delivered" : " not delivered"));
        send("vcs/" + token, Models.Command.CMD_REG_Chat_Rsp,
                delivered ? Models.Result.RESULT_OK : Models.Result.RESULT_AccountNotExist,
                Models.PacketType.PT_Response, Register.RegChatResponse.getDefaultInstance());
    }

    // ---------------------------------------------------------------- room channel

    static boolean isHost(Models.Account a) {
        return a.getRole() == Models.ConferenceRole.CR_Host || a.getRole() == Models.ConferenceRole.CR_UnionHost
                || a.getRole() == Models.ConferenceRole.CR_Creator;
    }

    String roomIdOf(Packet p) throws InvalidProtocolBufferException {
        switch (p.getCommand()) {
            case CMD_Room_Exit: return RoomServer.ExitRoomRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_Heartbeat: return RoomServer.HeartbeatRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_HandUp: return RoomServer.HandUpRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetRoomState: return RoomServer.SetRoomStateRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetMemberState: return RoomServer.SetMemberStateRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetMemberNameHost: return RoomServer.SetMemberNameHostRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_HostKickout: return RoomServer.HostKickoutRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_StreamChanged: return RoomServer.StreamChangedRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetMemberExtendInfoHost: return RoomServer.SetMemberExtendInfoHostRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_Passthrough: return RoomServer.PassthroughRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_Chat: return RoomServer.ChatRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_StartToShare: return RoomServer.StartToShareRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_StopSharing: return RoomServer.StopSharingRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetWaterMark: return RoomServer.SetWaterMark.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetRoomMoveHost: return RoomServer.SetRoomMoveHostRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetRoomUnionHost: return RoomServer.SetRoomUnionHostRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetRelieveAstate: return RoomServer.SetRoomRelieveAstateRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetRoomRecoveryHost: return RoomServer.SetRoomRecoveryHostRequest.parseFrom(p.getData()).getRoomId();
            case CMD_Room_SetMute: return RoomServer.SetMemberMuteRequest.parseFrom(p.getData()).getRoomId();
            default: return null;
        }
    }

    void onRoom(String token, Packet p) throws InvalidProtocolBufferException {
        Models.Command cmd = p.getCommand();
        ServerState.Account from = state.byToken(token);
        if (cmd == Models.Command.CMD_Room_Enter) {
            onEnter(token, from, RoomServer.EnterRoomRequest.parseFrom(p.getData()));
            return;
        }
        String roomId = roomIdOf(p);
        ServerState.Room room = roomId == null ? null : state.roomsById.get(roomId);
        ServerState.Member me = (room == null || from == null) ? null : room.members.get(from.id);
        if (me == null) {
            // not (or no longer) in this room: a heartbeat tells the client to enter again
            Models.Result r = from == null ? Models.Result.RESULT_InvalidToken
                    : room == null ? Models.Result.RESULT_RoomNotExist : Models.Result.RESULT_AccountNotExist;
            if (cmd == Models.Command.CMD_Room_Heartbeat || cmd == Models.Command.CMD_Room_Exit) {
                send("vcs/roomclient/" + token, cmd, r, Models.PacketType.PT_Response, null);
            } else {
                log(cmd + " from a client not in room " + roomId);
            }
            return;
        }
        me.lastSeen = System.currentTimeMillis();
        switch (cmd) {
            case CMD_Room_Heartbeat: {
                RoomServer.HeartbeatRequest req = RoomServer.HeartbeatRequest.parseFrom(p.getData());
                if (req.hasAccount() && req.getAccount().getStreamId() != 0) {
                    // the raised hand travels only in the heartbeat's account (RoomClient.handUp)
                    Models.Account merged = req.getAccount().toBuilder()
                            .setRole(me.account.getRole())
                            .setChatState(me.account.getChatState()).clearToken().build();
                    if (!merged.equals(me.account)) {
                        me.account = merged;
                        notifyRoom(room, Models.Command.CMD_Room_NotifyAccount,
                                RoomServer.AccountNotify.newBuilder().setAccount(merged).build());
                    }
                }
                send("vcs/roomclient/" + token, cmd, Models.Result.RESULT_OK, Models.PacketType.PT_Response, null);
                break;
            }
            case CMD_Room_Exit:
                removeMember(room, from.id, true);
                break;
            case CMD_Room_Chat: {
                RoomServer.ChatRequest req = RoomServer.ChatRequest.parseFrom(p.getData());
                if (me.account.getChatState() == Models.DeviceState.DS_Disabled && !isHost(me.account)) {
                    log("chat from " + from.id + " dropped: chat disabled by the host");
                    break;
                }
                RoomServer.ChatNotify n = RoomServer.ChatNotify.newBuilder()
                        .setAccountId(from.id)
                        .setAccountName(req.hasAccountName() ? req.getAccountName() : me.account.getNickname())
                        .setAccountPortrait(req.hasAccountPortrait() ? req.getAccountPortrait() : me.account.getPortrait())
                        .setAccountRelativePortrait(me.account.getRelativePortrait())
                        .setAccountRole(me.account.getRole())
                        .setAccountChatState(me.account.getChatState())
                        .setTerminalType(me.account.getTerminalType())
                        .setMessage(req.getMessage())
                        .setTargetId(req.getTargetId()).build();
                synchronized (state) {
                    room.chatLog.add(from.id + "->" + (req.getTargetId().isEmpty() ? "*" : req.getTargetId()) + ": " + req.getMessage());
                }
                if (req.getTargetId().isEmpty()) {
                    notifyRoom(room, Models.Command.CMD_Room_NotifyChat, n);
                } else {
                    ServerState.Member target = room.members.get(req.getTargetId());
                    if (target != null) notifyClient(target.regToken, Models.Command.CMD_Room_NotifyChat, n);
                }
                break;
            }
            case CMD_Room_HandUp: {
                RoomServer.HandUpRequest req = RoomServer.HandUpRequest.parseFrom(p.getData());
                String targetId = req.getTargetId().isEmpty() ? from.id : req.getTargetId();
                ServerState.Member target = room.members.get(targetId);
                if (target == null) break;
                if (!targetId.equals(from.id) && !isHost(me.account)) break;
                // a host's answer (hus is the hand it answers) puts the hand down; the hosts see a hand in the account notice
                boolean answer = !targetId.equals(from.id);
                target.account = target.account.toBuilder().setHus(answer ? Models.HandUpStatus.HUS_None : req.getHus()).build();
                notifyRoom(room, Models.Command.CMD_Room_NotifyAccount,
                        RoomServer.AccountNotify.newBuilder().setAccount(target.account).build());
                if (answer) {
                    // the member is told the answer: result 0 agreed (he may speak), else refused
                    notifyClient(target.regToken, Models.Command.CMD_Room_NotifyHandUp,
                            RoomServer.HandUpNotify.newBuilder().setResult(req.getResult()).build());
                }
                break;
            }
            case CMD_Room_SetRoomState: {
                if (!isHost(me.account)) break;
                RoomServer.SetRoomStateRequest req = RoomServer.SetRoomStateRequest.parseFrom(p.getData());
                for (ServerState.Member m : room.members.values()) {
                    if (m == me) continue;
                    Models.Account.Builder b = m.account.toBuilder();
                    if (req.hasAudioState()) b.setAudioState(req.getAudioState());
                    if (req.hasVideoState()) b.setVideoState(req.getVideoState());
                    m.account = b.build();
                    notifyRoom(room, Models.Command.CMD_Room_NotifyAccount, RoomServer.AccountNotify.newBuilder().setAccount(m.account).build());
                    notifyClient(m.regToken, Models.Command.CMD_Room_NotifyMyAccount, RoomServer.MyAccountNotify.newBuilder().setAccount(m.account).build());
                }
                Models.Room.Builder rb = room.proto.toBuilder();
                if (req.hasWebinarChat()) rb.setWebinarChat(req.getWebinarChat());
                if (req.hasWebinarScreenShot()) rb.setWebinarScreenShot(req.getWebinarScreenShot());
                updateRoom(room, rb);
                break;
            }
            case CMD_Room_SetMemberState: {
                if (!isHost(me.account)) break;
                RoomServer.SetMemberStateRequest req = RoomServer.SetMemberStateRequest.parseFrom(p.getData());
                for (String id : req.getTargetidsList()) {
                    ServerState.Member m = room.members.get(id);
                    if (m == null) continue;
                    Models.Account.Builder b = m.account.toBuilder();
                    if (req.hasAudioState()) b.setAudioState(req.getAudioState());
                    if (req.hasVideoState()) b.setVideoState(req.getVideoState());
                    if (req.hasChatState()) b.setChatState(req.getChatState());
                    m.account = b.build();
                    notifyRoom(room, Models.Command.CMD_Room_NotifyAccount, RoomServer.AccountNotify.newBuilder().setAccount(m.account).build());
                    notifyClient(m.regToken, Models.Command.CMD_Room_NotifyMyAccount, RoomServer.MyAccountNotify.newBuilder().setAccount(m.account).build());
                }
                break;
            }
            case CMD_Room_SetMemberNameHost: {
                RoomServer.SetMemberNameHostRequest req = RoomServer.SetMemberNameHostRequest.parseFrom(p.getData());
                ServerState.Member m = room.members.get(req.getTargetId());
                if (m == null || (!isHost(me.account) && m != me)) break;
                m.account = m.account.toBuilder().setNickname(req.getTargetNickname()).build();
                accountChanged(room, m);
                break;
            }
            case CMD_Room_SetMemberExtendInfoHost: {
                RoomServer.SetMemberExtendInfoHostRequest req = RoomServer.SetMemberExtendInfoHostRequest.parseFrom(p.getData());
                ServerState.Member m = room.members.get(req.getTargetId());
                if (m == null || (!isHost(me.account) && m != me)) break;
                m.account = m.account.toBuilder().setExtendInfo(req.getExtendInfo()).build();
                accountChanged(room, m);
                break;
            }
            case CMD_Room_HostKickout: {
                if (!isHost(me.account)) break;
                RoomServer.HostKickoutRequest req = RoomServer.HostKickoutRequest.parseFrom(p.getData());
                kickout(room, req.getTargetId(), "");
                break;
            }
            case CMD_Room_StreamChanged: {
                RoomServer.StreamChangedRequest req = RoomServer.StreamChangedRequest.parseFrom(p.getData());
                Models.Account.Builder b = me.account.toBuilder().clearStreams();
                boolean replaced = false;
                for (Models.Stream s : me.account.getStreamsList()) {
                    if (s.getId() == req.getStream().getId()) {
                        replaced = true;
                        if (req.getOperation() == Models.Operation.Operation_Remove) continue;
                        b.addStreams(req.getStream());
                    } else {
                        b.addStreams(s);
                    }
                }
                if (!replaced && req.getOperation() != Models.Operation.Operation_Remove) b.addStreams(req.getStream());
                me.account = b.build();
                notifyRoom(room, Models.Command.CMD_Room_NotifyAccount, RoomServer.AccountNotify.newBuilder().setAccount(me.account).build());
                notifyRoom(room, Models.Command.CMD_Room_NotifyStreamChanged, RoomServer.StreamNotify.newBuilder().setAccountId(from.id).build());
                break;
            }
            case CMD_Room_Passthrough: {
                RoomServer.PassthroughRequest req = RoomServer.PassthroughRequest.parseFrom(p.getData());
                // the notice carries what was sent, untouched
                byte[] data = req.toBuilder().setAccountId(from.id).build().toByteArray();
                Packet out = new Packet(Models.Command.CMD_Room_NotifyPassthrough, Models.Result.RESULT_OK, Models.PacketType.PT_Notify, data);
                if (req.getTargetId().isEmpty()) {
                    publish("vcs/room-msg/" + room.id, out.toBytesArray(), 1);
                } else {
                    ServerState.Member t = room.members.get(req.getTargetId());
                    if (t != null) publish("vcs/roomclient/" + t.regToken, out.toBytesArray(), 1);
                }
                break;
            }
            case CMD_Room_StartToShare: {
                RoomServer.StartToShareRequest req = RoomServer.StartToShareRequest.parseFrom(p.getData());
                updateRoom(room, room.proto.toBuilder().setSharingAccId(from.id)
                        .setSharingSdkno(String.valueOf(me.account.getStreamId()))
                        .setSharingType(req.getSharingType()).setSharingStreamId(req.getSharingStreamId())
                        .setSharingPicUrl(req.getSharingPicUrl()).setSharingRelativePicUrl(req.getSharingRelativePicUrl()));
                break;
            }
            case CMD_Room_StopSharing: {
                if (!from.id.equals(room.proto.getSharingAccId()) && !isHost(me.account)) break;
                updateRoom(room, room.proto.toBuilder().setSharingType(Models.SharingType.ST_None).clearSharingAccId()
                        .clearSharingSdkno().clearSharingStreamId().clearSharingPicUrl().clearSharingRelativePicUrl());
                break;
            }
            case CMD_Room_SetWaterMark: {
                if (!isHost(me.account)) break;
                updateRoom(room, room.proto.toBuilder().setWatermark(RoomServer.SetWaterMark.parseFrom(p.getData()).getWatermark()));
                break;
            }
            case CMD_Room_SetRelieveAstate: {
                if (!isHost(me.account)) break;
                updateRoom(room, room.proto.toBuilder().setRelieveAstate(
                        RoomServer.SetRoomRelieveAstateRequest.parseFrom(p.getData()).getRelieveAstate()));
                break;
            }
            case CMD_Room_SetMute: {
                if (!isHost(me.account)) break;
                updateRoom(room, room.proto.toBuilder().setMute(RoomServer.SetMemberMuteRequest.parseFrom(p.getData()).getMute()));
                break;
            }
            case CMD_Room_SetRoomMoveHost: {
                if (me.account.getRole() != Models.ConferenceRole.CR_Host) break;
                RoomServer.SetRoomMoveHostRequest req = RoomServer.SetRoomMoveHostRequest.parseFrom(p.getData());
                moveHost(room, from.id, req.getTargetId());
                notifyRoom(room, Models.Command.CMD_Room_NotifyRoomMoveHost,
                        RoomServer.RoomMoveHostNotify.newBuilder().setTargetId(req.getTargetId()).build());
                break;
            }
            case CMD_Room_SetRoomUnionHost: {
                if (me.account.getRole() != Models.ConferenceRole.CR_Host) break;
                RoomServer.SetRoomUnionHostRequest req = RoomServer.SetRoomUnionHostRequest.parseFrom(p.getData());
                ServerState.Member t = room.members.get(req.getTargetId());
                if (t == null) break;
                unionHost(room, t, req.getState());
                break;
            }
            case CMD_Room_SetRoomRecoveryHost: {
                // the meeting's creator takes the host role back
                ServerState.Meeting m = state.meetingOf(room);
                String creator = m != null ? m.creatorId : room.ownerId;
                if (!from.id.equals(creator)) break;
                recoverHost(room, from.id);
                break;
            }
            default:
                log("room command not handled: " + cmd);
        }
    }

    /** The hand state set over REST (/vcs/room/webinar/handup): the room, the hosts too, sees it in the account notice. */
    public void handUp(ServerState.Room room, ServerState.Member me, Models.HandUpStatus hus) {
        me.account = me.account.toBuilder().setHus(hus).build();
        notifyRoom(room, Models.Command.CMD_Room_NotifyAccount, RoomServer.AccountNotify.newBuilder().setAccount(me.account).build());
    }

    /** The webinar's audience count, sent to the room whenever someone enters or an audience member leaves. */
    void audienceNum(ServerState.Room room) {
        int n = 0;
        synchronized (state) {
            for (ServerState.Member m : room.members.values()) {
                if (m.account.getRole() == Models.ConferenceRole.CR_Audience) n++;
            }
        }
        notifyRoom(room, Models.Command.CMD_Webinar_Notify_Audience_Num, RoomServer.WebinarAudienceNumNotify.newBuilder().setAudienceNum(n).build());
    }

    void moveHost(ServerState.Room room, String sourceId, String targetId) {
        ServerState.Member t = room.members.get(targetId);
        if (t == null) return;
        ServerState.Member s = sourceId == null ? null : room.members.get(sourceId);
        if (s != null && s != t) {
            s.account = s.account.toBuilder().setRole(Models.ConferenceRole.CR_Member).build();
            accountChanged(room, s);
        }
        t.account = t.account.toBuilder().setRole(Models.ConferenceRole.CR_Host).build();
        accountChanged(room, t);
    }

    void updateRoom(ServerState.Room room, Models.Room.Builder b) {
        synchronized (state) {
            room.proto = b.setMsgId(UUID.randomUUID().toString()).build();
        }
        notifyRoom(room, Models.Command.CMD_Room_NotifyRoom, RoomServer.RoomNotify.newBuilder().setRoom(room.proto).build());
        // people in the waiting room learn of room changes too
        sendCustom("ezviz/waitingroom-msg/" + room.id, 11003, 0, RoomServer.RoomNotify.newBuilder().setRoom(room.proto).build());
    }

    void onEnter(String token, ServerState.Account from, RoomServer.EnterRoomRequest req) {
        String clientTopic = "vcs/roomclient/" + token;
        ServerState.Room room = state.roomsById.get(req.getRoom().getId());
        if (room == null) room = state.roomsByNo.get(req.getRoom().getNo());
        Models.Result result = Models.Result.RESULT_OK;
        if (from == null) {
            result = Models.Result.RESULT_InvalidToken;
        } else if (room == null) {
            result = Models.Result.RESULT_RoomNotExist;
        } else if (!from.id.equals(room.sessions.get(req.getToken()))) {
            // the session handed out by REST room enter must be this account's
            result = Models.Result.RESULT_InvalidToken;
        } else {
            ServerState.Meeting m = state.meetingOf(room);
            if (m != null && m.state == 3) result = Models.Result.RESULT_RoomClosed;
        }
        if (result != Models.Result.RESULT_OK) {
            send(clientTopic, Models.Command.CMD_Room_Enter, result, Models.PacketType.PT_Response,
                    RoomServer.EnterRoomResponse.newBuilder().setRoom(room != null ? room.proto : req.getRoom()).build());
            return;
        }
        ServerState.Meeting meeting = state.meetingOf(room);
        String creator = meeting != null ? meeting.creatorId : room.ownerId;
        ServerState.Member me;
        List<Models.Account> others = new ArrayList<>();
        boolean again;
        synchronized (state) {
            ServerState.Member old = room.members.get(from.id);
            again = old != null;
            boolean hostPresent = false;
            for (ServerState.Member x : room.members.values()) {
                if (x != old && x.account.getRole() == Models.ConferenceRole.CR_Host) hostPresent = true;
            }
            Models.ConferenceRole role;
            if (old != null) role = old.account.getRole();
            else if (from.id.equals(creator) && !hostPresent) role = Models.ConferenceRole.CR_Host;
            else if (meeting != null && meeting.audience(from)) role = Models.ConferenceRole.CR_Audience;
            else role = Models.ConferenceRole.CR_Member;
            Models.Account.Builder ab = req.getAccount().toBuilder().setId(from.id).setRole(role).clearToken();
            if (ab.getStreamId() == 0) ab.setStreamId(Integer.parseInt(from.personalRoom.sdkNo));
            if (room.proto.getMute() == Models.MuteState.MS_Open && role == Models.ConferenceRole.CR_Member) {
                ab.setAudioState(Models.DeviceState.DS_Closed);
            }
            if (old != null) {
                ab.setHus(old.account.getHus()).setChatState(old.account.getChatState());
            }
            me = new ServerState.Member();
            me.account = ab.build();
            me.regToken = token;
            room.members.put(from.id, me);
            room.waiting.remove(from.id);
            for (ServerState.Member x : room.members.values()) {
                if (x != me) others.add(x.account);
            }
            if (meeting != null) {
                if (meeting.state == 2) meeting.start();
                state.addHistory(from.id, meeting.id);
            }
        }
        send(clientTopic, Models.Command.CMD_Room_Enter, Models.Result.RESULT_OK, Models.PacketType.PT_Response,
                RoomServer.EnterRoomResponse.newBuilder().setRoom(room.proto).addAllMembers(others).setMe(me.account).build());
        notifyRoom(room, again ? Models.Command.CMD_Room_NotifyAccount : Models.Command.CMD_Room_NotifyEnter,
                again ? RoomServer.AccountNotify.newBuilder().setAccount(me.account).build()
                        : RoomServer.EnterNotify.newBuilder().setAccount(me.account).setMsgId(room.proto.getMsgId()).build());
        if (meeting != null && meeting.type == 5 && !again) audienceNum(room);
        log(from.id + (again ? " entered again " : " entered ") + room.id + " as " + me.account.getRole() + ", " + others.size() + " others");
    }

    /** Takes a member out of the room: the member gets the exit answer, the room an exit notice. */
    void removeMember(ServerState.Room room, String accountId, boolean answer) {
        ServerState.Member m;
        synchronized (state) {
            m = room.members.remove(accountId);
        }
        if (m == null) return;
        if (answer) {
            send("vcs/roomclient/" + m.regToken, Models.Command.CMD_Room_Exit, Models.Result.RESULT_OK, Models.PacketType.PT_Response,
                    RoomServer.ExitNotify.newBuilder().setAccount(m.account).build());
        }
        notifyRoom(room, Models.Command.CMD_Room_NotifyExit, RoomServer.ExitNotify.newBuilder().setAccount(m.account).build());
        if (m.account.getRole() == Models.ConferenceRole.CR_Audience) audienceNum(room);
        if (room.meetingId != null) state.exited(room.meetingId, accountId);
        if (m.account.getRole() == Models.ConferenceRole.CR_Host) {
            // the host left: the longest-present member takes over
            for (ServerState.Member x : room.members.values()) {
                if (x.account.getRole() != Models.ConferenceRole.CR_Audience) {
                    moveHost(room, null, x.account.getId());
                    break;
                }
            }
        }
        log(accountId + " left " + room.id);
    }

    /** Removes a member on the host's order (MQTT HostKickout or REST /vcs/room/kickout). */
    public void kickout(ServerState.Room room, String targetId, String msg) {
        ServerState.Member t = room.members.get(targetId);
        if (t == null) return;
        RoomServer.KickoutNotify.Builder kb = RoomServer.KickoutNotify.newBuilder().setAccountId(targetId);
        if (msg != null && !msg.isEmpty()) kb.setMsg(msg);
        notifyClient(t.regToken, Models.Command.CMD_Room_NotifyKickout, kb.build());
        removeMember(room, targetId, false);
    }

    /** The meeting ended (REST /vcs/conference/stop): everyone in the room and the waiting room is told. */
    public void endRoom(ServerState.Room room) {
        notifyRoom(room, Models.Command.CMD_Room_NotifyEnded, RoomServer.RoomEndedNotify.newBuilder().setRoomId(room.id).build());
        sendCustom("ezviz/waitingroom-msg/" + room.id, 1316, 0, null);
        synchronized (state) {
            room.members.clear();
            room.waiting.clear();
            room.sessions.clear();
        }
    }

    /** A room change made over REST (lock, host moves ...) is announced like one made over MQTT. */
    public void roomChanged(ServerState.Room room, Models.Room.Builder b) {
        updateRoom(room, b);
    }

    /** A member's account changed: the room is told, and the member too, as its own account. */
    public void accountChanged(ServerState.Room room, ServerState.Member m) {
        notifyRoom(room, Models.Command.CMD_Room_NotifyAccount, RoomServer.AccountNotify.newBuilder().setAccount(m.account).build());
        notifyClient(m.regToken, Models.Command.CMD_Room_NotifyMyAccount, RoomServer.MyAccountNotify.newBuilder().setAccount(m.account).build());
    }

    /** A host made a webinar member a guest or the audience: the member takes the role and is told to enter again as it. */
    public void webinarRole(ServerState.Room room, ServerState.Member m, boolean audience) {
        synchronized (state) {
            m.account = m.account.toBuilder().setRole(audience ? Models.ConferenceRole.CR_Audience : Models.ConferenceRole.CR_Member).build();
        }
        notifyClient(m.regToken, Models.Command.CMD_Webinar_Notify_Role, RoomServer.WebinarRoleNotify.newBuilder().setRole(audience ? 6 : 0).build());
    }

    /** The meeting's creator takes the host role from whoever holds it (MQTT SetRoomRecoveryHost or REST set-room-recovery-host). */
    public void recoverHost(ServerState.Room room, String creatorId) {
        String current = null;
        for (ServerState.Member x : room.members.values()) {
            if (x.account.getRole() == Models.ConferenceRole.CR_Host) current = x.account.getId();
        }
        hostMoved(room, current, creatorId, true);
    }

    /** A host makes a member co-host or takes it back (MQTT SetRoomUnionHost or REST set-room-union-host): the member and the room are told. */
    public void unionHost(ServerState.Room room, ServerState.Member t, boolean on) {
        t.account = t.account.toBuilder().setRole(on ? Models.ConferenceRole.CR_UnionHost : Models.ConferenceRole.CR_Member).build();
        accountChanged(room, t);
        notifyRoom(room, Models.Command.CMD_Room_NotifyRoomUnionHost,
                RoomServer.RoomUnionHostNotify.newBuilder().setTargetId(t.account.getId()).setState(on).build());
    }

    public void hostMoved(ServerState.Room room, String sourceId, String targetId, boolean recovery) {
        moveHost(room, sourceId, targetId);
        if (recovery) {
            notifyRoom(room, Models.Command.CMD_Room_NotifyRoomRecoveryHost, RoomServer.RoomRecoveryHostNotify.newBuilder().setTargetId(targetId).build());
        } else {
            notifyRoom(room, Models.Command.CMD_Room_NotifyRoomMoveHost, RoomServer.RoomMoveHostNotify.newBuilder().setTargetId(targetId).build());
        }
    }

    // ---------------------------------------------------------------- waiting room

    void onWaitingRoom(String token, CustomPacket p) throws InvalidProtocolBufferException {
        ServerState.Account from = state.byToken(token);
        String clientTopic = "ezviz/waitingroomclient/" + token;
        switch (p.getCommand()) {
            case 1300: {
                EzvizRoomServer.EnterWaitingRoomRequest req = EzvizRoomServer.EnterWaitingRoomRequest.parseFrom(p.getData());
                ServerState.Room room = state.roomsById.get(req.getRoom().getId());
                if (room == null) room = state.roomsByNo.get(req.getRoom().getNo());
                if (from == null || room == null) {
                    sendCustom(clientTopic, 1300, from == null ? Models.Result.RESULT_InvalidToken.getNumber()
                            : Models.Result.RESULT_RoomNotExist.getNumber(), null);
                    break;
                }
                ServerState.Waiting w = new ServerState.Waiting();
                w.accountId = from.id;
                w.regToken = token;
                w.account = req.getAccount().toBuilder().setId(from.id).clearToken().build();
                List<String> hosts = new ArrayList<>();
                synchronized (state) {
                    room.waiting.put(from.id, w);
                    for (ServerState.Member m : room.members.values()) {
                        if (isHost(m.account)) hosts.add(m.regToken);
                    }
                }
                int wrState = room.insideWaitingRoomState | room.externalWaitingRoomState;
                EzvizRoomServer.WaitingRoomEnterNotify n = EzvizRoomServer.WaitingRoomEnterNotify.newBuilder()
                        .setAccount(w.account).setWaitingRoomState(wrState).build();
                // the hosts are asked to let the person in; everyone in the waiting room sees them arrive
                for (String h : hosts) sendCustom("ezviz/waitingroomclient/" + h, 1301, 0, n);
                sendCustom("ezviz/waitingroom-msg/" + room.id, 1303, 0, n);
                break;
            }
            case 1311: {
                EzvizRoomServer.WaitingRoomHeartbeatRequest req = EzvizRoomServer.WaitingRoomHeartbeatRequest.parseFrom(p.getData());
                ServerState.Room room = state.roomsById.get(req.getRoomId());
                ServerState.Waiting w = (room == null || from == null) ? null : room.waiting.get(from.id);
                if (w != null) w.lastSeen = System.currentTimeMillis();
                sendCustom(clientTopic, 1311, w != null ? 0 : Models.Result.RESULT_AccountNotExist.getNumber(), null);
                break;
            }
            case 1313: {
                RoomServer.ChatRequest req = RoomServer.ChatRequest.parseFrom(p.getData());
                ServerState.Room room = state.roomsById.get(req.getRoomId());
                if (room == null || from == null) break;
                RoomServer.ChatNotify n = RoomServer.ChatNotify.newBuilder()
                        .setAccountId(from.id).setAccountName(req.getAccountName()).setAccountPortrait(req.getAccountPortrait())
                        .setMessage(req.getMessage()).setTargetId(req.getTargetId()).build();
                sendCustom("ezviz/waitingroom-msg/" + room.id, 1315, 0, n);
                break;
            }
            default:
                log("waiting room command not handled: " + p.getCommand());
        }
    }

    /** A host lets waiting people in (1306) or turns them away (1307); REST audit/agree and audit/refuse. */
    public int admit(ServerState.Room room, List<String> targets, boolean agree) {
        int n = 0;
        for (String id : targets) {
            ServerState.Waiting w;
            synchronized (state) {
                w = agree ? room.waiting.get(id) : room.waiting.remove(id);
            }
            if (w == null) continue;
            n++;
            w.admitted = agree;
            sendCustom("ezviz/waitingroomclient/" + w.regToken, agree ? 1306 : 1307, 0,
                    agree ? EzvizRoomServer.HostWaitingRoomAgreeNotify.getDefaultInstance()
                            : EzvizRoomServer.HostWaitingRoomRefuseNotify.getDefaultInstance());
            if (!agree) {
                sendCustom("ezviz/waitingroom-msg/" + room.id, 1305, 0,
                        EzvizRoomServer.WaitingRoomExitNotify.newBuilder().setAccount(w.account).build());
            }
        }
        return n;
    }

    /** Members the host moves back to the waiting room (1310). */
    public int moveToWaiting(ServerState.Room room, List<String> targets) {
        int n = 0;
        for (String id : targets) {
            ServerState.Member m = room.members.get(id);
            if (m == null) continue;
            n++;
            ServerState.Waiting w = new ServerState.Waiting();
            w.accountId = id;
            w.regToken = m.regToken;
            w.account = m.account;
            synchronized (state) {
                room.waiting.put(id, w);
            }
            sendCustom("ezviz/waitingroomclient/" + m.regToken, 1310, 0, EzvizRoomServer.HostMoveMemberToWaitingRoomNotify.getDefaultInstance());
            removeMember(room, id, false);
        }
        return n;
    }

    /** Someone left the waiting room (REST /vcs/waitingroom/exit). */
    public void leftWaiting(ServerState.Room room, String accountId) {
        ServerState.Waiting w;
        synchronized (state) {
            w = room.waiting.remove(accountId);
        }
        if (w == null) return;
        EzvizRoomServer.WaitingRoomExitNotify n = EzvizRoomServer.WaitingRoomExitNotify.newBuilder().setAccount(w.account).build();
        sendCustom("ezviz/waitingroom-msg/" + room.id, 1305, 0, n);
    }

    /** Room members and waiting people that stopped sending heartbeats are taken out. */
    void sweep() {
        long now = System.currentTimeMillis();
        List<Object[]> gone = new ArrayList<>();
        synchronized (state) {
            for (ServerState.Room r : state.roomsById.values()) {
                for (Map.Entry<String, ServerState.Member> e : r.members.entrySet()) {
                    if (now - e.getValue().lastSeen > MEMBER_TIMEOUT_MS) gone.add(new Object[]{r, e.getKey(), Boolean.TRUE});
                }
                for (Iterator<ServerState.Waiting> it = r.waiting.values().iterator(); it.hasNext(); ) {
                    ServerState.Waiting w = it.next();
                    if (now - w.lastSeen > MEMBER_TIMEOUT_MS) gone.add(new Object[]{r, w.accountId, Boolean.FALSE});
                }
            }
        }
        for (Object[] g : gone) {
            ServerState.Room r = (ServerState.Room) g[0];
            String id = (String) g[1];
            worker.execute(() -> {
                if ((Boolean) g[2]) removeMember(r, id, false);
                else leftWaiting(r, id);
            });
        }
    }
}
