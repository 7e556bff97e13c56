/*
 * Builds and drives the bottom control panel of a connected one-to-one call: it inflates and binds
 * its layout, wires the buttons to MeetingCallController, and seeds their states from it. The
 * microphone and camera buttons check permissions first; on grant they click themselves again, so
 * the same handler reruns. onResume recomputes the speaker icon and label, and both audio-change
 * callbacks reuse it. A connected tip is shown on creation and hidden later through one shared
 * Runnable on the SDK handler.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.view.LayoutInflater
import android.view.View
import androidx.core.util.Pair
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.util.EzmPermissionItem
import java.util.HashMap

class SingleCallBottomConnected(
    context: Context,
    private val callback: MeetingCallController,
    bottomCallback: MediaController
) : BaseBottomPanel(context, bottomCallback) {

    /**
     * Assigned only when getView() is non-null in init; any access before that assignment throws.
     */
    private lateinit var binding: SingleBottomConnectedBinding

    init {
        setView(LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_bottom_connected, null, false))
        getView()?.let {
            binding = SingleBottomConnectedBinding.bind(it)
            // Must run after binding is assigned, since it reads views, syncs state from the
            // controller and posts the tip timer.
            bindListeners()
        }
    }

    /**
     * Camera changes go through a programmatic click, so the permission check and state updates
     * run as for a user tap. A click happens only in the two mismatched cases: for example,
     * connected with on=false clicks, while connected with on=true does nothing.
     */
    override fun setOn(on: Boolean) {
        if (callback.isConnected() && !on) {
            binding.cameraBtn.performClick()
        } else if (!callback.isConnected() && on) {
            binding.cameraBtn.performClick()
        }
    }

    override fun createView(): View {
        return getView()!!
    }

    private fun bindListeners() {
        binding.microphoneBtn.setOnClickListener {
            if (!callback.canUseAudio(getContext())) {
                // getContext() is cast to Activity, so this panel needs an Activity context for
                // the request.
                PermissionRequester.requestPermission(getContext() as Activity, EzmPermissionItem.MicrophoneSingleCall, object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        // The rerun listener now takes the else branch and toggles.
                        binding.microphoneBtn.performClick()
                    }

                    override fun onCancel() {}
                })
            } else {
                // The new state is the inverse of the button's selected flag, and
                // updateMicrophoneState then stores it back, so the button itself holds the toggle
                // state.
                val up = !binding.microphoneBtn.isSelected
                callback.setVideoOn(up)
                updateMicrophoneState(up)
            }
        }

        binding.cameraBtn.setOnClickListener {
            if (!callback.hasRequiredPermission(getContext())) {
                PermissionRequester.requestPermission(getContext() as Activity, EzmPermissionItem.CameraSingleCall, object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        binding.cameraBtn.performClick()
                    }

                    override fun onCancel() {}
                })
            } else {
                val up = !binding.cameraBtn.isSelected
                callback.setCameraOn(up)
                updateCameraState(up)
                // The flip button is enabled only while the camera is on.
                setControlsEnabled(up)
            }
        }

        binding.cameraFlipBtn.setOnClickListener {
            callback.start()
        }

        binding.hangUpBtn.setOnClickListener {
            callback.switchAudioRoute()
        }

        binding.speakerImage.setOnClickListener {
            callback.attachAnchor(it)
        }

        // Initial sync: onResume sets the speaker display, and the microphone and camera buttons
        // take their first states from the controller.
        onResume()
        updateMicrophoneState(callback.isInMeeting())
        updateCameraState(callback.isConnected())
        setControlsEnabled(callback.isConnected())

        val tip = getContext().getString(R.string.ys_mt_mediacall_tip_connected)
        setLoadingText(tip, false)
        // Runs on a later turn of the handler, then hides the tip 2000 ms after that.
        EzmSDK.getEzmHandler().post { hideLoadingTextDelayed(2000L) }
    }

    override fun onHide() {
        updateMicrophoneState(callback.isInMeeting())
    }

    override fun onClose() {
        updateCameraState(callback.isConnected())
    }

    override fun setLoadingText(text: String, isLoading: Boolean) {
        // Every call makes the tip visible again; it stays until hideLoadingTask sets it GONE.
        binding.tipText.visibility = View.VISIBLE
        binding.tipText.setLoadingText(text, isLoading)
    }

    override fun setControlsEnabled(enable: Boolean) {
        binding.cameraFlipBtn.isEnabled = enable
    }

    override fun onResume() {
        // More than two reported audio devices counts as a headset. For example, 3 devices gives
        // true and the neutral icon in every branch; 2 or a null list gives false.
        val hasHeadset = (callback.getAudioDevices()?.size ?: 0) > 2
        val device = callback.getActiveAudioDevice()
        // A null device, SPEAKER and any unlisted type share the same icon and speaker label.
        when {
            device == null -> {
                binding.speakerImage.setImageResource(if (hasHeadset) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_speaker)
            }
            device.first == AudioRouterManager.AudioOutputDeviceType.SPEAKER -> {
                binding.speakerImage.setImageResource(if (hasHeadset) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_speaker)
            }
            device.first == AudioRouterManager.AudioOutputDeviceType.EARPIECE -> {
                binding.speakerImage.setImageResource(if (hasHeadset) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_off)
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_headphone)
            }
            device.first == AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE -> {
                binding.speakerImage.setImageResource(if (hasHeadset) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_wired_earphone)
            }
            device.first == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET -> {
                binding.speakerImage.setImageResource(R.drawable.ezm_mediacall_speaker_nor)
                // The return leaves onResume, so the generic Bluetooth label is used only when
                // device info or its product name is missing or empty. Otherwise the callback sets
                // the label to the name from getValidBluetoothName.
                device.second?.let {
                    if (!it.productName.isNullOrEmpty()) {
                        AudioRouterManager.getValidBluetoothName(it.productName.toString(), getContext()) { binding.speakerLabel.text = it }
                        return
                    }
                }
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_bluetooth)
            }
            else -> {
                binding.speakerImage.setImageResource(if (hasHeadset) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                binding.speakerLabel.setText(R.string.ys_mt_mediacall_speaker)
            }
        }
    }

    override fun setActive(v: Boolean) {
        binding.root.visibility = if (v) View.VISIBLE else View.GONE
    }

    /**
     * Both audio callbacks ignore their argument and rebuild the display from the controller's
     * current state.
     */
    override fun onAudioOutputChanged(pair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) = onResume()

    override fun onAudioDevicesChanged(hashMap: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) = onResume()

    private val hideLoadingTask = Runnable {
        Logger.d("hideLoadingText===set GONE")
        binding.tipText.visibility = View.GONE
    }

    fun hideLoadingTextDelayed(delayMillis: Long) {
        Logger.d("hideLoadingText===$delayMillis")
        EzmSDK.getEzmHandler().apply {
            // Removing first means only the latest delay counts: calling with 2000 and then 500
            // hides the tip 500 ms after the second call.
            removeCallbacks(hideLoadingTask)
            postDelayed(hideLoadingTask, delayMillis)
        }
    }

    /**
     * The selected flag and the label are always updated together, so later toggles read a state
     * that matches the text shown.
     */
    private fun updateMicrophoneState(on: Boolean) {
        binding.microphoneBtn.isSelected = on
        if (on) {
            binding.microphoneLabel.setText(R.string.ys_mt_mediacall_microphone_on)
        } else {
            binding.microphoneLabel.setText(R.string.ys_mt_mediacall_microphone_off)
        }
    }

    private fun updateCameraState(on: Boolean) {
        binding.cameraBtn.isSelected = on
        if (on) {
            binding.cameraLabel.setText(R.string.ys_mt_mediacall_camera_on)
        } else {
            binding.cameraLabel.setText(R.string.ys_mt_mediacall_camera_off)
        }
    }
}
