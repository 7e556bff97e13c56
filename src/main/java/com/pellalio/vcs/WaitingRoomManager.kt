/*
 * Runs the client side of a meeting waiting room over MQTT custom topics. setup stores the room
 * and caller details, subscribes the client, room-message and AI topics, and registers
 * handleCustomMessage, which decodes each incoming packet by command number and forwards it to the
 * WaitingRoomListener. When asked to, setup also starts a Timer that sends a heartbeat packet
 * every 30 seconds and publishes one request to enter the waiting room. Outgoing packets, chat
 * included, go to one client topic built from the server id and token. release must be called
 * last: it stops the timer, drops the listener and unsubscribes all three topics.
 */
package com.pellalio.vcs

import com.pellalio.vcs.EzvizRoomServer.EnterWaitingRoomRequest
import com.pellalio.vcs.EzvizRoomServer.HostMoveMemberToWaitingRoomNotify
import com.pellalio.vcs.EzvizRoomServer.HostWaitingRoomAgreeNotify
import com.pellalio.vcs.EzvizRoomServer.HostWaitingRoomRefuseNotify
import com.pellalio.vcs.EzvizRoomServer.WaitingRoomEnterNotify
import com.pellalio.vcs.EzvizRoomServer.WaitingRoomExitNotify
import com.pellalio.vcs.EzvizRoomServer.WaitingRoomHeartbeatRequest
import com.pellalio.vcs.EzvizRoomServer.WaitingRoomHostNotify
import com.pellalio.vcs.EzvizRoomServer.WaitingRoomKickoutNotify
import com.pellalio.vcs.Models.RoomSpeechSummary
import com.pellalio.vcs.Models.RoomSpeechText
import com.pellalio.vcs.RoomServer.ChatRequest
import com.pellalio.vcs.RoomServer.RoomNotify
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.http.response.bean.MtInviterInfo

import java.util.Timer
import java.util.TimerTask

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * 已加入等候室成员相关管理类
 * @Description: 管理主持人同意或拒绝时的消息接收处理
 */
class WaitingRoomManager {

    /**
     * Heartbeat period: 30 * 1000L is 30000 ms, so after the first beat at 500 ms the next ones
     * follow at about 30.5 s, 60.5 s and so on.
     */
    companion object {
        /**心跳间隔：毫秒 30秒*/
        private const val TIME_OUT = 30 * 1000L
    }

    /**
     * Read once at construction, so a token refreshed later is not picked up by the topics or
     * requests built here.
     */
    private val token = EzmHelper.getInstance().token ?: ""
    /**
     * Read once at construction and used only in the client publish topic.
     */
    private val serverId = EzmHelper.getInstance().accountData.server_reg?.server_id ?: ""

    /**当前会议房间id*/
    private var roomId: String? = null
    /**
     * Cached by getClientTopic so the publish topic string is built only once.
     */
    private var clientTopic: String? = null
    /**
     * Receives every decoded packet. Null before setup and after release, so packets arriving then
     * are dropped.
     */
    private var listener: WaitingRoomListener? = null
    private var inviter: MtInviterInfo? = null
    private var accountRole: Int = 0
    /**
     * Supplies the fallback nickname and the English nickname for the enter request.
     */
    private var roomParam: RoomParam? = null

    /**
     * 设置基本信息
     *
     * @param param 设置参数
     */
    fun setup(param: WaitingRoomParam) {
        // The fields are set before any subscription starts, because callbacks and topic names
        // read them.
        listener = param.listener
        roomId = param.roomId
        inviter = param.inviter
        roomParam = param.roomParam
        accountRole = param.accountRole
        // subscribeTopics also installs handleCustomMessage as VcsServer's custom-message
        // callback, so the AI topic subscribed next is handled by the same dispatcher.
        subscribeTopics()
        subscribeAiTopic()
        // The heartbeat is scheduled before the enter request is published. Its first beat goes
        // out 500 ms later.
        if (param.enterWaitingRoom) {
            startHeartbeat()
            enterWaitingRoom()
        }
    }

