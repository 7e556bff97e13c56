/*
 * Finishes the restart flow after the room page opens: an error shows its message, and success
 * completes the reserve screen without a conference object.
 */
package com.ys7.ezm.ui.viewmodel

import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.util.ToastUtils2

class RoomOpenCallback(private val viewModel: ReserveViewModel) : EzmCallback {

    override fun onError(code: String, message: String) {
        ToastUtils2.showMessage(message)
    }

    override fun onSuccess(conference: MtConference?, targets: ArrayList<MtCallTarget>?) {
        ReserveViewModel.notifyCreated(viewModel, null)
    }
}
