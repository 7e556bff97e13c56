/*
 * Defines the base for a meeting room screen: subclasses build their view in createView and
 * override only the hooks they need. The queries return empty defaults (null, false or 0), so a
 * bare subclass reports no members, streams or accounts. The lifecycle, account, waiting-account,
 * orientation and audio-routing callbacks do nothing unless overridden. videoView and overlay are
 * public mutable slots for other code to fill, since this class never writes them.
 */
package com.pellalio.vcs

import android.content.Context
import android.media.AudioDeviceInfo
import android.view.View

import androidx.core.util.Pair

import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.ui.widget.EzmTextureView

abstract class RoomViewBase (private val context: Context, val callback : MeetingCallController) {

    fun getContext() = context

    var videoView : View? = null

    var overlay : BaseBottomPanel? = null

    open fun getMembers() : ArrayList<MtMemBean>? = null

    open fun hasAccountId(id : String)  = false

    open fun getStreamCount()  = 0

    open fun getStreamView(streamId: Int): EzmTextureView? = null

    open fun getTextureView(streamId : Int) : EzmTextureView? = null

    open fun getAccountIds():  List<String>? = null

    open fun isAccountVisible(account : Models.Account) = false

    open fun onIdsReceived(ids : List<Int>) {}

    open fun onCountChanged(count: Long) {}

    open fun onAudioOutputChanged(audioPair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {}

    open fun onAudioDevicesChanged(map : HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?> ) {}

    open fun onDestroy() {}

    open fun onPause() {}

    open fun onOrientationChanged(portrait : Boolean, ctx : Context) {}

    open fun onResume() {}

    open fun onStart() {}

    open fun onHide() {}

    open fun onShow() {}

    open fun onAccountAdded(account: Models.Account) {}

    open fun onAccountRemoved(account: Models.Account) {}

    open fun onAccountUpdated(account: Models.Account) {}

    open fun onWaitingAccount(waitingAccount: Register.WaitingAccount) {}

    open fun onWaitingAccountRemoved(waitingAccount: Register.WaitingAccount) {}

    open fun onAccountPairChanged(mainAcc : Models.Account, subAcc : Models.Account) {}

    abstract fun createView(): View

    /**
     * Defaults to true, so a subclass that shows no video has to override it to report false.
     */
    open fun isVideoEnabled() = true

    /**
     * True for the views shown once the call is connected; the ringing views say false.
     */
    open fun isConnected() = true

    /**
     * Defaults to false; only a subclass that shares a screen needs to override it.
     */
    open fun isScreenSharing() = false
}
