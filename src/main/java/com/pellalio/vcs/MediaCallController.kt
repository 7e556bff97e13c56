/*
 * Runs one media call room on top of RoomClient. The constructor builds the client. startCall
 * configures it, registers the listeners, then opens the camera and the room, and release tears it
 * all down once. RoomEventHandler receives room notifications and keeps the remote participants in
 * a synchronized list and a map keyed by stream id. It also tracks the current share and passes UI
 * work to the RoomView callback on the UI thread. The pick methods choose the main, sub or share
 * track per stream and remember that choice. A SharePicController presenter reads share and level
 * state through StreamPresenterCallback and feeds picture frames back into the same frame path as
 * live frames.
 */
package com.pellalio.vcs

import android.Manifest
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.pellalio.vcs.bean.AudioStatusBean
import com.pellalio.vcs.impl.DownstreamLevelImpl
import com.pellalio.vcs.impl.MqttConnectStatusImpl
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.entity.DebugConfig
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.entity.SharePicInfo
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.strategy.BeautyController
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.presenter.SharePicController
import com.ys7.ezm.util.ToastUtils2
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns the RoomClient for a single call. startCall must run before the account, pick and list
 * members, because myAccount and roomEventHandler stay null until then and several members
 * dereference them with !!.
 */
class MediaCallController(private val callback: RoomView) {

    /**
     * Built in the init block from callback.roomInfo.sdk_no parsed as Int. A null sdk_no fails at
     * the !! and a non-numeric one throws NumberFormatException during construction.
     */
    private val roomClient: RoomClient
    /**
     * Read by startCall as the default camera and flipped by toggleCamera.
     */
    var backCamera = false
    /**
     * Holds only the latest frame of the sharing stream (clientId equal to sharingSdkNo). It is
     * filled in onFrame and cleaned when sharing ends.
     */
    val frameCache = FrameCache()

    /**
     * Guards release so exitRoom, the client close and the resets run at most once.
     */
    private var released = false
    /**
     * Set by MqttStatusListener after an MQTT reconnect. The next onNotifyEnter consumes it and
     * rebuilds the participant state from scratch.
     */
    private var mqttReconnect = false
    /**
     * The local account, rebuilt from roomClient.getAccount() after setAccount. Its stream id
     * keeps self out of picks and participant maps, and its device and net states are updated
     * through RoomPresenterUtil.
     */
    var myAccount: Models.Account? = null
        private set
    /**
     * Set to the first participant that ever enters, or to the entering account after an MQTT
     * reconnect.
     */
    var selectedAccount: Models.Account? = null
    private var roomEventHandler: RoomEventHandler? = null

    /**
     * Last track requested per remote stream: true means main, false means sub, absent means none
     * yet. It lets the pick methods skip repeated requests. It is cleared on reconnect and per
     * stream on exit.
     */
    private val streamPickState = SparseArray<Boolean>()


    init {
        roomClient = RoomClient(
            callback.activity,
            callback.roomInfo.sdk_no!!.toInt(),
            DebugConfig.getInstance().traceServer ?: "",
            true,
            false,
            EzmHelper.getInstance().lineGroupName
        )
    }

