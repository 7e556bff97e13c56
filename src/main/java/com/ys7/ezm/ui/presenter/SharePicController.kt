/*
 * Fetches the sharer's cached picture from the picture server, converts it to YUV planes and hands
 * it to the callback as a frame, switching between picture fetching and live-stream reception.
 * requestSharePic loads on an IO coroutine, and BitmapLoader reports back through fetchCallback,
 * which sends the frame and UI info only while the callback still reports receiving. onTimerTick,
 * onDownStreamLevel and onShareModeChanged drive the state: while receivePaused is set every tick
 * fetches, and in desktop-picture mode every second tick fetches. A delayed check on the SDK
 * handler decides when to resume the stream. picETag carries over between fetches, and reset
 * clears the mode and cancels pending checks.
 */
package com.ys7.ezm.ui.presenter

import android.graphics.Bitmap
import android.os.Handler
import com.pellalio.vcs.AppSettings
import com.pellalio.vcs.BitmapLoader
import com.pellalio.vcs.Logger
import com.pellalio.vcs.Models
import com.pellalio.vcs.VcsEventLogger
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.SharePicInfo
import com.ys7.ezm.ui.widget.EzmTextureView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 桌面共享图片控制器。
 *
 *   - 从图片服务器拉取共享图片，转为 YUV 帧后交给 [SharePicCallback]
 *   - 按下行网络等级暂停/恢复视频流接收
 *   - 处理共享类型切换
 */
class SharePicController(val callback: SharePicCallback) {

    // 暂停接收视频流时为 true，此时每次定时都请求共享图片
    private var receivePaused: Boolean = false
    /**
     * ETag of the last loaded picture, passed to the next load. It is nulled on every share-mode
     * change.
     */
    private var picETag: String? = null
    /**
     * True while the sharing type is ST_Desktop_Picture. It disables level-driven pause and
     * resume, the texture loading indicator and fetches on loading start.
     */
    private var desktopPicMode = false

    /**
     * Built once at construction from the callback and the current token, so later changes to the
     * room, token or pic_svr_id do not reach the fetch URL.
     */
    private val picUrl: String = buildPicUrl()

    /**
     * Companion fields are shared by every controller instance. Within this class, pauseState is
     * written only by pauseReceiving, resumeReceiving and reset.
     */
    companion object {
        /** 接收状态，重置时清零。 */
        var receiveState: Int = 0
        /** 暂停接收时为 0，恢复接收时为 1。 */
        var pauseState: Int = 0
            private set
    }

    // ── 回调接口 ──────────────────────────────────────────────────────

    /** 与会议室基础设施交互的适配器。 */
    interface SharePicCallback {

        /** 会议室 ID（用于拼装图片 URL）。 */
        fun getRoomId(): String

        /** 会议室的 SDK 编号。 */
        fun getSdkNo(): String

        /** 图片服务器 ID。 */
        fun getPicSvrId(): String

        /** 当前屏幕共享账号的流 ID。 */
        fun getScreenStreamId(): Int

        /** 共享者的流 ID。 */
        fun getClientId(): Int

        /** 共享掩码。 */
        fun getSharingMask(): Int

        /** 下行网络等级，不为 3 时定时检查会恢复接收。 */
        fun getDownstreamLevel(): Int

        /** 本账号的音频状态。 */
        fun getAudioState(): Models.DeviceState

        /** 将共享图片信息发布给 UI。 */
        fun showSharePic(info: SharePicInfo)

        /**
         * 发送由共享图片转换得到的 YUV 帧。
         * stamp 为 -1 表示桌面共享图片模式。
         */
        fun sendPicFrame(
            ost: ByteArray?, tnd: ByteArray?, trd: ByteArray?,
            width: Int, height: Int,
            format: Int,
            clientId: Int,
            mask: Int,
            label: Int,
            stamp: Int,
            picMode: Boolean
        )

        /** 共享图片未变化时调用。 */
        fun stopPicSend(clientId: Int)

        /** 是否处于通话中。 */
        fun isReceiving(): Boolean

        /** 按流 ID 选择账号，恢复接收该流。 */
        fun selectAccountByStreamId(streamId: Int)

        /** 停止接收指定流的视频。 */
        fun setStreamReceive(streamId: Int)
    }

    // ── URL 组装 ──────────────────────────────────────────────────────

    private fun buildPicUrl(): String {
        // The host string is placed directly before "vcs/" with no separator added, and the token
        // travels in the query string.
        return String.format(
            "%svcs/room/get-cached-pic?room_id=%s&vcs-token=%s&room_sdk_no=%s&pic_svr_id=%s",
            AppSettings.getHost(),
            callback.getRoomId(),
            EzmHelper.getInstance().getToken(),
            callback.getSdkNo(),
            callback.getPicSvrId()
        )
    }

