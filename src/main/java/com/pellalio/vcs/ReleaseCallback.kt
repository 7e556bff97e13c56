package com.pellalio.vcs

import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse

/**
 * Used when a room is released; onNext takes no action on the meeting-state result.
 */
class ReleaseCallback : YsCallback<BaseResponse<*>>() {

    override fun onNext(t: BaseResponse<*>) {
        // The response is not needed
    }

}
