/*
 * Handles the reply to a webinar-role request made from the member list. Either outcome closes the
 * fragment's waiting dialog, and only an error or an unsuccessful response shows a message.
 */
package com.ys7.ezm.ui.fragment

import com.pellalio.vcs.LoginErrorToaster
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse

class AccountOpCallback(private val fragment: MemberListFragment) : YsCallback<BaseResponse<*>>() {
    override fun onError(e: Throwable) {
        super.onError(e)
        LoginErrorToaster.showLoginError(e)
        fragment.dismissWaitingDialog()
    }

    override fun onNext(t: BaseResponse<*>) {
        fragment.dismissWaitingDialog()
        if (t.succeed()) {
            return
        }
        fragment.showToast(t.msg)
    }
}
