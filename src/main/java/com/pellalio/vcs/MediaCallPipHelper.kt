/*
 * Runs a floating picture-in-picture window for an ongoing media call. show() puts one inflated
 * layout into a WindowPopup; tapping it reopens MediaCallActivity and calls release(). The content
 * moves between three states set by showWaiting, showStatusText and applyAccount: waiting text, a
 * status message, or an account shown as live video or an avatar. streamId records which stream
 * may render into the shared texture view, and getVideoView hands that view only to that stream.
 * The active flag, set by show and cleared by release, gates most updates.
 */
package com.pellalio.vcs

import android.animation.Animator
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norbeza.android.VCS_EVENT_TYPE
import com.ys7.ezm.R
import com.ys7.ezm.ui.mediacall.MediaCallActivity
import com.ys7.ezm.ui.widget.EzmTextureView

class MediaCallPipHelper(private val activity: Activity, private val callback: StreamMatcher) {

    /**
     * Lets the caller treat a stream as playable even when the account's video state is not
     * DS_Active.
     */
    fun interface StreamMatcher {
        fun matches(streamId: Int): Boolean
    }

    private val binding: PreviewItemBinding
    /**
     * Inflated once with the application context and reused by every show() call.
     */
    private val contentView: View = LayoutInflater.from(activity.applicationContext)
        .inflate(R.layout.ezm_layout_mediacall_float_window, null, false)
    private var active = false

    /**
     * Assigned in show and set to null in release.
     */
    private var pipWindow: WindowPopup<*>? = null

    // rt stream id of primary video, 0 if none
    private var streamId = 0

    // 0: waiting for call content, 1: display message, 2: display account
    private var state = 0
    /**
     * Kept even while inactive so applyAccount can bring the message back when the account becomes
     * null in state 2.
     */
    private var statusText: String? = null

    private var startTime = 0L

    init {
        binding = PreviewItemBinding.bind(contentView)
        binding.textureView.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
    }

    fun show() {
        Logger.d("MediaCallPIPHelper===isActive:$active")
        // A second show() while active does nothing, so only one window is opened.
        if (active) return

        startTime = System.currentTimeMillis()

        active = true
        pipWindow = WindowPopup.create(activity.application)
        pipWindow!!.setContentView(contentView)
            .setGravity(Gravity.END or Gravity.TOP)
            .setShowListener(BasicTouchHandler(0).apply { isEnabled = false })
            .setOnClickListener { _, _ ->
                openCallActivity()
                // The window closes right after the call screen is requested.
                release()
            }
            .show()
    }

    private fun openCallActivity() {
        val activityIntent = Intent(activity, MediaCallActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            // The activity is first started through a PendingIntent. FLAG_IMMUTABLE is required on
            // Android 12 and later. On Android 10 and lower it also brings the task to the front
            // and starts the activity directly. Any exception falls back to that direct path.
            val pendingIntent = PendingIntent.getActivity(
                activity,
                0,
                activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            pendingIntent.send()
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                SystemUtils2.bringActivityToFront(
                    activity,
                    MediaCallActivity::class.java.name
                )
                activity.startActivity(activityIntent)
            }
        } catch (e: Exception) {
            SystemUtils2.bringActivityToFront(
                activity,
                MediaCallActivity::class.java.name
            )
            activity.startActivity(activityIntent)
        }
    }

