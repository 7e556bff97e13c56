package com.pellalio.vcs

import android.content.Context
import android.media.AudioDeviceInfo
import android.view.View
import androidx.core.util.Pair
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.ui.presenter.SharePicController

/**
 * Contract a meeting screen uses to drive a call: lifecycle, accounts, device toggles, audio
 * routing and stream state.
 */
interface MeetingCallController {

    // 基础功能
    fun getPresenter(): SharePicController?
    fun initialize()
    fun start()
    fun close()
    fun release()

    // 呼叫协议相关
    fun selectAccount(account: Models.Account)
    fun endCall()

    // 账号管理
    fun addAccount(account: Models.Account)
    fun refresh()
    fun removeAccount(account: Models.Account)
    fun isConnected(): Boolean
    /**
     * Each account may be null: no session exists while the call is only ringing.
     */
    fun getLocalAccount(): Models.Account?
    fun getCurrentAccount(): Models.Account?
    fun getHostAccount(): Models.Account?
    fun getAccountList(): List<Models.Account>
    /**
     * Waiting accounts keyed by a string identifier.
     */
    fun getWaitingAccounts(): Map<String, Register.WaitingAccount>

    // 设备管理
    fun setAudioMuted(enabled: Boolean)
    fun setCameraOn(status: Boolean)
    fun setVideoOn(status: Boolean)

    // 状态查询
    fun isRinging(): Boolean
    fun isInMeeting(): Boolean
    fun isAudioMuted(): Boolean

    fun setSharing(sharing: Boolean)
    fun canUseAudio(context: Context): Boolean
    fun hasRequiredPermission(context: Context): Boolean
    fun isStreamActive(streamId: Int): Boolean

    /**
     * Null until the audio router has reported its devices.
     */
    fun getAudioDevices(): Map<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo>?
    fun switchAudioRoute()
    /**
     * The active output, as its device type paired with the matching AudioDeviceInfo; null until
     * the audio router has reported one.
     */
    fun getActiveAudioDevice(): Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>?
    fun attachAnchor(anchorView: View)

    fun getCallTarget(): MtCallTarget?
    fun getFrameCache(): FrameCache?

    fun clearState()
}
