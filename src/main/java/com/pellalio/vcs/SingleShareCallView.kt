/*
 * Shows a call in which one participant shares a screen: the main account's stream fills the share
 * view and the sub account appears in a smaller self view. Four ConstraintSets prepared in
 * initViews describe the arrangements. Clicks and orientation changes switch between them by
 * applying one set to the share root and recording it in currentLayout, which other methods
 * compare by identity. Two control bars, one for portrait and one for landscape, slide along
 * translationY. One auto-hide runnable, posted on the SDK handler, hides them after three seconds
 * unless a toggle or onStart cancels it first.
 */
package com.pellalio.vcs

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.Pair
import androidx.transition.TransitionManager
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.gyf.immersionbar.ImmersionBar
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.widget.EzmTextureView

class SingleShareCallView(context: Context, callback: MeetingCallController) : RoomViewBase(context, callback) {
    /**
     * Account whose stream fills the share view; getStreamView and isAccountVisible match it by
     * streamId.
     */
    private var mainAccount: Models.Account? = null
    /**
     * Account shown in the self view; its texture is handed out only while its video state is
     * DS_Active.
     */
    private var subAccount: Models.Account? = null
    /**
     * Holds whichever of the four sets below was last applied; it is compared with ===, so it must
     * reference one of those same instances.
     */
    private var currentLayout: ConstraintSet? = null
    private var defaultLayout: ConstraintSet? = null
    private var singleShareLayout: ConstraintSet? = null
    private var secondaryLayout: ConstraintSet? = null
    private var landscapeLayout: ConstraintSet? = null
    /**
     * Starts true and is changed only by onOrientationChanged; it selects which bar toggleBars and
     * hideBars animate.
     */
    private var portrait = true
    /**
     * Kept as one instance so that removeCallbacks cancels exactly the runnable that postDelayed
     * queued.
     */
    private val autoHideRunnable = Runnable { onAutoHide() }
    private val listener: MediaController = EmptyListener()
    /**
     * Assigned only when inflation yields a view; any access otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vCallShareRootBinding: SingleShareBinding

    init {
        // Inflated without a parent and not attached; the host obtains it through createView.
        videoView = (LayoutInflater.from(context)
            .inflate(R.layout.ezm_layout_mediacall_single_share_root, null, false))
        val videoView = videoView
        if (videoView != null) {
            vCallShareRootBinding = SingleShareBinding.bind(videoView)
            initViews()
        }
    }

    private fun onAutoHide() {
        hideBars()
    }

    override fun createView(): View {
        // Throws if inflation in init produced no view.
        return videoView!!
    }

    /**
     * The main stream maps to the share texture whatever its video state. The sub stream maps to
     * the self texture only with active video. Any other id gives null.
     */
    override fun getStreamView(streamId: Int): EzmTextureView? {
        return if (mainAccount != null && mainAccount!!.streamId == streamId) {
            vCallShareRootBinding.viewShareRoot.memberViewShare.getEzmTextureView()
        } else if (subAccount != null && subAccount!!.streamId == streamId &&
            subAccount!!.videoState == Models.DeviceState.DS_Active) {
            vCallShareRootBinding.viewShareRoot.memberViewSelf.getEzmTextureView()
        } else {
            null
        }
    }

    override fun isScreenSharing(): Boolean {
        return true
    }

    override fun isVideoEnabled(): Boolean {
        return false
    }

    /**
     * streamId is ignored, so every id resolves to the share texture.
     */
    override fun getTextureView(streamId: Int): EzmTextureView {
        return vCallShareRootBinding.viewShareRoot.memberViewShare.getEzmTextureView()
    }