    fun updateAccount(account: Models.Account?) {
        if (!active) return

        // Skipped for a finishing or destroyed activity. active is checked again on the UI thread
        // because release may run before the posted block.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.runOnUiThread {
            if (active) applyAccount(account)
        }
    }

    private fun applyAccount(account: Models.Account?) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (account != null) {
            state = 2
            // Video is used when the device is active or the matcher accepts the stream. For
            // example, with stream 5 accepted, streamId becomes 5 and getVideoView(5) returns the
            // texture. Otherwise streamId is 0 and the portrait loads with a default placeholder.
            if (account.videoState == Models.DeviceState.DS_Active || callback.matches(account.streamId)) {
                streamId = account.streamId
                showVideoView()
            } else {
                streamId = 0
                showAvatarView()
                Glide.with(activity)
                    .load(MeetingCopyUtil.getAccountPortraitUrl(account))
                    .apply(RequestOptions.placeholderOf(R.drawable.ezm_mediacall_avatar_default))
                    .into(binding.portraitImage)
            }
            binding.flowText.visibility = View.GONE
            binding.nicknameText.visibility = View.VISIBLE
            binding.nicknameText.text = account.nickname
        } else {
            // A null account clears the stream. The status text comes back only from state 2;
            // states 0 and 1 stay as they are.
            streamId = 0
            if (state == 2) {
                showStatusText(statusText)
            }
        }
    }

    fun setStatusText(text: String) {
        statusText = text
        if (!active) return

        // The label is updated only in state 1. In other states the text is just stored for later.
        if (state == 1) {
            binding.flowText.text = text
        }
    }

    /**
     * Not gated on active, so the icons can be set before show.
     */
    fun setMediaState(videoOn: Boolean, audioOn: Boolean) {
        if (videoOn) {
            binding.videoStateIcon.setImageResource(R.drawable.ys_mt_svg_mediacall_float_video_on)
        } else {
            binding.videoStateIcon.setImageResource(R.drawable.ys_mt_svg_mediacall_float_video_off)
        }
        if (audioOn) {
            binding.audioStateIcon.setImageResource(R.drawable.ys_mt_svg_mediacall_float_audio_on)
        } else {
            binding.audioStateIcon.setImageResource(R.drawable.ys_mt_svg_mediacall_float_audio_off)
        }
    }

    /**
     * Also not gated on active. It clears the stream so getVideoView stops returning the texture
     * for the previous stream.
     */
    fun showWaiting() {
        state = 0
        streamId = 0

        binding.textureView.visibility = View.GONE
        binding.portraitImage.visibility = View.GONE
        binding.flowText.visibility = View.VISIBLE
        binding.nicknameText.visibility = View.GONE
        binding.flowText.setText(R.string.ys_mt_mediacall_float_waiting)
    }

    fun showStatusText(str: String?) {
        // Unlike setStatusText, this does not store the text in statusText.
        if (!active) return

        state = 1
        binding.textureView.visibility = View.GONE
        binding.portraitImage.visibility = View.GONE
        binding.flowText.visibility = View.VISIBLE
        binding.nicknameText.visibility = View.GONE
        binding.flowText.text = str
    }

    fun getVideoView(streamId: Int): EzmTextureView? {
        // Example: with streamId 5 stored, getVideoView(5) returns the view and getVideoView(7)
        // returns null.
        if (active && streamId == this.streamId) {
            return binding.textureView
        }
        return null
    }

    private fun showVideoView() {
        // The texture fades in over 800 ms only if it was hidden. The portrait fades out and
        // becomes GONE when its animation ends.
        if (binding.textureView.visibility == View.GONE) {
            val textureView = binding.textureView
            textureView.alpha = 0f
            textureView.visibility = View.VISIBLE
            textureView.animate().alpha(1f).setDuration(800).setListener(null).start()
        }

        if (binding.portraitImage.visibility == View.VISIBLE) {
            binding.portraitImage.animate().alpha(0f).setDuration(800).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.portraitImage.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            }).start()
        }
    }

    private fun showAvatarView() {
        if (binding.portraitImage.visibility == View.GONE) {
            val portraitImage = binding.portraitImage
            portraitImage.alpha = 0f
            portraitImage.visibility = View.VISIBLE
            portraitImage.animate().alpha(1f).setDuration(800).setListener(null).start()
        }

        if (binding.textureView.visibility == View.VISIBLE) {
            // Pixels are cleared before the 800 ms fade-out. The view becomes GONE only when the
            // animation ends.
            binding.textureView.clearPixels()
            binding.textureView.animate().alpha(0f).setDuration(800).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.textureView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            }).start()
        }
    }

    fun release() {
        Logger.d("MediaCallPIPHelper===release")
        // active is cleared first so pending UI-thread account updates do nothing. dismissAll
        // closes every WindowPopup, not just this helper's window.
        active = false
        WindowPopup.dismissAll()
        pipWindow = null
    }

    companion object
}
