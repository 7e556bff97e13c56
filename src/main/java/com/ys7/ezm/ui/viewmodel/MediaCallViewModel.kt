/*
 * Runs one media call from ringing to hang-up. start() stores the room and picks an outgoing,
 * incoming or group view. It also schedules the 30 s and 60 s no-answer runnables, starts ringing
 * and starts a one-second stall monitor. A MediaCallController built around sessionListener
 * reports accounts joining, leaving, sharing and ending, and those reports replace callView
 * between the single, share and group layouts, publishing each replacement through
 * contentViewLiveData. Views act back only through the callbacks object, and the event handlers
 * react to invite broadcasts, phone calls, audio routes and screen changes. Every exit funnels
 * into finishCall, which releases audio routing, notifications, timers, the view and the session
 * once before closing the activity.
 */
package com.ys7.ezm.ui.viewmodel

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.os.Build
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pellalio.vcs.AudioRouterController
import com.pellalio.vcs.BasePopupWindow
import com.pellalio.vcs.MediaCallNotificationHelper
import com.pellalio.vcs.MediaCallController
import com.pellalio.vcs.RoomView
import com.pellalio.vcs.RoomViewBase
import com.pellalio.vcs.MeetingCallController
import com.pellalio.vcs.CallNotifier
import com.pellalio.vcs.EzmLiveData
import com.pellalio.vcs.MediaCallPipHelper
import com.pellalio.vcs.FloatWindowPolicy
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.SingleCallView2
import com.pellalio.vcs.LocaleHelper
import com.pellalio.vcs.CallLifecycleCallback
import com.pellalio.vcs.Models
import com.pellalio.vcs.SingleCallView
import com.pellalio.vcs.OverlayPermissionHelper
import com.pellalio.vcs.PermissionRequester
import com.pellalio.vcs.PhoneStateChecker
import com.pellalio.vcs.PopupChooseOutputBinding
import com.pellalio.vcs.Register
import com.pellalio.vcs.NotificationSound
import com.pellalio.vcs.SingleShareCallView
import com.pellalio.vcs.SingleConnectedCallView
import com.pellalio.vcs.Logger
import com.pellalio.vcs.VcsServer
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.permissionx.guolindev.PermissionX
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.DebugConfig
import com.ys7.ezm.entity.EzmUserPortraits
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent
import com.ys7.ezm.event.MtExitRoomEvent
import com.ys7.ezm.event.MtMediaCallCancelEvent
import com.ys7.ezm.event.MtOnPhoneCallEvent
import com.ys7.ezm.event.MtOnWaitingBroadcast
import com.ys7.ezm.event.MtOnWaitingUpdate
import com.ys7.ezm.event.ScreenOnOffEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtEnterRoomResponseData
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.service.MediaCallNotificationService
import com.ys7.ezm.ui.AirActivity
import com.ys7.ezm.ui.MemberListActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.mediacall.GroupCallView
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper
import com.ys7.ezm.ui.viewmodel.OutputPopupContent
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.presenter.SharePicController
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.util.CallStatusReporter
import com.ys7.ezm.util.EzmPermissionItem
import com.ys7.ezm.util.ToastUtils2
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Drives one media call from ringing to hang-up and swaps the shown RoomViewBase between outgoing,
 * incoming, single, share and group layouts. Finishing runs at most once, guarded by `finished`.
 */
class MediaCallViewModel : ViewModel() {
    /**
     * Shared by all instances. start() writes the room number and releaseResources() clears it, so
     * getRoomNo() gives the number of the call that has been started and not yet released, or
     * null.
     */
    companion object {
        private var roomNo: String? = null

        fun getRoomNo(): String? {
            return roomNo
        }
    }

    /**
     * Assigned only in start(), so every other method must run after start() or the lateinit read
     * throws. Many paths cast it to Activity, FragmentActivity or YsBaseActivity, so it is
     * expected to be the call screen itself.
     */
    private lateinit var context: Context
    /**
     * Either passed into start() or filled by a successful answerCall(). While it is null no
     * MediaCallController exists, which is the state of an incoming call that has not been
     * answered yet.
     */
    private var roomData: MtEnterRoomResponseData? = null
    internal var roomParam: RoomParam? = null
    /**
     * Null until roomData is known, so calls made through it with ?. silently do nothing while a
     * call is still ringing on the callee side.
     */
    internal var callSession: MediaCallController? = null
    /**
     * The view currently shown. Replacing it always calls onDestroy() on the old one before
     * creating the new one, and isConnected() on it is what most handlers use to tell ringing from
     * connected.
     */
    private var callView: RoomViewBase? = null
    private var floatWindow: MediaCallPipHelper? = null
    /**
     * Set only when the creator calls exactly one target. It selects the single-target status
     * mapping in onWaitingBroadcast.
     */
    private var isSingleTargetCall = false
    /**
     * Flipped by callbacks.start() and copied into backCamera of the session created in
     * answerCall(), so a toggle made while ringing carries into the answered call.
     */
    private var speakerOn = false
    /**
     * Becomes true on the first finishCall and never goes back, which makes every later finish
     * request a no-op.
     */
    private var finished = false
    /**
     * Holds the negation of the flag given to onConfigurationChanged. refreshRoom() shows a dialog
     * instead of switching views while it is true.
     */
    private var landscape = false
    /**
     * Set by onPause() and cleared in onDestroyed(). It lets the delayed screen-on check restore
     * video even when the event is not marked present.
     */
    private var isPaused = false
    /**
     * The video flag at start time. Invites sent later use call type 2 when it was true and 1
     * otherwise, whatever the camera state is by then.
     */
    private var initialVideoOn = false
    /**
     * True when turning the screen off disabled the user's active video. Only a later screen-on
     * with isPresent or isPaused clears it again.
     */
    private var videoRestorePending = false
    /**
     * Holds the status record most recently built for this account, either by
     * updateSelfCallingStatus or by the own-entry step in requestCalling.
     */
    private var lastWaitingAccount: Register.WaitingAccount? = null
    /**
     * Disposable of the one-second call timer started in startTimerTicker; null while no timer
     * runs.
     */
    private var timeoutDisposable: Disposable? = null
    /**
     * Disposable of the stall monitor started in startRefreshTicker. The call timer replaces it
     * once the call connects.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Non-null once the foreground notification service has been started. It keeps
     * startCallNotification from starting the service a second time and tells
     * stopCallNotificationService whether there is anything to stop.
     */
    private var serviceIntent: Intent? = null
    internal var outputPopup: BasePopupWindow? = null
    /**
     * Nickname of the first target. A creator with several targets compares it against broadcast
     * nicknames to see whether the broadcast is about that target.
     */
    private var targetNickname: String? = null
    /**
     * Comma-joined target account ids built in requestCalling. They are sent with the cancel push
     * and the cancel report.
     */
    private var cancelCallIds: String? = null
    /**
     * Last active output type seen. onActiveOutputDevice toasts only when the type differs from
     * this value.
     */
    private var outputType = AudioRouterManager.AudioOutputDeviceType.SPEAKER
    /**
     * Both services are looked up from the SDK context once per view model. The float window and
     * the incoming-call notification consult screen interactivity and keyguard state through them.
     */
    private val powerManager = EzmSDK.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager?
    private val keyguardManager = EzmSDK.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?

    val timerLiveData: MutableLiveData<String> = EzmLiveData()
    /**
     * Carries each replacement view created after start(). The first view is added straight to the
     * container in start() instead of going through this value.
     */
    val contentViewLiveData: MutableLiveData<View> = EzmLiveData()
    /**
     * Set to true when the first remote account joins and the call becomes connected.
     */
    val callVisibleLiveData: MutableLiveData<Boolean> = EzmLiveData()
    /**
     * Written by callbacks.removeAccount and cleared by callbacks.refresh. Null means no account
     * is selected, which isNotSelected() reports.
     */
    val selectedAccountLiveData: MutableLiveData<Models.Account> = EzmLiveData()
    val videoFlagLiveData: MutableLiveData<Boolean> = EzmLiveData()
    val audioFlagLiveData: MutableLiveData<Boolean> = EzmLiveData()
    val retryLiveData: MutableLiveData<Boolean> = EzmLiveData()
    /**
     * Set to true by refreshRoom() when landscape is true.
     */
    val dialogLiveData: MutableLiveData<Boolean> = EzmLiveData()
    /**
     * Seeded in start() with the user's own nickname, or an empty string when there is none.
     */
    val membersLiveData: MutableLiveData<List<String>> = EzmLiveData()
    /**
     * Accounts still being rung, keyed by account id in insertion order. It is filled from the
     * cached list in start() and from broadcasts while ringing, and an entry is removed when that
     * account joins. Whether it is empty at the first join decides between the single and the
     * group connected view.
     */
    private val waitingAccounts = LinkedHashMap<String, Register.WaitingAccount>()