    /**订阅等候室topic自定义消息*/
    private fun subscribeTopics() {
        //移动端自己订阅消息
        val clientTopicName = String.format("ezviz/waitingroomclient/%s", token)
        // This topic includes the token, which is why both log lines below print it masked.
        VcsServer.getInstance().subscribeCustomTopic(
            clientTopicName,
            2,
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    //topic中含token，日志中不输出
                    Logger.debug("等候室subscribeCustomTopic[ezviz/waitingroomclient/***]===onSuccess")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Logger.debug("等候室subscribeCustomTopic[ezviz/waitingroomclient/***]===onFailure")
                }

            })
        //订阅等候室房间消息
        val msgTopic = String.format("ezviz/waitingroom-msg/%s", roomId)
        // Built from roomId, so setup must have set roomId first. A null roomId would be formatted
        // as the text "null".
        VcsServer.getInstance().subscribeCustomTopic(
            msgTopic,
            2,
            object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Logger.debug("等候室subscribeCustomTopic[$msgTopic]===onSuccess")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Logger.debug("等候室subscribeCustomTopic[$msgTopic]===onFailure")
                }
            })
        //监听主题订阅的自定义消息
        VcsServer.getInstance().setCustomMsgCallback { topic, message ->
            handleCustomMessage(topic, message)
        }

    }

    /**订阅AI主题消息*/
    private fun subscribeAiTopic() {
        //AI相关
        val topic = String.format("ezviz/room-ai/%s", roomId)
        VcsServer.getInstance().subscribeCustomTopic(
            topic,
            1,
            object : IMqttActionListener {

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Logger.debug("[AI]registerAiTopic[$topic]===onFailure:${exception?.message}")
                }

                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Logger.debug("[AI]registerAiTopic[$topic]===onSuccess")
                }
            })
    }

    /**
     * 处理自定义信息
     *
     * @param topic 消息返回的topic
     * @param message 消息体
     */
    private fun handleCustomMessage(topic: String, message: MqttMessage) {
        // A payload that CustomPacket.parse rejects is silently ignored.
        val packet = CustomPacket.parse(message.payload)
        if (packet != null) {
            try {
                // Dispatch uses only packet.command, not the topic, so the same command is handled
                // the same way whichever subscribed topic it came on.
                when (packet.command) {
                    // 1301 and 1303 carry the same WaitingRoomEnterNotify payload but reach
                    // different callbacks: an entry request versus a member entering.
                    1301 -> {
                        //收到成员申请入会
                        val enterNotify = WaitingRoomEnterNotify.parseFrom(packet.data)
                        if (enterNotify != null) {
                            Logger.debug("消息回调onEnterNotify:command:${packet.command}")
                            listener?.onEnterRequest(enterNotify)
                        }
                    }
                    1303 -> {
                        //成员加入等候室通知
                        val enterNotify = WaitingRoomEnterNotify.parseFrom(packet.data)
                        if (enterNotify != null) {
                            Logger.debug("消息回调onEnterNotify:command:${packet.command}")
                            listener?.onMemberEnter(enterNotify)
                        }
                    }
                    1305 -> {
                        //成员退出等候室通知
                        val exitNotify = WaitingRoomExitNotify.parseFrom(packet.data)
                        if (exitNotify != null) {
                            Logger.debug("消息回调onExitNotify:command:${packet.command}")
                            listener?.onMemberExit(exitNotify)
                        }
                    }
                    1306 -> {
                        //主持人同意
                        val agreeNotify = HostWaitingRoomAgreeNotify.parseFrom(packet.data)
                        if (agreeNotify != null) {
                            Logger.debug("消息回调onAgreeNotify:command:${packet.command}")
                            listener?.onHostAgree(agreeNotify)
                        }

                    }
                    1307 -> {
                        //主持人拒绝
                        val refuseNotify = HostWaitingRoomRefuseNotify.parseFrom(packet.data)
                        if (refuseNotify != null) {
                            Logger.debug("消息回调onRefuseNotify:command:${packet.command}")
                            listener?.onHostRefuse(refuseNotify)
                        }
                    }
                    1310 -> {
                        //主持人移动会议成员到等候室
                        val moveNotify = HostMoveMemberToWaitingRoomNotify.parseFrom(packet.data)
                        if (moveNotify != null) {
                            Logger.debug("消息回调onMoveNotify:command:${packet.command}")
                            listener?.onMovedToWaitingRoom(moveNotify)
                        }
                    }
                    1312 -> {
                        //主持人踢成员出等候室
                        val kickoutNotify = WaitingRoomKickoutNotify.parseFrom(packet.data)
                        if (kickoutNotify != null) {
                            Logger.debug("onNotifyKickout:command:${packet.command}")
                            listener?.onKickedOut(kickoutNotify)
                        }
                    }
                    // This is the server's reply to the heartbeat sent with the same command: any
                    // non-zero result counts as failure, for example result 5 calls
                    // onHeartbeatFailed and result 0 calls onHeartbeatOk.
                    1311 -> {
                        Logger.debug("消息回调===心跳result:${packet.result}")
                        if (packet.result != 0) {
                            listener?.onHeartbeatFailed()
                        } else {
                            listener?.onHeartbeatOk()
                        }
                    }
                    1314 -> {
                        //主持人变更
                        val hostNotify = WaitingRoomHostNotify.parseFrom(packet.data)
                        if (hostNotify != null) {
                            Logger.debug("消息回调onHostNotify:command:${packet.command}")
                            listener?.onHostChanged(hostNotify)
                        }
                    }
                    // The room-ended command carries no payload to parse.
                    1316 -> {
                        //结束会议消息
                        Logger.debug("消息回调onEndNotify:command:${packet.command}")
                        listener?.onRoomEnded()
                    }
                    // The room-notify command comes from the room server's message set rather than
                    // the waiting-room one.
                    11003 -> {
                        //会议中会议属性变更通知
                        val notify = RoomNotify.parseFrom(packet.data)
                        if (notify != null) {
                            Logger.debug("消息回调onNotifyRoom:command:${packet.command}")
                            listener?.onRoomNotify(notify)
                        }
                    }
                    // The speech summary and speech text commands carry Models payloads and are
                    // forwarded without logging.
                    1701 -> {
                        val speechSummary = Models.RoomSpeechSummary.parseFrom(packet.data)
                        if (speechSummary != null) {
                            listener?.onSpeechSummary(speechSummary)
                        }
                    }
                    1700 -> {
                        val speechText = Models.RoomSpeechText.parseFrom(packet.data)
                        if (speechText != null) {
                            listener?.onSpeechText(speechText)
                        }
                    }
                    1315 -> {
                        //接收聊天消息
                        val chatNotify = RoomServer.ChatNotify.parseFrom(packet.data)
                        if (chatNotify != null) {
                            Logger.debug("消息回调onNotifyChat:command:${packet.command}")
                            listener?.onNotifyChat(chatNotify)
                        }
                    }
                    else -> {
                        // Unknown commands are only logged, so a new server command is ignored
                        // until a branch is added.
                        Logger.debug("消息回调else:command:${packet.command}")
                    }
                }
            } catch (e: Exception) {
                // Any parse or listener exception is printed and swallowed, so one bad packet does
                // not stop later messages from being handled.
                e.printStackTrace()
            }
        }
    }

    /**
     * 发送聊天消息
     *
     * @param chatBean
     */
    fun sendChatMessage(chatBean: ChatBean) {
        // The chat is sent as a ChatRequest under command 1313. A null field passed to a protobuf
        // setter throws, and that error is only logged, so the caller is not told the send failed.
        try {
            //发送自定义协议，让其他成员收到我的聊天消息
            val request = ChatRequest.newBuilder()
                .setAccountId(chatBean.accountId)
                .setAccountName(chatBean.accountName)
                .setAccountPortrait(chatBean.accountPortrait)
                .setToken(token)
                .setType(Models.MessageType.MT_Text)
                .setRoomId(roomId)
                .setMessage(chatBean.message)
                .setTargetId(chatBean.targetId)
                .build()
            val packet = CustomPacket(1313, request.toByteArray())
            // Chat goes to the same client topic as the enter request and the heartbeats.
            VcsServer.getInstance().publishCustomMsg(
                packet.toBytesArray(),
                1,
                getClientTopic(), null
            )
        } catch (e: Exception) {
            Logger.error("sendChatMsg===error:${e.message}")
        }
    }

    /**
     * 进入等候室
     */
    private fun enterWaitingRoom() {
        // Sent once, as command 1300, carrying the token, a fresh message id, the room id and this
        // account's id, nickname, portrait and extended info.
        val waitingRoomRequest = EnterWaitingRoomRequest.newBuilder()
            .setToken(token)
            .setMsgId(EzmSDK.randomUUID())
            .setRoom(Models.Room.newBuilder().setId(roomId).build())
            .setAccount(
                Models.Account.newBuilder()
                    .setId(EzmHelper.getInstance().accountData.account.id)
                    .setNickname(
                        RoomLiveData.nickname.value?.takeIf {
                            // A blank live nickname counts as missing, so the room parameter's
                            // nickname is used, and the empty string if that is null too.
                            it.isNotEmpty()
                        } ?: roomParam?.nickname ?: "")
                    .setPortrait(EzmHelper.getInstance().portrait)
                    .setExtendInfo(
                        JsonUtils.toJson(
                            AccountExtendInfo(
                                roomParam?.nicknameEn,
                                inviter?.inviter_nick_name,
                                inviter?.inviter_id,
                                accountRole,
                                3,
                                0
                            )
                        )
                    )
                    .build()
            ).build()
        val packet =
            CustomPacket(1300, waitingRoomRequest.toByteArray())
        // No action listener is passed, so a failed publish of the enter request goes unnoticed
        // here.
        VcsServer.getInstance().publishCustomMsg(
                packet.toBytesArray(),
                0,
                getClientTopic(), null
        )
    }

    /**
     * 获取等候室消息发布的topic
     *
     * @return topic
     */
    private fun getClientTopic(): String {
        // serverId and token never change after construction, so the cached value cannot go stale.
        if (clientTopic == null) {
            clientTopic = String.format("ezviz/waitingroom/%s/%s", serverId, token)
        }
        // The value was just assigned if it was null, so the empty-string fallback only satisfies
        // the nullable type.
        return clientTopic ?: ""
    }

    /**心跳定时器*/
    private val heartbeatTimer = Timer("WaitingRoomTimer")

    /**心跳定时任务*/
    private val heartbeatTask: TimerTask = object : TimerTask() {
        // Runs on the Timer's own thread, not the main thread, so any listener callback triggered
        // from here also starts off this thread.
        override fun run() {
            //发送心跳请求
            val request = WaitingRoomHeartbeatRequest.newBuilder()
                .setRoomId(roomId)
                .setToken(token)
                .setMsgId(EzmSDK.randomUUID())
                .setAccount(
                    Models.Account.newBuilder()
                        .setId(EzmHelper.getInstance().accountData.account.id)
                        .build()
                ).build()
            // Heartbeats use command 1311, the same number whose server reply handleCustomMessage
            // turns into onHeartbeatOk or onHeartbeatFailed.
            val packet =
                CustomPacket(1311, request.toByteArray())
            VcsServer.getInstance().publishCustomMsg(
                    packet.toBytesArray(),
                    0,
                    getClientTopic(), heartbeatListener
            )
        }
    }

    /**
     * Declared after heartbeatTask but read only when the task runs, which happens after
     * construction, so the task never sees it uninitialized.
     */
    private val heartbeatListener = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            Logger.debug("等候室心跳=onSuccess===")
        }

        // A failed publish and a non-zero server reply both end in onHeartbeatFailed, so the
        // listener cannot tell these two cases apart.
        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            Logger.debug("等候室心跳=onFailure===")
            // Null after release, so a failure reported late is dropped.
            listener?.onHeartbeatFailed()
        }
    }

    /**
     * 开启心跳任务
     */
    private fun startHeartbeat() {
        // A TimerTask can be scheduled only once, and a cancelled Timer rejects new tasks. A
        // second call, or one made after release, therefore throws IllegalStateException, which
        // the empty catch absorbs, and no heartbeat is sent.
        try {
            // The first beat goes out after 500 ms, then one every TIME_OUT ms at a fixed delay.
            heartbeatTimer.schedule(heartbeatTask, 500, TIME_OUT)
        } catch (e: Exception) {
        }
    }

    /**
     * 干掉相关计时器
     */
    fun release() {
        //移除心跳 timer
        heartbeatTimer.cancel()
        // The Timer is already cancelled, so this only marks the task itself as cancelled.
        heartbeatTask.cancel()
        // Cleared before the callback is removed, so a message still being handled cannot reach
        // the old listener.
        listener = null
        // Clears the callback on the VcsServer instance, including any that a later manager has
        // registered on it.
        VcsServer.getInstance().setCustomMsgCallback(null)
        //解除mqtt主题订阅
        VcsServer.getInstance()
            .unSubscribeCustomTopic(String.format("ezviz/waitingroomclient/%s", token),
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {

                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {

                    }
                })
        // The topic strings here must be formatted exactly as in subscribeTopics and
        // subscribeAiTopic, or the old subscriptions stay active.
        VcsServer.getInstance()
            .unSubscribeCustomTopic(String.format("ezviz/waitingroom-msg/%s", roomId),
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {

                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {

                    }
                })
        // Unsubscribe results are ignored, so a failure leaves that topic subscribed with no sign
        // of it.
        VcsServer.getInstance()
            .unSubscribeCustomTopic(String.format("ezviz/room-ai/%s", roomId),
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {

                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {

                    }
                })
    }

    /**
     * Members with a default empty body are optional. Entry request, member enter and exit, host
     * agree and refuse, move to waiting room, host change and chat must be implemented.
     */
    interface WaitingRoomListener {
        /*会议中会议参数变更时，会收到该消息，具体的参数变更根据需求去取舍*/
        fun onRoomNotify(roomNotify: RoomNotify) {}

        /**被踢出等候室，主持人主动的*/
        fun onKickedOut(moveNotify: WaitingRoomKickoutNotify) {}

        /** 有成员申请入会时候，包括 等候室成员和待加入成员 * */
        fun onEnterRequest(enterNotify: WaitingRoomEnterNotify)

        /**待加入成员进入等候室通知*/
        fun onMemberEnter(enterNotify: WaitingRoomEnterNotify)

        /**待加入成员退出等候室通知*/
        fun onMemberExit(exitNotify: WaitingRoomExitNotify)

        /**等候室成员收到 主持人同意通知*/
        fun onHostAgree(refuseNotify: HostWaitingRoomAgreeNotify)

        /**收到 主持人拒绝通知*/
        fun onHostRefuse(refuseNotify: HostWaitingRoomRefuseNotify)

        /**主持人移动会议成员到等候室*/
        fun onMovedToWaitingRoom(moveNotify: HostMoveMemberToWaitingRoomNotify)

        /**心跳保活失败*/
        fun onHeartbeatFailed() {}

        /**心跳保活成功*/
        fun onHeartbeatOk() {}

        /**主持人变更*/
        fun onHostChanged(hostNotify: WaitingRoomHostNotify)

        /**会议结束*/
        fun onRoomEnded() {}

        /**结束实时转写广播结果*/
        fun onSpeechSummary(roomSpeechSummary: RoomSpeechSummary) {}

        /**实时转写广播结果*/
        fun onSpeechText(roomSpeechText: RoomSpeechText) {}

        /**接收聊天消息*/
        fun onNotifyChat(chatNotify: RoomServer.ChatNotify)
    }

    /**
     * Read once by setup, so changing a field afterwards has no effect on the manager.
     */
    class WaitingRoomParam {
        var roomId: String? = null
        var roomParam: RoomParam? = null
        var inviter: MtInviterInfo? = null
        /**
         * Copied into the extended info JSON of the enter request.
         */
        var accountRole: Int = 0
        /**
         * Receives every packet decoded by handleCustomMessage and heartbeat publish failures,
         * until release clears it.
         */
        var listener: WaitingRoomListener? = null

        /**是否进入等候室并开启心跳*/
        var enterWaitingRoom: Boolean = false
    }
}
