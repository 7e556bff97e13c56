/*
 * Builds the one-to-one call screen: it inflates the single-call layout, fills it with the call
 * target's portrait and nickname, and mounts a bottom control panel chosen by whether audio is
 * muted. Setup then chains permission prompts: the camera prompt comes first when audio is muted,
 * and the microphone prompt follows in every path. CallEventListener sends panel actions back to
 * the controller and swaps between the blurred portrait background and the video texture through
 * setVideoVisible. Audio route and device changes are passed on to the panel.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioDeviceInfo
import android.view.LayoutInflater
import android.view.View

import androidx.core.util.Pair

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.norbeza.android.VCS_EVENT_TYPE
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.util.EzmPermissionItem

import java.util.HashMap

class SingleCallView(context: Context, callback: MeetingCallController) : RoomViewBase(context, callback) {

    /**
     * Declared before the init block, so it already exists when bindCallInfo hands it to the
     * overlay.
     */
    private val listener = CallEventListener(callback, this)
    /**
     * Assigned only if inflation returns a view; any member that reads it before then throws.
     */
    private lateinit var binding: SingleVideoBinding

    init {
        // Inflated without a parent; createView later returns this root for the caller to attach.
        videoView = LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_root, null, false)
        videoView?.let {
            binding = SingleVideoBinding.bind(it)
            bindCallInfo()
        }
    }

    override fun createView(): View {
        return videoView!!
    }

    /**
     * This view always reports itself as not connected.
     */
    override fun isConnected() = false

    /**
     * streamId is ignored: every stream maps to the one texture view.
     */
    override fun getStreamView(streamId: Int): EzmTextureView? {
        return binding.singleTextureView
    }

    private fun bindCallInfo() {
        val target = callback.getCallTarget()
        target?.also {
            // The portrait is loaded twice: here into the background with a listener, and again
            // below into the zoomed avatar without one.
            Glide.with(getContext()).load(MeetingCopyUtil.fixMoaUrl(it.portrait)).apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                    .addListener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves Glide to handle the failure as it normally
                            // would.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The blurring view draws from singleIvBackground, so it is
                            // invalidated to blur again once the real image arrives; returning
                            // false still lets Glide set the drawable.
                            binding.singleBlurringView.invalidate()
                            return false
                        }
                    }).into(binding.singleIvBackground)
            Glide.with(getContext()).load(MeetingCopyUtil.fixMoaUrl(it.portrait)).apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default)).into(binding.singleCimZoom)
            binding.singleTvNickname.text = it.nickname
        }
        // Linked even when there is no call target, so the blur then covers whatever the
        // background shows.
        binding.singleBlurringView.setBlurredView(binding.singleIvBackground)
        // Muted audio gets the video panel; otherwise the audio panel is used.
        overlay = if (callback.isAudioMuted()) SingleCallBottomVideoPanel(getContext(), this.callback, listener) else MediaCallAudioBottomView(getContext(), this.callback, listener)

        overlay?.setLoadingText(getContext().resources.getString(R.string.ys_mt_mediacall_tip_wait), true)

        binding.singleBottomView.addView(overlay?.createView())

        binding.singleTextureView.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
        // The call starts in portrait mode: background and blur shown, texture hidden.
        setVideoVisible(true)

        // The camera path ends in the microphone prompt whether it is granted or cancelled.
        if (callback.isAudioMuted()) {
            requestCameraPermission()
        } else {
            requestMicrophonePermission()
        }
    }

    private fun requestCameraPermission() {
        PermissionRequester.requestPermission(
            getContext() as Activity,
            EzmPermissionItem.CameraSingleCall,
            object : PermissionRequester.PermissionCallback {
                // On grant, the camera is turned on, the panel is closed and its controls enabled,
                // and the screen switches to the texture view before the microphone prompt.
                override fun onGranted() {
                    callback.setCameraOn(true)
                    overlay?.onClose()
                    overlay?.setControlsEnabled(true)
                    setVideoVisible(false)
                    requestMicrophonePermission()
                }

                override fun onCancel() {
                    requestMicrophonePermission()
                }
            })
    }

    private fun requestMicrophonePermission() {
        PermissionRequester.requestPermission(
            getContext() as Activity,
            EzmPermissionItem.MicrophoneSingleCall,
            object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    callback.setVideoOn(true)
                    overlay?.onHide()
                    callback.endCall()
                }

                override fun onCancel() {
                    overlay?.onHide()
                    callback.endCall()
                }
            })
    }

    /**
     * true shows the background and blur and hides the texture; false does the reverse. The
     * surface view stays hidden either way.
     */
    private fun setVideoVisible(visible: Boolean) {
        if (visible) {
            binding.singleIvBackground.visibility = View.VISIBLE
            binding.singleBlurringView.visibility = View.VISIBLE
            binding.singleTextureView.visibility = View.GONE
        } else {
            binding.singleIvBackground.visibility = View.GONE
            binding.singleBlurringView.visibility = View.GONE
            binding.singleTextureView.visibility = View.VISIBLE
        }
        binding.singleSuicideSurfaceView.visibility = View.GONE
    }

    /**
     * Adapts panel commands to controller calls and keeps the visible layer in step with the
     * camera state.
     */
    class CallEventListener(private val callback: MeetingCallController, private val owner: SingleCallView) : MediaController {
        override fun startCapture() {
            callback.start()
        }

        override fun stopCapture() {}

        /**
         * on=true shows the texture view, because setVideoVisible(false) is what reveals it.
         */
        override fun setCapture(on: Boolean) {
            if (on) {
                owner.setVideoVisible(false)
            } else {
                owner.setVideoVisible(true)
            }
            this.callback.setCameraOn(on)
        }

        override fun setStopped(on: Boolean) {
            this.callback.setVideoOn(on)
        }

        /**
         * Release only switches the audio route; it does not tear anything down.
         */
        override fun release() {
            callback.switchAudioRoute()
        }
    }

    /**
     * Device updates go only to the overlay; nothing happens if it is null.
     */
    override fun onAudioOutputChanged(pair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        overlay?.onAudioOutputChanged(pair)
    }

    override fun onAudioDevicesChanged(devices: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        overlay?.onAudioDevicesChanged(devices)
    }
}