    /**
     * Order matters here. setAccount must come before getAccount builds myAccount. myAccount must
     * exist before setAudioSendEnabled and setVideoSendEnabled update it. All configuration
     * precedes open(), and the send toggles after open() apply the final states to both the client
     * and myAccount.
     */
    fun startCall() {
        Logger.d("MediaCallController===roomNo:" + callback.roomInfo.room!!.no)
        beautyController.setFaceBeauty()

        // Audio or video starts on only when the permission is already granted and roomParam asks
        // for it. For example, a denied camera with roomParam.videoOn true still gives videoOn
        // false and a DS_Closed video state.
        val hasAudioPermission = ContextCompat.checkSelfPermission(
            callback.activity,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        val hasVideoPermission = ContextCompat.checkSelfPermission(
            callback.activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        val audioOn = hasAudioPermission && callback.roomParam!!.audioOn
        val videoOn = hasVideoPermission && callback.roomParam!!.videoOn

        if (DebugConfig.getInstance().isEcpa) roomClient.enableECPA()
        roomClient.setAttachUIThread(false)
        roomClient.setDownStreamCallbackGap(DebugConfig.getInstance().downStreamGap)
        if (DebugConfig.getInstance().isSoft3A) {
            roomClient.setSoft3A(true)
            roomClient.setExtDeep(
                DebugConfig.getInstance().extDeepLevel1,
                DebugConfig.getInstance().extDeepLevel2
            )
        }
        if (DebugConfig.getInstance().isSaveAudioFile) {
            roomClient.setSaveAudioPath("")
            roomClient.setSavePcmAudio()
            roomClient.setSaveRecvAudio()
        }
        roomClient.setAudioEncodeType(DebugConfig.getInstance().audioEncodeType)
        roomClient.setNoPickAudio(true)
        // Audio status reports arrive every 1000 ms. AudioStatusListener turns each report into an
        // ordered list of speaking stream ids for callback.onStreamIdsUpdated.
        roomClient.setAudioStatusCallbackGap(1000)
        roomClient.setAudioStatusCallback(
            AudioStatusListener(object : AudioStatusListener.SpeakersCallback {
                override fun onSpeakersDetected(result: MutableList<Int>) {
                    callback.onStreamIdsUpdated(result)
                }
            }))
        // Kept in a field because the account lookups, enableVideoReceive and the presenter
        // callback read its list and map. Before this point those members see null.
        roomEventHandler = RoomEventHandler()
        roomClient.setRoomEvent(roomEventHandler)
        roomClient.setDownstreamLevelEvent(DownstreamLevelListener())

        // Serialized to JSON into the account's extend info. The English nickname falls back to
        // the SDK listener when roomParam has none.
        val extendInfo = AccountExtendInfo(
            callback.roomParam!!.nicknameEn
            ?: EzmSDK.getEzmListener().requestUsernameEn(),
            null,
            null,
            callback.roomInfo.member_type,
            3,
            0
        )
        // The local stream id comes from the logged-in account's sdk_no, not from roomInfo.sdk_no,
        // which setRoom uses.
        val mySdkNo: String =
            EzmHelper.getInstance().accountData.account.room.sdk_no
        val accountBuilder = Models.Account.newBuilder()
        val nickname: String? = callback.roomParam!!.nickname
        val portrait: String? = EzmHelper.getInstance().portrait
        // The ids set here are cleared again in release.
        VcsEventLogger.setConfLogId(callback.roomInfo.conf!!.log_id)
        VcsEventLogger.setTraceId(callback.roomInfo.room_attend_log_id)
        VcsEventLogger.setUserName(nickname)
        VcsEventLogger.setMemberId(callback.roomInfo.room!!.no)
        accountBuilder.setToken(EzmHelper.getInstance().token)
        accountBuilder.setId(EzmHelper.getInstance().accountData.account.id)
        accountBuilder.setStreamId(mySdkNo.toInt())
        // Null nickname, portrait, mobile and relative portrait values become empty strings before
        // they reach the builder.
        accountBuilder.setName(nickname ?: "")
        accountBuilder.setNickname(nickname ?: "")
        accountBuilder.setPortrait(portrait ?: "")
        accountBuilder.setMobile(EzmHelper.getInstance().accountData.account.mobile ?: "")
        accountBuilder.setRelativePortrait(
            EzmHelper.getInstance().accountData.account.relative_portrait ?: ""
        )
        accountBuilder.setExtendInfo(JsonUtils.toJson(extendInfo))
        accountBuilder.setVideoState(if (videoOn) Models.DeviceState.DS_Active else Models.DeviceState.DS_Closed)
        accountBuilder.setAudioState(if (audioOn) Models.DeviceState.DS_Active else Models.DeviceState.DS_Closed)
        roomClient.setAccount(accountBuilder)
        roomClient.setMqttServerId(
            callback.roomInfo.meeting_server_id,
            callback.roomInfo.room!!.id,
            MqttStatusListener()
        )
        roomClient.setRoom(
            callback.roomInfo.room!!.id,
            callback.roomInfo.sdk_no!!.toInt(),
            callback.roomInfo.session
        )
        roomClient.setStreamAddr(callback.roomInfo.stream_host, callback.roomInfo.stream_port)

        roomClient.useMultiStream(true)
        roomClient.setMinEncoderSoft(false)
        // The main output uses the AppSettings resolution with the main fps and bitrate. The
        // minimum output above takes the sub bitrate and fps from the same VideoParam.
        roomClient.setResolutionSize(AppSettings.getResolutionWidth(), AppSettings.getResolutionHeight())
        val videoParam = AppSettings.getVideoParam()
        roomClient.setMinVideoOutput(180, videoParam.bitrateSub, videoParam.fpsSub)
        roomClient.setVideoOutput(AppSettings.getResolutionWidth(), AppSettings.getResolutionHeight(), videoParam.fpsMain, videoParam.bitrateMain)

        roomClient.setAudioSampleRate(AppSettings.getAudioSampleRate())
        roomClient.setAgcAec(12000, 12)

        roomClient.setRecvCallbackGap(10_000)
        roomClient.setPlc(DebugConfig.getInstance().delayAdaptation)
        roomClient.setFPSPrintDebug(false)
        roomClient.setTerminalType(2)
        roomClient.setCenterInside(true)
        roomClient.setDefaultSendSelfAudio(audioOn)
        roomClient.setDefaultSendSelfVideo(videoOn)
        roomClient.setSpeakerOn(true)
        roomClient.setDefaultBackCamera(backCamera)

        // Taken after all account and room setup, so it carries whatever the client has filled
        // into the account by now.
        myAccount = roomClient.getAccount().toBuilder().build()
        Logger.d("mMyAccount[nickname:" + myAccount?.nickname + " streamId:" + myAccount?.streamId + " id:" + myAccount?.id + "]")


        // Every camera frame passes through the beauty controller first. It then goes to both the
        // stream view and the preview view registered for the local stream id (0 when myAccount is
        // unset). frameTicks records the frame time in milliseconds for monitorVideoStall.
        roomClient.openCamera(null, videoOn) { yuvRaw, width, height, stamp, format, landscape, cameraId ->
            val data = beautyController.onPreviewFrame(yuvRaw, width, height, stamp, roomClient)
            val remoteView = callback.getStreamView(if (myAccount != null) myAccount!!.streamId else 0)
            if (remoteView != null) {
                remoteView.updateFrameAndHideLoading(width, height, format)
                remoteView.updateFrame(data, format)
                remoteView.setLANDSCAPE(landscape)
                remoteView.setCameraId(cameraId)
            }
            val previewView = callback.getPreviewView(if (myAccount != null) myAccount!!.streamId else 0)
            if (previewView != null) {
                previewView.updateFrameAndHideLoading(width, height, format)
                previewView.updateFrame(data, format)
                previewView.setLANDSCAPE(landscape)
                previewView.setCameraId(cameraId)
            }
            frameTicks.set(System.currentTimeMillis())
        }

        // When video starts off, sending is closed before open() so the room never starts with
        // local video. setVideoSendEnabled below repeats the closed state on myAccount too.
        if (!videoOn) {
            roomClient.enableSendVideo(Models.DeviceState.DS_Closed)
        }
        roomClient.enableXDelay(true)
        roomClient.useHwDecoder(AppSettings.getDecodeType() == 0)

        roomClient.open()
        setAudioSendEnabled(audioOn)
        setVideoSendEnabled(videoOn)
    }


    /**
     * Properties declared below the init block are initialized after it, in declaration order. So
     * the init block must not touch frameTicks, beautyController or presenter. frameTicks is
     * written both by the camera callback and by monitorVideoStall, each with a single atomic
     * call.
     */
    private val frameTicks = AtomicLong()
    /**
     * Last level reported by DownstreamLevelListener. Equal repeats are ignored, and the presenter
     * reads it through getDownstreamLevel.
     */
    private var downstreamLevel = 0
    private val beautyController = BeautyController()
    /**
     * With local video not active, a nonzero frameTicks is reset to 0. While video is active,
     * values 0 and 1 are incremented by one per call. Once the camera has stored a timestamp, a
     * gap over 2000 ms calls hideLoading. For example, a last frame at t and a call at t+2500
     * hides it. A value of exactly 2 does nothing until a frame arrives.
     */
    fun monitorVideoStall() {
        if (myAccount?.videoState != Models.DeviceState.DS_Active && frameTicks.get() != 0L) {
            frameTicks.set(0)
        } else if (myAccount?.videoState == Models.DeviceState.DS_Active) {
            if (frameTicks.get() < 2) {
                frameTicks.getAndAdd(1)
            } else if (frameTicks.get() > 2 && System.currentTimeMillis() - frameTicks.get() > 2000) {
                callback.hideLoading()
            }
        }
    }

    /**
     * Keeps myAccount and the client in step: the account's audio state is updated first, then the
     * client starts or stops sending.
     */
    fun setAudioSendEnabled(on: Boolean) {
        val state = if (on) Models.DeviceState.DS_Active else Models.DeviceState.DS_Closed
        RoomPresenterUtil.setAudioState(myAccount, state)
        roomClient.enableSendAudio(state)
    }

    /**
     * Same pattern as setAudioSendEnabled, for the video state and video sending.
     */
    fun setVideoSendEnabled(on: Boolean) {
        val state = if (on) Models.DeviceState.DS_Active else Models.DeviceState.DS_Closed
        RoomPresenterUtil.setVideoState(myAccount, state)
        roomClient.enableSendVideo(state)
    }

    /**
     * Stream id of the participant currently sharing, or 0 when there is none. Room notifications
     * set it. The pick, frame and presenter code read it to route the share. sharingStreamId is
     * the track passed with it to setStreamTrack.
     */
    var sharingSdkNo: Int = 0
    private var sharingStreamId: Int = 0

    /**
     * Requests a remote participant's main stream. The sharer is routed to pickShareStream and the
     * local stream is ignored. An absent entry is not true, so the first call always sends. For
     * example, two calls for stream 7 send enableRecv and pickStreamMain once; a later
     * pickSubStream(7) flips the entry to false and sends pickStreamSub.
     */
    fun pickMainStream(account: Models.Account) {
        // 如果是共享，按共享处理
        if (sharingSdkNo == account.streamId) {
            pickShareStream(account)
            return
        }

        // 排除自己
        if (myAccount?.streamId != account.streamId) {
            // 已拉主流，直接返回
            if (streamPickState.get(account.streamId) == true) {
                Logger.d("MediaCallController===pickStreamMain:" + account.nickname + " id:" + account.id + " returned")
                return
            }
            streamPickState.put(account.streamId, true)
            Logger.d("MediaCallController===pickStreamMain:" + account.nickname + " id:" + account.id)
            roomClient.enableRecv(account.streamId, true, true)
            roomClient.pickStreamMain(account.id)
        }
    }

    /**
     * Mirror of pickMainStream for the sub stream. A null entry differs from false, so the first
     * call for a stream always sends the request.
     */
    fun pickSubStream(account: Models.Account) {
        // 如果是共享，按共享处理
        if (sharingSdkNo == account.streamId) {
            pickShareStream(account)
            return
        }

        // 排除自己
        if (myAccount?.streamId != account.streamId) {
            // 已拉子流，直接返回
            if (streamPickState.get(account.streamId) == false) {
                Logger.d("MediaCallController===pickStreamSub:" + account.nickname + " id:" + account.id + " returned")
                return
            }
            streamPickState.put(account.streamId, false)
            Logger.d("MediaCallController===pickStreamSub:" + account.nickname + " id:" + account.id)
            roomClient.enableRecv(account.streamId, true, true)
            roomClient.pickStreamSub(account.id)
        }
    }

    /**
     * Not deduplicated: each call re-enables receive for the account. It then sets the track from
     * the current sharingSdkNo and sharingStreamId rather than from the account passed in; the
     * account is only used for the self check.
     */
    fun pickShareStream(account: Models.Account) {
        if (myAccount?.streamId != account.streamId) {
            Logger.d("MediaCallController===pickStreamShare:" + account.nickname + " id:" + account.id)
            roomClient.enableRecv(account.streamId, true, true)
            roomClient.setStreamTrack(sharingSdkNo, sharingStreamId)
        }
    }

    /**
     * Acts only while a share is known (sharingSdkNo above 0).
     */
    fun clearPicker() {
        if (sharingSdkNo > 0) {
            roomClient.cleanPicker(sharingSdkNo)
        }
    }

    /**
     * Iterates a copy of the account list taken under its lock, so enter and exit notifications
     * cannot change it during the loop. Only accounts whose video is active get receive enabled.
     */
    fun enableVideoReceive() {
        val accounts = roomEventHandler!!.accounts
        for (account in synchronized(accounts) { accounts.toList() }) {
            if (account.videoState == Models.DeviceState.DS_Active) {
                roomClient.enableRecv(account.streamId, true, true)
            }
        }
    }

    /**
     * Null when nothing is shared or when the sharer is not in the map.
     */
    val sharingAccount: Models.Account?
        get() = roomEventHandler?.accountsByStreamId?.get(sharingSdkNo)

    val isSharing: Boolean
        get() = sharingSdkNo != 0

    /**
     * Builds a fresh list of the remote participants with the local account inserted at index 1,
     * or alone when no one else is present. For example, remotes [A, B] give [A, me, B].
     */
    val accountList: List<Models.Account>
        get() {
            val accountList: MutableList<Models.Account> = ArrayList()
            accountList.addAll(roomEventHandler!!.accounts)
            val account = myAccount
            if (accountList.size > 0) {
                accountList.add(1, account!!)
            } else {
                accountList.add(account!!)
            }
            return accountList
        }

    /**
     * The local account is checked first, so its stream id never reaches the remote map.
     */
    fun getAccountByStreamId(streamId: Int): Models.Account? {
        return if (myAccount?.streamId == streamId) {
            myAccount
        } else roomEventHandler?.accountsByStreamId?.get(streamId)
    }

    /**
     * True for the local id, or when any remote account in a snapshot of the map has that id. The
     * snapshot is copied under the map's lock. Before startCall it returns false for every id
     * except the local one.
     */
    fun containsAccountId(accountId: String): Boolean {
        // 是否是自己
        if (accountId == myAccount?.id) {
            return true
        }
        val accounts: Map<Int, Models.Account> = roomEventHandler?.accountsByStreamId ?: return false
        val target = LinkedHashMap<Int, Models.Account>()
        synchronized(accounts) { accounts.toMap() }.forEach {
            if (it.value.id == accountId) {
                target[it.key] = it.value
            }
        }
        return target.isNotEmpty()
    }

    /**
     * The beauty controller's cached resources are cleared after the switch, as they were built
     * for the previous camera.
     */
    fun toggleCamera() {
        backCamera = !backCamera
        roomClient.switchCamera(backCamera)
        beautyController.clearCacheResource()
    }

    fun switchAudioRouter(type: AudioRouterManager.AudioOutputDeviceType) {
        Logger.d("switchRouter===$type")
        AudioRouterController.switchRouter(type)
    }

    /**
     * A single Runnable instance, so removeCallbacks in cancelHangupTimer matches the task that
     * was posted.
     */
    private val hangupTask = Runnable { onHangupTimeout() }

    /**
     * Fires on the EzmSDK handler after 60 s spent at downstream level 3. It shows loading, then
     * finishes the room on the UI thread.
     */
    private fun onHangupTimeout() {
        Logger.d("档位3持续1分钟，退出呼叫")
        callback.showLoading()
        callback.activity.runOnUiThread { callback.finishRoom() }
    }

    /**
     * Cancels first, so repeated starts leave only one pending task and each start restarts the 60
     * 000 ms countdown.
     */
    private fun startHangupTimer() {
        cancelHangupTimer()
        EzmSDK.getEzmHandler().postDelayed(hangupTask, 60_000L)
    }

    private fun cancelHangupTimer() {
        EzmSDK.getEzmHandler().removeCallbacks(hangupTask)
    }

    fun applyFaceBeauty() {
        beautyController.setFaceBeauty()
    }

    /**
     * Runs once per controller. It reports the exit through MeetingApi with a callback that
     * ignores the response. The hangup timer is cancelled before the client closes, so a pending
     * timeout cannot finish the room after release.
     */
    fun release() {
        Logger.d("MediaCallController===release[" + hashCode() + "] released:" + released)
        if (released) return
        released = true
        MeetingApi.exitRoom(callback.roomParam.roomNo, LeaveRoomCallback())
        VcsEventLogger.clearIds()
        cancelHangupTimer()
        roomClient.close(true)
        presenter.reset()
        beautyController.release()
    }

    /**
     * Only onDownstreamLevel has effect. The average value is ignored.
     */
    private inner class DownstreamLevelListener : DownstreamLevelImpl {
        override fun onAverageLrd(averageLrd: Float) {
        }

        /**
         * Only changes of level act. Entering level 3 starts the hangup timer and any other level
         * cancels it. The presenter and a toast then learn the new level. For example, 3, 3, 2
         * starts the timer once and cancels it at 2. Level 0 shows no toast.
         */
        override fun onDownstreamLevel(level: Int) {
            if (downstreamLevel == level) return
            downstreamLevel = level
            if (level == 3) startHangupTimer()
            else cancelHangupTimer()
            presenter.onDownStreamLevel(level)

            when (level) {
                1 -> ToastUtils2.showMessageRes(R.string.ys_mt_room_down_stream_mid)
                2 -> ToastUtils2.showMessageRes(R.string.ys_mt_room_down_stream_bad_2)
                3 -> ToastUtils2.showMessageRes(R.string.ys_mt_room_toast_bitrate_level_very_bad)
            }
        }
    }
    /**
     * accounts keeps the order in which participants entered, and accountsByStreamId indexes the
     * same accounts. Both are synchronized wrappers, and the code that iterates them locks them or
     * copies them first. The local account is kept out of both.
     */
    private inner class RoomEventHandler : RoomEventAdapter() {
        val accounts: MutableList<Models.Account> =
            Collections.synchronizedList(mutableListOf())
        val accountsByStreamId: MutableMap<Int, Models.Account> =
            Collections.synchronizedMap(LinkedHashMap())
        /**
         * Last picture-mode flag, compared and written only in updatePicMode.
         */
        @Volatile
        private var picMode = false
        /**
         * Makes the first-participant selection happen once per handler, even if the list empties
         * and later refills.
         */
        private var firstEntered = false
        /**
         * Newest stamp accepted for the sharer's picture-mode frames. It is reset to 0 when
         * sharing ends.
         */
        private var lastPicStamp = 0

        fun resetSharing() {
            lastPicStamp = 0
            roomEventHandler?.updatePicMode(false)
        }

        /**
         * Any nonzero value closes the room.
         */
        override fun onEnter(value: Int) {
            Logger.d("onEnter===$value")
            if (value != 0) {
                callback.activity.runOnUiThread { callback.finishRoom() }
            }
        }

        /**
         * Acts only when the sharing type changes. Desktop and desktop-picture shares parse the
         * sharer ids, tell the presenter, and announce the sharer if it is already in the map.
         * sharingType is stored before the try block, so an exception from parsing or the
         * presenter is ignored and the same type will not be handled again. Other types only
         * update sharingType.
         */
        override fun onNotifyRoom(room: Models.Room) {
            if (sharingType == room.sharingType) {
                return
            }
            Logger.d("onNotifyRoom===" + room.sharingType)
            sharingType = room.sharingType
            // 收到共享通知了
            if (sharingType == Models.SharingType.ST_Desktop || sharingType == Models.SharingType.ST_Desktop_Picture) {

                // 共享通知中带有流id
                try {
                    sharingSdkNo = room.sharingSdkno.toInt()
                    sharingStreamId = room.sharingStreamId.toInt()
                    presenter.onShareModeChanged(sharingType)
                    // 如果当前共享的流已加入房间，通知回调
                    val sdkAccount = accountsByStreamId[sharingSdkNo]
                    if (sdkAccount != null) {
                        Logger.d("onNotifyRoom===" + room.sharingType + " mSharingDesktopStreamId:" + sharingSdkNo + " mSharingDesktopMask:" + sharingStreamId + " 接收到桌面共享")
                        callback.activity.runOnUiThread { callback.onSharingStarted(sdkAccount) }
                    }
                } catch (e: Exception) {
                }
            }
            else if (sharingType == Models.SharingType.ST_None) {
                Logger.d("onNotifyRoom===" + room.sharingType + " 接收到结束共享")
                // The former sharer is looked up before sharingSdkNo is reset, since the lookup
                // after the reset would use 0.
                val account = accountsByStreamId[sharingSdkNo]
                sharingSdkNo = 0
                sharingStreamId = 0
                frameCache.clean()
                resetSharing()
                callback.activity.runOnUiThread {
                    callback.refreshRoom()
                    if (account != null) {
                        callback.onAccountLeft(account)
                    }
                }
            }
        }

        /**
         * The first enter after an MQTT reconnect wipes the share state, participants and pick
         * state. It restarts the lists with this account, selects it, and reports it through
         * onAccountUpdated rather than onAccountAdded. Otherwise, duplicates and the local stream
         * are ignored.
         */
        override fun onNotifyEnter(account: Models.Account, msgId: String) {
            Logger.d("onNotifyEnter1===" + account.nickname + " streamId:" + account.streamId)
            // mqtt重连后，清空数据
            if (mqttReconnect) {
                sharingSdkNo = 0
                sharingStreamId = 0
                sharingType = Models.SharingType.ST_None
                mqttReconnect = false
                accountsByStreamId.clear()
                accounts.clear()
                streamPickState.clear()
                accountsByStreamId[account.streamId] = account
                accounts.add(account)
                selectedAccount = account
                Logger.d("onNotifyEnter3===mqttReconnect===" + account.nickname + " streamId:" + account.streamId)
                callback.activity.runOnUiThread { callback.onAccountUpdated(account) }
                return
            }
            if (accountsByStreamId[account.streamId] != null) {
                return
            }
            // 排除自己
            if (myAccount?.streamId == account.streamId) {
                return
            }
            accountsByStreamId[account.streamId] = account
            accounts.add(account)
            // True only when this account is the sole participant and no one has entered before.
            // For example, A enters (first), A exits, then B enters: the size is 1 again but
            // firstEntered is already set, so B is not first. The reconnect path does not set
            // firstEntered.
            val isFirst: Boolean
            isFirst = if (accounts.size == 1) {
                !firstEntered
            } else {
                false
            }
            if (isFirst) {
                firstEntered = true
                selectedAccount = account
            }
            Logger.d("onNotifyEnter2===" + account.nickname + " streamId:" + account.streamId + " isFirst:" + isFirst)
            callback.activity.runOnUiThread { callback.onAccountAdded(account, isFirst) }
        }

        /**
         * Removes the account from the map and then, under the list's lock, removes its first
         * matching list entry. isLast is computed after the map removal, so it is true when no
         * remote participant remains. Pick state for the stream is dropped on the UI thread
         * together with onAccountMuted.
         */
        override fun onNotifyExit(account: Models.Account) {
            Logger.d("onNotifyExit===" + account.nickname + " streamId:" + account.streamId)
            if (accountsByStreamId.remove(account.streamId) != null) {
                synchronized(accounts) {
                    val iterator = accounts.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.streamId == account.streamId) {
                            iterator.remove()
                            val isLast = accountsByStreamId.isEmpty()
                            Logger.d("onNotifyExit===remove:" + account.nickname + " streamId:" + account.streamId + " isLast:" + isLast)
                            callback.activity.runOnUiThread {
                                streamPickState.remove(account.streamId)
                                callback.onAccountMuted(next, isLast)
                            }
                            break
                        }
                    }
                }
            }
        }

        /**
         * Replaces the stored copy in both the map and the list for known participants, then calls
         * callback.onAccountLeft with the new copy. Unknown stream ids are ignored until
         * onNotifyEnter adds them.
         */
        override fun onNotifyAccount(account: Models.Account) {
            Logger.d("onNotifyAccount===" + account.nickname + " streamId:" + account.streamId)
            if (accountsByStreamId[account.streamId] != null) {
                accountsByStreamId[account.streamId] = account
                synchronized(accounts) {
                    for (i in accounts.indices) {
                        if (account.streamId == accounts[i].streamId) {
                            accounts[i] = account
                            break
                        }
                    }
                }
                callback.activity.runOnUiThread { callback.onAccountLeft(account) }
            } else {
                Logger.d("onNotifyAccount===" + account.nickname + " streamId:" + account.streamId + " not in-room yet,return")
            }
        }

        /**
         * Compares the client's current net level with myAccount. On a change, it copies the level
         * into myAccount and passes myAccount to callback.onAccountLeft. Any exception is only
         * logged.
         */
        override fun onSendInfo(info: String?) {
            try {
                val netLevel = roomClient.getAccount().netLevel
                if (myAccount != null && netLevel != myAccount!!.netLevel) {
                    Logger.d("onSendInfo===setMyAccountNetLevel:$netLevel")
                    RoomPresenterUtil.setNetLevel(myAccount, netLevel)
                    callback.activity.runOnUiThread { callback.onAccountLeft(myAccount!!) }
                }
            } catch (e: Exception) {
                Logger.d("onSendInfo解析出错:" + e.message)
            }
        }

        override fun onNotifyDetectionResult(notify: RoomServer.CmdRoomDetectionResultNotify) {
            Logger.d("onNotifyDetectionResult===MediaCallController")
        }

        override fun onNotifyDetectionBan(notify: RoomServer.CmdRoomDetectionBanNotify) {
            Logger.d("onNotifyDetectionBan===MediaCallController")
        }

        override fun onNotifyRoomMcuRecordFollow(follow: RoomServer.RoomMcuRecordFollowNotify?) {
        }


        override fun onNotifyEnd(reason: String?) {
            Logger.d("onNotifyEnd===$reason")
            callback.activity.runOnUiThread { callback.finishRoom() }
        }

        override fun onNotifyKickOut(notify: RoomServer.KickoutNotify?) {
            Logger.d("onNotifyKickOut===" + (notify?.msg))
            // The flag passed on is true only when a notify is present and carries a message.
            callback.activity.runOnUiThread { callback.onRequestAnswered(notify != null && notify.hasMsg()) }
        }

        /**
         * Live frames enter the shared frame path with isPicMode false. Presenter frames come in
         * through sendPicFrame with their own flag.
         */
        override fun onFrame(
            ost: ByteArray,
            tnd: ByteArray,
            trd: ByteArray,
            width: Int,
            height: Int,
            format: Int,
            clientId: Int,
            mask: Int,
            label: Int,
            stamp: Int
        ) {
            onFrame(ost, tnd, trd, width, height, format, clientId, mask, label, stamp, false)
        }

        fun onFrame(
            ost: ByteArray?,
            tnd: ByteArray?,
            trd: ByteArray?,
            width: Int,
            height: Int,
            format: Int,
            clientId: Int,
            mask: Int,
            label: Int,
            stamp: Int,
            isPicMode: Boolean
        ) {
            // For the sharer's picture-mode frames, a stamp from 1 up to lastPicStamp minus 1 is
            // stale. For example, with last 500, a stamp of 480 calls onFrameNotModified and is
            // dropped. A stamp of 500 or more is accepted, and 0 is accepted and resets
            // lastPicStamp to 0.
            if (isPicMode && clientId == sharingSdkNo) {
                // 忽略比上一帧小的时间戳
                if (stamp in 1 until lastPicStamp) {
                    onFrameNotModified(clientId)
                    return
                }
                lastPicStamp = stamp
            }
            // Frames from the sharer are also cached in frameCache, including whether they came in
            // picture mode.
            if (clientId == sharingSdkNo) {
                frameCache.format = format
                frameCache.width = width
                frameCache.height = height
                frameCache.label = label
                frameCache.ost = ost
                frameCache.tnd = tnd
                frameCache.trd = trd
                frameCache.picMode = isPicMode
            }
            // The sharer's frames go to the remote view and other clients' frames go to the stream
            // view. The preview view for the client id gets the frame in both cases.
            val textureView =
                if (clientId == sharingSdkNo) callback.getRemoteView(clientId) else callback.getStreamView(
                    clientId
                )
            textureView?.apply {
                setPicMode(isPicMode)
                updateFrameAndHideLoading(width, height, format)
                updateYuvFrame(ost, tnd, trd, format, label)
            }
            callback.getPreviewView(clientId)?.apply {
                setPicMode(isPicMode)
                updateFrameAndHideLoading(width, height, format)
                updateYuvFrame(ost, tnd, trd, format, label)
            }
            // 共享中时同步图片模式
            if (sharingSdkNo != 0) {
                updatePicMode(isPicMode)
            }
        }

        /**
         * 画面未更新
         */
        fun onFrameNotModified(clientId: Int) {
            // Switches the views for the client into picture mode without drawing a new frame.
            Logger.d("onNotModified===$clientId")
            val textureView =
                if (clientId == sharingSdkNo) callback.getRemoteView(clientId) else callback.getStreamView(
                    clientId
                )
            // setPicMode(true) hides the loading view of an unchanged frame.
            textureView?.apply {
                setPicMode(true)
            }
            callback.getPreviewView(clientId)?.apply {
                setPicMode(true)
            }
        }

        /**
         * Acts only on a change. It publishes the mode to SharePicController.receiveState as 1 or
         * 0, and in debug builds posts a toast on the EzmSDK handler.
         */
        fun updatePicMode(isPicMode: Boolean) {
            if (picMode != isPicMode) {
                Logger.d("setPicMode===$isPicMode")
                picMode = isPicMode
                SharePicController.receiveState = if (isPicMode) 1 else 0
                if (EzmSDK.isDebug()) {
                    EzmSDK.getEzmHandler().post { callback.showToast(if (isPicMode) "图片模式" else "流模式") }
                }
            }
        }
    }

