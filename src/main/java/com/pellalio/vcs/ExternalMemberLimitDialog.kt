/*
 * Bottom sheet with three choices for whether external members may join: allow, only invited, or
 * not allow. Each tap sends the chosen limit's number to the server and closes the dialog straight
 * away, without waiting for the reply. The corp flag picks the endpoint: setCorpFlag(true) sends
 * through setConferenceCorpExternalMemberLimit, otherwise through
 * setConferenceExternalMemberLimit. Set the flag before the user taps, because it is read at click
 * time. The conference id comes from the presenter's entered room or, failing that, from the
 * conference passed in.
 */
package com.pellalio.vcs

import android.content.Context
import android.widget.TextView
import com.ys7.ezm.R
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.util.ToastUtils2

class ExternalMemberLimitDialog(
    private val ctx: Context,
    private val presenter: ConferencePresenter?,
    private val conference: MtConference?
) : BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    /**
     * Read on each tap to choose between the corporation-level and conference-level update.
     */
    private var corp = false


    fun setCorpFlag(corp: Boolean) {
        this.corp = corp
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share_per
    }

    /**
     * All three handlers follow the same pattern: pick updateCorp or updateConf from the corp
     * flag, then dismiss whatever the request's outcome.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tvAllow).setOnClickListener {
            if (corp) {
                updateCorp(Models.ExternalMemberLimit.Allow)
            } else {
                updateConf(Models.ExternalMemberLimit.Allow)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvOnlyInvited).setOnClickListener {
            if (corp) {
                updateCorp(Models.ExternalMemberLimit.OnlyInviteAllow)
            } else {
                updateConf(Models.ExternalMemberLimit.OnlyInviteAllow)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvNotAllow).setOnClickListener {
            if (corp) {
                updateCorp(Models.ExternalMemberLimit.NotAllow)
            } else {
                updateConf(Models.ExternalMemberLimit.NotAllow)
            }
            dismiss()
        }

    }

    override fun initViews() {

    }

    /**
     * The presenter's conference id is used when a presenter exists and its room is either unknown
     * or has a corp limit other than ms. Otherwise the constructor's conference is used if
     * present, and nothing is sent if it is null. A null presenter.enterRoomData or conf passes a
     * null id to the API.
     */
    private fun updateCorp(ms: Models.ExternalMemberLimit) {
        if (presenter != null && (presenter.room == null || presenter.room.corpExternalMemberLimit != ms)) {
            MeetingApi.setConferenceCorpExternalMemberLimit(presenter.enterRoomData?.conf?.id, ms.number, object :
                YsCallback<BaseResponse<MtConference>>() {
                // Only failure is handled, by toasting the server message; a successful reply
                // changes no local state here.
                override fun onNext(t: BaseResponse<MtConference>) {
                    if (!t.succeed()) {
                        ToastUtils2.showMessage(t.msg)
                        return
                    }
                }
            })
        } else {
            if (conference != null) {
                MeetingApi.setConferenceCorpExternalMemberLimit(conference.id, ms.number, object :
                    YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            return
                        }
                    }
                })
            }
        }
    }

    private fun updateConf(ms: Models.ExternalMemberLimit) {
        // Same selection as updateCorp, but it compares the room's externalMemberLimit and sends
        // through setConferenceExternalMemberLimit.
        if (presenter != null && (presenter.room == null || presenter.room.externalMemberLimit != ms)) {
            // As in updateCorp, a success reply is ignored and a failure shows t.msg.
            MeetingApi.setConferenceExternalMemberLimit(presenter.enterRoomData?.conf?.id, ms.number, object :
                YsCallback<BaseResponse<MtConference>>() {
                override fun onNext(t: BaseResponse<MtConference>) {
                    if (!t.succeed()) {
                        ToastUtils2.showMessage(t.msg)
                        return
                    }
                }
            })
        } else {
            if (conference != null) {
                MeetingApi.setConferenceExternalMemberLimit(conference.id, ms.number, object :
                    YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                            return
                        }
                    }
                })
            }
        }
    }

    override fun isFullHeight() = false

    override fun onDismissed() {
    }

}
