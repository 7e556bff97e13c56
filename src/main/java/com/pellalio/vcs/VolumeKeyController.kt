/*
 * Watches call volume during a video call. register hooks a receiver for the system volume-changed
 * broadcast. On each broadcast and each volume-key release, the volume is read from the Bluetooth
 * SCO stream or the voice-call stream, depending on setOutputDeviceType. A low volume shows the
 * view's tip popup once per instance. Reaching the stream maximum in communication mode calls
 * view.onReachMaxVolume. unregister does nothing unless register has set an activity.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType

class VolumeKeyController {
    private var activity: Activity? = null
    private var view: VideoCallView? = null
    private var audioManager: AudioManager? = null
    /**
     * Once true it is never reset here, so the low-volume popup appears at most once per instance.
     */
    private var disconnectShown = false
    private var outputType = AudioOutputDeviceType.UN_KNOW
    private var minVolume = 0
    private var maxVolume = 0
    /**
     * Maps a volume level to how many broadcasts saw it; only used when minVolume is 0.
     */
    private val volumeCounts = SparseArray<Int>()
    fun register(view: VideoCallView) {
        activity = view.activity
        this.view = view
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // getStreamMinVolume needs API 28, so on older systems minVolume stays 0 and the counting
        // path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            minVolume = audioManager!!.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)
        }
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) ?: 0
        Logger.d("VolumeChangeBroadcast===minVolume:$minVolume maxVolume:$maxVolume")
        val filter = IntentFilter()
        // A system broadcast string that has no public constant in the SDK.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        receiver = VolumeChangeReceiver()
        activity?.registerReceiver(receiver, filter)
    }

    fun unregister() {
        if (activity != null) {
            activity!!.unregisterReceiver(receiver)
        }
    }

    fun onVolumeKeyUp(event: KeyEvent) {
        var volume: Int?
        volume = if (outputType == AudioOutputDeviceType.BLUETOOTH_HEADSET) {
            audioManager?.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO)
        } else {
            audioManager?.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        }
        Logger.d("onVolumeKeyUp===volume:$volume maxVolume:$maxVolume mode:" + audioManager?.mode)
        // A volume-key release only runs the max-volume check and never the low-volume popup
        // logic.
        checkMaxVolume(volume ?: 0)
    }

    inner class VolumeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action != "android.media.VOLUME_CHANGED_ACTION") {
                return
            }
            checkVolumeChange()
            // The sound button is refreshed on every volume broadcast.
            view?.updateSoundButton()
        }
    }

    fun onPause() {
    }

    private lateinit var receiver: VolumeChangeReceiver

    /**
     * 检测音量变化
     */
    fun checkVolumeChange() {
        var volume: Int? = null
        volume = if (outputType == AudioOutputDeviceType.BLUETOOTH_HEADSET) {
            audioManager?.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO)
        } else {
            audioManager?.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        }
        // 仅在没有显示时才影响音量追踪逻辑
        if (!disconnectShown) {
            // With a positive minimum, the popup shows when the volume equals it, for example min
            // 1 and volume 1.
            if (minVolume > 0) {
                if (volume != null) {
                    if (volume == minVolume) {
                        disconnectShown = true
                        view?.showMoreTipPopup()
                        Logger.d("VolumeChangeReceiver===showDisconnectAudioWindow1")
                    }
                }
            } else {
                val streamId = volume!!
                if (volumeCounts[streamId] == null) {
                    volumeCounts.put(streamId, 1)
                } else {
                    volumeCounts.put(streamId, volumeCounts[streamId]!!+ 1)
                }
                // Level 1 shows the popup at once. Any other level shows it on its 21st broadcast,
                // for example volume 3 seen 21 times, and the counts are then cleared.
                if (streamId == 1 || volumeCounts[streamId]!! > 20) {
                    disconnectShown = true
                    volumeCounts.clear()
                    view?.showMoreTipPopup()
                    Logger.d("VolumeChangeReceiver===showDisconnectAudioWindow2")
                }
            }
        }
        // The max check runs even after the popup has been shown.
        checkMaxVolume(volume ?: 0)
        Logger.d("VolumeChangeReceiver===consumed:$disconnectShown volume:$volume")
    }

    /**
     * 通话模式下音量达到最大时通知界面
     *
     * @param volume
     */
    private fun checkMaxVolume(volume: Int) {
        // For example, with maxVolume 5 a volume of 5 notifies only in MODE_IN_COMMUNICATION and
        // is ignored in other modes.
        if (volume == maxVolume && audioManager != null && audioManager!!.mode == AudioManager.MODE_IN_COMMUNICATION) {
            view?.onReachMaxVolume()
        }
    }

    /**
     * Chooses the stream read by later checks, where BLUETOOTH_HEADSET selects Bluetooth SCO.
     */
    fun setOutputDeviceType(outputDeviceType: AudioOutputDeviceType) {
        outputType = outputDeviceType
    }
}