    // ── 核心方法 ──────────────────────────────────────────────────────

    /** 是否处于通话中。 */
    private fun canReceive(): Boolean = callback.isReceiving()

    /**
     * 定时检查：满足条件时恢复接收，否则继续等待下一次检查。
     */
    private val checkRunnable = Runnable { checkReceive() }

    private fun checkReceive() {
        // Nothing is re-posted when not receiving, so the periodic check ends until
        // onDownStreamLevel schedules it again.
        if (!canReceive()) return
        // A resume is considered only when the screen-share stream is the sharer's stream.
        // Otherwise the check is re-posted for another 300000 ms.
        if (callback.getScreenStreamId() == callback.getClientId()) {
            // Resume if own audio is not active or the downstream level is not 3. Only when audio is
            // active and the level is 3 does the wait continue.
            if (callback.getAudioState() != Models.DeviceState.DS_Active) {
                resumeReceiving()
                Logger.d("checkRunnable===enableReceiveStream")
                // After a resume no further check is posted; selectAccountByStreamId is the resume
                // path for the stream.
                callback.selectAccountByStreamId(callback.getClientId())
            } else if (callback.getDownstreamLevel() != 3) {
                resumeReceiving()
                Logger.d("checkRunnable===enableReceiveStream")
                callback.selectAccountByStreamId(callback.getClientId())
            } else {
                scheduleCheck()
            }
        } else {
            scheduleCheck()
        }
    }

    /**
     * 共享类型切换。
     */
    fun onShareModeChanged(sharingType: Models.SharingType) {
        // The fetch below is made with a null ETag, so the picture for the new mode is requested
        // without the previous tag.
        picETag = null
        desktopPicMode = sharingType === Models.SharingType.ST_Desktop_Picture
        if (desktopPicMode) {
            Logger.d("onShareModeDesktop===disableReceiveStream")
            // In desktop-picture mode the live stream is stopped and pictures replace it. Other
            // types re-enable the stream through selectAccountByStreamId.
            callback.setStreamReceive(callback.getClientId())
        } else {
            Logger.d("onShareModeDesktop===enableReceiveStream")
            callback.selectAccountByStreamId(callback.getClientId())
        }
        // A fetch is requested on every mode change; requestSharePic itself does nothing when not
        // receiving.
        requestSharePic()
    }

    /** 内部接收状态控制。 */
    private fun pauseReceiving() {
        receivePaused = true
        pauseState = 0
    }

    private fun resumeReceiving() {
        receivePaused = false
        pauseState = 1
    }

    private fun scheduleCheck() {
        val handler: Handler = EzmSDK.getEzmHandler()
        // 300000 ms is five minutes. cancelCheck later removes every pending post of this
        // runnable.
        handler.postDelayed(checkRunnable, 300000)
    }

    private fun cancelCheck() {
        val handler: Handler = EzmSDK.getEzmHandler()
        handler.removeCallbacks(checkRunnable)
    }

    // ── 网络 + 解码 + 分发 ────────────────────────────────────────

    private fun requestSharePic() {
        // GlobalScope is bound to no lifecycle, so the load and its callback can run after the
        // room is left. In that case the canReceive checks in fetchCallback decide whether
        // anything is dispatched.
        GlobalScope.launch(Dispatchers.IO) {
            if (!canReceive()) return@launch
            Logger.d("requestSharePic===begin")
            // getBrief may return null, in which case a null account id is logged with the
            // nickname.
            val account = AccountBrief.getBrief(callback.getClientId())
            VcsEventLogger.logStartReceiveImage(
                account?.account?.id,
                AccountBrief.getNicknameOrg(callback.getClientId())
            )
            // The same URL is used for every fetch; only the ETag argument varies between calls.
            BitmapLoader.loadBitmap(picUrl, picETag, fetchCallback)
        }
    }