    /**
     * The only channel through which call views act on the call. Every view created here is given
     * this object, and its overrides read and write the same roomParam, callSession and LiveData
     * state that sessionListener uses.
     */
    private val callbacks = object : MeetingCallController {
        // Hang-up path. Both hangUpCall and reportRefuseOrCancel decide ringing versus connected
        // from callView.isConnected(), so they must run before finishCall destroys the view. The
        // end-call toast is shown only for group calls.
        override fun switchAudioRoute() {
            Logger.d("onHangUp===手动点了挂断[roomNo:${roomParam?.roomNo}]")
            hangUpCall()
            reportRefuseOrCancel()
            if (callView is GroupCallView) {
                ToastUtils2.show(R.string.ys_mt_mediacall_end_call_toast)
            }
            finishCall(false)
        }

        // Answer path. It shows the connecting text, starts the server and then runs answerCall on
        // the IO dispatcher so the network request leaves the caller's thread. The answer step is
        // reported right away, without waiting for the enter-room result.
        override fun clearState() {
            Logger.d("answerCall===点了接听[roomNo:${roomParam?.roomNo}]")
            callView?.overlay?.setLoadingText(context.resources.getString(R.string.ys_mt_mediacall_connecting), true)
            EzmHelper.getInstance().startServer()
            GlobalScope.launch(Dispatchers.IO) {
                answerCall()
            }
            CallStatusReporter.Builder().setCalledAccountWithDevice(EzmHelper.getInstance().accountId)
                .setRoomNo(roomParam?.roomNo)
                .setStep(CallStatusReporter.CallStep.Receiver_Answer.step)
                .build()
                .sendCallStatus()
        }

        // Returns roomParam's video flag, and false when roomParam is null.
        override fun isAudioMuted(): Boolean {
            return roomParam?.videoOn == true
        }

        // Microphone permission check, combined with the audio flag in isInMeeting.
        override fun canUseAudio(ctx: Context): Boolean {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        }

        // Camera permission check, combined with the video flag in isConnected.
        override fun hasRequiredPermission(ctx: Context): Boolean {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        }

        // True only when the audio flag is on and the microphone permission is granted.
        // showFloatWindow passes it as the audio state.
        override fun isInMeeting(): Boolean {
            return roomParam?.audioOn == true && canUseAudio(context)
        }

        // True only when the video flag is on and the camera permission is granted.
        // showFloatWindow passes it as the video state.
        override fun isConnected(): Boolean {
            return roomParam?.videoOn == true && hasRequiredPermission(context)
        }

        // Switches the audio flag and audio sending. A toast appears only on a real change. For
        // example, with audioOn false and on=true, the notification service is started, the
        // audio-on toast shows, and then audioOn becomes true and sending is enabled. The own
        // account is pushed back to the view, and the float window gets both flags.
        override fun setVideoOn(on: Boolean) {
            var skipToast = false
            if (on && roomParam?.audioOn == false) {
                startCallNotification()
                skipToast = true
                ToastUtils2.show(R.string.ys_mt_room_toast_audio_on)
            }
            if (!skipToast && !on && roomParam?.audioOn == true) {
                skipToast = true
                ToastUtils2.show(R.string.ys_mt_room_toast_audio_off)
            }
            roomParam?.audioOn = on
            callSession?.setAudioSendEnabled(on)
            callView?.overlay?.onHide()
            callSession?.myAccount?.let { callView?.onAccountUpdated(it) }
            floatWindow?.setMediaState(roomParam?.videoOn ?: false, roomParam?.audioOn ?: false)
        }

        // Video counterpart of setVideoOn. A toast appears only when the flag really changes. The
        // overlay controls are enabled or disabled to match the new state before the own account
        // is pushed back to the view.
        override fun setCameraOn(on: Boolean) {
            var skipToast = false
            if (on && roomParam?.videoOn == false) {
                skipToast = true
                ToastUtils2.show(R.string.ys_mt_room_toast_video_on)
            }
            if (!skipToast && !on && roomParam?.videoOn == true) {
                ToastUtils2.show(R.string.ys_mt_room_toast_video_off)
            }
            roomParam?.videoOn = on
            callSession?.setVideoSendEnabled(on)
            callView?.overlay?.onClose()
            callView?.overlay?.setControlsEnabled(on)
            callSession?.myAccount?.let { callView?.onAccountUpdated(it) }
            floatWindow?.setMediaState(roomParam?.videoOn ?: false, roomParam?.audioOn ?: false)
        }

        override fun getCurrentAccount(): Models.Account? {
            return callSession?.selectedAccount
        }

        override fun getHostAccount(): Models.Account? {
            return callSession?.sharingAccount
        }

        override fun getLocalAccount(): Models.Account? {
            return callSession?.myAccount
        }

        // Throws NullPointerException when no session exists, so views must call it only after the
        // call has been answered or created.
        override fun getAccountList(): List<Models.Account> {
            return callSession?.accountList ?: throw NullPointerException()
        }

        // Returns the first target, or null when the target list is null or empty.
        override fun getCallTarget(): MtCallTarget? {
            return if ((roomParam?.targets?.size ?: 0) > 0) {
                roomParam!!.targets!![0]
            } else {
                null
            }
        }

        // Flips speakerOn and asks the session to toggle the camera. When no session exists yet,
        // only the flag changes, and answerCall later applies it as backCamera.
        override fun start() {
            speakerOn = !speakerOn
            callSession?.toggleCamera()
        }

        // Opens the output chooser or toggles the route, as decided in showAudioMenuInternal.
        override fun attachAnchor(anchorView: View) {
            showAudioMenuInternal(anchorView)
        }

        override fun getActiveAudioDevice(): Pair<AudioRouterManager.AudioOutputDeviceType?, AudioDeviceInfo?>? {
            return AudioRouterController.currentRouterPair
        }

        override fun getAudioDevices(): Map<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo>? {
            return AudioRouterController.availableDevices
        }

        // addAccount routes the account to the main stream and selectAccount routes it to the sub
        // stream.
        override fun addAccount(account: Models.Account) {
            callSession?.pickMainStream(account)
        }

        override fun selectAccount(account: Models.Account) {
            callSession?.pickSubStream(account)
        }

        override fun initialize() {
            callSession?.enableVideoReceive()
        }

        override fun release() {
            callSession?.clearPicker()
        }

        // Returns the live map owned by this view model, so views see later additions and
        // removals.
        override fun getWaitingAccounts(): Map<String, Register.WaitingAccount> {
            return waitingAccounts
        }

        override fun removeAccount(account: Models.Account) {
            selectedAccountLiveData.value = account
        }

        override fun refresh() {
            selectedAccountLiveData.value = null
        }

        // Replaces whatever view is shown with a GroupCallView built around this same callbacks
        // object, and publishes it.
        override fun close() {
            callView?.onDestroy()
            callView = GroupCallView(context, this)
            contentViewLiveData.value = callView?.createView()
        }

        // Used by onAccountAdded to decide whether a share view may switch to the group layout.
        fun isNotSelected(): Boolean {
            return selectedAccountLiveData.value == null
        }

        // Returns the session's sharing flag, and false without a session.
        override fun isRinging(): Boolean {
            return callSession?.isSharing == true
        }

        // Compares against the session's sharing stream number. Without a session, the null never
        // equals an Int, so the result is false.
        override fun isStreamActive(id: Int): Boolean {
            return callSession?.sharingSdkNo == id
        }

        override fun setSharing(visible: Boolean) {
            videoFlagLiveData.value = visible
        }

        override fun setAudioMuted(visible: Boolean) {
            audioFlagLiveData.value = visible
        }

        override fun getFrameCache(): FrameCache? {
            return callSession?.frameCache
        }

        override fun getPresenter(): SharePicController? {
            return callSession?.presenter
        }

        // Requests the read-phone-state permission when PhoneStateChecker asks for it. Both
        // results are ignored here.
        override fun endCall() {
            if (PhoneStateChecker.shouldRequest()) {
                PermissionRequester.requestPermission(
                    context as FragmentActivity,
                    EzmPermissionItem.ReadPhoneStateCall,
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {}

                        override fun onCancel() {}
                    }
                )
            }
        }
    }

    /**
     * Lets the float window recognise the stream that is currently being shared.
     */
    private val viewListener = object : MediaCallPipHelper.StreamMatcher {
        override fun matches(id: Int): Boolean {
            return callSession?.sharingSdkNo == id
        }
    }

    /**
     * Scheduled 30 s after a one-to-one outgoing call starts. It only shows the timeout text and
     * leaves the call running.
     */
    private val timeoutRunnable = Runnable {
        callView?.overlay?.setLoadingText(context.getString(R.string.ys_mt_mediacall_tip_timeout), true)
    }

    /**
     * Scheduled 60 s after start for a single-target creator and for a callee. It marks the user's
     * own status Timeout. The creator then reports the timeout, notifies the SDK callback, shows
     * the no-response text and finishes after the 2 s delay, while a callee finishes at once.
     */
    private val noResponseRunnable = Runnable {
        updateSelfCallingStatus(Register.InviteStatus.Timeout)
        if (roomParam?.isMediaCallCreator == true) {
            reportCreatorTimeout()
            EzmSDK.getEzmMediaCallEventCallback()?.onTimeout(true)
            callView?.overlay?.setLoadingText(context.getString(R.string.ys_mt_mediacall_tip_noresponse), false)
            finishCall(true)
        } else {
            finishCall(false)
        }
    }

    /**
     * Session events arrive here and decide which layout callView holds as the call progresses.
     */
    private var sessionListener = object : RoomView {
        override fun getStreamView(streamId: Int): EzmTextureView? {
            return callView?.getStreamView(streamId)
        }

        override fun getPreviewView(streamId: Int): EzmTextureView? {
            return callView?.getTextureView(streamId)
        }

        override fun getRemoteView(streamId: Int): EzmTextureView? {
            return floatWindow?.getVideoView(streamId)
        }

        override fun isAccountEligible(account: Models.Account): Boolean {
            return callView?.isAccountVisible(account) ?: false
        }

        override val activity: Activity
            get() = context as Activity

        // Non-null assertion. callSession is constructed only after roomData has been assigned, in
        // start() or in answerCall().
        override val roomInfo: MtEnterRoomResponseData
            get() = roomData!!

        override val roomParam: RoomParam
            get() = this@MediaCallViewModel.roomParam!!

        // MediaCallController never reports a removal on its own; leaving members come as onAccountMuted.
        override fun onAccountRemoved(account: Models.Account) {}

        override fun hideLoading() {
            Logger.d("MediaCallViewModel===onCameraDisable[相机没有流]")
            callView?.overlay?.setOn(false)
        }

        // Ignored while ringing. Once connected, the float window follows the account of the first
        // stream id, and an empty list clears it.
        override fun onStreamIdsUpdated(result: List<Int>) {
            if (callView?.isConnected() == true) {
                callView?.onIdsReceived(result)
                if (result.size > 0) {
                    floatWindow?.updateAccount(callSession?.getAccountByStreamId(result[0]))
                } else {
                    floatWindow?.updateAccount(null)
                }
            }
        }

        // Re-picks the main stream for the account and restarts the current view.
        override fun onAccountUpdated(account: Models.Account) {
            Logger.d("MediaCallViewModel===onReloadData")
            callSession?.pickMainStream(account)
            callView?.onStart()
        }

        // With isFirst the call becomes connected: foreground notification, ringing stopped, call
        // timer started, both no-answer runnables cancelled, and the pair and main stream set.
        // Later accounts either grow a group view or move a single view to the group layout.
        override fun onAccountAdded(account: Models.Account, isFirst: Boolean) {
            waitingAccounts.remove(account.id)
            if (isFirst) {
                startCallNotification()
                NotificationSound.stopPlaying()
                startTimerTicker()
                removeTimeoutCallbacks()
                // The non-null assertion throws if the session has no own account at the first
                // join.
                callView?.onAccountPairChanged(account, callSession?.myAccount!!)
                callSession?.pickMainStream(account)
                if (callView is GroupCallView) {
                    callSession?.pickSubStream(account)
                    callView?.onAccountAdded(account)
                } else if (callView != null && !callView!!.isConnected()) {
                    AudioRouterController.startListening()
                    callView?.onDestroy()
                    // A one-to-one call stays single only while nobody else is waiting to join
                    callView = if (waitingAccounts.isEmpty() && roomParam?.isMediaCallJoin != true) {
                        SingleConnectedCallView(context, callbacks)
                    } else {
                        GroupCallView(context, callbacks)
                    }
                    contentViewLiveData.value = callView?.createView()
                }
                callVisibleLiveData.value = true
                floatWindow?.showStatusText("00:00")
            } else if (callView !is GroupCallView) {
                if (callView !is SingleShareCallView || callbacks.isNotSelected()) {
                    callSession?.pickSubStream(account)
                    callView?.onDestroy()
                    callView = GroupCallView(context, callbacks)
                    contentViewLiveData.value = callView?.createView()
                }
            } else {
                callSession?.pickSubStream(account)
                callView?.onAccountAdded(account)
            }
        }

        // The last remaining account leaving ends the call. Otherwise only that account is removed
        // from the view.
        override fun onAccountMuted(account: Models.Account, isLast: Boolean) {
            if (isLast) {
                ToastUtils2.show(R.string.ys_mt_mediacall_end_call_toast)
                finishCall(false)
            } else {
                callView?.onAccountRemoved(account)
            }
        }

        // When the account's video is active, it is re-picked as main stream if the view shows it
        // and as sub stream otherwise. The view is refreshed in both cases.
        override fun onAccountLeft(account: Models.Account) {
            if (account.videoState == Models.DeviceState.DS_Active) {
                if (callView?.isAccountVisible(account) == true) {
                    callSession?.pickMainStream(account)
                } else {
                    callSession?.pickSubStream(account)
                }
            }
            callView?.onAccountUpdated(account)
        }

        // Switches to SingleShareCallView unless the share view or the group view is already
        // shown. The shared account's share stream is picked in every case.
        override fun onSharingStarted(account: Models.Account) {
            if (callView !is SingleShareCallView && callView !is GroupCallView) {
                callView?.onDestroy()
                callView = SingleShareCallView(context, callbacks)
                contentViewLiveData.value = callView?.createView()
            }
            callView?.onAccountUpdated(account)
            callSession?.pickShareStream(account)
        }

        // In landscape a dialog is requested through dialogLiveData. Otherwise the share view is
        // swapped back via switchToAnswerView.
        override fun refreshRoom() {
            if (landscape) {
                dialogLiveData.value = true
            } else {
                switchToAnswerView()
            }
        }

        // The end toast is skipped when the activity is already closing or the call has finished.
        // finishCall is still called, and it returns at once if finished is set.
        override fun finishRoom() {
            val activity = context as Activity
            if (!activity.isFinishing && !activity.isDestroyed && !finished) {
                ToastUtils2.show(R.string.ys_mt_mediacall_end_call_toast)
            }
            finishCall(false)
        }

        // Reports the user's own Hangup status. The kick-out toast appears only when another
        // device accepted the call.
        override fun onRequestAnswered(acceptedByOther: Boolean) {
            updateSelfCallingStatus(Register.InviteStatus.Hangup)
            if (acceptedByOther) {
                ToastUtils2.show(R.string.ys_mt_mediacall_kickout_toast)
            }
            finishCall(false)
        }

        override fun showToast(msg: String) {
            callView?.overlay?.setLoadingText(msg, false)
        }

        // Reports Abnormal for the user's own status and ends the call at once.
        override fun showLoading() {
            updateSelfCallingStatus(Register.InviteStatus.Abnormal)
            finishCall(false)
        }
    }

    /**
     * Must be called once, before any other method, because it sets context. roomData is null for
     * an incoming call that is not answered yet. isAnswered shows the overlay once the view is
     * attached.
     */
    fun start(ctx: Context, roomData: MtEnterRoomResponseData?, roomParam: RoomParam, container: FrameLayout, isAnswered: Boolean) {
        context = ctx
        this.roomData = roomData
        this.roomParam = roomParam
        roomNo = roomParam.roomNo
        membersLiveData.value = mutableListOf(roomParam.nickname ?: "")
        if ((roomParam.targets?.size ?: 0) > 0) {
            targetNickname = roomParam.targets!![0].nickname
        }
        Logger.d("MediaCallViewModel===start:$roomParam")
        initialVideoOn = roomParam.videoOn

        // Waiting accounts stored by room number before this screen existed. They are copied and
        // then removed from the cache so that they are used only once.
        val cachedWaiting = MediaCallInvokeHelper.waitingAccounts[roomParam.roomNo] as Map<String, Register.WaitingAccount>?
        if ((cachedWaiting?.size ?: 0) > 0) {
            waitingAccounts.putAll(cachedWaiting!!)
            MediaCallInvokeHelper.waitingAccounts.remove(roomParam.roomNo)
        }

        // Lets the SDK ask whether the call is still ringing and who created it, and ask for the
        // float window when the app goes to the background. The window appears only with overlay
        // permission, an enabled policy, an interactive screen and an unlocked keyguard.
        EzmSDK.setEzmLifecycleCallback(CallLifecycleCallback(object : CallLifecycleCallback.CallStateListener {
            override fun isCalling(): Boolean {
                return callView != null && !callView!!.isConnected()
            }

            override fun isCallCreator(): Boolean {
                return roomParam.isMediaCallCreator
            }

            override fun endCallInBackground() {
                Logger.d("MediaCallViewModel===showFloatWin===isInteractive:${powerManager?.isInteractive}")
                if (OverlayPermissionHelper.getInstance().canDrawOverlays(ctx) && !FloatWindowPolicy.isDisabled()) {
                    if (powerManager?.isInteractive == true && keyguardManager?.isKeyguardLocked == false) {
                        showFloatWindow(ctx as Activity)
                    }
                }
            }
        }))

        // A caller already holds room data, so its session starts here. A callee's session is
        // built later in answerCall.
        if (roomData != null) {
            callSession = MediaCallController(sessionListener)
            callSession!!.startCall()
        }

        // Creator branch. More than one target gives a group view with no timers. For example,
        // three targets give GroupCallView, and one target gives SingleCallView plus the 30 s and
        // 60 s runnables.
        if (roomParam.isMediaCallCreator) {
            AudioRouterController.setStateCallCreate()
            if ((roomParam.targets?.size ?: 0) > 1) {
                callView = GroupCallView(ctx, callbacks)
            } else {
                isSingleTargetCall = true
                EzmSDK.getEzmHandler().postDelayed(timeoutRunnable, 30000L)
                EzmSDK.getEzmHandler().postDelayed(noResponseRunnable, 60000L)
                callView = SingleCallView(ctx, callbacks)
            }
            requestCalling(roomParam.targets)
        } else {
            AudioRouterController.setStateCallReceive()
            EzmSDK.getEzmHandler().postDelayed(noResponseRunnable, 60000L)
            callView = if (roomParam.isMediaCallJoin) {
                GroupCallView(ctx, callbacks)
            } else {
                SingleCallView2(ctx, callbacks)
            }
            updateSelfCallingStatus(Register.InviteStatus.Waiting)
            if (isAnswered) {
                // Posted so that it runs after createView() below has attached the view and its
                // overlay.
                EzmSDK.getEzmHandler().post {
                    callView?.overlay?.onShow()
                }
            }
        }

        // callView is non-null here because every branch above assigns it.
        container.addView(callView!!.createView())
        NotificationSound.startRinging()
        // Watches for video stalls once a second until the call connects and the call timer takes
        // over.
        startRefreshTicker()
    }

    /**
     * Enters the room for an incoming call. Only a successful response with no existing session
     * builds and starts a MediaCallController. A failed response shows the message and ends the
     * call.
     */
    fun answerCall() {
        Logger.d("answerCall===enterConference:请求入会接口")
        MeetingApi.enterRoomByDevice(
            roomParam?.roomNo,
            roomParam?.password,
            EzmHelper.getInstance().deviceId,
            null,
            EzmHelper.getInstance().lineGroupId,
            roomParam?.nickname,
            roomParam?.inviterAccId,
            EzmSDK.getEzmListener().requestUsernameEn(),
            roomParam?.webinarCode,
            object : YsCallback<BaseResponse<MtEnterRoomResponseData>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                }

                override fun onNext(response: BaseResponse<MtEnterRoomResponseData>) {
                    if (!response.succeed()) {
                        ToastUtils2.show(response.msg)
                        finishCall(false)
                        return
                    }
                    // A session already exists, so a repeated answer result is dropped.
                    if (roomData != null || callSession != null) {
                        return
                    }

                    // The room was entered but the screen is closing or gone, so no session is
                    // created for it.
                    if (context is Activity) {
                        if ((context as Activity).isFinishing) {
                            Logger.d("answerCall===接听成功，但是Activity已关闭，return")
                            return
                        }
                        if ((context as Activity).isDestroyed) {
                            Logger.d("answerCall===接听成功，但是Activity已关闭，return")
                            return
                        }
                    }

                    Logger.d("answerCall===接听成功")
                    updateSelfCallingStatus(Register.InviteStatus.Accepted)
                    roomData = response.data
                    val newSession = MediaCallController(sessionListener)
                    // backCamera has to be set before startCall so that the camera choice made
                    // while ringing applies from the start.
                    newSession.backCamera = speakerOn
                    callSession = newSession
                    callSession?.startCall()
                }
            }
        )
    }

    /**
     * Forwards the device map to the view. Without a Bluetooth headset any open output popup is
     * closed. With one, the Bluetooth connect permission is requested first if it is missing, and
     * the popup is refreshed only after it is granted. A null map does nothing beyond the
     * forwarding.
     */
    fun onExitOutputDevice(event: ExitOutputDeviceChangeEvent) {
        callView?.onAudioDevicesChanged(event.hashMap)
        val map = event.hashMap
        if (map != null) {
            var hasBluetooth = false
            for (entry in map) {
                if (entry.key == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                    hasBluetooth = true
                    break
                }
            }
            if (!hasBluetooth) {
                if (outputPopup != null) {
                    outputPopup!!.close()
                }
                outputPopup = null
                return
            }
            if (!PermissionX.isGranted(context, EzmPermissionItem.BluetoothConnectCall.androidName)) {
                PermissionRequester.requestPermission(
                    context as Activity,
                    EzmPermissionItem.BluetoothConnectCall,
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            refreshOutputPopup()
                            callView?.overlay?.onResume()
                        }

                        override fun onCancel() {}
                    }
                )
                return
            }
            refreshOutputPopup()
        }
    }

    /**
     * Toasts the new route only when it differs from outputType. For example, speaker to Bluetooth
     * shows the Bluetooth toast, and a second Bluetooth event shows none. The view and the popup
     * are updated in both cases.
     */
    fun onActiveOutputDevice(event: ActiveOutputDeviceChangeEvent) {
        val activeType = event.pair.first
        if (outputType != activeType) {
            outputType = activeType
            when (outputType) {
                AudioRouterManager.AudioOutputDeviceType.SPEAKER ->
                    ToastUtils2.show(R.string.ys_sound_play_speaker)
                AudioRouterManager.AudioOutputDeviceType.EARPIECE ->
                    ToastUtils2.show(R.string.ys_sound_play_headset)
                AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE ->
                    ToastUtils2.show(R.string.ys_sound_play_line)
                AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET ->
                    ToastUtils2.show(R.string.ys_sound_play_bluetooth)
                else -> {}
            }
        }
        callView?.onAudioOutputChanged(event.pair)
        refreshOutputPopup()
    }

    /**
     * A creator whose call is still ringing cancels the invite to the target as Interrupt. Anyone
     * else reports Interrupt as their own status. The call then ends at once.
     */
    fun onPhoneCall(event: MtOnPhoneCallEvent) {
        if (roomParam?.isMediaCallCreator == true) {
            if (callView == null || callView!!.isConnected()) {
                updateSelfCallingStatus(Register.InviteStatus.Interrupt)
            } else {
                cancelCall(Register.InviteStatus.Interrupt)
            }
        } else {
            updateSelfCallingStatus(Register.InviteStatus.Interrupt)
        }
        ToastUtils2.show(R.string.ys_mt_mediacall_calling_interrupt_toast)
        finishCall(false)
    }

    /**
     * Sends the same hang-up or cancel status as a manual hang-up, then ends the call without the
     * delay.
     */
    fun onExitRoom(event: MtExitRoomEvent) {
        Logger.d("onFinish(isManual:${event.isManual})===退出登录导致退出,onHangUpF")
        hangUpCall()
        finishCall(false)
    }

    /**
     * Screen off with the user's own video active stops video sending and marks it pending. On
     * screen on, after 500 ms, sending resumes only if the event is present or the screen was
     * paused. Otherwise the pending mark stays for the next screen-on.
     */
    fun onScreenOnOff(event: ScreenOnOffEvent) {
        Logger.d("ScreenOnOffEvent===screenOn:${event.screenOn} isPresent:${event.isPresent}")
        if (event.screenOn) {
            if (videoRestorePending) {
                EzmSDK.getEzmHandler().postDelayed({
                    if (event.isPresent || isPaused) {
                        Logger.d("ScreenOnOffEvent===needRestoreVideoState")
                        callSession?.setVideoSendEnabled(true)
                        videoRestorePending = false
                    }
                }, 500L)
            }
        } else {
            val myAccount = callSession?.myAccount
            if (myAccount?.videoState == Models.DeviceState.DS_Active) {
                videoRestorePending = true
                callSession?.setVideoSendEnabled(false)
            } else {
                videoRestorePending = false
            }
        }
    }

    /**
     * Ends the call only for the matching room and only once.
     */
    fun onMediaCallCancel(event: MtMediaCallCancelEvent) {
        Logger.d("MtMediaCallCancelEvent===对方挂断[${event.roomNo == roomParam?.roomNo}]")
        if (event.roomNo == roomParam?.roomNo && !finished) {
            ToastUtils2.show(R.string.ys_mt_mediacall_tip_hangup_other)
            finishCall(false)
        }
    }

    /**
     * Acts only while ringing in the matching room. Each terminal status maps to a message that is
     * shown before the delayed finish. Unmapped statuses, such as Waiting, leave the call
     * untouched.
     */
    fun onWaitingUpdate(event: MtOnWaitingUpdate) {
        if (event.waitingAccount.roomNo == roomParam?.roomNo && callView != null && !callView!!.isConnected()) {
            val status = event.waitingAccount.status
            val textRes = when (status) {
                Register.InviteStatus.Busy -> R.string.ys_mt_room_call_target_busy_msg
                Register.InviteStatus.Rejected -> R.string.ys_mt_room_call_toast_rejected
                Register.InviteStatus.Timeout -> R.string.ys_mt_room_call_toast_timeout_local
                Register.InviteStatus.Interrupt -> R.string.ys_mt_mediacall_tip_interrupt_other
                Register.InviteStatus.Hangup -> R.string.ys_mt_mediacall_tip_hangup_other
                Register.InviteStatus.Canceled, Register.InviteStatus.Removed, Register.InviteStatus.Error -> R.string.ys_mt_room_call_toast_canceled
                Register.InviteStatus.AcceptedByOther -> R.string.ys_mt_mediacall_call_answered_by_other_toast
                else -> 0
            }
            if (textRes != 0) {
                callView?.overlay?.setLoadingText(context.getString(textRes), false)
                finishCall(true)
            }
        }
    }

    /**
     * Broadcast about any invited account in this room. Events for the user's own account id are
     * ignored after the callee check. Ringing calls may end on the target's status, and connected
     * calls either end or grow their waiting list.
     */
    fun onWaitingBroadcast(event: MtOnWaitingBroadcast) {
        Logger.d("MediaCall===onMessageEvent===nickname:${event.waitingAccount.nickname} status:${event.waitingAccount.status} roomNo:${event.waitingAccount.roomNo}")

        if (event.waitingAccount.roomNo != roomParam?.roomNo) {
            return
        }

        // A callee that has not answered yet only keeps track of who is still waiting
        if (roomParam != null && roomParam!!.isMediaCallCreator == false && callView != null && !callView!!.isConnected()) {
            Logger.d("MtOnWaitingBroadcast===被叫未接听，不处理===nickname:${event.waitingAccount.nickname} status:${event.waitingAccount.status} roomNo:${event.waitingAccount.roomNo}")
            if (event.waitingAccount.status == Register.InviteStatus.Waiting) {
                waitingAccounts[event.waitingAccount.id] = event.waitingAccount
            } else {
                waitingAccounts.remove(event.waitingAccount.id)
            }
            return
        }

        val nickname = RoomPresenterUtil.getWaitingDisplayNickname(event.waitingAccount)
        // Skips broadcasts about the user's own account.
        if (EzmHelper.getInstance().getAccountData().account.id != event.waitingAccount.id) {
            Logger.d("MediaCall===收到广播===roomNo:${event.waitingAccount.roomNo} nickname:${nickname} status:${event.waitingAccount.status} callId:${event.waitingAccount.callId}")

            val showingCallView = callView != null && !callView!!.isConnected()

            // Still ringing here means a creator's call, because an unanswered callee already
            // returned above.
            if (showingCallView) {
                // With one target, any terminal status ends the call after showing its message.
                // Timeout also sends the creator timeout report.
                if (isSingleTargetCall) {
                    val textRes = when (event.waitingAccount.status) {
                        Register.InviteStatus.Busy -> R.string.ys_mt_room_call_target_busy_msg
                        Register.InviteStatus.Rejected -> R.string.ys_mt_room_call_toast_rejected
                        Register.InviteStatus.Timeout -> R.string.ys_mt_mediacall_tip_noresponse
                        Register.InviteStatus.Canceled, Register.InviteStatus.Removed -> R.string.ys_mt_room_call_toast_self_canceled
                        Register.InviteStatus.Interrupt -> R.string.ys_mt_mediacall_tip_interrupt_other
                        Register.InviteStatus.Hangup, Register.InviteStatus.Abnormal -> R.string.ys_mt_mediacall_tip_hangup_other
                        else -> 0
                    }
                    if (event.waitingAccount.status == Register.InviteStatus.Timeout) {
                        reportCreatorTimeout()
                    }
                    if (textRes != 0) {
                        callView?.overlay?.setLoadingText(context.getString(textRes), false)
                        finishCall(true)
                    }
                } else {
                    // With several targets, only the first target's nickname can end the ringing
                    // call. Its waiting entry is still updated afterwards.
                    if (targetNickname == event.waitingAccount.nickname) {
                        val textRes = when (event.waitingAccount.status) {
                            Register.InviteStatus.Interrupt -> R.string.ys_mt_mediacall_tip_interrupt_other
                            Register.InviteStatus.Hangup -> R.string.ys_mt_mediacall_tip_hangup_other
                            Register.InviteStatus.Canceled -> R.string.ys_mt_room_call_toast_canceled
                            else -> 0
                        }
                        if (textRes != 0) {
                            callView?.overlay?.setLoadingText(context.getString(textRes), false)
                            finishCall(true)
                        }
                        if (event.waitingAccount.status == Register.InviteStatus.Waiting) {
                            waitingAccounts[event.waitingAccount.id] = event.waitingAccount
                        } else {
                            waitingAccounts.remove(event.waitingAccount.id)
                        }
                    }
                }
            } else {
                // Connected in a non-group view: a status from an account already in the session
                // means the peer ended. The mapped message is shown and the call finishes after
                // the delay, and the event is not handled further.
                if (callView !is GroupCallView && callSession?.containsAccountId(event.waitingAccount.id) == true) {
                    val textRes = when (event.waitingAccount.status) {
                        Register.InviteStatus.Interrupt -> R.string.ys_mt_mediacall_tip_interrupt_other
                        Register.InviteStatus.Hangup -> R.string.ys_mt_mediacall_tip_hangup_other
                        Register.InviteStatus.Abnormal -> R.string.ys_mt_mediacall_tip_abnormal_other
                        else -> 0
                    }
                    if (textRes != 0) {
                        callView?.overlay?.setLoadingText(context.getString(textRes), false)
                        finishCall(true)
                    }
                    return
                }
                // Otherwise a Waiting status adds the account to the view, and every terminal
                // status removes its waiting entry from the view.
                when (event.waitingAccount.status) {
                    Register.InviteStatus.Waiting -> onAccountJoinedInternal(event.waitingAccount)
                    Register.InviteStatus.Busy, Register.InviteStatus.Rejected, Register.InviteStatus.Timeout,
                    Register.InviteStatus.Canceled, Register.InviteStatus.Error, Register.InviteStatus.Removed,
                    Register.InviteStatus.Interrupt, Register.InviteStatus.Hangup -> callView?.onWaitingAccountRemoved(event.waitingAccount)
                    else -> {}
                }
            }
        }
    }

    /**
     * Does nothing when the view already has the account. A single connected or share view is
     * first replaced by GroupCallView, and the float window text resets to 00:00.
     */
    private fun onAccountJoinedInternal(account: Register.WaitingAccount) {
        if (callView != null && !callView!!.hasAccountId(account.id)) {
            if (callView is SingleConnectedCallView || callView is SingleShareCallView) {
                callView?.onDestroy()
                callView = GroupCallView(context, callbacks)
                contentViewLiveData.value = callView!!.createView()
                floatWindow?.showStatusText("00:00")
            }
            callView?.onWaitingAccount(account)
        }
    }

    /**
     * Sends the user's own status with version 1. The call id comes from the first target, or is
     * empty when there are no targets.
     */
    private fun updateSelfCallingStatus(status: Register.InviteStatus) {
        Logger.d("updateSelfCallingStatus===更新自己的状态$status")
        var callId: String? = null
        if (roomParam?.targets != null && !roomParam!!.targets!!.isEmpty()) {
            callId = roomParam!!.targets!![0].callId
        }
        lastWaitingAccount = Register.WaitingAccount.newBuilder()
            .setId(EzmHelper.getInstance().getAccountData().account.id)
            .setStatus(status)
            .setVersion(1)
            .setRoomNo(roomParam?.roomNo)
            .setCallId(callId ?: "")
            .build()
        VcsServer.getInstance().accountStatusUpdate(lastWaitingAccount!!)
    }

    /**
     * Cancels only the first target, using its own call id and the given status.
     */
    private fun cancelCall(status: Register.InviteStatus) {
        Logger.d("cancelCall===取消呼叫$status")
        if (roomParam?.targets != null && !roomParam!!.targets!!.isEmpty()) {
            val target = roomParam!!.targets!![0]
            VcsServer.getInstance().callCancelAccounts(
                roomParam?.roomNo,
                mutableListOf(
                    Register.WaitingAccount.newBuilder()
                        .setId(target.accountId)
                        .setNickname(target.nickname)
                        .setPortrait(target.portrait)
                        .setRoomNo(roomParam?.roomNo)
                        .setCallId(target.callId ?: "")
                        .setStatus(status)
                        .setVersion(1)
                        .build()
                )
            )
        }
    }

    /**
     * Invites every target and adds the user's own entry as Accepted with a fresh call id. Call
     * type is 3 for a group conference, 2 for video and 1 otherwise. Nothing is sent when the
     * target list is null or empty.
     */
    private fun requestCalling(targets: ArrayList<MtCallTarget>?) {
        try {
            val accountIds = StringBuilder()
            val waitingList = ArrayList<Register.WaitingAccount>()
            val callType = if (roomData?.conf != null && roomData!!.conf!!.type == MtConference.TYPE_CALL_GROUP) {
                3
            } else if (roomParam?.videoOn == true) {
                2
            } else {
                1
            }
            if (targets != null && targets.size > 0) {
                for (target in targets) {
                    accountIds.append(target.accountId).append(",")
                    waitingList.add(
                        Register.WaitingAccount.newBuilder()
                            .setId(target.accountId)
                            .setNickname(target.nickname)
                            .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(target.nicknameEn))
                            .setPortrait(target.portrait)
                            .setRoomNo(roomParam?.roomNo ?: "")
                            .setStatus(Register.InviteStatus.Waiting)
                            .setCallId(target.callId ?: "")
                            .setCallType(callType)
                            .setRoomPwd(roomData?.room?.password ?: "")
                            .setVersion(1)
                            .build()
                    )
                }
                // The own entry is taken from the session's own account, with empty strings when
                // no session exists.
                val myAccount = callSession?.myAccount
                lastWaitingAccount = Register.WaitingAccount.newBuilder()
                    .setId(myAccount?.id ?: "")
                    .setNickname(myAccount?.nickname ?: "")
                    .setExtendInfo(myAccount?.extendInfo ?: "")
                    .setPortrait(myAccount?.portrait ?: "")
                    .setStatus(Register.InviteStatus.Accepted)
                    .setRoomNo(roomParam?.roomNo ?: "")
                    .setCallId(EzmSDK.randomUUID())
                    .setCallType(callType)
                    .setRoomPwd(roomData?.room?.password ?: "")
                    .setVersion(1)
                    .build()
                waitingList.add(lastWaitingAccount!!)
                // Drops the trailing comma. For example, targets a and b give "a,b," and then
                // "a,b".
                cancelCallIds = if (accountIds.length > 0) {
                    accountIds.dropLast(1).toString()
                } else {
                    ""
                }
                Logger.d("requestCallingStatus===发送呼叫:${waitingList.size}")
                VcsServer.getInstance().call(roomParam?.roomNo ?: "", false, waitingList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops the stall monitor first because each tick here also runs monitorVideoStall. The
     * interval emits immediately. Tick 75 gives 75/60=1 and 75%60=15, which shows as "01:15" in
     * the timer LiveData and in the float window.
     */
    private fun startTimerTicker() {
        stopRefreshTicker()
        // The null check keeps a second join from starting a second timer.
        if (timeoutDisposable == null) {
            Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        timeoutDisposable = d
                    }

                    override fun onNext(tick: Long) {
                        onTick(tick)
                    }

                    private fun onTick(tick: Long) {
                        val minutes = tick / 60
                        val seconds = tick % 60
                        callSession?.presenter?.onTimerTick(tick)
                        callView?.onCountChanged(tick)
                        val timeString = String.format("%02d:%02d", minutes, seconds)
                        timerLiveData.value = timeString
                        floatWindow?.setStatusText(timeString)
                        callSession?.monitorVideoStall()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }
    }

    private fun stopTimer() {
        timeoutDisposable?.dispose()
        timeoutDisposable = null
    }

    /**
     * First tick after one second, then one per second. It only runs the stall check.
     */
    private fun startRefreshTicker() {
        if (timerDisposable == null) {
            Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        timerDisposable = d
                    }

                    override fun onNext(t: Long) {
                        callSession?.monitorVideoStall()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }
    }

    private fun stopRefreshTicker() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * More than two output devices open the popup, and a Bluetooth headset among them needs the
     * connect permission first. With two devices or fewer, the route toggles: when the speaker is
     * active the route goes to the earpiece, and in every other case it goes to the speaker.
     */
    private fun showAudioMenuInternal(anchorView: View) {
        val exitDevices = callbacks.getAudioDevices()
        val hasMultipleDevices = (exitDevices?.size ?: 0) > 2
        var hasBluetooth = false

        val devices = callbacks.getAudioDevices()
        if (devices != null && devices.size > 2) {
            for (key in devices.keys) {
                if (key == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                    hasBluetooth = true
                    break
                }
            }
        }

        if (hasBluetooth) {
            PermissionRequester.requestPermission(
                context as Activity,
                EzmPermissionItem.BluetoothConnectCall,
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        showOutputPopup(anchorView, hasBluetooth)
                    }

                    override fun onCancel() {}
                }
            )
        } else if (hasMultipleDevices) {
            showOutputPopup(anchorView, false)
        } else {
            // Only speaker and earpiece are available: toggle between them
            val active = callbacks.getActiveAudioDevice()
            if (active?.first == AudioRouterManager.AudioOutputDeviceType.SPEAKER) {
                callSession?.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.EARPIECE)
            } else {
                callSession?.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.SPEAKER)
            }
        }
    }

    /**
     * The popup is built around this view model so that it can call updateOutputLabels. While
     * screen sharing it shifts 50 left and moves its arrow by 50 to match.
     */
    private fun showOutputPopup(anchorView: View, hasBluetooth: Boolean) {
        outputPopup = OutputPopupContent(anchorView, this, hasBluetooth, R.layout.ezm_layout_mediacall_popup_choose_output)
            .gravity(129)
            .offsetY(-10)
            .focusable(false)
            .outsideTouchable(true)
        if (callView?.isScreenSharing() == true) {
            outputPopup?.offsetX(-50)
            outputPopup?.arrowOffset(50)
        }
        outputPopup?.showAtAnchor()
    }

    /**
     * Rebinds the shown popup's content and updates its labels. Any exception during this is
     * ignored, so a detached popup is left alone.
     */
    private fun refreshOutputPopup() {
        try {
            if (outputPopup != null && outputPopup!!.isShowing()) {
                val binding = PopupChooseOutputBinding.bind(outputPopup?.contentView!!)
                updateOutputLabels(binding)
            }
        } catch (e: Exception) {
            // The popup may already be detached; nothing to refresh then
        }
    }

    /**
     * First the check mark moves to the active route. Then the device map decides whether the
     * Bluetooth row is shown and which earphone label is used. The second block overwrites the
     * label, so an active earpiece with a wired headset present shows the wired label.
     */
    internal fun updateOutputLabels(bd: PopupChooseOutputBinding) {
        val activeOutput = callbacks.getActiveAudioDevice()
        if (activeOutput != null) {
            when (activeOutput.first) {
                AudioRouterManager.AudioOutputDeviceType.EARPIECE -> {
                    bd.ivSpeakerChecked.visibility = View.GONE
                    bd.ivEarphoneChecked.visibility = View.VISIBLE
                    bd.ivBluetoothChecked.visibility = View.GONE
                    bd.tvEarphone.setText(R.string.ys_mt_mediacall_headphone)
                }
                AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE -> {
                    bd.ivSpeakerChecked.visibility = View.GONE
                    bd.ivEarphoneChecked.visibility = View.VISIBLE
                    bd.ivBluetoothChecked.visibility = View.GONE
                    bd.tvEarphone.setText(R.string.ys_mt_mediacall_wired_earphone)
                }
                AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET -> {
                    bd.ivSpeakerChecked.visibility = View.GONE
                    bd.ivEarphoneChecked.visibility = View.GONE
                    bd.ivBluetoothChecked.visibility = View.VISIBLE
                }
                else -> {
                    bd.ivSpeakerChecked.visibility = View.VISIBLE
                    bd.ivEarphoneChecked.visibility = View.GONE
                    bd.ivBluetoothChecked.visibility = View.GONE
                }
            }
        }

        val exitDevices = callbacks.getAudioDevices()
        if (exitDevices != null) {
            var hasBluetooth = false
            var hasWired = false

            for (entry in exitDevices.entries) {
                if (entry.key == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                    val deviceName = entry.value.productName.toString()
                    // The Bluetooth name is resolved through a callback, so the text may be set
                    // after this method returns.
                    AudioRouterManager.getValidBluetoothName(deviceName, context) { validName ->
                        bd.tvBluetoothName.text = validName
                    }
                    hasBluetooth = true
                }
                if (entry.key == AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE) {
                    hasWired = true
                }
            }
            bd.layoutBluetooth.visibility = if (hasBluetooth) View.VISIBLE else View.GONE
            bd.tvEarphone.setText(if (hasWired) R.string.ys_mt_mediacall_wired_earphone else R.string.ys_mt_mediacall_headphone)
        }
    }

    /**
     * Creates the float window only once and reuses it afterwards. It shows the timer text when
     * connected and the waiting state while ringing, then moves the whole task to the background.
     */
    fun showFloatWindow(activity: Activity) {
        Logger.d("showFloatWin===")
        if (floatWindow == null) {
            floatWindow = MediaCallPipHelper(activity, viewListener)
        }
        floatWindow?.show()
        floatWindow?.setMediaState(callbacks.isConnected(), callbacks.isInMeeting())
        if (callView == null || callView!!.isConnected()) {
            floatWindow?.showStatusText(timerLiveData.value ?: "")
        } else {
            floatWindow?.showWaiting()
        }
        activity.moveTaskToBack(true)
    }

    /**
     * Refuses when the view already holds 15 or more streams. An app-supplied contact list
     * receives the current members as a filter, taken from the view or else built from session
     * accounts with id and role. Without one, the server member list screen is opened instead.
     */
    fun addMembers() {
        if ((callView?.getStreamCount() ?: 0) >= 15) {
            ToastUtils2.show(R.string.ys_mt_mediacall_limit_toast)
        } else if (EzmSDK.getEzmListener().useCustomContactList()) {
            var filterMembers: ArrayList<MtMemBean>? = callView?.getMembers()
            val excludeMembers: ArrayList<MtMemBean> = ArrayList()

            if (filterMembers == null) {
                filterMembers = ArrayList()
                val members = callSession?.accountList
                if (members != null) {
                    for (member in members) {
                        val memBean = MtMemBean()
                        memBean.id = member.id
                        memBean.role = member.role.number
                        filterMembers.add(memBean)
                    }
                }
            }

            // 2 when the call started with video, otherwise 1. The contact list receives it as the
            // calling type.
            val callingType = if (initialVideoOn) 2 else 1
            Logger.d("requestContactList===callingType:$callingType")

            EzmSDK.getEzmListener().requestContactList(
                context as Activity,
                filterMembers,
                excludeMembers,
                roomData?.conf,
                true,
                15,
                context.getString(R.string.ys_mt_mediacall_limit_toast),
                callingType
            ) { members -> onMemberInfoResult(this, members) }
        } else {
            inviteMembers(roomData?.conf?.id ?: "")
        }
    }

    /**
     * A null or empty result is ignored. Otherwise the chosen members are invited.
     */
    private fun onMemberInfoResult(viewModel: MediaCallViewModel, members: ArrayList<MtGetMemberBean>?) {
        Logger.d("requestContactList===onMemberInfoResult:${members?.size ?: "null"}")
        if (members != null && members.size > 0) {
            viewModel.addMembers(members)
        }
    }

    /**
     * An empty conference id does nothing. The waiting dialog is dismissed on both error and
     * response, and a successful list opens MemberListActivity with request code 4.
     */
    private fun inviteMembers(confId: String) {
        if (confId.isEmpty()) return

        (context as YsBaseActivity).showWaitingDialog()

        MeetingApi.getMemberList(confId, object : YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                LoginErrorToaster.showLoginError(e)
                (context as YsBaseActivity).dismissWaitingDialog()
            }

            override fun onNext(response: BaseResponse<ArrayList<MtGetMemberBean>>) {
                (context as YsBaseActivity).dismissWaitingDialog()
                if (response.succeed()) {
                    MemberListActivity.start(context as YsBaseActivity, roomData?.conf, response.data, 4)
                } else {
                    (context as YsBaseActivity).showToast(response.msg)
                }
            }
        })
    }

    /**
     * Runs on the IO dispatcher. Avatars are requested by account name, accounts the view already
     * shows are skipped, and each new member gets Waiting status with its own or a fresh call id.
     * The user's own Accepted entry is added last, and everything goes out in a single call.
     */
    fun addMembers(members: ArrayList<MtGetMemberBean>) {
        GlobalScope.launch(Dispatchers.IO) {
            val roomNo = roomData?.room?.no ?: ""
            val callType = if (initialVideoOn) 2 else 1
            val waitingAccounts = ArrayList<Register.WaitingAccount>()
            val portraitList = ArrayList<EzmUserPortraits>()

            for (member in members) {
                portraitList.add(EzmUserPortraits(member.account.name, null))
            }

            val portraitMap = LinkedHashMap<String, String>()

            EzmSDK.getEzmListener().requestAvatarAsync(portraitList) { portraits ->
                Logger.d("加人onMemberAdd===requestAvatarAsync:${portraits.size}")
                for (portrait in portraits) {
                    // A null or empty portrait is not stored, so the member's own one is used.
                    if (!portrait.portrait.isNullOrEmpty()) {
                        portraitMap[portrait.shortName] = portrait.portrait
                    }
                }

                // Read inside the avatar callback, so it reflects the view at callback time.
                val existingAccounts = callView?.getAccountIds()

                for (member in members) {
                    if (existingAccounts != null && existingAccounts.contains(member.account.id)) {
                        Logger.d("加人onMemberAdd===nickname:${member.account.nickname} roomNo:$roomNo 已存在,continue")
                        continue
                    }

                    val callId = member.callId ?: EzmSDK.randomUUID()
                    var portrait = portraitMap[member.account.name]
                    Logger.d("加人onMemberAdd===nickname:${member.account.nickname} roomNo:$roomNo callType:$callType callId:$callId portrait:$portrait")

                    if (portrait == null) {
                        portrait = member.account.portrait
                    }

                    waitingAccounts.add(
                        Register.WaitingAccount.newBuilder()
                            .setRoomNo(roomNo)
                            .setId(member.account.id)
                            .setNickname(member.account.nickname)
                            .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(member.account.nicknameEn))
                            .setPortrait(portrait ?: "")
                            .setStatus(Register.InviteStatus.Waiting)
                            .setCallId(callId)
                            .setVersion(1)
                            .setCallType(callType)
                            .setRoomPwd(roomData?.room?.password ?: "")
                            .build()
                    )

                    // In this debug mode, call info is also sent directly to each new member.
                    if (DebugConfig.getInstance().isCallMode && !DebugConfig.getInstance().isMqttAutoRelease) {
                        CallNotifier.sendCallInfo(
                            member.account.id,
                            roomData?.room?.no ?: "",
                            callId,
                            if (initialVideoOn) 2 else 1
                        )
                    }
                }

                waitingAccounts.add(
                    Register.WaitingAccount.newBuilder()
                        .setId(EzmHelper.getInstance().getAccountData().account.id)
                        .setNickname(EzmSDK.getEzmListener().requestUsername())
                        .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(EzmSDK.getEzmListener().requestUsernameEn()))
                        .setPortrait(
                            EzmHelper.getInstance().getPortrait()
                        )
                        .setStatus(Register.InviteStatus.Accepted)
                        .setRoomNo(roomData?.room?.no ?: "")
                        .setCallId(EzmSDK.randomUUID())
                        .setVersion(1)
                        .setCallType(callType)
                        .build()
                )

                Logger.d("加人onMemberAdd===call:${waitingAccounts.size}")
                VcsServer.getInstance().call(roomData?.room?.no ?: "", false, waitingAccounts)
            }
        }
    }

    /**
     * Returns from the share view to the single connected view and clears the selected account.
     * Any other view is only asked to show itself.
     */
    fun switchToAnswerView() {
        if (callView is SingleShareCallView) {
            callView?.onDestroy()
            callView = SingleConnectedCallView(context, callbacks)
            contentViewLiveData.value = callView!!.createView()
            callbacks.refresh()
        } else {
            callView?.onShow()
        }
    }

    fun onResume() {
        callView?.onResume()
    }

    /**
     * Stores the negation of landscapeMode before passing the original flag on to the view.
     */
    fun onConfigurationChanged(landscapeMode: Boolean, newContext: Context) {
        landscape = !landscapeMode
        callView?.onOrientationChanged(landscapeMode, newContext)
    }

    /**
     * Runs once. Later calls return at once. The delayed form waits 2000 ms before releasing and
     * closing, and it is used by the paths that have just put a message on the overlay.
     */
    private fun finishCall(delayed: Boolean) {
        if (finished) {
            Logger.d("MediaCallViewModel===onFinish onFinishConsumed,return")
            return
        }
        finished = true
        Logger.d("MediaCallViewModel===onFinish delay:$delayed")
        if (delayed) {
            EzmSDK.getEzmHandler().postDelayed(Runnable {
                releaseResources()
                finishActivity()
            }, 2000L)
        } else {
            releaseResources()
            finishActivity()
        }
    }

    /**
     * Closes this task and all AirActivity screens. It does nothing when context is not an
     * Activity.
     */
    private fun finishActivity() {
        if (context is Activity) {
            (context as Activity).finishAndRemoveTask()
            AirActivity.finishAll()
        }
    }

    private fun removeTimeoutCallbacks() {
        EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
        EzmSDK.getEzmHandler().removeCallbacks(noResponseRunnable)
    }

    /**
     * Releases the float window and pauses the view. The session applies face beauty here.
     */
    fun onPause() {
        isPaused = true
        floatWindow?.release()
        callSession?.applyFaceBeauty()
        callView?.onPause()
    }

    fun onStop() {
        callView?.onHide()
    }

    /**
     * Only a destroy that is not a finish posts a notification. A creator still ringing gets the
     * caller notification. A callee still ringing gets the incoming-call notification only while
     * the keyguard is unlocked. A connected call gets the calling notification.
     */
    fun onDestroyed(isFinishing: Boolean) {
        isPaused = false
        if (roomParam != null && !isFinishing) {
            if (callView != null && !callView!!.isConnected()) {
                if (roomParam!!.isMediaCallCreator) {
                    MediaCallNotificationHelper.showCallerNotification(context, roomParam!!)
                } else if (keyguardManager != null && !keyguardManager.isKeyguardLocked) {
                    MediaCallNotificationHelper.showIncomingCall(context, roomParam!!, true)
                }
            } else {
                MediaCallNotificationHelper.showCallingNotification(context, roomParam!!)
            }
        }
    }

    /**
     * Reports the creator timeout step with the caller id and the room number, which is null
     * without roomParam.
     */
    private fun reportCreatorTimeout() {
        val valueBuilder = CallStatusReporter.CallStep.Creator_Timeout.step
        CallStatusReporter.Builder().setCallerAccountId(EzmHelper.getInstance().accountId)
            .setRoomNo(if (roomParam != null) roomParam!!.roomNo else null)
            .setStep(valueBuilder)
            .build()
            .sendCallStatus()
    }

    /**
     * Reports only while ringing: a callee sends Receiver_Refuse, and the creator sends
     * Creator_Cancel with cancelCallIds.
     */
    private fun reportRefuseOrCancel() {
        if (callView != null && !callView!!.isConnected()) {
            if (roomParam != null && !roomParam!!.isMediaCallCreator) {
                CallStatusReporter.Builder().setCalledAccountWithDevice(EzmHelper.getInstance().accountId)
                    .setRoomNo(if (roomParam != null) roomParam!!.roomNo else null)
                    .setStep(CallStatusReporter.CallStep.Receiver_Refuse.step)
                    .build()
                    .sendCallStatus()
            } else {
                CallStatusReporter.Builder().setCallerAccountId(EzmHelper.getInstance().accountId)
                    .setRoomNo(if (roomParam != null) roomParam!!.roomNo else null)
                    .setStep(CallStatusReporter.CallStep.Creator_Cancel.step)
                    .setCalledAccountId(cancelCallIds)
                    .build()
                    .sendCallStatus()
            }
        }
    }

    /**
     * Connected, or no view at all, sends Hangup. A callee still ringing sends Rejected. A ringing
     * creator cancels the first target and asks for the cancel push with cancelCallIds.
     */
    private fun hangUpCall() {
        if (callView == null || callView!!.isConnected()) {
            updateSelfCallingStatus(Register.InviteStatus.Hangup)
        } else if (roomParam != null && roomParam!!.isMediaCallCreator == false) {
            updateSelfCallingStatus(Register.InviteStatus.Rejected)
        } else {
            cancelCall(Register.InviteStatus.Canceled)
            Logger.d("onHangUpF===requestCancelCallPush[请求挂断推送]")
            EzmSDK.getEzmListener().requestCancelCallPush(roomParam?.roomNo, cancelCallIds)
        }
    }

    /**
     * Hangs up only when a room was started, and does nothing once finished.
     */
    fun onBackPressed() {
        if (!finished) {
            if (roomParam != null) {
                hangUpCall()
            }
            finishCall(false)
        }
    }

    /**
     * Stops routing, notifications, sound, both no-answer runnables, the lifecycle hook, the float
     * window, the view, the session and both tickers, then clears the shared room number.
     */
    fun releaseResources() {
        AudioRouterController.stopListening()
        MediaCallNotificationHelper.cancelNotification()
        stopCallNotificationService()
        NotificationSound.stopPlaying()
        removeTimeoutCallbacks()
        EzmSDK.setEzmLifecycleCallback(null)
        floatWindow?.release()
        callView?.onDestroy()
        callSession?.release()
        stopTimer()
        stopRefreshTicker()
        roomNo = null
    }

    private fun stopCallNotificationService() {
        if (serviceIntent != null) {
            context.stopService(serviceIntent)
        }
    }

    /**
     * Starts the foreground notification service once, and only with microphone permission. In an
     * English locale the title is the first target's English nickname when it is set. In other
     * locales the English nickname is used only when the nickname is empty. With no targets the
     * title is the audio or video call title.
     */
    private fun startCallNotification() {
        if (serviceIntent == null && PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
            MediaCallNotificationHelper.cancelNotification()
            val titleRes = if (roomParam?.videoOn == true) {
                R.string.ys_mt_room_call_title_video
            } else {
                R.string.ys_mt_room_call_title_audio
            }
            var title = context.getString(titleRes)

            if (roomParam?.targets != null && roomParam!!.targets!!.size > 0) {
                title = roomParam!!.targets!![0].nickname
                val englishName = roomParam!!.targets!![0].nicknameEn
                if (LocaleHelper.getLocale() == Locale.ENGLISH) {
                    if (!TextUtils.isEmpty(englishName)) {
                        title = englishName
                    }
                } else if (TextUtils.isEmpty(title)) {
                    title = englishName
                }
            }

            var message = R.string.ys_mt_mediacall_calling_recovery_audio
            if (roomParam?.videoOn == true) {
                message = R.string.ys_mt_mediacall_calling_recovery_video
            }

            serviceIntent = Intent(context, MediaCallNotificationService::class.java).apply {
                putExtra("KEY_TITLE", title)
                putExtra("KEY_MESSAGE", context.getString(message))
            }

            // startForegroundService exists from API 26 on. Older versions start the service
            // normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }
    }
}
