/*
 * Drives the call's bottom row of controls bound to parentView: the microphone, camera, hang-up
 * and speaker buttons each forward to the MeetingCallController, and each button's selection state
 * mirrors the state last requested. Mic and camera clicks check permission first; when it is
 * missing they ask for it and click the same button again once it is granted. The speaker icon is
 * recomputed from the controller's devices on resume and on every output change.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.view.View
import androidx.core.util.Pair
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.pellalio.vcs.util.audioRouter.AudioRouterManager.AudioOutputDeviceType
import com.ys7.ezm.R
import com.ys7.ezm.util.EzmPermissionItem

/**
 * 底部控制条
 *
 */
class CallControlBar(
    context: Context,
    private val callback: MeetingCallController,
    bottomCallback: MediaController,
    private val parentView: View
) : BaseBottomPanel(context, bottomCallback) {

    /**
     * Called from init; the initial mic selection follows isInMeeting, the camera selection
     * follows isConnected, and onResume sets the starting speaker icon.
     */
    private fun bindListeners() {
        binding.microphoneButton.setOnClickListener { view -> onMicClick(view) }
        binding.cameraButton.setOnClickListener { view -> onCameraClick(view) }
        binding.hangUpButton.setOnClickListener { view -> onHangupClick(view) }
        binding.speakerIcon.setOnClickListener { view -> onSpeakerSwitchClick(view) }
        onResume()
        setMicSelected(callback.isInMeeting())
        setCameraSelected(callback.isConnected())

    }

    /**
     * Declared before the init block, so it is already set when bindListeners runs; moving init
     * above this line would read an unset binding.
     */
    private val binding = GroupBottomControlsBinding.bind(parentView)

    override fun createView(): View {
        return getView()!!
    }

    /**
     * Clicks the camera button only when the requested state differs from isConnected, so the
     * usual click path with its permission check and selection update applies; a matching state
     * does nothing.
     */
    override fun setOn(on: Boolean) {
        if (callback.isConnected() && !on) {
            binding.cameraButton.performClick()
        } else if (!callback.isConnected() && on) {
            binding.cameraButton.performClick()
        }
    }

    private fun onMicClick(view: View) {
        if (!callback.canUseAudio(getContext())) {
            // The granted callback clicks the button again, which re-enters this method and, with
            // permission now present, takes the toggle branch.
            PermissionRequester.requestPermission(getContext() as Activity, EzmPermissionItem.MicrophoneSingleCall, object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    binding.microphoneButton.performClick()
                }

                override fun onCancel() {}
            })
        } else {
            val on = !binding.microphoneButton.isSelected
            callback.setVideoOn(on)
            setMicSelected(on)
        }
    }

    /**
     * 切换相机，无权限时先申请权限
     * @param currentView
     */
    private fun onCameraClick(currentView: View?) {
        if (!callback.hasRequiredPermission(getContext())) {
            PermissionRequester.requestPermission(getContext() as Activity, EzmPermissionItem.CameraSingleCall, object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    binding.cameraButton.performClick()
                }

                override fun onCancel() {}
            })
        } else {
            val isNeedOn = !binding.cameraButton.isSelected
            callback.setCameraOn(isNeedOn)
            setCameraSelected(isNeedOn)
            // The new camera state also goes to setControlsEnabled.
            setControlsEnabled(isNeedOn)
        }
    }

    private fun onHangupClick(view: View) {
        // switchAudioRoute() is the controller's hang-up (MediaCallViewModel: hangUpCall); clearState() answers.
        callback.switchAudioRoute()
    }

    //扬声器设备
    private fun onSpeakerSwitchClick(view: View) {
        // Hands the clicked speaker icon to the controller through attachAnchor.
        callback.attachAnchor(view)
    }

    private fun setMicSelected(selected: Boolean) {
        binding.microphoneButton.setSelected(selected)
    }

    private fun setCameraSelected(selected: Boolean) {
        binding.cameraButton.setSelected(selected)
    }

    override fun setLoadingText(text: String, showLoading: Boolean) {}


    override fun onResume() {
        var hasHeadset = false
        // More than two reported devices counts as a headset; e.g. 3 devices makes every branch
        // below pick speaker_nor, while 2 devices or a null list picks by device type.
        if ((callback.getAudioDevices()?.size ?: 0) > 2) {
            hasHeadset = true
        }
        val value: Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>? = if (callback.getActiveAudioDevice() == null) {

            // 尚无当前输出设备时，按可用设备数量显示默认图标
            if (hasHeadset) {
                binding.speakerIcon.setImageResource(R.drawable.ezm_mediacall_speaker_nor)
            } else {
                binding.speakerIcon.setImageResource(R.drawable.ezm_mediacall_speaker_on)
            }
            return
        } else {
            callback.getActiveAudioDevice()
        }
        if (value == null) {
            return
        }
        var resId = 0
        // Without a headset, speaker and wired earphone show speaker_on, earpiece shows
        // speaker_off, and Bluetooth shows speaker_nor.
        when (value.first) {
            AudioOutputDeviceType.SPEAKER -> {
                if (hasHeadset) {
                    resId = R.drawable.ezm_mediacall_speaker_nor
                } else {
                    resId = R.drawable.ezm_mediacall_speaker_on
                }
            }

            AudioOutputDeviceType.EARPIECE -> {
                if (hasHeadset) {
                    resId = R.drawable.ezm_mediacall_speaker_nor
                } else {
                    resId = R.drawable.ezm_mediacall_speaker_off
                }
            }

            AudioOutputDeviceType.WIRED_EARPHONE -> {
                if (hasHeadset) {
                    resId = R.drawable.ezm_mediacall_speaker_nor
                } else {
                    resId = R.drawable.ezm_mediacall_speaker_on
                }
            }

            AudioOutputDeviceType.BLUETOOTH_HEADSET -> resId = R.drawable.ezm_mediacall_speaker_nor
            else -> {
            }
        }

        // Any other device type leaves resId at 0 and falls back to the same icons used when no
        // device is active.
        if (resId == 0) {
            if (hasHeadset) {
                resId = R.drawable.ezm_mediacall_speaker_nor
            } else {
                resId = R.drawable.ezm_mediacall_speaker_on
            }
        }
        binding.speakerIcon.setImageResource(resId)
    }

    override fun onAudioOutputChanged(activeDeviceType: Pair<AudioOutputDeviceType, AudioDeviceInfo?>) {
        // Ignores the passed device and re-reads the state from the controller through onResume.
        onResume()
    }

    init {
        bindListeners()
    }
}
