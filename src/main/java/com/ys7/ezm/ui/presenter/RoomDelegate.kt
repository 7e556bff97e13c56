/*
 * Connects a ConferencePresenter to the webinar audience screen by acting as its CallLifecycle
 * callback, which it registers in its own init block. It keeps two lazily created UI pieces: the
 * "more" popup, built on first getController() call and rebuilt on demand, and the audience
 * members dialog, kept until it is dismissed. Chat and hand raising are refused with a wait
 * message while MeetingRoomPresenter.accountList is empty. Hand raising toggles through MeetingApi
 * and, on success, updates the local account and republishes it through RoomLiveData.
 */
package com.ys7.ezm.ui.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import com.pellalio.vcs.CallLifecycle
import com.pellalio.vcs.ConferencePresenter
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.Logger
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.Models.HandUpStatus
import com.pellalio.vcs.MtMorePopupWindow
import com.pellalio.vcs.PopupController
import com.ys7.ezm.R
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.WebinarChatActivity
import com.ys7.ezm.ui.widget.webinar.WebinarAudienceDialog
import com.ys7.ezm.util.ToastUtils2

class RoomDelegate(
    private val mActivity: Activity,
    private val mPresenter: ConferencePresenter
) : CallLifecycle {
    private var morePopup: MtMorePopupWindow? = null
    private var chatDialog: WebinarAudienceDialog? = null

    init {
        // Registration happens during construction, so the presenter may call back before the
        // caller has finished using the new instance.
        mPresenter.setViewCallback(this)
    }

    fun getPresenter(): ConferencePresenter {
        return mPresenter
    }

    override fun getController(): PopupController {
        // The popup is built once and reused until rebuildMorePopup() discards it.
        if (morePopup == null) {
            morePopup = MtMorePopupWindow(
                mActivity,
                mPresenter,
                true,
                object : MtMorePopupWindow.PipCloseListener {
                    override fun onClick() {
                        // Toggles video, then calls onEnterBackground if video ended up on or
                        // checkDeferredTimeout if it ended up off. The popup is refreshed either way.
                        mPresenter.setReceiveVideo(!mPresenter.isVideoOn)
                        // isVideoOn is read again after setReceiveVideo, so the branch follows the
                        // state the toggle produced.
                        if (mPresenter.isVideoOn) {
                            mPresenter.onEnterBackground()
                            morePopup?.update()
                        } else {
                            mPresenter.checkDeferredTimeout()
                            morePopup?.update()
                        }
                    }
                })
        }
        return morePopup!!
    }

    /**
     * Dismisses and discards the current popup; if it was showing, a new one is built and anchored
     * to the same view, otherwise the next getController() call builds it.
     */
    override fun rebuildMorePopup() {
        val lastAnchorView: View?
        if (morePopup != null) {
            // The anchor is read before dismiss() so it is still available for the rebuilt popup.
            lastAnchorView = if (morePopup!!.isShowing) {
                morePopup!!.anchorView.also {
                    morePopup!!.dismiss()
                }
            } else {
                null
            }
            morePopup = null
        } else {
            lastAnchorView = null
        }
        if (lastAnchorView != null) {
            // 重新构建 MtMorePopupWindow
            Logger.d("RoomDelegateImpl===rebuildMorePopup.show")
            getController().setAnchor(lastAnchorView)
        }
    }

    /**
     * The full-height flag is taken from the orientation of newContext only when the dialog is
     * first created; a null context leaves it unset.
     */
    override fun showMembers(newContext: Context?) {
        if (chatDialog == null) {
            chatDialog = WebinarAudienceDialog(mActivity, mPresenter)
            newContext?.let {
                chatDialog?.setFullHeightFlag(it.resources.configuration.orientation)
            }
            chatDialog?.setOnDismissListener {
                // Clearing the field on dismiss makes the next call build a fresh dialog instead
                // of reshowing the old one.
                chatDialog = null
            }
        }

        if (!chatDialog!!.isShowing) {
            chatDialog?.show()
        }
    }

    override fun showWaitingMembers(newContext: Context) {
    }

    override fun showCallingMembers(newContext: Context) {
    }

    override fun openChat(context: Context) {
        // With no accounts in the room list the chat screen is not opened and only a wait message
        // is shown.
        if (MeetingRoomPresenter.accountList.size == 0) {
            ToastUtils2.showMessageRes(R.string.ys_mt_room_audience_wait)
            return
        }
        WebinarChatActivity.start(mActivity, true)
    }

    override fun toggleHandUp() {
        // Any status other than HUS_None is treated as raised, so this call lowers it; the wait
        // check below applies only to raising.
        if (mPresenter.selfAccount.hus == HandUpStatus.HUS_None) {
            if (MeetingRoomPresenter.accountList.size == 0) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_audience_wait)
                return
            }
            // Sends 1 to raise; local state changes only after the server reports success.
            MeetingApi.raiseWebinarHand(mPresenter.enterRoomData.room.id,
                1,
                object : YsCallback<BaseResponse<*>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                    }

                    override fun onNext(body: BaseResponse<*>) {
                        if (body.succeed()) {
                            // On success the self account becomes HUS_LiftTheBan and is published
                            // so observers of RoomLiveData.account refresh.
                            RoomPresenterUtil.setHandUpAndNotify(
                                mPresenter.selfAccount,
                                HandUpStatus.HUS_LiftTheBan, false
                            )
                            RoomLiveData.account.value = mPresenter.selfAccount
                        } else {
                            ToastUtils2.showMessage(body.msg)
                        }
                    }
                })
        } else {
            // Sends 0 to lower the hand; a failed request leaves the local status unchanged and
            // shows the server's message.
            MeetingApi.raiseWebinarHand(mPresenter.enterRoomData.room.id,
                0,
                object : YsCallback<BaseResponse<*>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LoginErrorToaster.showLoginError(e)
                    }

                    override fun onNext(body: BaseResponse<*>) {
                        if (body.succeed()) {
                            RoomPresenterUtil.setHandUpAndNotify(
                                mPresenter.selfAccount,
                                HandUpStatus.HUS_None,
                                false,
                            )
                            RoomLiveData.account.value = mPresenter.selfAccount
                        } else {
                            ToastUtils2.showMessage(body.msg)
                        }
                    }
                })
        }
    }
}
