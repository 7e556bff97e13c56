package com.pellalio.vcs;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.MMKVUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VcsApi;
import com.norbeza.android.realPreviewSize;
import java.util.Map;

/**
 * 房间模块SDK
 */
public class RoomClient implements IVCSCB, CameraFrame,realPreviewSize {

    private VcsApi api;
    private Models.Account account; //自己
    /**
     * Keyed by the integer form of an account's sdkno, as parsed from shareAccountSdkNo.
     */
    private final Map<Integer,Models.Account> accountList;
    /**
     * Reset to 0 each time a share starts.
     */
    int smScreenFrameCt;
    private int roomHandle;
    /**
     * An empty string means nobody is sharing. The value is parsed as an integer key into
     * accountList.
     */
    String shareAccountSdkNo = "";
    private int shareWidth;
    private int shareHeight;
    private double shareFps;
    String shareMask = "";
    private int onEnterCode;
    private RoomEvent roomEvent;
    private RoomHostEvent roomHostEvent;
    private RoomXChatEvent roomXChatEvent;
    private boolean entered;
    /**
     * Reset to 0 by every OK heartbeat and compared against 4 by checkHeartBeatError.
     */
    private int heartBeatErrorCount = 0;

    /**
     * roomEvent is checked again inside the runnable because the listener can be cleared between
     * posting and running.
     */
    private void eventOnEnter(int code){
        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onEnter(code);
            }
        });
    }

    private VcsPassThroughListener vcsPassThroughListener;

    /**
     * An OK result marks the room entered and resets the error count. Any other result clears
     * entered, reports the raw result number through onEnter, then checks the timeout threshold.
     * The heartbeat is always logged with an empty payload.
     */
    private void onHeartbeat(Packet packet){
        if (packet.getResult() == Models.Result.RESULT_OK){
            entered = true;
            heartBeatErrorCount = 0;
        }else {
            entered = false;
            int code = packet.getResult().getNumber();
            eventOnEnter(code);
            //心跳次数大于多少次就判定超时
            checkHeartBeatError();
        }
        putMMKV(packet,"");
    }

    /**
     * Four or more counted errors set onEnterCode to local timeout; below that onEnterCode is left
     * as it was.
     */
    private void checkHeartBeatError(){
        if (heartBeatErrorCount >= 4){
            onEnterCode = Models.Result.RESULT_LocalTimeout.getNumber();
        }
    }


    /**
     * A packet that fails to parse is printed and dropped, with no log entry and no callback. This
     * handler does not require roomEvent before logging.
     */
    private void onNotifyAccount(Packet packet){
        RoomServer.AccountNotify accountNotify = null;
        try {
            accountNotify = RoomServer.AccountNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(accountNotify != null){
            putMMKV(packet,accountNotify);
            Models.Account notifyAccount = accountNotify.getAccount();
            runableEvent(()->{
                eventOnNotifyAccount(notifyAccount);
            });
        }
    }


    /**
     * Call order matters: updateAccount runs before the audio check, but it never merges audio
     * state, so getAccount().getAudioState() still holds the local state while
     * account.getAudioState() holds the notified one. Audio is re-enabled on the current stream
     * only on relaunch and only when both are active.
     */
    private void onNotifyMyAccount(Models.Account account,boolean relaunch){
        RoomServer.MyAccountNotify.Builder myAccountNotify = RoomServer.MyAccountNotify.newBuilder();
        myAccountNotify.setAccount(account);

        //更新自己的信息
        updateAccount(account);

        if (api != null  && relaunch){
            //自己的音频与通知中的音频都处于开启状态
            if (getAccount().getAudioState()==Models.DeviceState.DS_Active &&
                    account.getAudioState() == Models.DeviceState.DS_Active){
                api.VCS_EnableSendAudio(roomHandle,getAccount().getStreamId(),0);
            }
        }

        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onNotifyMyAccount(myAccountNotify.build(),relaunch);
            }
        });

    }

    private void onNotifyMyAccount(Packet packet){
        RoomServer.MyAccountNotify myAccountNotify = null;
        try {
            myAccountNotify = RoomServer.MyAccountNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // With no roomEvent set, this notification is neither logged nor merged into the local
        // account, so the local copy can fall behind the server.
        if(roomEvent != null && myAccountNotify != null){
            putMMKV(packet,myAccountNotify);
            boolean relaunch = false;
            //更新自己的信息
            onNotifyMyAccount(myAccountNotify.getAccount(),relaunch);
        }
    }

    /**
     * Merges only the fields present in the notification. Absent fields keep their local values,
     * so a partial notify with just a nickname leaves role, mode and the rest untouched.
     */
    private void updateAccount(Models.Account account) {
        // This is assigned even when the notification carries no nickname; protobuf's getter then
        // returns the field default.
        VcsServer.ROOM_NICKNAME = account.getNickname();
        Models.Account.Builder local = getAccount().toBuilder();

        boolean update = false;
        if (account.hasExtendInfo()){
            local.setExtendInfo(account.getExtendInfo());
            update = true;
        }
        if (account.hasNickname()){
            local.setNickname(account.getNickname());
            update = true;
        }
        if (account.hasName()){
            local.setName(account.getName());
            update = true;
        }
        if (account.hasTag()){
            local.setTag(account.getTag());
            update = true;
        }
        if (account.hasMode()){
            local.setMode(account.getMode());
            update = true;
        }
        if (account.hasAddress()){
            local.setAddress(account.getAddress());
            update = true;
        }
        if (account.hasDeviceAddress()){
            local.setDeviceAddress(account.getDeviceAddress());
            update = true;
        }
        if (account.hasErrMsg()){
            local.setErrMsg(account.getErrMsg());
            update = true;
        }
        if (account.hasRelativePortrait()){
            local.setRelativePortrait(account.getRelativePortrait());
            update = true;
        }
        if (account.hasSharedPicture()){
            local.setSharedPicture(account.getSharedPicture());
            update = true;
        }
        if (account.hasRole()){
            local.setRole(account.getRole());
            //角色变更，通知透传监听
            if (vcsPassThroughListener != null){
                // On a role change, the whole incoming account is forwarded to the pass-through
                // listener as event 2002, not only the role.
                vcsPassThroughListener.onMsgEvent(2002,unicodeFormat(account));
            }
            update = true;
        }
        if (account.hasChatState()){
            local.setChatState(account.getChatState());
            update = true;
        }
        if (account.hasHus()){
            local.setHus(account.getHus());
            update = true;
        }

        // The local account is replaced and a heartbeat is sent only when at least one field was
        // merged. An empty notification changes nothing and sends nothing.
        if (update){
            setAccount(local.build());
            heartbeatMsg(false);
        }
    }

    private void onNotifyRoom(Models.Room room){
        setRoom(room);
        // Only sharing types 3 and 0 change the share fields. Any other value leaves the previous
        // share state in place.
        switch (room.getSharingType().getNumber()){
            case 3:
                smScreenFrameCt = 0;
                shareAccountSdkNo = room.getSharingSdkno();
                shareMask = room.getSharingStreamId();
                try {
                    //更新共享者的姓名
                    Models.Account tmp = accountList.get(Integer.parseInt(shareAccountSdkNo));
                    setUserLabel(tmp);
                } catch (NumberFormatException e) {
                    throw new RuntimeException(e);
                }
                break;
            case 0:
                //停止当前低码流
                if (!shareAccountSdkNo.isEmpty()){
                    pickCDNMember(Integer.parseInt(shareAccountSdkNo),false,0);
                }
                shareAccountSdkNo = "";
                shareMask = "";
                shareWidth = 0;
                shareHeight = 0;
                shareFps = 0;
                break;
        }

        //设置有MCU topo的
        if (room.getMcuMode() != Models.McuMode.McuMode_None){
            updateMCUTrack();
        }
        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onNotifyRoom(room);
            }
        });
    }

    /**
     * A room notification is applied only when roomEvent is set. Without a listener, the share
     * state and MCU track are not updated either.
     */
    private void onNotifyRoom(Packet packet){
        RoomServer.RoomNotify roomNotify = null;
        try {
            roomNotify = RoomServer.RoomNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && roomNotify != null){
            putMMKV(packet,roomNotify);
            onNotifyRoom(roomNotify.getRoom());
        }
    }


    private void onNotifyStreamChanged(Packet packet){
        RoomServer.StreamNotify streamNotify = null;
        try {
            streamNotify = RoomServer.StreamNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && streamNotify != null){
            putMMKV(packet,streamNotify);
            //自己的不回调
            if (streamNotify.getAccountId().equals(getAccount().getId())){
                return;
            }
            // A copy is needed because the lambda can capture only an effectively final variable,
            // and streamNotify is reassigned in the try block.
            RoomServer.StreamNotify finalStreamNotify = streamNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyStreamChanged(finalStreamNotify);
                }
            });
        }
    }


    private void onNotifyPassThrough(Packet packet){
        RoomServer.PassthroughNotify passthroughNotify = null;
        try {
            passthroughNotify = RoomServer.PassthroughNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && passthroughNotify != null){
            putMMKV(packet,passthroughNotify);
            RoomServer.PassthroughNotify finalPassthroughNotify = passthroughNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyPassThough(finalPassthroughNotify);
                }
            });
        }
    }

    private void onNotifyHostCtrlStream(Packet packet){
        RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify = null;
        try {
            hostCtrlStreamNotify = RoomServer.HostCtrlStreamNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && hostCtrlStreamNotify != null){
            putMMKV(packet,hostCtrlStreamNotify);
            RoomServer.HostCtrlStreamNotify finalHostCtrlStreamNotify = hostCtrlStreamNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyHostCtrlStream(finalHostCtrlStreamNotify);
                }
            });
        }
    }

    private void onNotifyBegin(Packet packet){
        RoomServer.RoomBeginNotify roomBeginNotify = null;
        try {
            roomBeginNotify = RoomServer.RoomBeginNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && roomBeginNotify != null){
            putMMKV(packet,roomBeginNotify);
            RoomServer.RoomBeginNotify finalRoomBeginNotify = roomBeginNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyBegin(finalRoomBeginNotify.getRoomId());
                }
            });
        }
    }

    private void onNotifyEnd(Packet packet){
        RoomServer.RoomEndedNotify roomEndNotify = null;
        try {
            roomEndNotify = RoomServer.RoomEndedNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && roomEndNotify != null){
            putMMKV(packet,roomEndNotify);
            RoomServer.RoomEndedNotify finalRoomEndNotify = roomEndNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyEnd(finalRoomEndNotify.getRoomId());
                }
            });
        }
    }


    private void onNotifyChat(Packet packet){
        RoomServer.ChatNotify chatNotify = null;
        try {
            chatNotify = RoomServer.ChatNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && chatNotify != null){
            putMMKV(packet,chatNotify);
            //自己的不回调
            if (chatNotify.getAccountId().equals(getAccount().getId())){
                return;
            }

            RoomServer.ChatNotify finalChatNotify = chatNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyChat(finalChatNotify);
                }
            });
        }
    }

    private void onNotifyHandUp(Packet packet){
        RoomServer.HandUpNotify handUpNotify = null;
        try {
            handUpNotify = RoomServer.HandUpNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && handUpNotify != null){
            putMMKV(packet,handUpNotify);
            RoomServer.HandUpNotify finalHandUpNotify = handUpNotify;
            // The own hand-up state is reset to HUS_None on every hand-up notification. This
            // happens inside the posted runnable, so it runs only if roomEvent is still set at
            // delivery time, and always before the listener sees the notification.
            runableEvent(()->{
                if (roomEvent != null){
                    //设置自己的举手状态为None
                    handUp(Models.HandUpStatus.HUS_None);
                    roomEvent.onNotifyHandUp(finalHandUpNotify);
                }
            });
        }
    }


    private void onNotifyRecoveryHost(Packet packet){
        RoomServer.RoomRecoveryHostNotify recoveryHostNotify = null;
        try {
            recoveryHostNotify = RoomServer.RoomRecoveryHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Host notifications are gated on roomHostEvent rather than roomEvent, so they still
        // arrive when only the host listener is set.
        if(roomHostEvent != null && recoveryHostNotify != null){
            putMMKV(packet,recoveryHostNotify);
            RoomServer.RoomRecoveryHostNotify finalRecoveryHostNotify = recoveryHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyRecoveryHost(finalRecoveryHostNotify);
                }
            });
        }
    }


    private void onNotifyMoveHost(Packet packet){
        RoomServer.RoomMoveHostNotify moveHostNotify = null;
        try {
            moveHostNotify = RoomServer.RoomMoveHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomHostEvent != null && moveHostNotify != null){
            putMMKV(packet,moveHostNotify);
            RoomServer.RoomMoveHostNotify finalMoveHostNotify = moveHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyMoveHost(finalMoveHostNotify);
                }
            });
        }
    }

    private void onNotifyUnionHost(Packet packet){
        RoomServer.RoomUnionHostNotify unionHostNotify = null;
        try {
            unionHostNotify = RoomServer.RoomUnionHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomHostEvent != null && unionHostNotify != null){
            putMMKV(packet,unionHostNotify);
            RoomServer.RoomUnionHostNotify finalUnionHostNotify = unionHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyUnionHost(finalUnionHostNotify);
                }
            });
        }
    }


    private void onNotifyXChat(Packet packet){
        RoomServer.XChatEvent chatEvent = null;
        try {
            chatEvent = RoomServer.XChatEvent.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // XChat notifications are gated on roomXChatEvent alone.
        if(roomXChatEvent != null && chatEvent != null){
            putMMKV(packet,chatEvent);
            RoomServer.XChatEvent finalChatEvent = chatEvent;
            runableEvent(()->{
                if (roomXChatEvent != null){
                    roomXChatEvent.onNotifyXChat(finalChatEvent);
                }
            });
        }
    }

    private void onNotifyMCU(Packet packet) {
        RoomServer.McuRunStateNotify mcuState = null;
        try {
            mcuState = RoomServer.McuRunStateNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && mcuState != null){
            putMMKV(packet,mcuState);
            RoomServer.McuRunStateNotify finalMcuState = mcuState;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onMcuRunStateNotify(finalMcuState);
                }
            });
        }
    }

    private void onNotifyAudienceNum(Packet packet){
        RoomServer.WebinarAudienceNumNotify audienceNum = null;
        try {
            audienceNum = RoomServer.WebinarAudienceNumNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && audienceNum != null){
            putMMKV(packet,audienceNum);
            RoomServer.WebinarAudienceNumNotify finalAudienceNum = audienceNum;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyAudienceNum(finalAudienceNum);
                }
            });
        }
    }

    private void onNotifyWebinarRole(Packet packet){
        RoomServer.WebinarRoleNotify webinarRole = null;
        try {
            webinarRole = RoomServer.WebinarRoleNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && webinarRole != null){
            putMMKV(packet,webinarRole);
            RoomServer.WebinarRoleNotify finalWebinarRole = webinarRole;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyWebinarRole(finalWebinarRole);
                }
            });
        }
    }


    //发言错误通知
    private void onNotifySpeechError(Packet packet){
        RoomServer.RoomSpeechErrorNotify errorNotify = null;
        try {
            errorNotify = RoomServer.RoomSpeechErrorNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && errorNotify != null){
            putMMKV(packet,errorNotify);
            RoomServer.RoomSpeechErrorNotify finalErrorNotify = errorNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifySpeechError(finalErrorNotify);
                }
            });
        }
    }

    //身份信息校验需求通知
    private void onNotifyIdentityVerifyRequired(Packet packet){
        RoomServer.IdentityVerifyRequiredNotify required = null;
        try {
            required = RoomServer.IdentityVerifyRequiredNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            // Unlike the other handlers, a parse failure here is thrown unchecked instead of being
            // printed and dropped, so it reaches whoever dispatched the packet.
            throw new RuntimeException(e);
        }
        if(roomEvent != null && required != null){
            putMMKV(packet,required);
            RoomServer.IdentityVerifyRequiredNotify finalRequired = required;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyIdentityVerifyRequired(finalRequired);
                }
            });
        }
    }

    //检测结果通知
    private void onNotifyDetectionResult(Packet packet){
        RoomServer.CmdRoomDetectionResultNotify notify = null;
        try {
            notify = RoomServer.CmdRoomDetectionResultNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && notify != null){
            putMMKV(packet,notify);
            RoomServer.CmdRoomDetectionResultNotify finalResultNotify = notify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyDetectionResult(finalResultNotify);
                }
            });
        }
    }

    //检测禁止通知
    private void onNotifyBanResult(Packet packet){
        RoomServer.CmdRoomDetectionBanNotify notify = null;
        try {
            notify = RoomServer.CmdRoomDetectionBanNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && notify != null){
            putMMKV(packet,notify);
            RoomServer.CmdRoomDetectionBanNotify finalNotify = notify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyDetectionBan(finalNotify);
                }
            });
        }
    }


    //跟随布局通知
    private void onNotifyRoomMcuRecordFollow(Packet packet){
        RoomServer.RoomMcuRecordFollowNotify followNotify = null;
        try {
            followNotify = RoomServer.RoomMcuRecordFollowNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && followNotify != null){
            putMMKV(packet,followNotify);
            RoomServer.RoomMcuRecordFollowNotify finalFollowNotify = followNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyRoomMcuRecordFollow(finalFollowNotify);
                }
            });
        }
    }


    /**
     * Every handled notification is logged with its command, result and packet type numbers plus
     * the message as JSON. Handlers log only after a successful parse and only when their listener
     * is set.
     */
    private void putMMKV(Packet packet, Message ma){
        MMKVUtil.getInstance().msg(packet.getCommand().getNumber(), JsonUtil.toJson(ma),packet.getResult().getNumber(),packet.getPacketType().getNumber());
    }

    /**
     * Overload for packets logged without a parsed message; the heartbeat passes an empty string.
     */
    private void putMMKV(Packet packet, String ma){
        MMKVUtil.getInstance().msg(packet.getCommand().getNumber(), ma,packet.getResult().getNumber(),packet.getPacketType().getNumber());
    }

}