    private fun initViews() {
        // The cast requires the context to be an Activity, otherwise it throws ClassCastException.
        ImmersionBar.setStatusBarView(getContext() as Activity, vCallShareRootBinding.viewStatusBarGroupRoot)
        // Accounts are bound only when both exist: the local account becomes the main (share) side
        // and the current account the secondary side.
        val secondary: Models.Account? = callback.getCurrentAccount()
        if (secondary != null) {
            val main: Models.Account? = callback.getLocalAccount()
            if (main != null) {
                onAccountPairChanged(main, secondary)
            }
        }
        defaultLayout = ConstraintSet()
        singleShareLayout = ConstraintSet()
        secondaryLayout = ConstraintSet()
        landscapeLayout = ConstraintSet()
        currentLayout = defaultLayout
        if (defaultLayout != null) {
            // Cloning the live inflated root records the starting constraints so they can be
            // restored later; the other three sets copy constraints from separate layout resources
            // without inflating them.
            defaultLayout!!.clone(vCallShareRootBinding.viewShareRoot.root)
        }
        if (singleShareLayout != null) {
            singleShareLayout!!.clone(getContext(), R.layout.ezm_layout_mediacall_single_share_container2)
        }
        if (secondaryLayout != null) {
            secondaryLayout!!.clone(getContext(), R.layout.ezm_layout_mediacall_single_share_container3)
        }
        if (landscapeLayout != null) {
            landscapeLayout!!.clone(getContext(), R.layout.ezm_layout_mediacall_single_share_container4)
        }
        vCallShareRootBinding.viewShareRoot.memberViewShare.getEzmTextureView().setOnLoadingListener(callback.getPresenter()?.createTextureListener())
        vCallShareRootBinding.viewShareRoot.memberViewShare.getEzmTextureView().useLongLoadingGap()
        vCallShareRootBinding.viewShareRoot.memberViewShare.setOnClickListener { view ->
            this.onShareClick(view)
        }
        vCallShareRootBinding.viewShareRoot.memberViewSelf.setOnClickListener { onSecondaryClick(it) }
        vCallShareRootBinding.root.setOnClickListener { onRootClick(it) }

        // Starts on the portrait bar; onOrientationChanged rebuilds the overlay on the bar for the
        // new orientation.
        overlay = CallControlBar(getContext(), callback, listener, vCallShareRootBinding.viewGroupParent.root)
    }

    private fun onShareClick(view: View) {
        // Runs before the layout switch, so while still in default or secondary layout it returns
        // early and the bars stay put.
        toggleBars()
        // Only portrait default or secondary layouts enlarge the share; in single-share or
        // landscape layout a click just toggles the bars.
        if (portrait && (currentLayout === defaultLayout || currentLayout === secondaryLayout)) {
            singleShareLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = singleShareLayout
            vCallShareRootBinding.viewShareRoot.memberViewShare.setSingleShareView(currentLayout === singleShareLayout)
            // The non-null assertion throws if no account pair was ever bound.
            callback.removeAccount(mainAccount!!)
            EzmSDK.getEzmHandler().postDelayed(autoHideRunnable, 3000)
        }
    }

