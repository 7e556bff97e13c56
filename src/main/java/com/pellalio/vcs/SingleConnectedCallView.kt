/*
 * Shows a two-party connected call, with one account ("main") filling the large texture and cover
 * area and the other ("sub") in a small tile that can be swapped. Every layout change goes through
 * onAccountPairChanged, which setup, resume, account updates and a tap on the small tile all call.
 * It stores the pair and picks one of four layouts from the two video states. getStreamView hands
 * out the large or small texture only to an account whose video is active, so rendering follows
 * the same state. A bottom overlay built during setup is shown or hidden by taps on the large
 * area, receives forwarded audio-routing changes, and sends camera and video toggles back to the
 * controller through a private adapter.
 */
package com.pellalio.vcs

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
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.DeviceState
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.EzmTextureView

// RenderView for Single + Connected state

class SingleConnectedCallView(context: Context, callback: MeetingCallController) :
    RoomViewBase(context, callback) {
    /**
     * Account drawn in the large area; null until the first pair is applied.
     */
    private var mainAccount: Account? = null
    /**
     * Account drawn in the small switch tile; set together with mainAccount, so both are null or
     * both are set.
     */
    private var subAccount: Account? = null
    /**
     * Assigned only when inflation returns a view; every member that touches binding assumes the
     * constructor got that far.
     */
    private lateinit var binding: SingleConnectedBinding
    /**
     * Handed to the bottom overlay so that its camera and video toggles reach the controller.
     */
    private val callbackAdapter: CallbackAdapter

    // Redraws the blur cover once the background avatar has loaded
    private val imageLoadListener: RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                // Returning false lets Glide handle the failure on the target itself; the cover is
                // left as it was.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                // The cover view blurs backgroundView, so it must be redrawn once the new drawable
                // is in place; returning false still lets Glide set that drawable.
                binding.coverView.invalidate()
                return false
            }
        }

    init {
        // Must be created before setupViews runs, because the overlay built there takes this
        // adapter.
        callbackAdapter = CallbackAdapter(callback)
        val view =
            LayoutInflater.from(context).inflate(R.layout.ezm_layout_mediacall_single_connected_root, null, false)
        // Stored in the inherited field and copied to a local so the null check can smart-cast it.
        videoView = view
        val videoView = videoView
        if (videoView != null) {
            binding = SingleConnectedBinding.bind(videoView)
            setupViews()
        }
    }

    override fun createView(): View {
        // Relies on the constructor having assigned videoView.
        return videoView!!
    }

    /**
     * Returns null unless the id belongs to an account whose video is active, so nothing renders
     * into a hidden texture. Example: main has streamId 5 with video inactive, so getStreamView(5)
     * is null.
     */
    override fun getStreamView(id: Int): EzmTextureView? {
        mainAccount?.let {
            if (it.streamId == id && it.videoState == DeviceState.DS_Active) {
                return binding.textureView
            }
        }
        subAccount?.let {
            if (it.streamId == id && it.videoState == DeviceState.DS_Active) {
                return binding.switchBinding.textureView
            }
        }
        return null
    }

    fun setupViews() {
        // The first layout puts the local account in the large area and the current account in the
        // tile; if either is missing, the views keep their layout defaults.
        val activeAccount = callback.getCurrentAccount()
        if (activeAccount != null) {
            val localAccount = callback.getLocalAccount()
            if (localAccount != null) {
                onAccountPairChanged(localAccount, activeAccount)
            }
        }
        // Tapping the tile swaps main and sub; it does nothing before a pair exists.
        binding.switchBinding.root.setOnClickListener { v: View? ->
                val currentMainAccount = mainAccount
                val currentSubAccount = subAccount
                if (currentMainAccount != null && currentSubAccount != null) {
                    onAccountPairChanged(currentSubAccount, currentMainAccount)
                }
            }
        // When the overlay view is GONE, visible is true, so the overlay is shown and sharing is
        // set to true; otherwise both are turned off, including when there is no overlay.
        binding.textureView.setOnClickListener { v: View? ->
                val floatingView = overlay?.createView()
                val visible: Boolean = floatingView != null && floatingView.getVisibility() == View.GONE
                overlay?.setActive(visible)
                callback.setSharing(visible)
            }
        binding.coverView.setOnClickListener { v: View? ->
                val floatingView = overlay?.createView()
                val visible: Boolean = floatingView != null && floatingView.getVisibility() == View.GONE
                overlay?.setActive(visible)
                callback.setSharing(visible)
            }
        // The cover draws a blurred copy of backgroundView, which is why imageLoadListener redraws
        // it.
        binding.coverView.setBlurredView(binding.backgroundView)
        binding.textureView.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
        binding.switchBinding.textureView.setScaleType(VCS_EVENT_TYPE.CENTERCROP)
        // The overlay must exist before its view is added to bottomLayout, because overlay is
        // read on the next line.
        overlay = SingleCallBottomConnected(getContext(), callback, callbackAdapter)
        binding.bottomLayout.addView(overlay?.createView())
    }

    override fun onResume() {
        val activeAccount = callback.getCurrentAccount()
        if (activeAccount != null) {
            val localAccount = callback.getLocalAccount()
            if (localAccount != null) {
                // Keeps a swap made by the user across resume: if the current account was already
                // in the large area, it stays there.
                if (mainAccount != null && mainAccount!!.streamId == activeAccount.streamId) {
                    onAccountPairChanged(activeAccount, localAccount)
                } else {
                    onAccountPairChanged(localAccount, activeAccount)
                }
            }
        }
    }

    override fun getStreamCount(): Int
        = if (mainAccount != null && subAccount != null) {
            2
        } else {
            1
        }
    override fun isScreenSharing(): Boolean
        = true

    override fun getAccountIds(): MutableList<String>
        {
            // Ids are listed main first, then sub.
            val ids: MutableList<String> = ArrayList<String>()
            if (mainAccount != null) {
                ids.add(mainAccount!!.id)
            }
            if (subAccount != null) {
                ids.add(subAccount!!.id)
            }
            return ids
        }

    override fun hasAccountId(accountId: String): Boolean {
        // A missing account never matches, because accountId is non-null.
        return mainAccount?.id == accountId || subAccount?.id == accountId
    }

    override fun isAccountVisible(account: Account): Boolean {
        return true
    }

    /**
     * Refreshes whichever side has the same streamId and keeps both positions; updates for other
     * streams, or updates that arrive before a pair exists, are ignored.
     */
    override fun onAccountUpdated(account: Account) {
        val mainAccount = mainAccount
        val subAccount = subAccount
        if (mainAccount != null && subAccount != null) {
            if (mainAccount.streamId == account.streamId) {
                onAccountPairChanged(account, subAccount)
            } else if (subAccount.streamId == account.streamId) {
                onAccountPairChanged(mainAccount, account)
            }
        }
    }

    override fun onAccountPairChanged(
        mainAccount: Account,
        subAccount: Account
    ) {
        this.mainAccount = mainAccount
        this.subAccount = subAccount

        // Four layouts follow from the two video states: main off with sub on, main on with sub
        // off, both on, and both off.
        if (mainAccount.videoState == DeviceState.DS_Active || subAccount.videoState == DeviceState.DS_Active) {
            // Main has no video and sub does: the large area shows main's avatar over a blurred
            // background, and the tile shows sub's video.
            if (mainAccount.videoState != DeviceState.DS_Active) {
                binding.textureView.visibility = View.GONE
                binding.switchBinding.root.visibility = View.VISIBLE
                binding.avatarLayout.visibility = View.GONE
                binding.coverView.visibility = View.VISIBLE
                binding.backgroundView.visibility = View.VISIBLE
                Glide.with(getContext())
                    .load(MeetingCopyUtil.getAccountPortraitUrl(mainAccount)).addListener(this.imageLoadListener)
                    .into(binding.backgroundView)
                Glide.with(getContext())
                    .load(MeetingCopyUtil.getAccountPortraitUrl(mainAccount))
                    .into(binding.avatarView)
                binding.nicknameText.text = RoomPresenterUtil.getDisplayNickname(this.mainAccount)
                binding.switchBinding.textureView.visibility = View.VISIBLE
                binding.switchBinding.background.visibility = View.GONE
                binding.switchBinding.avatar.visibility = View.GONE
            } else {
                // Main has video and sub does not: the large area shows main's video, and the tile
                // shows sub's avatar.
                if (subAccount.videoState != DeviceState.DS_Active) {
                    binding.textureView.visibility = View.VISIBLE
                    binding.switchBinding.root.visibility = View.VISIBLE
                    binding.avatarLayout.visibility = View.GONE
                    binding.coverView.visibility = View.GONE
                    binding.backgroundView.visibility = View.GONE
                    binding.switchBinding.textureView.visibility = View.GONE
                    binding.switchBinding.background.visibility = View.VISIBLE
                    binding.switchBinding.avatar.visibility = View.VISIBLE
                    Glide.with(getContext())
                        .load(MeetingCopyUtil.getAccountPortraitUrl(subAccount)).into(binding.switchBinding.avatar)
                    Glide.with(getContext())
                        .load(MeetingCopyUtil.getAccountPortraitUrl(subAccount)).into(binding.switchBinding.background)
                } else {
                    // Both have video, so both textures are shown and no avatar is loaded.
                    binding.textureView.visibility = View.VISIBLE
                    binding.switchBinding.root.visibility = View.VISIBLE
                    binding.avatarLayout.visibility = View.GONE
                    binding.coverView.visibility = View.GONE
                    binding.backgroundView.visibility = View.GONE
                    binding.switchBinding.textureView.visibility = View.VISIBLE
                    binding.switchBinding.background.visibility = View.GONE
                    binding.switchBinding.avatar.visibility = View.GONE
                }
            }
        } else {
            // With no video on either side, the logged-in account is moved to the tile so the
            // other party's avatar fills the screen; the swapped call comes back to this branch
            // with sub as main.
            if (mainAccount.id == EzmHelper.getInstance().getAccountData().account.id) {
                onAccountPairChanged(subAccount, mainAccount)
                return
            }
            // Both sides without video: the tile is hidden and only main's avatar, nickname and
            // blurred background are shown.
            binding.textureView.visibility = View.GONE
            binding.switchBinding.root.visibility = View.GONE
            binding.avatarLayout.visibility = View.VISIBLE
            binding.coverView.visibility = View.VISIBLE
            binding.backgroundView.visibility = View.VISIBLE
            // The default avatar acts as a placeholder until the portrait loads, and the listener
            // redraws the cover afterwards.
            Glide.with(getContext())
                .load(MeetingCopyUtil.getAccountPortraitUrl(mainAccount))
                .apply(
                    RequestOptions.placeholderOf(
                        R.drawable.ezm_mediacall_avatar_default
                    )
                )
                .addListener(this.imageLoadListener)
                .into(binding.backgroundView)
            Glide.with(getContext())
                .load(MeetingCopyUtil.getAccountPortraitUrl(mainAccount))
                .apply(
                    RequestOptions.placeholderOf(
                        R.drawable.ezm_mediacall_avatar_default
                    )
                )
                .into(binding.avatarView)
            binding.nicknameText.text = RoomPresenterUtil.getDisplayNickname(this.mainAccount)
            binding.switchBinding.textureView.visibility = View.GONE
            binding.switchBinding.background.visibility = View.VISIBLE
            binding.switchBinding.avatar.visibility = View.VISIBLE
            Glide.with(getContext())
                .load(MeetingCopyUtil.getAccountPortraitUrl(subAccount)).into(binding.switchBinding.avatar)
            Glide.with(getContext())
                .load(MeetingCopyUtil.getAccountPortraitUrl(subAccount)).into(binding.switchBinding.avatar)
        }
    }

    override fun onAudioDevicesChanged(deviceMap: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        // Forwarded to the overlay that owns the audio controls; this is a no-op before the
        // overlay exists.
        overlay?.onAudioDevicesChanged(deviceMap)
    }

    override fun onAudioOutputChanged(output: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        // The selected output is passed on to the overlay in the same way.
        overlay?.onAudioOutputChanged(output)
    }

    /**
     * Adapts the overlay's media calls to the controller; capture start, stop and release do
     * nothing here.
     */
    private class CallbackAdapter(private val callback: MeetingCallController) :
        Any(), MediaController {

        override fun startCapture() {
        }

        override fun stopCapture() {
        }

        override fun setCapture(on: Boolean) {
            // Camera on or off is decided by the controller.
            callback.setCameraOn(on)
        }

        override fun setStopped(on: Boolean) {
            // The flag is passed unchanged to setVideoOn.
            callback.setVideoOn(on)
        }

        override fun release() {
        }
    }

}
