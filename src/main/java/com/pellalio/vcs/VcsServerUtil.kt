/*
 * Routes invitation work for waiting accounts. A status update goes over the VcsServer connection
 * when it is connected, and otherwise over HTTP with the reply ignored. The call helpers ask
 * VcsServer to call one or more accounts in a room, optionally with a role. They then report a
 * Creator_Create call step through CallStatusReporter for every callee except the current user.
 * Empty lists trigger neither a call nor a report.
 */
package com.pellalio.vcs

import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.util.CallStatusReporter

object VcsServerUtil {

    /**
     * 更新被邀账号的状态
     */
    fun updateAccountStatus(waitingAccount: Register.WaitingAccount) {
        // The live meeting-server connection is preferred, and the HTTP request is used only when
        // that connection is down.
        if (VcsServer.getInstance().isConnectMeetingServer) {
            Logger.d("VcsServerUtil===accountStatusUpdate by VcsServer[status:" + waitingAccount.status
                    .toString() + " roomNo:" + waitingAccount.roomNo + " accountId:" + waitingAccount
                    .id + "]")
            VcsServer.getInstance().accountStatusUpdate(waitingAccount)
        } else {
            Logger.d("VcsServerUtil===accountStatusUpdate by http[status:" + waitingAccount.status
                    .toString() + " roomNo:" + waitingAccount.roomNo + " accountId:" + waitingAccount
                    .id + "]")
            // The status is sent as its numeric value, and the response is discarded by
            // IgnoreResponseCallback.
            MeetingApi.setRegistrationState(
                waitingAccount.roomNo, waitingAccount.id,
                waitingAccount.status.number, IgnoreResponseCallback()
            )
        }
    }

    /**
     * 呼叫被邀账号，并上报呼叫状态
     */
    fun callWaitingAccounts(
        roomNo: String,
        waitingAccounts: List<Register.WaitingAccount>
    ) {
        // An empty list returns without calling anyone or reporting anything.
        if (!waitingAccounts.isEmpty()) {
            val vcsServer = VcsServer.getInstance()
            vcsServer.call(roomNo, false, waitingAccounts)
            // Builds a comma-separated id list. For example, callees a, me and b with current user
            // me give "a,b,", and dropLast(1) then trims it to "a,b".
            val stringBuilder = StringBuilder()
            for (waitingAccount in waitingAccounts) {
                if (EzmHelper.getInstance().accountId != waitingAccount.id)                    // 不上报自己的账号
                {
                    stringBuilder.append(waitingAccount.id).append(",")
                }
            }
            // If the current user is the only callee, the call still goes out but no status is
            // reported.
            if (stringBuilder.isNotEmpty()) {
                val accountId = EzmHelper.getInstance().accountId
                CallStatusReporter.Builder()
                    .setCallerAccountId(accountId)
                    .setRoomNo(roomNo)
                    .setCalledAccountId(
                        stringBuilder.dropLast(1).toString()
                    )
                    .setStep(CallStatusReporter.CallStep.Creator_Create.step)
                    .build()
                    .sendCallStatus()
            }
        }
    }

    /**
     * 呼叫单个被邀账号，并上报呼叫状态
     */
    fun callWaitingAccount(
        roomNo: String,
        waitingAccount: Register.WaitingAccount
    ) {
        val vcsServer = VcsServer.getInstance()
        vcsServer.call(roomNo, false, waitingAccount)
        // Applies the same self-exclusion as the list version: the call is made, but a report is
        // sent only for another account.
        if (EzmHelper.getInstance().accountId != waitingAccount.id) {
            val accountId = EzmHelper.getInstance().accountId
            CallStatusReporter.Builder()
                .setCallerAccountId(accountId)
                .setRoomNo(roomNo)
                .setCalledAccountId(waitingAccount.id)
                .setStep(CallStatusReporter.CallStep.Creator_Create.step)
                .build()
                .sendCallStatus()
        }
    }

    /**
     * 按指定角色呼叫被邀账号，并上报呼叫状态
     */
    fun callWaitingAccountsWithRole(
        roomNo: String,
        waitingAccounts: List<Register.WaitingAccount>,
        role: Models.ConferenceRole
    ) {
        if (!waitingAccounts.isEmpty()) {
            val vcsServer = VcsServer.getInstance()
            // The role is passed to VcsServer with the call, and reporting works exactly as in
            // callWaitingAccounts.
            vcsServer.call(roomNo, false, waitingAccounts, role)
            val stringBuilder = StringBuilder()
            for (waitingAccount in waitingAccounts) {
                if (EzmHelper.getInstance().accountId != waitingAccount.id)                    // 不上报自己的账号
                {
                    stringBuilder.append(waitingAccount.id).append(",")
                }
            }
            if (stringBuilder.isNotEmpty()) {
                val accountId = EzmHelper.getInstance().accountId
                CallStatusReporter.Builder()
                    .setCallerAccountId(accountId)
                    .setRoomNo(roomNo)
                    .setCalledAccountId(
                        stringBuilder.dropLast(1).toString()
                    )
                    .setStep(CallStatusReporter.CallStep.Creator_Create.step)
                    .build()
                    .sendCallStatus()
            }
        }
    }

    /**
     * Overrides only onNext, with an empty body, so successful HTTP replies are dropped.
     */
    private class IgnoreResponseCallback : YsCallback<BaseResponse<*>>() {
        override fun onNext(t: BaseResponse<*>) {}
    }
}
