/*
 * Bottom control panel for a one-to-one audio call: it inflates its layout, binds it and wires
 * three buttons to the mic toggle, audio-route selection and hang-up. Mic changes and release go
 * out through the MediaController handed to the base class as bottomCallback. Meeting state,
 * permissions and audio devices are read from the MeetingCallController. onResume redraws the
 * speaker icon and label from the active output device, and both audio-change callbacks simply
 * call it again.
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
import com.ys7.ezm.util.EzmPermissionItem

class MediaCallAudioBottomView : BaseBottomPanel {

    /**
     * Assigned only when getView() returns a view after setView, so every other method relies on
     * that having happened in the constructor.
     */
    private lateinit var binding: TipBarBinding

    private val callback: MeetingCallController

    constructor(context: Context, callback: MeetingCallController, bottomCallback: MediaController) : super(context, bottomCallback) {

        this.callback = callback

        val inflate =
            LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_bottom_audio_creator, null, false)

        setView(inflate)
        getView()?.let {
            binding = TipBarBinding.bind(it)
            bindClickListeners()
        }

    }

    override fun createView(): View {
        // Returns the view set in the constructor; the !! throws if none was set.
        return getView()!!
    }


    private fun bindClickListeners() {
        binding.audioButton.setOnClickListener { onMicClicked() }
        binding.speakerIcon.setOnClickListener { onAudioRouteClicked() }
        binding.hangUpButton.setOnClickListener { onBottomActionClicked() }
        // Calling onResume then onHide sets the initial speaker and mic state from the controller
        // before the user taps anything.
        onResume()
        onHide()
    }

    private fun onMicClicked() {
        // Without audio access the click asks for permission, and onGranted calls performClick so
        // this handler runs again with permission in place.
        if (!callback.canUseAudio(getContext())) {
            // Ask for the microphone permission, then retry the click once granted
            PermissionRequester.requestPermission(getContext() as Activity,
                EzmPermissionItem.MicrophoneSingleCall,
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        binding.audioButton.performClick()
                    }

                    override fun onCancel() {}
                })
        } else {
            // Trace: if the button is selected, stopped is false; that goes to setStopped and to
            // updateMicIcon, which clears the selection and shows the microphone-off text.
            val stopped = !binding.audioButton.isSelected
            bottomCallback.setStopped(stopped)
            updateMicIcon(stopped)
        }
    }

    private fun onAudioRouteClicked() {
        callback.attachAnchor(binding.speakerIcon)
    }

    private fun onBottomActionClicked() {
        bottomCallback.release()
    }
    /**
     * The selected state follows the argument, and true shows the microphone-on text.
     */
    private fun updateMicIcon(on: Boolean) {
        binding.audioButton.isSelected = on
        if (on) {
            binding.audioStateText.setText(R.string.ys_mt_mediacall_microphone_on)
        } else {
            binding.audioStateText.setText(R.string.ys_mt_mediacall_microphone_off)
        }
    }

    override fun setOn(on: Boolean) {

    }

    override fun setLoadingText(text: String, isLoading: Boolean) {
        // The tip view is made visible on every call, and nothing in this class hides it again.
        binding.tipView.visibility = View.VISIBLE
        binding.tipView.setLoadingText(text, isLoading)
    }

    override fun onHide() {
        // When hidden, the mic icon is reset from whether the controller reports being in a
        // meeting.
        updateMicIcon(callback.isInMeeting())
    }

    override fun onResume() {
        val devices = callback.getAudioDevices()
        // A null device list counts as zero, so this is true only when more than two devices are
        // reported; for example, with 3 devices the speaker, earpiece, wired and fallback cases
        // all show the nor icon.
        val isEarpiecePlaying = (devices?.size ?: 0) > 2

        val activeAudioDevice = callback.getActiveAudioDevice()
        // With no active device the panel shows the speaker icon and label.
        if (activeAudioDevice == null) {
            binding.speakerIcon.setImageResource(if (isEarpiecePlaying) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
            binding.speakerText.setText(R.string.ys_mt_mediacall_speaker)
        } else {
            // The active device is read a second time, so it is null-checked again before use.
            val currentDevice = callback.getActiveAudioDevice()
            if (currentDevice != null) {
                when (currentDevice.first) {
                    AudioRouterManager.AudioOutputDeviceType.SPEAKER -> {
                        binding.speakerIcon.setImageResource(if (isEarpiecePlaying) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                        binding.speakerText.setText(R.string.ys_mt_mediacall_speaker)
                    }
                    AudioRouterManager.AudioOutputDeviceType.EARPIECE -> {
                        binding.speakerIcon.setImageResource(if (isEarpiecePlaying) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_off)
                        binding.speakerText.setText(R.string.ys_mt_mediacall_headphone)
                    }
                    AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE -> {
                        binding.speakerIcon.setImageResource(if (isEarpiecePlaying) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                        binding.speakerText.setText(R.string.ys_mt_mediacall_wired_earphone)
                    }
                    AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET -> {
                        // Bluetooth always shows the nor icon, whatever the device count.
                        binding.speakerIcon.setImageResource(R.drawable.ezm_mediacall_speaker_nor)
                        // A missing AudioDeviceInfo or product name both end up as an empty
                        // string, which selects the generic Bluetooth label.
                        val name: CharSequence = currentDevice.second?.productName ?: ""
                        if (name.isNotEmpty()) {
                            // The label text is set inside the callback, from the name that
                            // getValidBluetoothName passes back.
                            AudioRouterManager.getValidBluetoothName(name.toString(), getContext()) { validBluetoothName ->
                                binding.speakerText.text = validBluetoothName
                            }
                        } else {
                            binding.speakerText.setText(R.string.ys_mt_mediacall_bluetooth)
                        }
                    }
                    else -> {
                        binding.speakerIcon.setImageResource(if (isEarpiecePlaying) R.drawable.ezm_mediacall_speaker_nor else R.drawable.ezm_mediacall_speaker_on)
                        binding.speakerText.setText(R.string.ys_mt_mediacall_speaker)
                    }
                }
            }
        }
    }

    override fun onAudioOutputChanged(pair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        // Ignores the pair and redraws from the controller's current state.
        onResume()
    }

    override fun onAudioDevicesChanged(devices: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        // Ignores the map and redraws from the controller's current state.
        onResume()
    }
}
