package com.pellalio.vcs

import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.util.ToastUtils2

/**
 * Only failures are reported, as a toast with the server message.
 * Success is silent; only a failed response shows its message.
 */
class WatermarkCallback internal constructor() :
    YsCallback<BaseResponse<MtConference>>() {
    override fun onNext(t: BaseResponse<MtConference>) {
        if (t.succeed().not()) {
            ToastUtils2.showMessage(t.msg)
        }
    }
}
