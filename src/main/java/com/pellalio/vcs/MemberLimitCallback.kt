/*
 * Reports a failed limit request by toasting the server's message. A successful response gives no
 * feedback.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.util.ToastUtils2

class MemberLimitCallback : YsCallback<BaseResponse<MtConference>>() {
    override fun onNext(t: BaseResponse<MtConference>) {
        if (!t.succeed()) {
            ToastUtils2.showMessage(t.msg)
        }
    }
}
