/*
 * Shows a bottom sheet with three external-member options: Allow, OnlyInviteAllow and NotAllow. A
 * tap sends the chosen limit to the server through MeetingApi and dismisses the sheet. isCorpMode
 * picks the corporate-limit endpoint or the meeting-limit endpoint. The conference id comes from
 * the presenter's entered room when a request is needed there, and otherwise from the conference
 * passed in. On success the option's number goes to listener; on failure the server message is
 * shown as a toast.
 */
package com.pellalio.vcs

import android.content.Context
import android.widget.TextView
import com.pellalio.vcs.Models.ExternalMemberLimit
import com.ys7.ezm.R
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.util.ToastUtils2

/**
 * 选择外部成员的邀请权限的弹窗
 */
class WebinarSharePermissionDialog(
    ctx: Context,
    private val presenter: ConferencePresenter?,
    private val conference: MtConference?
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    private val activityContext: Context = ctx
    /**
     * Called only on a successful response; when it is null, the result is dropped.
     */
    var listener: ResultCallback? = null
    // 为 true 时修改企业外部成员限制，否则修改会议外部成员限制
    var isCorpMode = false

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share_per_webinar
    }

    override fun initViews() {}

    override fun initData() {
        findViewById<TextView>(R.id.tvAllow)
            .setOnClickListener {
                // isCorpMode is read at click time, so it may be set any time before the user taps.
                if (isCorpMode) {
                    applyCorpExternalLimit(ExternalMemberLimit.Allow)
                } else {
                    applyExternalLimit(ExternalMemberLimit.Allow)
                }
                // Dismissal happens at once, before the request finishes, so the outcome arrives
                // only later through listener or a toast.
                dismiss()
            }

        findViewById<TextView>(R.id.tvOnlyInvited)
            .setOnClickListener {
                if (isCorpMode) {
                    applyCorpExternalLimit(ExternalMemberLimit.OnlyInviteAllow)
                } else {
                    applyExternalLimit(ExternalMemberLimit.OnlyInviteAllow)
                }
                dismiss()
            }

        findViewById<TextView>(R.id.tvNotAllow)
            .setOnClickListener {
                if (isCorpMode) {
                    applyCorpExternalLimit(ExternalMemberLimit.NotAllow)
                } else {
                    applyExternalLimit(ExternalMemberLimit.NotAllow)
                }
                dismiss()
            }
    }

    /**
     * With a presenter whose room is null or holds a different corporate limit, the request uses
     * the presenter's conference id and returns. Otherwise control falls to the conference branch.
     * Example: the room already holds Allow and the user taps Allow, so no presenter request is
     * sent, but a non-null conference still gets a request with its own id. With both presenter
     * and conference null, nothing is sent and listener is never called.
     */
    private fun applyCorpExternalLimit(b: ExternalMemberLimit) {
        presenter?.let { g ->
            if (g.room == null || g.room.corpExternalMemberLimit != b) {
                // The id is null when enterRoomData or its conf is null, and it is passed on as
                // is.
                MeetingApi.setWebinarCorpExternalMemberLimit(g.enterRoomData?.conf?.id, b.number, object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (t.succeed()) {
                            listener?.onResult(b.number)
                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                })
                // Returning here keeps the conference branch from sending a second request.
                return
            }
        }
        // Reached only when presenter is null or its room already holds the chosen limit.
        conference?.let {
            MeetingApi.setWebinarCorpExternalMemberLimit(it.id, b.number, object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    if (t.succeed()) {
                        listener?.onResult(b.number)
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        }
    }

    /**
     * Same order as applyCorpExternalLimit, but it compares and sets the meeting limit through
     * setWebinarExternalMemberLimit.
     */
    private fun applyExternalLimit(b: ExternalMemberLimit) {
        presenter?.let { g ->
            if (g.room == null || g.room.externalMemberLimit != b) {
                MeetingApi.setWebinarExternalMemberLimit(g.enterRoomData?.conf?.id, b.number, object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (t.succeed()) {
                            listener?.onResult(b.number)
                        } else {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                })
                return
            }
        }
        conference?.let {
            MeetingApi.setWebinarExternalMemberLimit(it.id, b.number, object : YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    if (t.succeed()) {
                        listener?.onResult(b.number)
                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
        }
    }

    override fun onDismissed() {}

    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * permission is the number of the ExternalMemberLimit option the user tapped.
     */
    interface ResultCallback {
        fun onResult(permission: Int)
    }
}
