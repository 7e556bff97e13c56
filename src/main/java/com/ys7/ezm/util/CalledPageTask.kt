/*
 * Runs after MeetingCopyUtil's double-click check for an incoming call and either answers with
 * busy or starts the media call. onError, the phone-call branch of next and its busy branch each
 * schedule one companion sender on the EzmSDK handler 2,000 ms later. Each sender pushes a Busy
 * WaitingAccount through VcsServerUtil and reports Receiver_Busy. When next passes its checks, it
 * stores callId and the current time in CalledPageOpener.calledCache for later isRecentlyCalled
 * checks, starts the server and opens the media call from a RoomParam.
 */
package com.ys7.ezm.util

import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.PhoneCallMonitor
import com.pellalio.vcs.Register
import com.pellalio.vcs.VcsServerUtil
import com.pellalio.vcs.Logger
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper
import com.ys7.ezm.ui.viewmodel.MediaCallViewModel

class CalledPageTask(
    private val roomNo: String?,
    private val callId: String?,
    private val password: String?,
    private val callingType: Int,
    private val noQuery: Boolean,
    private val callback: EzmCallback?,
    private val nickname: String?,
    private val nicknameEn: String?,
    private val portrait: String?
) : MeetingCopyUtil.DoubleClickCallback {
    /**
     * A room not handled in the last minute gets busy 2 s later. A repeat within a minute of an
     * accepted call gets no answer.
     */
    override fun onError() {
        //短时间内未处理过此会议号，延时返回busy
        if (!CalledPageOpener.isRecentlyCalled(roomNo)) {
            EzmSDK.getEzmHandler()
                .postDelayed({ sendBusyDuplicate(roomNo, callId) }, 2000)
        } else {
            Logger.d("openCalledPage===roomNo:${roomNo} onError[短时收到了两次一样的调用，本次忽略，直接return]")
        }
    }

    override fun next() {
        //正在打系统电话，返回busy
        if (PhoneCallMonitor.isInCall()) {
            EzmSDK.getEzmHandler().postDelayed({ sendBusyOnCall(roomNo, callId) }, 2000)
            return
        }
        val busy: Int = EzmSDK.getBusy()
        //短时间内未处理过此会议号且忙碌时，延时返回busy
        if (!CalledPageOpener.isRecentlyCalled(roomNo)) {
            if (busy != 0) {
                EzmSDK.getEzmHandler()
                    .postDelayed({ sendBusyWithCode(busy, roomNo, callId) }, 2000)
                return
            }
        } else if (busy != 0) {
            Logger.d("openCalledPage[busy:${busy}]===roomNo:${roomNo} onGoingRoomNo:${MediaCallViewModel.getRoomNo()} [与正在进行的会议号一样，直接返回]")
            return
        }
        // A call with a null callId still proceeds but leaves any earlier cache entry unchanged.
        if (callId != null) {
            // Stored only after the busy checks, so a busy reply never starts the one-minute
            // window that isRecentlyCalled measures.
            CalledPageOpener.calledCache.put(roomNo, Pair(callId, System.currentTimeMillis()))
        }

        EzmHelper.getInstance().startServer()
        val param = RoomParam().apply {
            this.roomNo = this@CalledPageTask.roomNo
            this.password = this@CalledPageTask.password
            this.audioOn = true
            // Video only for callingType 2; any other value, including the default 0, starts audio
            // only.
            this.videoOn = callingType == 2
            // The room uses this user's own names from the listener; the other party's names go
            // into targets.
            this.nickname = EzmSDK.getEzmListener().requestUsername()
            this.nicknameEn = EzmSDK.getEzmListener().requestUsernameEn()
        }

        param.isMediaCall = true
        // Marks this device as the called side; mediaCallType keeps the raw callingType.
        param.isMediaCallCreator = false
        param.mediaCallType = callingType
        param.targets = CallTargetList(nickname, nicknameEn, portrait, callId)
        MediaCallInvokeHelper.startMediaCall(param, noQuery)
        // Success is reported as soon as startMediaCall returns, with null arguments.
        callback?.onSuccess(null, null)
    }

    companion object {
        /**
         * Runs 2 s after scheduling, so it reads the account data as it is then, not when the call
         * came in.
         */
        private fun sendBusyOnCall(roomNo: String?, callId: String?) {
            Logger.d("openCalledPage===roomNo:$roomNo isOnCall,send Busy,return[正在打系统电话，返回busy]")
            val account = Register.WaitingAccount.newBuilder()
                .setId(EzmHelper.getInstance().accountId)
                .setNickname(EzmHelper.getInstance().accountData.account.nickname)
                .setPortrait(EzmHelper.getInstance().accountData.account.portrait)
                .setStatus(Register.InviteStatus.Busy)
                .setRoomNo(roomNo)
                .setCallId(callId)
                .setVersion(1)
                .build()
            VcsServerUtil.updateAccountStatus(account)
            EzmHelper.getInstance().accountId.apply {
                // Receiver_Busy is reported only after the Busy status has been sent through
                // VcsServerUtil.
                CallStatusReporter.Builder().setCalledAccountWithDevice(this).setRoomNo(roomNo).setStep(CallStatusReporter.CallStep.Receiver_Busy.getStep()).build().sendCallStatus()
            }
        }

        /**
         * Same WaitingAccount and step as the other two senders; only the log text differs, so any
         * change to the busy reply must be made in all three.
         */
        private fun sendBusyWithCode(busy: Int, roomNo: String?, callId: String?) {
            Logger.d("openCalledPage=[busy:${busy}]==roomNo:${roomNo} send Busy,return[返回busy]")
            val account = Register.WaitingAccount.newBuilder()
                .setId(EzmHelper.getInstance().accountId)
                .setNickname(EzmHelper.getInstance().accountData.account.nickname)
                .setPortrait(EzmHelper.getInstance().accountData.account.portrait)
                .setStatus(Register.InviteStatus.Busy)
                .setRoomNo(roomNo)
                .setCallId(callId)
                .setVersion(1)
                .build()
            VcsServerUtil.updateAccountStatus(account)
            EzmHelper.getInstance().accountId.apply {
                CallStatusReporter.Builder().setCalledAccountWithDevice(this).setRoomNo(roomNo).setStep(CallStatusReporter.CallStep.Receiver_Busy.getStep()).build().sendCallStatus()
            }
        }


        /**
         * Sent for an onError result of the double-click check when the room was not handled
         * within the last minute.
         */
        private fun sendBusyDuplicate(roomNo: String?, callId: String?) {
            Logger.d("openCalledPage===roomNo:$roomNo onError,send Busy,return[短时收到了两次一样的调用，本次忽略，返回busy]")
            val account = Register.WaitingAccount.newBuilder()
                .setId(EzmHelper.getInstance().accountId)
                .setNickname(EzmHelper.getInstance().accountData.account.nickname)
                .setPortrait(EzmHelper.getInstance().accountData.account.portrait)
                .setStatus(Register.InviteStatus.Busy)
                .setRoomNo(roomNo)
                .setCallId(callId)
                .setVersion(1)
                .build()
            VcsServerUtil.updateAccountStatus(account)
            EzmHelper.getInstance().accountId.apply {
                CallStatusReporter.Builder().setCalledAccountWithDevice(this).setRoomNo(roomNo).setStep(CallStatusReporter.CallStep.Receiver_Busy.getStep()).build().sendCallStatus()
            }
        }
    }
}
