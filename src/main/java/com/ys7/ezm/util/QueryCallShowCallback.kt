/*
 * Handles the getCallInfo reply for openCalledPage. A request error opens the called page anyway.
 * A successful response opens it only when isShow is true and the server's roomNo equals the
 * requested one; all other cases only log.
 */
package com.ys7.ezm.util

import android.text.TextUtils
import com.pellalio.vcs.Logger
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtCallInfo

class QueryCallShowCallback(
    val params: Map<String, String?>,
    val callback: EzmCallback?,
    val roomNo: String?
) : YsCallback<BaseResponse<MtCallInfo>>() {
    override fun onError(e: Throwable) {
        Logger.d("queryCallShow===error:${e.message}")
        CalledPageOpener.startCalledPage(params, callback)
    }

    override fun onNext(response: BaseResponse<MtCallInfo>) {
        if (response.succeed()) {
            val isShow = response.data?.isShow ?: false
            if (isShow) {
                val serverRoomNo = response.data.roomNo
                // TextUtils.equals is true for two nulls, but startCalledPage then returns on the
                // empty roomNo.
                if (TextUtils.equals(roomNo, serverRoomNo)) {
                    Logger.d("queryCallShow===isShow:true[有正在进行的呼叫]")
                    CalledPageOpener.startCalledPage(params, callback)
                } else {
                    Logger.d("queryCallShow===isShow:true[有正在进行的呼叫，但是房间号不一样]")
                }
            } else {
                Logger.d("queryCallShow===isShow:false[沒有正在进行的呼叫]")
            }
        } else {
            Logger.d("queryCallShow===fail:${response.msg}")
        }
    }
}
