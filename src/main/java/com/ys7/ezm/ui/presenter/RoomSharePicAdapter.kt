/*
 * Implements SharePicController.SharePicCallback by reading room and sharing state from
 * MeetingRoomPresenter and forwarding frames and not-modified notices to RoomEventPresenter. Each
 * getter reads the presenter on every call, so the controller sees current values rather than a
 * snapshot. The frame and stop calls replace the clientId and mask arguments with the presenter's
 * sharingStreamId and sharingMask.
 */
package com.ys7.ezm.ui.presenter

import com.pellalio.vcs.Models
import com.ys7.ezm.entity.SharePicInfo

/**
 * SharePicController 回调适配器 —— 将 SharePicController 的回调
 * 桥接到 MeetingRoomPresenter 与 RoomEventPresenter。
 */
class RoomSharePicAdapter(
    private val roomPresenter: MeetingRoomPresenter,
    private val roomEvent: RoomEventPresenter
) : SharePicController.SharePicCallback {

    // ── 会议室信息 ──────────────────────────────────────────────────

    override fun getRoomId(): String = roomPresenter.roomData.room.id

    override fun getSdkNo(): String = roomPresenter.roomData.room.sdk_no

    /**
     * A null pic_svr_id is replaced by an empty string so that the non-null String return type
     * holds.
     */
    override fun getPicSvrId(): String = roomPresenter.roomData.pic_svr_id ?: ""

    // ── 状态 ────────────────────────────────────────────────────────

    override fun getScreenStreamId(): Int {
        val sa = roomPresenter.getScreenAccount()
        // Returns 0 when the presenter has no screen-share account.
        return sa?.streamId ?: 0
    }

    override fun getClientId(): Int = roomPresenter.sharingStreamId

    override fun getSharingMask(): Int = roomPresenter.sharingMask

    override fun getDownstreamLevel(): Int = roomPresenter.downstreamLevel

    override fun getAudioState(): Models.DeviceState = roomPresenter.myAccount.audioState

    // ── 共享显示 ────────────────────────────────────────────────────

    override fun showSharePic(info: SharePicInfo) {
        roomPresenter.getViewModel().sharePicInfo.postValue(info)
    }

    // ── 帧发送 ──────────────────────────────────────────────────────

    override fun sendPicFrame(
        ost: ByteArray?, tnd: ByteArray?, trd: ByteArray?,
        width: Int, height: Int, format: Int,
        clientId: Int, mask: Int,
        label: Int, stamp: Int, picMode: Boolean
    ) {
        // Of the arguments, only the three planes, width, height, label and stamp pass through.
        // format, clientId, mask and picMode are replaced, and picMode is always sent as true.
        roomEvent.handleFrame(
            ost, tnd, trd, width, height,
            808596553,   // 固定帧格式，忽略传入的 format
            roomPresenter.sharingStreamId,  // 使用共享者的流 ID
            roomPresenter.sharingMask,      // 使用共享掩码
            label, stamp, true
        )
    }

    // ── 图片未变化 ──────────────────────────────────────────────────

    override fun stopPicSend(clientId: Int) {
        // The clientId argument is not used; the presenter's current sharingStreamId is forwarded
        // instead.
        roomEvent.forwardNotModified(roomPresenter.sharingStreamId)
    }

    // ── 接收状态 ────────────────────────────────────────────────────

    override fun isReceiving(): Boolean = roomPresenter.isSharing()

    // ── 流操作 ──────────────────────────────────────────────────────

    override fun selectAccountByStreamId(streamId: Int) {
        // 流 ID 属于屏幕共享账号时直接选择它，否则在账号列表中按流 ID 查找
        val sa = roomPresenter.getScreenAccount()
        // When the stream belongs to the screen-share account, getScreenAccount is read again and
        // that account is passed to removeAccount.
        if (sa != null && sa.streamId == streamId) {
            roomPresenter.removeAccount(roomPresenter.getScreenAccount())
        } else {
            val list = MeetingRoomPresenter.accountList
            // The loop holds the shared accountList's lock, so removeAccount runs inside it. break
            // stops after the first account with this streamId, and if none matches, nothing is
            // called.
            synchronized(list) {
                for (acc in list) {
                    if (acc.streamId == streamId) {
                        roomPresenter.removeAccount(acc)
                        break
                    }
                }
            }
        }
    }

    override fun setStreamReceive(streamId: Int) {
        // Passes the stream ID to enableRecv with the flags false and true. SharePicController
        // calls this to stop receiving the sharer's live video.
        roomPresenter.roomClient.enableRecv(streamId, false, true)
    }
}