    /**
     * Passed to MeetingApi.exitRoom in release. The response is ignored.
     */
    class LeaveRoomCallback : YsCallback<BaseResponse<*>>() {
        override fun onNext(value: BaseResponse<*>) {
        }
    }

    /**
     * Only a reconnect changes state. The other events are logged.
     */
    private inner class MqttStatusListener : MqttConnectStatusImpl {
        override fun connectionLost(cause: Throwable?) {
            Logger.d("[呼叫mqtt]connectionLost===断开")
        }

        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            Logger.d("[呼叫mqtt]connectComplete===mqtt重新连接了===reconnect:$reconnect serverURI:$serverURI")
            // Consumed by the next onNotifyEnter, which rebuilds the participant lists.
            if (reconnect) mqttReconnect = true
        }

        override fun subscribeCtrlTopicFailure(topic: String?, throwable: Throwable?) {
            Logger.d("[呼叫mqtt]subscribeCtrlTopicFailure===订阅会控话题 topic:$topic")
            if (throwable != null) {
                Logger.d("[呼叫mqtt]subscribeCtrlTopicFailure=== throwable:" + throwable.message)
            }
        }

        override fun subscribeCtrlTopicSuccess(topic: String?) {
            Logger.d("[呼叫mqtt]subscribeCtrlTopicSuccess===订阅会控话题成功 topic:$topic")
        }
    }

    /**
     * Turns each status into level = clamp(db + 100, 0, 100) and keeps entries above 40 with
     * positive power. For example, db -50 gives 50 and is kept, while db -70 gives 30 and is
     * dropped. A null list sends nothing, and a list with no speakers sends an empty list.
     */
    private class AudioStatusListener(private val listener: AudioStatusListener.SpeakersCallback
    ) :
        AudioStatusCallback {
        override fun onAudioStatus(statusList: MutableList<AudioStatusBean>?) {
            if (statusList != null) {
                val streamIds: MutableList<Int> = ArrayList()
                var mainBean: AudioStatusBean? = null
                for (bean in statusList) {
                    val db = bean.db
                    val power = bean.power
                    var level = Math.max(db + 100, 0)
                    level = Math.min(level, 100)
                    if (level > 40 && power > 0) {
                        // 语音能量值较大时的id一定在最前
                        if (mainBean == null || mainBean.power < bean.power) {
                            streamIds.add(0, bean.streamId)
                            mainBean = bean
                        } else {
                            streamIds.add(bean.streamId)
                        }
                    }
                }
                listener.onSpeakersDetected(streamIds)
            }
        }

        override fun onSpeechStatus(status: Boolean) {
        }

        interface SpeakersCallback {
            fun onSpeakersDetected(streamIds: MutableList<Int>)
        }
    }

    /**
     * Used by the frame path, downstream level changes and release. It reads this controller's
     * share state through StreamPresenterCallback.
     */
    val presenter: SharePicController = SharePicController(StreamPresenterCallback())
    /**
     * Last sharing type seen. onNotifyRoom compares against it to skip repeats, and an MQTT
     * reconnect resets it to ST_None.
     */
    private var sharingType: Models.SharingType = Models.SharingType.ST_None

    /**
     * Exposes this controller's share, level and audio state to SharePicController. Both
     * getScreenStreamId and getClientId return sharingSdkNo. Frames and stops it sends go into
     * RoomEventHandler, so they reach the same views as live frames.
     */
    private inner class StreamPresenterCallback : SharePicController.SharePicCallback {


        override fun getRoomId(): String {
            return callback.roomInfo.room!!.id
        }

        override fun getSdkNo(): String {
            return callback.roomInfo.room!!.sdk_no
        }

        override fun getPicSvrId(): String {
            return callback.roomInfo.pic_svr_id
        }
        override fun getScreenStreamId(): Int {
            return sharingSdkNo
        }

        override fun getClientId(): Int {
            return sharingSdkNo
        }

        override fun getSharingMask(): Int {
            return sharingStreamId
        }

        override fun getDownstreamLevel(): Int {
            return downstreamLevel
        }

        override fun getAudioState(): Models.DeviceState {
            return myAccount?.audioState ?: Models.DeviceState.DS_Closed
        }

        /**
         * Differs from the pick methods' enableRecv calls only in the second argument, which is
         * false here.
         */
        override fun setStreamReceive(streamId: Int) {
            roomClient.enableRecv(streamId, false, true)
        }

        override fun showSharePic(pic: SharePicInfo) {
        }

        /**
         * Unknown stream ids are ignored. The sharer gets the share track, eligible accounts get
         * the main stream, and all others get the sub stream.
         */
        override fun selectAccountByStreamId(streamId: Int) {
            val account = roomEventHandler?.accountsByStreamId?.get(streamId)
            if (account != null) {
                if (sharingSdkNo == streamId) pickShareStream(account) else if (callback.isAccountEligible(account)) pickMainStream(account) else pickSubStream(
                    account
                )
            }
        }

        override fun sendPicFrame(
            ost: ByteArray?,
            tnd: ByteArray?,
            trd: ByteArray?,
            width: Int,
            height: Int,
            format: Int,
            streamId: Int,
            mask: Int,
            label: Int,
            stamp: Int,
            picMode: Boolean
        ) {
            roomEventHandler?.onFrame(
                ost,
                tnd,
                trd,
                width,
                height,
                format,
                streamId,
                mask,
                label,
                stamp,
                picMode
            )
        }

        /**
         * Leaves the last picture in place by switching the views into picture mode.
         */
        override fun stopPicSend(streamId: Int) {
            roomEventHandler?.onFrameNotModified(streamId)
        }

        /**
         * True whenever a share is known, that is, while sharingSdkNo is nonzero.
         */
        override fun isReceiving(): Boolean {
            return isSharing
        }

    }
}
