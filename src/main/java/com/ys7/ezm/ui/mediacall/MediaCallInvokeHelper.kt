/*
 * Tracks one incoming media-call invitation at a time as process-wide state in a companion object.
 * startMediaCall posts to the SDK handler, where handleIncomingCall shows a float window or a
 * notification, reports Waiting to the server, arms a 62 s timeout and can start a background
 * polling coroutine. After that, server pushes (onWaitingUpdate), taps on the window (reject,
 * answer, body), phone interruptions, the timeout and the poll results can each end the call. Each
 * of these either shows a tip in the window for 2 s and then runs cancelRunnable, or shows a toast
 * and tears down at once. Every ending path reaches recycleWindow, which clears isCalling,
 * callRoomNo, callId and binding, removes both pending runnables and destroys the window.
 */
package com.ys7.ezm.ui.mediacall

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.pellalio.vcs.FloatCallBinding
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MediaCallNotificationHelper
import com.pellalio.vcs.NotificationSound
import com.pellalio.vcs.Register.InviteStatus
import com.pellalio.vcs.Register.WaitingAccount
import com.pellalio.vcs.RetrofitManager
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.VcsApi3
import com.pellalio.vcs.VcsServerUtil
import com.pellalio.vcs.WindowPopup
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtMediaCallCancelEvent
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtCallInfo
import com.ys7.ezm.util.CallStatusReporter
import com.ys7.ezm.util.ToastUtils2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import org.greenrobot.eventbus.EventBus

class MediaCallInvokeHelper {
    companion object INSTANCE {
        /**
         * Set to true only at the end of handleIncomingCall and back to false by recycleWindow;
         * hangUp and onPhoneCallInterrupt do nothing unless it is true.
         */
        var isCalling = false

        // room number of the current incoming call
        var callRoomNo: String? = null
            /**
             * Only this object writes the room number: handleIncomingCall sets it and
             * recycleWindow clears it, which also ends the polling loop.
             */
            private set
        /**
         * Written when a polling coroutine starts; the loop compares the current time against it
         * to stop after 60 000 ms.
         */
        private var callStartTime: Long = 0

        /**
         * State is cleared right away, but the window is destroyed later through a post to the SDK
         * handler, so it can stay on screen briefly after binding is already null. Any tip method
         * that runs in that gap takes its toast branch.
         */
        fun recycleWindow(cause: String, stopRingtone: Boolean,
                              cancelNotification: Boolean = true) {
            Logger.d("recycleWindow===cause:$cause stopRingtone:$stopRingtone")
            isCalling = false
            callRoomNo = null
            callId = null
            binding = null
            if (floatWindow != null) {
                EzmSDK.getEzmHandler().post(Runnable {
                    recycleFloatWindow()
                })

            }
            if (stopRingtone) {
                NotificationSound.stopPlaying()
            }
            if (cancelNotification) {
                MediaCallNotificationHelper.cancelNotification()
            }
            // Dropping both runnables keeps a finished call from later reporting Timeout or
            // running a second teardown.
            EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
            EzmSDK.getEzmHandler().removeCallbacks(cancelRunnable)
        }

        /**
         * The null check is repeated because this runs later on the handler, and another teardown
         * may already have destroyed the window.
         */
        private fun recycleFloatWindow() {
            if (floatWindow != null) {
                Logger.d("recycleWindow===do recycle")
                floatWindow?.destroy()
                floatWindow = null
            }
        }

        /**
         * Sends Hangup for the pending call with the current room and callId (empty if the call
         * had no targets), then tears down and stops the ringtone.
         */
        fun hangUp() {
            if (callRoomNo != null && isCalling) {
                Logger.d("hangupCall===ROOM_NO:" + callRoomNo + " 发送挂断")
                val account = WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance()
                        .accountData.account.id)
                    .setStatus(InviteStatus.Hangup)
                    .setRoomNo(callRoomNo ?: "")
                    .setCallId(callId ?: "")
                    .setVersion(1)
                    .build()
                VcsServerUtil.updateAccountStatus(account)
                recycleWindow("hangupCall", true)
            }
        }

