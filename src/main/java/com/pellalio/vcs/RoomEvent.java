/*
 * Declares the callbacks a listener implements to receive room begin and end, member, stream, chat
 * and control notifications, along with network status, speed tests, video frames, bitrate levels
 * and room entry and exit. As an interface it keeps no state and sets no order of calls; any
 * sequencing comes from whoever invokes it.
 */
package com.pellalio.vcs;

public interface RoomEvent {

    void onNotifyBegin(String roomID);

    void onNotifyEnd(String roomID);

    void onNotifyEnter(Models.Account account, String roomId);

    void onNotifyExit(Models.Account account);

    void onNotifyAccount(Models.Account account);

    void onNotifyRoom(Models.Room room);

    void onNotifyStreamChanged(RoomServer.StreamNotify streamNotify);

    void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify speechErrorNotify);

    void onNotifyChat(RoomServer.ChatNotify chatNotify);

    void onNotifyHandUp(RoomServer.HandUpNotify handUpNotify);

    void onNotifyKickOut(RoomServer.KickoutNotify kickoutNotify);

    void onNotifyPassThough(RoomServer.PassthroughNotify passthroughNotify);

    void onNotifyHostCtrlStream(RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify);

    /**
     * The host flag is passed as a separate argument beside the notification, so implementers need
     * not read it from the notification.
     */
    void onNotifyMyAccount(RoomServer.MyAccountNotify myAccountNotify, boolean isRoomHost);

    void onNotifyAudienceNum(RoomServer.WebinarAudienceNumNotify audienceNumNotify);
    void onMcuRunStateNotify(RoomServer.McuRunStateNotify mcuRunStateNotify);
    
    void onSendInfo(String info);

    void onRecvInfo(String info);

    /**
     * The status value is paired with the stream id it applies to, so a listener can track several
     * streams apart.
     */
    void onRecvStatus(int networkStatus, int streamId);

    void onNotifyDetectionResult(RoomServer.CmdRoomDetectionResultNotify result);

    void onNotifyDetectionBan(RoomServer.CmdRoomDetectionBanNotify ban);

    void onNotifyWebinarRole(RoomServer.WebinarRoleNotify role);

    void onTestSpeed(String speed);

    /**
     * Frame in one buffer, with the decoder's rotation and colour format.
     */
    void onFrame(byte[] data, int width, int height, int rotation, int colorFormat, int sdkNo, int mask, int label, int stamp);

    /**
     * Planar frame: Y, U and V come in separate arrays.
     */
    void onFrame(byte[] y, byte[] u, byte[] v, int width, int height, int format, int sdkNo, int mask, int label, int stamp);

    void onXBitrate(int level, int bitrate);

    void onEnter(int id);

    /**
     * Exit carries an error code, while entry carries an id.
     */
    void onExit(int errorCode);

    void onNotifyRoomMcuRecordFollow(RoomServer.RoomMcuRecordFollowNotify notify);

    void onNotifyIdentityVerifyRequired(RoomServer.IdentityVerifyRequiredNotify notify);
}