    /**
     * Flips between default and secondary layouts, animated by TransitionManager; it is ignored in
     * single-share or landscape layout.
     */
    private fun onSecondaryClick(view: View) {
        if (currentLayout === defaultLayout) {
            secondaryLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            TransitionManager.beginDelayedTransition(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = secondaryLayout
            vCallShareRootBinding.viewShareRoot.memberViewShare.setSingleShareView(currentLayout === singleShareLayout)
            callback.refresh()
        } else if (currentLayout === secondaryLayout) {
            defaultLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            TransitionManager.beginDelayedTransition(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = defaultLayout
            vCallShareRootBinding.viewShareRoot.memberViewShare.setSingleShareView(currentLayout === singleShareLayout)
            callback.refresh()
        }
    }

    private fun onRootClick(view: View) {
        toggleBars()
    }

    /**
     * Bars are fixed in default and secondary layouts. Otherwise a pending auto-hide is cancelled,
     * the bar for the current orientation flips state, and the other orientation's bar is moved to
     * the matching position so both agree after a rotation.
     */
    private fun toggleBars() {
        if (currentLayout === defaultLayout || currentLayout === secondaryLayout) {
            return
        }
        EzmSDK.getEzmHandler().removeCallbacks(autoHideRunnable)
        if (portrait) {
            // goingIn is true when the bar rests at translationY 0, that is fully shown, and that
            // case slides it out. A bar tapped mid-animation, say at 40 of 120 px, is not at 0, so
            // slideIn restarts it from 120.
            val goingIn = vCallShareRootBinding.viewGroupParent.root.translationY == 0f
            if (goingIn) {
                slideOut(vCallShareRootBinding.viewGroupParent.root)
                vCallShareRootBinding.viewGroupParentLandscape.root.translationY = vCallShareRootBinding.viewGroupParentLandscape.root.height.toFloat()
            } else {
                slideIn(vCallShareRootBinding.viewGroupParent.root)
                vCallShareRootBinding.viewGroupParentLandscape.root.translationY = 0f
            }
        } else {
            val goingIn = vCallShareRootBinding.viewGroupParentLandscape.root.translationY == 0f
            if (goingIn) {
                slideOut(vCallShareRootBinding.viewGroupParentLandscape.root)
                vCallShareRootBinding.viewGroupParent.root.translationY = vCallShareRootBinding.viewGroupParent.root.height.toFloat()
            } else {
                slideIn(vCallShareRootBinding.viewGroupParentLandscape.root)
                vCallShareRootBinding.viewGroupParent.root.translationY = 0f
            }
        }
    }

    /**
     * One-way version of toggleBars used by auto-hide: it only slides out a bar resting at 0 and
     * leaves a hidden or moving bar alone.
     */
    private fun hideBars() {
        if (currentLayout === defaultLayout || currentLayout === secondaryLayout) {
            return
        }
        if (portrait) {
            val visible = vCallShareRootBinding.viewGroupParent.root.translationY == 0f
            if (visible) {
                slideOut(vCallShareRootBinding.viewGroupParent.root)
                vCallShareRootBinding.viewGroupParentLandscape.root.translationY = vCallShareRootBinding.viewGroupParentLandscape.root.height.toFloat()
            }
        } else {
            val visible = vCallShareRootBinding.viewGroupParentLandscape.root.translationY == 0f
            if (visible) {
                slideOut(vCallShareRootBinding.viewGroupParentLandscape.root)
                vCallShareRootBinding.viewGroupParent.root.translationY = vCallShareRootBinding.viewGroupParent.root.height.toFloat()
            }
        }
    }

    private fun slideIn(view: View) {
        // Animates from the view's height to 0 over 300 ms, e.g. from 120 px to 0 for a 120 px
        // bar, bringing it fully into place.
        val slideAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight().toFloat(), 0f)
        slideAnimator.setDuration(300)
        slideAnimator.start()
        callback.setAudioMuted(true)
    }

    private fun slideOut(view: View) {
        // Reverse of slideIn: from 0 to the view's height, pushing the bar its own height
        // downward.
        val slideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight().toFloat())
        slideAnimator.setDuration(300)
        slideAnimator.start()
        callback.setAudioMuted(false)
    }

    /**
     * Stores the pair, then rebinds both member views; the share view is flagged as single-share
     * only while that layout is current.
     */
    override fun onAccountPairChanged(mainAcc: Models.Account, subAcc: Models.Account) {
        mainAccount = mainAcc
        subAccount = subAcc
        vCallShareRootBinding.viewShareRoot.memberViewShare.bindAccount(-1, mainAcc, -1, true,  callback.getPresenter(), callback.getFrameCache())
        vCallShareRootBinding.viewShareRoot.memberViewShare.setSingleShareView(currentLayout === singleShareLayout)
        vCallShareRootBinding.viewShareRoot.memberViewSelf.bindAccount(-1, subAcc, -1, false,  callback.getPresenter(), callback.getFrameCache())
    }

