/*
 * A process-wide wrapper around AudioRouterManager that sets the audio mode and output device for
 * meetings and calls, and posts device changes on EventBus. initAudioRouter must run first,
 * because every other method reaches the lateinit manager. The manager's callbacks feed
 * notifyActiveOutputDevice and notifyExitOutputDevices, which cache the current device and the map
 * of available devices. switchRouter reads that cache to prefer a wired earphone over the
 * earpiece. startListening and the setStateCall methods turn on automatic routing in communication
 * or ringtone mode, and stopListening returns to normal mode on the speaker.
 */
package com.pellalio.vcs

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

import androidx.core.util.Pair

import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent

import org.greenrobot.eventbus.EventBus

object AudioRouterController {

    private val logger = Logger

    private lateinit var audioRouterManager: AudioRouterManager
    /**
     * A new callback object is built on each read, and only initAudioRouter reads it.
     */
    private val routerCallback: AudioRouterManager.AudioRouterCallback
        get() {
            return object : AudioRouterManager.AudioRouterCallback {
                override fun onAudioBecomingNoisy() {

                }

                override fun exitOutputDeviceChange(exitAudioOutputDevices: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo>?) {
                    notifyExitOutputDevices(exitAudioOutputDevices)
                }

                override fun activeOutputDeviceChange(activeOutputDevice: Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>?) {
                    notifyActiveOutputDevice(activeOutputDevice)
                }

            }
        }


    fun initAudioRouter(context: Context) {
        audioRouterManager = AudioRouterManager(context, routerCallback)
        // Automatic routing stays off until a meeting or call state is set.
        audioRouterManager.setAutoChangeAudioRouter(false, false, true)
        audioRouterManager.init()

    }

    /**
     * Holds the last active device that was posted, so repeat notifications for the same device
     * type can be dropped.
     */
    var currentRouterPair: Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>? = null
        private set
     /**
      * Holds the latest map of available output devices, keyed by type, and stays null until the
      * manager reports.
      */
     var availableDevices: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo>? = null
        private set

    /**
     * Forgets the last posted output device, so the first device of a new meeting is posted again.
     */
    fun reset() {
        currentRouterPair = null
    }

    fun isSpeakerAvailable(): Boolean = availableDevices?.containsKey(AudioRouterManager.AudioOutputDeviceType.SPEAKER) == true

    fun startListening() {
        logger.d( "EzmAudioRouterManager===setStateMeeting")
        audioRouterManager.setMode(AudioManager.MODE_IN_COMMUNICATION)
        audioRouterManager.setAutoChangeAudioRouter( true, true, true)
        // The switch to the default UN_KNOW route runs 100 ms later on the SDK handler, after the
        // mode change.
        EzmSDK.getEzmHandler().postDelayed({ switchToDefaultRouter() }, 100L)
    }
    private fun switchToDefaultRouter() {
        audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.UN_KNOW)
    }
    fun setStateCallCreate() {
        logger.d( "EzmAudioRouterManager===setStateCallCreate")
        audioRouterManager.setMode(AudioManager.MODE_IN_COMMUNICATION)
        audioRouterManager.setAutoChangeAudioRouter( true, true, true)
        audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.UN_KNOW)
    }

    fun setStateCallReceive() {
        logger.d( "EzmAudioRouterManager===setStateCallReceive")
        audioRouterManager.setMode(AudioManager.MODE_RINGTONE)
        audioRouterManager.setAutoChangeAudioRouter(true, true, true)
        audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.UN_KNOW)

    }


    fun stopListening() {
        // The release runs on the SDK handler rather than on the caller's thread.
        EzmSDK.getEzmHandler().post { setStateRelease() }
    }

    private fun setStateRelease() {
        logger.d( "EzmAudioRouterManager===setStateRelease")
        audioRouterManager.setMode(AudioManager.MODE_NORMAL)
        audioRouterManager.setAutoChangeAudioRouter(false, false, false)
        audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.SPEAKER)
    }

    /**
     * This is true only in MODE_IN_COMMUNICATION, so the ringtone mode set by setStateCallReceive
     * reads false.
     */
    val isMeetingMode: Boolean
        get() = audioRouterManager.audioManager.mode == AudioManager.MODE_IN_COMMUNICATION


    /**
     * Pushes the manager's current state to subscribers on demand. The active device is still
     * dropped if its type equals currentRouterPair, so reset must be called first to force it out.
     */
    fun sendOutputDeviceOnce() {
        logger.d("EzmAudioRouterManager===sendOutputDeviceOnce")
        notifyActiveOutputDevice(audioRouterManager.activeAudioOutputDevice)
        notifyExitOutputDevices(audioRouterManager.exitAudioOutputDevices)
    }

    private fun notifyExitOutputDevices(exitAudioOutputDevices: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo>?) {
        // The cache is replaced before posting, even with null, so isSpeakerAvailable and
        // switchRouter see the same map that subscribers get.
        availableDevices = exitAudioOutputDevices
        exitAudioOutputDevices?.let {
            for (entry in it.entries) {
                val audioOutputDeviceType = entry.key
                val audioDeviceInfo = entry.value
                logger.d( "exitOutputDeviceChange===${audioOutputDeviceType.name} ${audioDeviceInfo.productName}")
            }
        }
        EventBus.getDefault().post(ExitOutputDeviceChangeEvent(exitAudioOutputDevices))
    }

    private fun notifyActiveOutputDevice(activeOutputDevice: Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>?) {
        logger.d( "activeOutputDeviceChange===${activeOutputDevice?.first}")
        if (activeOutputDevice == null) {
            return
        }
        // Only the device type is compared, so a change between two devices of the same type posts
        // nothing.
        if (currentRouterPair != null && currentRouterPair!!.first == activeOutputDevice.first) return
        currentRouterPair = activeOutputDevice
        EventBus.getDefault().post(ActiveOutputDeviceChangeEvent(activeOutputDevice))
    }
    val currentDevice: AudioRouterManager.AudioOutputDeviceType
        get() = if (currentRouterPair != null) currentRouterPair!!.first!! else AudioRouterManager.AudioOutputDeviceType.UN_KNOW

    fun switchTo(type: AudioRouterManager.AudioOutputDeviceType) = switchRouter(type)

    /**
     * An earpiece request becomes a wired-earphone switch when a wired earphone is listed; any
     * other type is passed straight to the manager.
     */
    fun switchRouter(type: AudioRouterManager.AudioOutputDeviceType) {
        if (type === AudioRouterManager.AudioOutputDeviceType.EARPIECE) {
            // While availableDevices is still null, an earpiece request switches nothing.
            if (availableDevices != null) {
                // A connected wired earphone takes precedence over the earpiece
                var isContain = false
                for (entry in availableDevices!!.entries) {
                    if (entry.key == AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE) {
                        isContain = true
                        break
                    }
                }
                if (isContain) {
                    audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE)
                    logger.d( "switchRouter===请求切换到听筒，但是存在有线耳机，切换到有线耳机")
                } else {
                    audioRouterManager.switchAudioRouter(type)
                }
            }
        } else {
            audioRouterManager.switchAudioRouter(type)
        }
    }
}
