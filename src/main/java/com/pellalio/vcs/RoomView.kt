package com.pellalio.vcs

import android.app.Activity
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.http.response.MtEnterRoomResponseData
import com.ys7.ezm.ui.widget.EzmTextureView

/**
 * UI contract for a meeting room. Most account and view parameters and results are nullable, so
 * both sides must handle null.
 */
interface RoomView {

    fun onAccountAdded(account: Models.Account?, isFirst: Boolean)

    fun onAccountRemoved(account: Models.Account?)

    fun onAccountUpdated(account: Models.Account?)

    fun onAccountLeft(account: Models.Account?)

    fun onStreamIdsUpdated(result: List<Int>)

    fun onAccountMuted(account: Models.Account?, isLast: Boolean)

    fun onRequestAnswered(acceptedByOther: Boolean)

    fun getStreamView(streamId: Int): EzmTextureView?

    fun getRemoteView(streamId: Int): EzmTextureView?


    fun showToast(msg: String?)

    fun showLoading()
    fun hideLoading()

    /**
     * May return null; callers must check before using it as an Activity.
     */
    fun getActivity(): Activity?


    fun getPreviewView(streamId: Int): EzmTextureView?

    fun getRoomParam(): RoomParam?

    fun getRoomInfo(): MtEnterRoomResponseData?


    fun isAccountEligible(account: Models.Account?): Boolean

    fun refreshRoom()

    fun finishRoom()
}