    override fun onAccountUpdated(account: Models.Account) {
        // Needs both accounts bound. The updated account replaces whichever side has the same
        // streamId, with the main side checked first; any other stream is ignored.
        if (mainAccount != null && subAccount != null) {
            if (mainAccount!!.streamId == account.streamId) {
                onAccountPairChanged(account, subAccount!!)
            } else if (subAccount != null && subAccount!!.streamId == account.streamId) {
                onAccountPairChanged(mainAccount!!, account)
            }
        }
    }

    override fun hasAccountId(accountId: String): Boolean {
        // A null side never matches, since accountId is non-null.
        return mainAccount?.getId() == accountId || subAccount?.getId() == accountId
    }

    override fun isAccountVisible(account: Models.Account): Boolean {
        // Only the main account counts as visible; the sub account in the self view does not.
        return mainAccount != null && mainAccount!!.streamId == account.streamId
    }

    /**
     * Forwarded only when an overlay exists.
     */
    override fun onAudioOutputChanged(pair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        overlay?.onAudioOutputChanged(pair)
    }

    /**
     * Rotation always applies single-share in portrait or landscape in landscape, so a default or
     * secondary arrangement is not restored on return to portrait. Portrait pads the container by
     * 50 dp at the top and 120 dp at the bottom, converted to pixels. Only the bar for the new
     * orientation stays visible, and the overlay is rebuilt on it.
     */
    override fun onOrientationChanged(isPortrait: Boolean, newContext: Context) {
        portrait = isPortrait
        if (isPortrait) {
            singleShareLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = singleShareLayout
            vCallShareRootBinding.llSingleShareContainer.setPadding(
                0,
                UiUtils.dpToPx(getContext(), 50f), 0, UiUtils.dpToPx(getContext(), 120f)
            )
            vCallShareRootBinding.viewStatusBarGroupRoot.visibility = View.VISIBLE
            vCallShareRootBinding.viewGroupParentLandscape.root.visibility = View.GONE
            vCallShareRootBinding.viewGroupParent.root.visibility = View.VISIBLE
            overlay = CallControlBar(getContext(), callback, listener, vCallShareRootBinding.viewGroupParent.root)
        } else {
            landscapeLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = landscapeLayout
            vCallShareRootBinding.llSingleShareContainer.setPadding(0, 0, 0, 0)
            vCallShareRootBinding.viewStatusBarGroupRoot.visibility = View.GONE
            vCallShareRootBinding.viewGroupParentLandscape.root.visibility = View.VISIBLE
            vCallShareRootBinding.viewGroupParent.root.visibility = View.GONE
            overlay = CallControlBar(getContext(), callback, listener, vCallShareRootBinding.viewGroupParentLandscape.root)
        }
        // Schedules auto-hide 3000 ms after the rotation.
        EzmSDK.getEzmHandler().postDelayed(autoHideRunnable, 3000)
    }

    override fun onShow() {
        // With more than two accounts this view closes itself and requests a refresh. Otherwise a
        // single-share layout falls back to default, while a landscape layout is left as it is.
        if (callback.getAccountList().size > 2) {
            callback.close()
            callback.refresh()
        } else if (currentLayout === singleShareLayout) {
            defaultLayout?.applyTo(vCallShareRootBinding.viewShareRoot.root)
            currentLayout = defaultLayout
            vCallShareRootBinding.viewShareRoot.memberViewShare.setSingleShareView(currentLayout === singleShareLayout)
            callback.refresh()
        }
    }

    override fun onStart() {
        super.onStart()
        // Cancels any pending auto-hide after the base start logic has run.
        EzmSDK.getEzmHandler().removeCallbacks(autoHideRunnable)
    }

    /**
     * Listener with empty bodies, handed to the call control bar.
     */
    class EmptyListener : MediaController {
        override fun startCapture() {
        }

        override fun setCapture(capture: Boolean) {
        }

        override fun stopCapture() {
        }

        override fun setStopped(stop: Boolean) {
        }

        override fun release() {
        }
    }
}
