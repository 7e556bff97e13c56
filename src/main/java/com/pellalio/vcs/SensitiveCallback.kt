/*
 * Used by updateSensitive: a failed sensitive-state request toasts the server message, and success
 * is silent.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.util.ToastUtils2

class SensitiveCallback : YsCallback<BaseResponse<MtConference>>() {
    override fun onNext(response: BaseResponse<MtConference>) {
        if (!response.succeed()) {
            ToastUtils2.showMessage(response.msg)
        }
    }
}
