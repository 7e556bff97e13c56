/*
 * Shows the one-to-one call screen while a call is being set up. The init block inflates the
 * layout, binds it, attaches the camera preview surfaces and then runs bindViews. bindViews loads
 * the target's portrait into a blurred background and an avatar, and it chooses a video or an
 * audio overlay from callback.isAudioMuted(). Permission prompts are chained so the camera is
 * always settled before the microphone is asked for. CallEventListener passes the overlay's
 * control events back into the callback and into this view's preview and visibility state.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.util.EzmPermissionItem

class SingleCallView2(context: Context, callback: MeetingCallController) : RoomViewBase(context, callback) {
    /**
     * Initializers and init blocks run in textual order, so this listener and mediaController
     * already exist when the init block uses them; moving either below init would break
     * setupPreview and the overlays.
     */
    private val callEventListener: CallEventListener = CallEventListener(callback, this)
    private lateinit var binding: SingleVideoBinding
    private var mediaController: CameraPreviewController = CameraPreviewController()

    init {
        // The view is inflated with no parent and stored in videoView from the base class; binding
        // is assigned only inside the let, so it stays uninitialized if videoView were null.
        val view = LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_root, null, false)
        videoView = view
        videoView?.let {
            binding = SingleVideoBinding.bind(it)
            mediaController.setupPreview(context, binding.innerVideoView, binding.singleSuicideSurfaceView)
            bindViews()
        }
    }

    override fun createView(): View {
        // Returns the view inflated in init; the !! throws if videoView has since been cleared.
        return videoView!!
    }

    override fun isConnected() = false

    override fun onHide() {
        mediaController.onStop()
    }

    override fun onPause() {
        mediaController.onStart()
    }

    override fun onStart() {
        mediaController.onResume()
    }

    /**
     * Passing true shows the portrait background and its blur and hides both video surfaces.
     * Passing false hides the background and shows one surface, the beauty surface when
     * EzmSDK.isBeautyEnable() is true and the plain video view otherwise.
     */
    private fun setViewsVisible(visible: Boolean) {
        if (visible) {
            binding?.singleIvBackground?.visibility = View.VISIBLE
            binding?.singleBlurringView?.visibility = View.VISIBLE
            binding?.singleSuicideSurfaceView?.visibility = View.GONE
            binding?.innerVideoView?.visibility = View.GONE
        } else {
            binding?.singleIvBackground?.visibility = View.GONE
            binding?.singleBlurringView?.visibility = View.GONE
            if (EzmSDK.isBeautyEnable()) {
                binding?.singleSuicideSurfaceView?.visibility = View.VISIBLE
            } else {
                binding?.innerVideoView?.visibility = View.VISIBLE
            }
        }
    }

    private fun releasePreview() {
        mediaController.onConfirm()
    }

    private fun bindViews() {
        releasePreview()
        val target: MtCallTarget? = callback.getCallTarget()
        if (target != null) {
            // The background load invalidates the blurring view once the image arrives so the blur
            // is redrawn from the new picture. Returning false from both listener methods lets
            // Glide still set the drawable or placeholder on the target.
            Glide.with(getContext())
                    .load(MeetingCopyUtil.fixMoaUrl(target.portrait))
                    .apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                    .addListener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding?.singleBlurringView?.invalidate()
                            return false
                        }
                    })
                    .into(binding?.singleIvBackground!!)
            // The same portrait URL is loaded again into the avatar, with no listener.
            Glide.with(getContext())
                    .load(MeetingCopyUtil.fixMoaUrl(target.portrait))
                    .apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                    .into(binding?.singleCimZoom!!)
            binding?.singleTvNickname?.text = target.nickname
        }
        // Links the blur to the background image even when there is no call target, so the blur
        // then draws over the placeholder-free view.
        binding?.singleBlurringView!!.setBlurredView(binding?.singleIvBackground)
        // When isAudioMuted() is true, the video path runs: the camera request starts before the
        // overlay is assigned, then a VideoReceiverView with the video-invite text is added.
        // Otherwise the avatar views are shown, a SingleCallAudioView with the voice-invite text
        // is added, and only the microphone is requested.
        if (callback.isAudioMuted()!!) {
            requestCameraPermission()
            setViewsVisible(false)
            overlay = VideoReceiverView(getContext(), callback, callEventListener)
            val text: String = getContext().resources.getString(R.string.ys_mt_mediacall_tip_invite_video)
            overlay?.setLoadingText(text, true)
            binding?.singleBottomView?.addView(overlay?.createView())
        } else {
            setViewsVisible(true)
            overlay = SingleCallAudioView(getContext(), callback, callEventListener)
            val text: String = getContext().resources.getString(R.string.ys_mt_mediacall_tip_invite_voice)
            overlay?.setLoadingText(text, true)
            binding?.singleBottomView?.addView(overlay?.createView())
            requestMicrophonePermission()
        }
    }

    private fun requestMicrophonePermission() {
        // Prompts only when canUseAudio reports that audio is not yet usable; otherwise it does
        // nothing. The context must be an Activity, or the cast throws.
        if (!callback.canUseAudio(getContext())) {
            PermissionRequester.requestPermission(
                    (getContext() as Activity?)!!,
                    EzmPermissionItem.MicrophoneSingleCall,
                    object : PermissionRequester.PermissionCallback {
                        override fun onCancel() {
                            overlay?.onHide()
                            callback.endCall()
                        }

                        override fun onGranted() {
                            callback.setVideoOn(true)
                            overlay?.onHide()
                            callback.endCall()
                        }
                    }
            )
        }
    }

    private fun requestCameraPermission() {
        // If permission is already held there is no prompt. The camera is marked on, the preview
        // is closed and the call goes straight on to the microphone.
        if (callback.hasRequiredPermission(getContext())) {
            callback.setCameraOn(true)
            mediaController.onClose()
            setViewsVisible(false)
            requestMicrophonePermission()
        } else {
            // Prompts for the camera. Cancelling falls back to the avatar views, and granting does
            // what the held-permission branch does and also closes the overlay's loading state and
            // enables its controls. Both answers then go on to the microphone.
            PermissionRequester.requestPermission(
                    (getContext() as Activity?)!!,
                    EzmPermissionItem.CameraSingleCall,
                    object : PermissionRequester.PermissionCallback {
                        override fun onCancel() {
                            setViewsVisible(true)
                            requestMicrophonePermission()
                        }

                        override fun onGranted() {
                            callback.setCameraOn(true)
                            mediaController.onClose()
                            setViewsVisible(false)
                            overlay?.onClose()
                            overlay?.setControlsEnabled(true)
                            requestMicrophonePermission()
                        }
                    }
            )
        }
    }

    /**
     * Acts as the overlay's MediaController. As a nested class it can reach this view's private
     * mediaController, setViewsVisible and requestCameraPermission through the instance it is
     * given.
     */
    class CallEventListener(
        private val callback: MeetingCallController,
        private val singleCallView: SingleCallView2,

        ) : MediaController {

        override fun startCapture() {
            // Starts the call through the callback and then pauses the local preview.
            callback.start()
            singleCallView.mediaController.onPause()
        }

        override fun setCapture(capture: Boolean) {
            if (capture) {
                // Turning capture on goes through the camera permission flow, which marks the
                // camera on once permission is held.
                singleCallView.requestCameraPermission()
            } else {
                // Turning capture off cancels the preview, brings back the avatar views and marks
                // the camera off.
                singleCallView.mediaController.onCancel()
                singleCallView.setViewsVisible(true)
                callback.setCameraOn(capture)
            }
        }

        override fun stopCapture() {
            callback.clearState()
        }

        override fun setStopped(stopped: Boolean) {
            callback.setVideoOn(stopped)
        }

        override fun release() {
            callback.switchAudioRoute()
        }
    }
}