    private val fetchCallback = object : BitmapLoader.LoadCallback {
        override fun onLoaded(
            responseCode: Int, bitmap: Bitmap, eTag: String?,
            stamp: Int, angle: Int, contentLength: Int, costTime: Int
        ) {
            // The ETag is stored before the canReceive check, so it is kept even when the frame is
            // not sent.
            picETag = eTag

            if (canReceive()) {
                // 桌面共享图片模式下不使用服务端返回的 stamp
                val frameStamp = if (desktopPicMode) -1 else stamp
                Logger.d("loadResult===onFrameCompat===width:${bitmap.width} height:${bitmap.height} eTag:$eTag stamp:$stamp angle:$angle")

                // 将 Bitmap 转为 YUV 数据后交给回调
                val bitmap_yuv = BitmapLoader.toYuv(bitmap)
                // The picture's rotation angle travels in the label argument.
                callback.sendPicFrame(
                    ost = bitmap_yuv.yPlane,
                    tnd = bitmap_yuv.uPlane,
                    trd = bitmap_yuv.vPlane,
                    width = bitmap.width,
                    height = bitmap.height,
                    format = 808596553,
                    clientId = callback.getClientId(),
                    mask = callback.getSharingMask(),
                    label = angle,
                    stamp = frameStamp,
                    picMode = true
                )
                // The UI receives only the picture size and load time, and only after the frame
                // has been sent.
                callback.showSharePic(
                    SharePicInfo().apply {
                        width = bitmap.width
                        height = bitmap.height
                        cost = costTime.toLong()
                    }
                )
                Logger.d("contentLength===$contentLength")
                val account = AccountBrief.getBrief(callback.getClientId())
                // Size is logged in MiB with two decimals. For example, a contentLength of 1572864
                // gives 1572864 / 1048576 = 1.50.
                VcsEventLogger.logReceiveImageSuccess(
                    account?.account?.id,
                    AccountBrief.getNicknameOrg(callback.getClientId()),
                    String.format("%.2f", (contentLength * 1.0) / 1048576)
                )
            }
        }

        override fun onNotModified() {
            if (canReceive()) {
                // An unchanged picture sends no frame. While receiving, stopPicSend is given the
                // sharer's ID instead.
                callback.stopPicSend(callback.getClientId())
            }
        }

        override fun onError(e: IOException?) {
            // A failure is only logged and no retry is scheduled here. A later fetch comes from a
            // timer tick, a mode change or texture loading.
            val account = AccountBrief.getBrief(callback.getClientId())
            VcsEventLogger.logReceiveImageFail(
                account?.account?.id,
                AccountBrief.getNicknameOrg(callback.getClientId())
            )
        }
    }

    /**
     * For example, in desktop-picture mode without a pause, counts 0, 2 and 4 fetch and counts 1
     * and 3 do not. While paused every count fetches, and otherwise no count does.
     */
    fun onTimerTick(count: Long) {
        if (receivePaused) {
            requestSharePic()
        } else if (desktopPicMode && count % 2L == 0L) {
            requestSharePic()
        }
    }

    /**
     * 下行网络等级变化时的回调：等级为 3 时停止接收视频流并定时检查，
     * 其他等级恢复接收。
     */
    fun onDownStreamLevel(level: Int) {
        // In desktop-picture mode, onShareModeChanged has already stopped the stream, so level
        // changes are ignored.
        if (desktopPicMode) return
        // A client ID of 0, or not receiving, skips both branches.
        if (level == 3 && canReceive() && callback.getClientId() != 0) {
            pauseReceiving()
            Logger.d("setDownStreamLevel===disableReceiveStream")
            // Once receivePaused is set, every timer tick fetches a picture, and the posted check
            // later tries to resume.
            callback.setStreamReceive(callback.getClientId())
            scheduleCheck()
        } else if (level != 3 && canReceive() && callback.getClientId() != 0) {
            resumeReceiving()
            // Removing the pending check keeps it from running a second resume later.
            cancelCheck()
            Logger.d("setDownStreamLevel===enableReceiveStream")
            callback.selectAccountByStreamId(callback.getClientId())
        }
    }

    /**
     * 重置状态并取消定时检查。
     */
    fun reset() {
        // receivePaused and picETag are left unchanged by reset.
        desktopPicMode = false
        cancelCheck()
        receiveState = 0
        pauseState = 0
    }

    /**
     * 为纹理视图创建新的 [EzmTextureView.LoadingListener]：
     * 桌面共享图片模式下不显示加载，也不请求共享图片。
     */
    fun createTextureListener(): EzmTextureView.LoadingListener {
        // Each call returns a new listener that reads desktopPicMode when it is invoked, so it
        // follows later mode changes.
        return object : EzmTextureView.LoadingListener {
            override fun shouldShowLoading(): Boolean = !desktopPicMode
            override fun onLoadingStart() {
                if (!desktopPicMode) {
                    requestSharePic()
                }
            }
        }
    }

    /**
     * Created once during construction, so getTextureListener always hands out this same instance.
     */
    private val loadingListener: EzmTextureView.LoadingListener = createTextureListener()

    /**
     * 获取能正确屏蔽桌面共享模式的纹理视图加载监听器（始终为同一实例）。
     */
    fun getTextureListener(): EzmTextureView.LoadingListener = loadingListener
}
