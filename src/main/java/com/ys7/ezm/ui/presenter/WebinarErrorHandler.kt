/*
 * Handles webinar errors: on a 403, it fetches the server time through Retrofit and passes it in
 * milliseconds to the room client's setSystemTime. The request runs in the view model's scope on
 * the IO dispatcher and is cancelled with that view model. errorHandled allows only one request
 * until a request throws.
 */
package com.ys7.ezm.ui.presenter

import androidx.lifecycle.viewModelScope
import com.pellalio.vcs.Logger
import com.pellalio.vcs.RetrofitManager
import com.pellalio.vcs.VcsApi3
import com.pellalio.vcs.impl.WebinarEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 研讨会错误处理器——首次收到 403 错误时从服务器获取时间，
 * 并据此设置房间客户端的系统时间。
 */
class WebinarErrorHandler(val roomPresenter: MeetingRoomPresenter) : WebinarEvent {

    /**
     * Volatile because the flag is written from the IO coroutine's catch block and read on the
     * thread delivering errors.
     */
    @Volatile
    private var errorHandled: Boolean = false

    override fun onWebinarError(accountId: String?, code: Int, msg: String?) {
        // Without a view model, nothing happens and the flag stays unset, so a later 403 can still
        // start the request.
        val viewModel = roomPresenter.getViewModel() ?: return
        // The flag is set before the request starts, so a failed or empty response is never
        // retried; it is cleared only when the request throws, so a later 403 can try again.
        if (code == 403 && !errorHandled) {
            errorHandled = true
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                try {
                    // execute() runs the call synchronously, which is why it sits on
                    // Dispatchers.IO.
                    val response = RetrofitManager.getInstance()
                        .getService(VcsApi3::class.java)
                        .getServerTime()
                        .execute()
                    if (response != null && response.isSuccessful) {
                        val body = response.body()
                        if (body != null && body.data != null) {
                            // The timestamp is multiplied by 1000, so a value of 1700 becomes
                            // 1700000 ms passed to setSystemTime.
                            val time = body.data!!.timestamp
                            Logger.d("onWebinarError===setSystemTime:${time * 1000}")
                            roomPresenter.roomClient.setSystemTime(time * 1000)
                        }
                    } else {
                        // An unsuccessful response is only logged and leaves errorHandled true.
                        Logger.d("onWebinarError===response:${response?.message()}")
                    }
                } catch (e: Exception) {
                    Logger.d("onWebinarError===exception:${e.message}")
                    errorHandled = false
                }
            }
        }
    }
}
