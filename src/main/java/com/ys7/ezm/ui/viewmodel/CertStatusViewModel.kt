/*
 * Fetches a certification status for a room and account through MeetingApi and publishes it to
 * observers through certStatus. A successful response posts its cert_status, a failed one shows
 * its message as a toast, and a transport error goes through the callback's own handling and then
 * LoginErrorToaster. The state, sharePicInfo and accounts holders are exposed for observers; state
 * starts at OFF.
 */
package com.ys7.ezm.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Models
import com.ys7.ezm.entity.SharePicInfo
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.ResponseCertState
import com.ys7.ezm.util.ToastUtils2

class CertStatusViewModel : ViewModel() {
    enum class ShareState {
        OFF, ON, LOADING
    }

    val state: MutableLiveData<ShareState> = MutableLiveData(ShareState.OFF)
    val sharePicInfo: MutableLiveData<SharePicInfo> = MutableLiveData<SharePicInfo>()
    val certStatus: MutableLiveData<Int> = MutableLiveData<Int>()

    val accounts: MutableLiveData<ArrayList<Models.Account>> =
        MutableLiveData<ArrayList<Models.Account>>()

    fun loadCertStatus(roomId: String, accountId: String) {
        MeetingApi.getCertState(
            roomId,
            accountId,
            object : YsCallback<BaseResponse<ResponseCertState>>() {
                override fun onNext(t: BaseResponse<ResponseCertState>) {
                    if (t.succeed()) {
                        // postValue rather than setValue lets the callback deliver from a non-main
                        // thread; a response with null data posts null.
                        certStatus.postValue(t.data?.cert_status)
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    // The base callback's error handling runs before the login error toast.
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                }
            })
    }
}
