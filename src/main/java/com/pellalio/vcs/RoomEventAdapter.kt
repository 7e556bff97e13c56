/*
 * Gives RoomEvent listeners a base class whose concrete overrides do nothing, so any event a
 * subclass leaves alone is dropped. Room errors, chat, streams, hand-up and similar notifications
 * arrive here and vanish unless overridden.
 */
package com.pellalio.vcs

/**
 * Most RoomEvent callbacks are an empty body here, so a subclass overrides only the events it
 * handles; the enter/exit/account/room/kick-out notifications, onSendInfo, the detection
 * notifications, onEnter, onNotifyRoomMcuRecordFollow and the planar onFrame are left abstract.
 */
abstract class RoomEventAdapter : RoomEvent {
    override fun onNotifySpeechError(notify: RoomServer.RoomSpeechErrorNotify?) {
    }

    override fun onNotifyPassThough(ntf: RoomServer.PassthroughNotify?) {
    }

    override fun onNotifyIdentityVerifyRequired(notify: RoomServer.IdentityVerifyRequiredNotify?) {
    }

    override fun onRecvStatus(networkStatus: Int, streamId: Int) {
    }

    override fun onRecvInfo(string: String?) {
    }

    /**
     * Unlike most callbacks here, the notify argument is non-null, so an override can read it
     * without a null check; the host flag comes alongside it.
     */
    override fun onNotifyMyAccount(myAccountNotify: RoomServer.MyAccountNotify, isRoomHost: Boolean) {
    }

    override fun onXBitrate(level: Int, bitrate: Int) {
    }

    override fun onTestSpeed(speed: String?) {
    }

    /**
     * By default the exit error code is ignored, so a subclass must override this to react to
     * leaving.
     */
    override fun onExit(errorCode: Int) {
    }

    override fun onNotifyStreamChanged(streamNotify: RoomServer.StreamNotify?) {
    }

    override fun onNotifyChat(ntf: RoomServer.ChatNotify?) {
    }

    override fun onNotifyHostCtrlStream(notify: RoomServer.HostCtrlStreamNotify?) {
    }

    override fun onNotifyHandUp(ntf: RoomServer.HandUpNotify?) {
    }

    override fun onNotifyAudienceNum(ntf: RoomServer.WebinarAudienceNumNotify?) {
    }

    override fun onNotifyBegin(roomId: String?) {
    }

    override fun onMcuRunStateNotify(ntf: RoomServer.McuRunStateNotify?) {
    }

    override fun onNotifyWebinarRole(ntf: RoomServer.WebinarRoleNotify?) {
    }

    /**
     * Frames passed to this nine-argument ByteArray overload are discarded by default; a subclass
     * overrides it only to receive them.
     */
    override fun onFrame(
        data: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int,
        colorFormat: Int,
        sdkNo: Int,
        mask: Int,
        label: Int,
        stamp: Int
    ) {
    }
}