        /**
         * 通话轨迹：记下进房或来电的一步，连同是否为会议和是否为发起方。
         */
        fun trace(step: String, isRoom: Boolean, isCreator: Boolean) {
            // Only logs; the value labelled callId3 is callRoomNo, and no state changes.
            Logger.d("MediaCallInvokeHelper===trace:$step isRoom:$isRoom isCreator:$isCreator callId3:$callRoomNo")
        }

        /**
         * 来电
         */
        fun startMediaCall(
            roomParam: RoomParam, noQuery: Boolean = false
        ) {
            // Posting means handleIncomingCall always runs on the SDK handler, whatever thread
            // calls this; noQuery set to true skips the polling loop.
            EzmSDK.getEzmHandler().post {
                handleIncomingCall(roomParam, noQuery)
            }
        }

        private fun handleIncomingCall(
            roomParam: RoomParam, noQuery: Boolean
        ) {
            // While a float window is shown, a second incoming call is ignored entirely and
            // callRoomNo/callId keep the first call's values. Without a float window, a new call
            // overwrites them.
            if (floatWindow != null) {
                return
            }
            // callId is reset first so a call without targets does not inherit the previous call's
            // id; only the first target's callId is used.
            callId = null
            callRoomNo = roomParam.roomNo
            if (roomParam.targets != null && roomParam.targets.size > 0) {
                callId = roomParam.targets[0].callId
            }
            // Removes timers left by an earlier call so they cannot fire against this one.
            EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
            EzmSDK.getEzmHandler().removeCallbacks(cancelRunnable)
            Logger.d("invokeIncomingCall===roomNo:" + roomParam.roomNo)

            val ezmLifecycleListener = EzmSDK.getEzmLifecycleListener()
            // A missing lifecycle listener counts as background, which sends the call to the
            // notification branch below.
            val isAppForeground = ezmLifecycleListener != null && ezmLifecycleListener.isAppForeground()
            var nickName: String? = null
            if (isAppForeground) {
                // In the foreground, overlay permission alone decides between the float window and
                // a plain incoming-call notification.
                val canDrawOverlays = Settings.canDrawOverlays(EzmSDK.getContext())
                if (canDrawOverlays) {
                    Logger.d("incomingCall[弹出悬浮窗通知]===$roomParam")
                    val view = LayoutInflater.from(EzmSDK.getContext()).
                    inflate(R.layout.ezm_layout_mediacall_pre_float_calling_inner, null, false)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The binding is kept in the shared field; the tip methods and the polling
                    // loop use it as the sign that a float window is showing.
                    binding = FloatCallBinding.bind(view)
                    if (roomParam.targets != null && roomParam.targets.size > 0) {
                        // The portrait and nickname come from the first target only; the !!
                        // requires the layout to contain floatAvatar.
                        Glide.with(EzmSDK.getContext())
                            .load(roomParam.targets[0].portrait)
                            .placeholder(R.drawable.ezm_mediacall_avatar_default)
                            .into(binding?.floatAvatar!!)
                        nickName = roomParam.targets[0].nickname
                        binding?.nicknameText?.setText(roomParam.targets[0].nickname)
                    }
                    Logger.d("incomingCall===nickname:" + roomParam.nickname +
                                    " isAppForeground:" + true +
                                    " callId:" + callId)

                    binding?.let {
                        it.answerIcon?.setImageResource(
                            if (roomParam.videoOn)
                                R.drawable.ezm_mediacall_answer_video
                            else R.drawable.ezm_mediacall_answer
                        )
                    }
                    // Meeting takes priority over video, and video over voice: a meeting with
                    // videoOn true still gets the meeting text.
                    if (roomParam.isCallTypeMeeting) {
                        binding?.tipText
                            ?.setText(R.string.ys_mt_mediacall_tip_invite_meeting)
                    } else {
                        if (roomParam.videoOn) {
                            binding?.tipText
                                ?.setText(R.string.ys_mt_mediacall_tip_invite_video)
                        } else {
                            binding?.tipText
                                ?.setText(R.string.ys_mt_mediacall_tip_invite_voice)
                        }
                    }
                    // Both handlers capture this roomParam, so the reject status and the answer
                    // screen use this call's room.
                    binding?.hangUpIcon?.setOnClickListener { v: View ->
                        onRejectClick(
                            roomParam,
                            v
                        )
                    }
                    binding?.answerIcon?.setOnClickListener { v: View ->
                        onAnswerClick(
                            roomParam,
                            v
                        )
                    }
                    // The window uses the application context and is tagged with the room number.
                    // Its title is null when there are no targets. Tapping its body opens the call
                    // screen without answering.
                    floatWindow = WindowPopup.create(EzmSDK.getContext().applicationContext as Application)
                    floatWindow!!.setContentView(view)
                            .setTag(roomParam.roomNo)
                            .setTitle(nickName)
                            .setGravity(Gravity.TOP)
                            .setShowListener(null)
                            .setY(UiUtils.dpToPx(EzmSDK.getContext(), 20f))
                            .setOnClickListener { popup: WindowPopup<*>?, clickedView: View ->
                                onWindowClick(roomParam, popup, clickedView)
                            }
                        .show()
                        // The ringtone is started here only in the float-window branch.
                        NotificationSound.startRinging()
                } else {
                    Logger.d("incomingCall[无悬浮窗权限，弹出通知]===$roomParam")
                    // Without overlay permission, binding stays null, so later updates for this
                    // call show a toast and tear down instead of showing a tip.
                    MediaCallNotificationHelper.showIncomingCall(EzmSDK.getContext(), roomParam)
                }
                Logger.d("postDelayed1===timeoutRunnable 62000")
                // Both foreground branches arm the same 62 s timeout. Polling returns at its first
                // check after 60 s without tearing down, so for an unanswered call this timer is
                // what sends Timeout and recycles.
                EzmSDK.getEzmHandler().postDelayed(timeoutRunnable, 62000)
                // Tells the server this account is now waiting on the room; callId falls back to
                // an empty string.
                val account = WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance()
                        .accountData.account.id)
                    .setStatus(InviteStatus.Waiting)
                    .setRoomNo(roomParam.roomNo)
                    .setCallId(callId ?: "")
                    .setVersion(1)
                    .build()
                VcsServerUtil.updateAccountStatus(account)
            } else {
                // In the background, the lock state, the screen state and overlay permission
                // decide which kind of notification to show.
                val keyguardManager = EzmSDK.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                val isKeyguardLocked = keyguardManager.isKeyguardLocked
                val powerManager = EzmSDK.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                val isScreenOn: Boolean
                isScreenOn = powerManager.isInteractive()
                val canDrawOverlays = Settings.canDrawOverlays(EzmSDK.getContext())
                Logger.d(
                        "incomingCall===isKeyguardLocked:$isKeyguardLocked isScreenOn:$isScreenOn canDrawOverlay:$canDrawOverlays"
                )
                // The custom notification needs all three conditions. For example, with the screen
                // off, a full-screen-intent notification is shown instead.
                if (!isKeyguardLocked && isScreenOn && canDrawOverlays) {
                    Logger.d("incomingCall[弹出自定义通知]===$roomParam")
                    MediaCallNotificationHelper.showCustomNotification(EzmSDK.getContext(), roomParam)
                } else {
                    Logger.d("incomingCall[弹出全屏意图通知]===$roomParam")
                    MediaCallNotificationHelper.showIncomingCall(EzmSDK.getContext(), roomParam, false, true)
                }

                // Same Waiting report and 62 s timeout as the foreground path, in the opposite
                // order.
                val account = WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance()
                        .accountData.account.id)
                    .setStatus(InviteStatus.Waiting)
                    .setRoomNo(roomParam.roomNo)
                    .setCallId(callId ?: "")
                    .setVersion(1)
                    .build()
                VcsServerUtil.updateAccountStatus(account)
                Logger.d("postDelayed2===timeoutRunnable 62000")
                EzmSDK.getEzmHandler().postDelayed(timeoutRunnable, 62000)
            }
            // Reached on every path except the early return for an existing window, which leaves
            // the first call's flag untouched.
            isCalling = true
            if (!noQuery) {
                startQueryLoop()
            }
        }

        /**
         * Shows the hang-up card at once and recycles 2 s later. That delay is posted as its own
         * lambda, not cancelRunnable, so the removeCallbacks calls in recycleWindow do not cancel
         * it.
         */
        private fun onRejectClick(roomParam: RoomParam, v: View) {
            binding?.hangUpCard?.visibility = View.VISIBLE
            binding?.callingCard?.visibility = View.GONE
            TransitionManager.beginDelayedTransition(binding?.callingCard!!)
                EzmSDK.getEzmHandler().postDelayed(
                {
                    recycleAfterHangUp()
                },
                2000
            )
            Logger.d("ivHangUp OnClick===accountStatusUpdate:Rejected")
            // Reports Rejected to the server, then sends a Receiver_Refuse step for this device's
            // account.
            val account = WaitingAccount.newBuilder()
                .setId(EzmHelper.getInstance()
                    .accountData.account.id)
                .setStatus(InviteStatus.Rejected)
                .setRoomNo(roomParam.roomNo)
                .setCallId(callId ?: "")
                .setVersion(1)
                .build()
            VcsServerUtil.updateAccountStatus(account)
            val accountId = EzmHelper.getInstance().getAccountId()
            CallStatusReporter.Builder()
                .setCalledAccountWithDevice(accountId)
                .setRoomNo(roomParam.roomNo)
                .setStep(CallStatusReporter.CallStep.Receiver_Refuse.step)
                .build()
                .sendCallStatus()
            // The ringtone stops now, although the window stays for the 2 s delay.
            NotificationSound.stopPlaying()
        }

        private fun recycleAfterHangUp() {
            Logger.d("ivHangUp==================")
            recycleWindow("ivHangUp click", true)
        }

        private fun onAnswerClick(roomParam: RoomParam, v: View) {
            // The last argument is true here and false for a tap on the window body. These are the
            // only two launch paths in this helper.
            MediaCallActivity.startCall(
                EzmSDK.getContext(),
                null,
                roomParam,
                true
            )
            recycleWindow("ivAnswer click", true)
        }

        private fun onWindowClick(roomParam: RoomParam, popup: WindowPopup<*>?, clickedView: View) {
            MediaCallActivity.startCall(
                EzmSDK.getContext(),
                null,
                roomParam,
                false
            )
            // Passing false leaves the ringtone playing after the window is gone, while the
            // notification is still cancelled.
            recycleWindow("click window", false)
        }

        /**
         * Reports Interrupt for a pending call. With a float window, a tip is posted to the
         * handler; without one, a toast is shown and teardown happens immediately.
         */
        fun onPhoneCallInterrupt() {
            if (isCalling) {
                Logger.d("onPhoneCallEvent===isOnIncomingCall:true accountStatusUpdate:Interrupt")
                val account = WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance()
                        .accountData.account.id)
                    .setStatus(InviteStatus.Interrupt)
                    .setRoomNo(callRoomNo)
                    .setCallId(callId ?: "")
                    .setVersion(1)
                    .build()
                VcsServerUtil.updateAccountStatus(account)
                if (binding != null) {
                    EzmSDK.getEzmHandler().post { showInterruptTip() }
                } else {
                    ToastUtils2.showMessageRes(R.string.ys_mt_mediacall_calling_interrupt_toast)
                    recycleWindow("onPhoneCallEvent===Interrupt binding is null2",
                        true
                    )
                }
            }
        }

        /**
         * binding is checked again because this runs after a post. Both timers are removed so the
         * timeout cannot report Timeout after Interrupt; the tip stays 2 s before cancelRunnable
         * recycles.
         */
        private fun showInterruptTip() {
            if (binding != null) {
                EzmSDK.getEzmHandler().removeCallbacks(cancelRunnable)
                EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
                Logger.d("onWaitingUpdate===show tvHangUpTip")
                binding?.hangUpCard!!.visibility = View.VISIBLE
                binding?.callingCard!!.visibility = View.GONE
                binding?.hangUpTipText!!.setText(R.string.ys_mt_mediacall_calling_interrupt_toast)
                TransitionManager.beginDelayedTransition(binding?.callingCard!!)
                EzmSDK.getEzmHandler().postDelayed(cancelRunnable, 2000)
            } else {
                ToastUtils2.showMessageRes(R.string.ys_mt_mediacall_calling_interrupt_toast)
                recycleWindow("onPhoneCallEvent===Interrupt binding is null1",
                    true
                )
            }
        }

        // waiting accounts per room number, keyed by account id
        val waitingAccounts = LruCache<String, MutableMap<String, WaitingAccount>>(5)
        /**
         * A room entry is created the first time a room is seen. Waiting adds or replaces the
         * account by id, and any other status removes it. The cache keeps 5 rooms, so a sixth room
         * evicts the least recently used entry.
         */
        fun onWaitingBroadcast(waitingAccount: WaitingAccount) {
            if (waitingAccounts[waitingAccount.roomNo] == null) {
                waitingAccounts.put(waitingAccount.roomNo, LinkedHashMap())
            }
            if (waitingAccount.status == InviteStatus.Waiting) {
                waitingAccounts[waitingAccount.roomNo]!![waitingAccount.id] = waitingAccount
            } else {
                waitingAccounts[waitingAccount.roomNo]!!.remove(waitingAccount.id)
            }
        }

        fun onWaitingUpdate(waitingAccount: WaitingAccount) {
            // `&&` binds tighter than `||`, so an update is dropped when its room differs from
            // callRoomNo, or when its callId differs and the status is not AcceptedByOther.
            // AcceptedByOther is still handled even when its callId differs from this device's.
            if (callRoomNo != waitingAccount.roomNo ||
                waitingAccount.callId != callId &&
                waitingAccount.status != InviteStatus.AcceptedByOther) {
                Logger.d("MediaCallInvokeHelper===[不处理onWaitingUpdate]ROOM_NO:$callRoomNo" +
                    " waitingAccount.roomNo:" + waitingAccount.roomNo +
                    " callId:" + callId +
                    " waitingAccount.callId:" + waitingAccount.callId)
                return
            }
            // Every status not listed below, such as Waiting or Accepted, maps to 0; nothing is
            // shown and the call goes on.
            Logger.d("MediaCallInvokeHelper===[处理onWaitingUpdate]")
            var toastResId = 0
            when (waitingAccount.status) {
                InviteStatus.Timeout -> toastResId = R.string.ys_mt_room_call_toast_timeout_local
                InviteStatus.Removed,
                InviteStatus.Error,
                InviteStatus.Canceled -> toastResId = R.string.ys_mt_room_call_toast_canceled

                InviteStatus.Busy -> toastResId = R.string.ys_mt_room_call_target_busy_msg

                InviteStatus.Interrupt -> toastResId = R.string.ys_mt_mediacall_tip_interrupt_other
                InviteStatus.Hangup -> toastResId = R.string.ys_mt_mediacall_tip_hangup_other
                InviteStatus.Rejected -> toastResId = R.string.ys_mt_room_call_toast_rejected
                InviteStatus.AcceptedByOther -> toastResId = R.string.ys_mt_mediacall_call_answered_by_other_toast
                else -> toastResId = 0
            }
            if (toastResId != 0) {
                val toast = EzmSDK.getContext().resources.getString(toastResId)

                // The choice between tip and toast is made now, but the work runs later on the
                // handler; each target method re-checks binding.
                if (binding != null) {
                    EzmSDK.getEzmHandler().post { this.showHangUpTip(toast) }
                } else {
                    EzmSDK.getEzmHandler().post { this.showToastAndRecycle(toast) }
                }
            }
        }

        /**
         * Same sequence as showInterruptTip with the server-derived message: the timers are
         * removed, the hang-up card shows the text, and the window closes 2 s later.
         */
        private fun showHangUpTip(toast: String) {
            if (binding != null) {
                EzmSDK.getEzmHandler().removeCallbacks(cancelRunnable)
                EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
                Logger.d("onWaitingUpdate===show tvHangUpTip===$toast")
                binding?.hangUpCard!!.visibility = View.VISIBLE
                binding?.callingCard!!.visibility = View.GONE
                binding?.hangUpTipText!!.text = toast
                TransitionManager.beginDelayedTransition(binding?.callingCard!!)
                EzmSDK.getEzmHandler().postDelayed(cancelRunnable, 2000)
            } else {
                ToastUtils2.showMessage(toast)
                recycleWindow("onWaitingUpdate binding is null1:$toast",
                        true
                )
            }
        }

        /**
         * Used when no float window was shown, for example in the notification paths; the toast
         * replaces the tip and teardown is immediate.
         */
        private fun showToastAndRecycle(toast: String) {
            Logger.d("onWaitingUpdate===recycleWindow===toast:$toast")
            ToastUtils2.showMessage(toast)
            recycleWindow("onWaitingUpdate binding is null2:$toast",
                    true
            )
        }

        /**
         * A single shared instance, so removeCallbacks can find it; it is used as the delayed
         * close 2 s after a tip.
         */
        private val cancelRunnable = Runnable {
            runCancel()
        }

        private fun runCancel() {
            recycleWindow("cancelRunnable", true)
        }

        /**
         * Also shared for removeCallbacks; it is posted 62 000 ms after an incoming call is set
         * up.
         */
        private val timeoutRunnable = Runnable {
            runTimeout()
        }

        /**
         * Reports Timeout with whatever room and callId are current, using empty strings if a
         * teardown already cleared them, then recycles.
         */
        private fun runTimeout() {
            Logger.d("timeoutRunnable===ROOM_NO:" + callRoomNo + " 发送已超时")
            val account = WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance().accountData.account.id)
                    .setStatus(InviteStatus.Timeout)
                    .setRoomNo(callRoomNo ?: "")
                    .setCallId(callId ?: "")
                    .setVersion(1)
                    .build()
            VcsServerUtil.updateAccountStatus(account)
            recycleWindow("timeoutRunnable", true)
        }

        /**
         * True only when none of the three activity instances exists; a null lifecycle listener
         * makes all three null-safe calls yield null, so the result is true.
         */
        private fun hasNoActivity(): Boolean {
            val ezmLifecycleListener = EzmSDK.getEzmLifecycleListener()
            return ezmLifecycleListener?.getMediaCallActivityInstance() == null && EzmSDK.getEzmLifecycleListener()?.getCallInActivityInstance() == null && EzmSDK.getEzmLifecycleListener()?.getRoomActivityInstance() == null
        }

        /**
         * Non-null while a call window is shown; handleIncomingCall ignores new calls during that
         * time.
         */
        private var floatWindow:WindowPopup<*>? = null
        private var binding: FloatCallBinding? = null
        /**
         * Taken from the first target of the current call; it is sent in every status report and
         * compared in onWaitingUpdate.
         */
        private var callId: String? = null

        // polls the caller state every 3 s for up to 60 s after the call came in
        private fun startQueryLoop() {
            if (callRoomNo != null) {
                // With only an exception handler in its context, the coroutine runs on
                // Dispatchers.Default and is not tied to any lifecycle. A thrown exception ends
                // the loop with no teardown, leaving the 62 s timeout to end the call.
                GlobalScope.launch(CallerStateExceptionHandler()) {
                    Logger.d("queryCallerStateLoop===开始轮询[RoomNo:" + callRoomNo + "]")
                    // Overwritten by every new loop. Checks happen every 3 s, so the check at
                    // about 60 s returns without touching the UI.
                    callStartTime = System.currentTimeMillis()
                    while (true) {
                        delay(3000)
                        // callRoomNo is read again after each delay. A recycleWindow during the wait
                        // sets it to null and ends polling without any further UI change.
                        val roomNoTag = callRoomNo ?: return@launch
                        if (System.currentTimeMillis() - callStartTime >= 60 * 1000) {
                            return@launch
                        }
                        // A blocking Retrofit call on the background thread. The request takes no
                        // room argument, so the reply's roomNo is compared with roomNoTag. A null
                        // body, or one that is not this response type, ends polling silently.
                        val executeResponse =
                                RetrofitManager.getInstance().getService(VcsApi3::class.java).callInfo
                                .execute().body() as? BaseResponse<MtCallInfo> ?: return@launch
                        // Polling continues only while the server still shows a call for this same
                        // room.
                        if (executeResponse.succeed() && executeResponse.data?.isShow == true &&
                                executeResponse.data.roomNo == roomNoTag
                        ) {
                            Logger.d("queryCallerStateLoop===继续轮询[RoomNo:$roomNoTag]")
                            continue
                        }
                        // The server reports no call showing. A message is chosen only when data
                        // exists and none of the call activities is open. Otherwise resId stays 0
                        // and the call is just torn down. For example, a State equal to Busy's
                        // number with no activity gives the busy message.
                        if (executeResponse.succeed() && (executeResponse.data == null ||
                                        !executeResponse.data.isShow)
                        ) {
                            Logger.d("queryCallerStateLoop===停止轮询[RoomNo:$roomNoTag]")
                            var resId = 0
                            if (executeResponse.data != null && hasNoActivity()) {
                                val state = executeResponse.data.State
                                if (state == InviteStatus.Timeout.number) {
                                    resId = R.string.ys_mt_room_call_toast_timeout_local
                                } else if (state == InviteStatus.Removed.getNumber() ||
                                                state == InviteStatus.Error.getNumber() ||
                                                state == InviteStatus.Canceled.getNumber()
                                ) {
                                    resId = R.string.ys_mt_room_call_toast_canceled
                                } else if (state == InviteStatus.Busy.number) {
                                    resId = R.string.ys_mt_room_call_target_busy_msg
                                } else if (state == InviteStatus.Interrupt.getNumber()) {
                                    resId = R.string.ys_mt_mediacall_tip_interrupt_other
                                } else if (state == InviteStatus.Hangup.getNumber()) {
                                    resId = R.string.ys_mt_mediacall_tip_hangup_other
                                } else if (state == InviteStatus.Accepted.getNumber()) {
                                    resId = R.string.ys_mt_mediacall_call_answered_by_other_toast
                                }
                            }
                            val finalResId = resId
                            // The UI work moves to the main dispatcher. The branch with a window
                            // mirrors showHangUpTip; the branch without one mirrors
                            // showToastAndRecycle.
                            withContext(Dispatchers.Main) {
                                if (finalResId != 0) {
                                    val toast = EzmSDK.getContext().getString(finalResId)
                                    if (binding != null) {
                                        Logger.d("queryCallerStateLoop===[轮询结果没有正在进行的呼叫]binding悬浮窗提示:$toast")
                                        EzmSDK.getEzmHandler().removeCallbacks(cancelRunnable)
                                        EzmSDK.getEzmHandler().removeCallbacks(timeoutRunnable)
                                        binding!!.hangUpCard.visibility = View.VISIBLE
                                        binding!!.callingCard.visibility = View.GONE
                                        binding!!.hangUpTipText.text = toast
                                        TransitionManager.beginDelayedTransition(binding!!.callingCard)
                                        EzmSDK.getEzmHandler().postDelayed(cancelRunnable, 2000)
                                    } else {
                                        Logger.d("queryCallerStateLoop===[轮询结果没有正在进行的呼叫]toast提示:$toast")
                                        ToastUtils2.showMessage(toast)
                                        recycleWindow("轮询结果没有正在进行的呼叫[toast]",
                                                true
                                        )
                                    }
                                    // The cancel event carries the room number and is posted only
                                    // when a message was shown; the resId 0 path only tears down.
                                    EventBus.getDefault().post(MtMediaCallCancelEvent(roomNoTag))
                                } else {
                                    recycleWindow("轮询结果没有正在进行的呼叫[resId==0]", true)
                                }
                            }
                        }
                        // any other result ends the loop
                        break
                    }
                }
            }
        }

        /**
         * Only logs the failure with the current room; no state is reset, so any pending timeout
         * still fires.
         */
        private class CallerStateExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Logger.d("queryCallerStateLoop[RoomNo:" + callRoomNo + "]===异常:" + exception.message)
            }
        }
    }
}
