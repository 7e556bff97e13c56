/*
 * Bottom control panel for a one-to-one video call: it inflates and binds its layout, sends
 * camera, flip and hang-up actions to the MediaController, and reads connection state from
 * MeetingCallController. The camera button is the single toggle path: it first checks permission,
 * asks PermissionRequester when missing and clicks itself again on grant, while setOn reuses it
 * through performClick. Initial button and label state follow isConnected().
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.util.EzmPermissionItem

/**
 * EZM 单点通信视频模式底部控制面板
 * 提供摄像头开关等控制按钮
 */
class SingleCallBottomVideoPanel(
    context: Context, 
    private val callback: MeetingCallController, 
    bottomCallback: MediaController
) : BaseBottomPanel(context, bottomCallback) {
    
    /**
     * Assigned only when getView() is non-null after setView; otherwise any later use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: SingleVideoCreatorBinding

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ezm_layout_mediacall_single_bottom_video_creator, null, false)
        setView(view)
        getView()?.let { 
            binding = SingleVideoCreatorBinding.bind(it)
            bindClickListeners()
        }
    }

    override fun createView(): View {
        // Throws NullPointerException if setView did not store the inflated view.
        return getView()!!
    }

    // Toggles the camera through its button when the requested state differs from the current one
    override fun setOn(on: Boolean) {
        // isConnected() is taken as the current camera state, not the button's selected flag.
        // Example: connected and on=false gives one click, turning the camera off.
        if (callback.isConnected() && !on) {
            binding.cameraButton.performClick()
        } else if (!callback.isConnected() && on) {
            binding.cameraButton.performClick()
        }
    }

    private fun bindClickListeners() {
        binding.cameraButton.setOnClickListener { view ->
            if (!callback.hasRequiredPermission(getContext())) {
                PermissionRequester.requestPermission(
                    getContext() as Activity,
                    EzmPermissionItem.CameraSingleCall,
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            // The repeat click re-enters this listener; if the permission check
                            // now passes, it toggles the camera.
                            binding.cameraButton.performClick()
                        }

                        override fun onCancel() {}
                    })
            } else {
                // Example: a selected button gives newState=false, so capture stops, the label
                // reads off and the flip button is disabled.
                val newState = !binding.cameraButton.isSelected
                bottomCallback.setCapture(newState)
                updateCameraUi(newState)
                setControlsEnabled(newState)
            }
        }

        binding.cameraFlipButton.setOnClickListener { view -> bottomCallback.startCapture() }
        binding.hangUpButton.setOnClickListener { view -> bottomCallback.release() }
        
        // Sets the initial camera label and flip-button state from the connection state once the
        // listeners are attached.
        onClose()
        setControlsEnabled(callback.isConnected())
    }

    override fun setControlsEnabled(enable: Boolean) {
        binding.cameraFlipButton.isEnabled = enable
    }

    override fun onClose() {
        val connected = callback.isConnected()
        updateCameraUi(connected)
    }

    private fun updateCameraUi(on: Boolean) {
        binding.cameraButton.isSelected = on
        if (on) {
            binding.cameraStateText.setText(R.string.ys_mt_mediacall_camera_on)
        } else {
            binding.cameraStateText.setText(R.string.ys_mt_mediacall_camera_off)
        }
    }

    override fun setLoadingText(text: String, isLoading: Boolean) {
        // The tip is made visible here, and nothing in this class hides it again.
        binding.tipText.visibility = View.VISIBLE
        binding.tipText.setLoadingText(text, isLoading)
    }
}
