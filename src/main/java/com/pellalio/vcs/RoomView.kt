package com.pellalio.vcs

import android.app.Activity
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.http.response.MtEnterRoomResponseData
import com.ys7.ezm.ui.widget.EzmTextureView

/**
 * UI contract for a meeting room (the media-call view model implements it for MediaCallController).
 * Accounts passed in are non-null; the texture views returned may be null.
 */
interface RoomView {

    fun onAccountAdded(account: Models.Account, isFirst: Boolean)

    fun onAccountRemoved(account: Models.Account)

    fun onAccountUpdated(account: Models.Account)

    fun onAccountLeft(account: Models.Account)

    fun onSharingStarted(account: Models.Account)

    fun onStreamIdsUpdated(result: List<Int>)

    fun onAccountMuted(account: Models.Account, isLast: Boolean)

    fun onRequestAnswered(acceptedByOther: Boolean)

    fun getStreamView(streamId: Int): EzmTextureView?

    fun getRemoteView(streamId: Int): EzmTextureView?


    fun showToast(msg: String)

    fun showLoading()
    fun hideLoading()

    val activity: Activity


    fun getPreviewView(streamId: Int): EzmTextureView?

    val roomParam: RoomParam

    val roomInfo: MtEnterRoomResponseData


    fun isAccountEligible(account: Models.Account): Boolean

    fun refreshRoom()

    fun finishRoom()
}
