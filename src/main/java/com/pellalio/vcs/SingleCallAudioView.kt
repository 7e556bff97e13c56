package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.util.EzmPermissionItem

/**
 * Bottom panel for the receiving side of a one-to-one audio call, with hang-up and answer buttons.
 * Construction inflates and binds the layout, then wires the listeners. Showing the panel clicks
 * answer automatically. Answering checks microphone access through the call controller: without
 * access it requests the permission and clicks answer again on grant; with access it hides the
 * button, shows progress and stops capture.
 */
class SingleCallAudioView(
    context: Context,
    private val callback: MeetingCallController,
    bottomCallback: MediaController,
) : BaseBottomPanel(context, bottomCallback){
    /**
     * Assigned in init only when getView returns a view; otherwise any later access throws.
     */
    private lateinit var binding: LoadingBinding

    init {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.ezm_layout_mediacall_single_bottom_audio_receiver, null, false)
        setView(inflate)
        getView()?.let {
            binding = LoadingBinding.bind(it)
            bindListeners()
        }
    }

    /**
     * Throws if setView in init left no view.
     */
    override fun createView(): View = getView()!!

    override fun setLoadingText(text: String, isLoading: Boolean) {
        // The tip is made visible on every update, whether or not it is loading.
        binding.tipText.visibility = View.VISIBLE
        binding.tipText.setLoadingText(text, isLoading)
    }

    override fun setOn(b: Boolean) {

    }

    private fun bindListeners() {
        binding.hangUpButton.setOnClickListener { onCallClick(it) }
        binding.answerButton.setOnClickListener { onMicClick(it) }
    }

    override fun onShow() {
        // This goes through the same permission check as a user tap.
        binding.answerButton.performClick()
    }

    private fun onCallClick(v: View) {
        // Hang-up hands off to the media controller's release.
        bottomCallback.release()
    }

    private fun onMicClick(v: View) {
        if (!callback.canUseAudio(getContext())) {
            // The cast throws unless the panel's context is an Activity.
            PermissionRequester.requestPermission(
                getContext() as Activity,
                EzmPermissionItem.MicrophoneSingleCall,
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        // 都需要再次触发点击事件，即再点一次麦克风
                        binding.answerButton.performClick()
                    }

                    // Cancelling leaves the answer button visible for another try.
                    override fun onCancel() {

                    }
                })
        } else {
            // Hiding the button keeps it from being pressed again while progress shows.
            v.visibility = View.GONE
            binding.progressBar.setVisibility(View.VISIBLE)
            bottomCallback.stopCapture()
        }
    }
}
