/*
 * Builds the bottom control bar for a single incoming video call. It inflates its layout once and
 * wires the camera, flip, hang-up and answer buttons to the media controller. The camera button is
 * the central path: setOn() and a granted permission both re-click it. Each click that passes the
 * permission check toggles capture, the button's selected state, its label, and whether the flip
 * button is enabled. The call controller's connection state sets the camera label and the flip
 * button's state when the view is built.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.util.EzmPermissionItem

class VideoReceiverView(
    context: Context,
    private val callback: MeetingCallController,
    bottomCallback: MediaController
) : BaseBottomPanel(context, bottomCallback) {

    private lateinit var binding: SingleVideoReceiverBinding

    init {
        setView(LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_bottom_video_receiver, null, false))
        getView()?.let {
            // binding is assigned only when getView() returns the inflated view; the listeners and
            // overrides below all rely on it.
            binding = SingleVideoReceiverBinding.bind(it)
            bindListeners()
        }
    }

    override fun createView(): View = getView()!!

    /**
     * Reaches the wanted state by clicking the camera button, so the change passes through the
     * permission check and the toggle; connected with on, or disconnected with off, does nothing.
     */
    override fun setOn(on: Boolean) {
        if (callback.isConnected() && !on) {
            binding.cameraButton.performClick()
        } else if (!callback.isConnected() && on) {
            binding.cameraButton.performClick()
        }
    }

    private fun bindListeners() {
        binding.cameraFlipButton.setOnClickListener {
            bottomCallback.startCapture()
        }
        
        binding.cameraButton.setOnClickListener {
            if (!callback.hasRequiredPermission(getContext())) {
                PermissionRequester.requestPermission(getContext() as Activity, EzmPermissionItem.CameraSingleCall, object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        // Clicks again after the grant, so the toggle branch runs now that
                        // permission is in place.
                        binding.cameraButton.performClick()
                    }

                    override fun onCancel() {
                    }
                })
            } else {
                // isSelected holds the current camera state and the click applies its opposite;
                // for example, selected true stops capture and disables the flip button.
                val isCameraOn = binding.cameraButton.isSelected
                bottomCallback.setCapture(!isCameraOn)
                updateCameraButton(!isCameraOn)
                setControlsEnabled(!isCameraOn)
            }
        }
        
        binding.hangUpButton.setOnClickListener {
            bottomCallback.release()
        }
        
        binding.answerButton.setOnClickListener {
            binding.answerButton.visibility = View.GONE
            binding.answerProgress.visibility = View.VISIBLE
            bottomCallback.stopCapture()
        }

        // Sets the starting camera label from the connection state and enables the flip button
        // only while connected.
        onClose()
        setControlsEnabled(callback.isConnected())
    }

    private fun updateCameraButton(on: Boolean) {
        binding.cameraButton.isSelected = on
        if (on) {
            binding.cameraStateText.setText(R.string.ys_mt_mediacall_camera_on)
        } else {
            binding.cameraStateText.setText(R.string.ys_mt_mediacall_camera_off)
        }
    }

    override fun setControlsEnabled(enable: Boolean) {
        binding.cameraFlipButton.isEnabled = enable
    }

    override fun setLoadingText(text: String, loading: Boolean) {
        binding.tipText.visibility = View.VISIBLE
        binding.tipText.setLoadingText(text, loading)
    }

    override fun onClose() {
        updateCameraButton(callback.isConnected())
    }

    override fun onShow() {
        // Showing the panel answers at once by clicking the answer button, which swaps it for the
        // progress indicator.
        binding.answerButton.performClick()
    }
}
