/*
 * Backs the meeting detail screen: updateConference seeds the conference and its log,
 * refreshConference reloads them through MeetingApi, and results land in LiveData that the screen
 * observes. A refresh of a non-webinar conference clears and rebuilds a shared members list,
 * either from the member and external member endpoints or, for an ended conference, from paged log
 * members; the member count and loading flag follow that chain of callbacks. Action methods read
 * the cached conference to open appointment, inviter, record and room screens or share helpers,
 * handing members on through RoomLiveData. updateConference should run first, since
 * refreshConference does nothing without its id and several actions expect a conference value.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmCallback
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.MtCallTarget
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtCreateEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.MtExternalMemberResponse
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.http.response.bean.MtConferenceLog
import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.http.response.bean.MtWebinarGetMemberBeanResponse
import com.ys7.ezm.http.response.bean.RecordViewPermission
import com.ys7.ezm.ui.AppointmentMeetingActivity
import com.ys7.ezm.ui.AppointmentMeetingPersonalActivity
import com.ys7.ezm.ui.AppointmentWebinarActivity
import com.ys7.ezm.ui.ConferenceDetailActivity
import com.ys7.ezm.ui.HybridActivity
import com.ys7.ezm.ui.InviterListActivity
import com.ys7.ezm.ui.WebinarInviterListActivity
import com.ys7.ezm.ui.WebinarInviterListHistoryActivity
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.DetailMoreDialog
import com.ys7.ezm.ui.widget.CommonDialog.CommonDialogBuilder
import com.ys7.ezm.util.ConferenceShareHelper
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus

class MeetingDetailViewModel : ViewModel() {
    /**
     * 会议信息
     */
    val conferenceLiveData = MutableLiveData<MtConference>()

    /**
     * 会议日志
     */
    val logLiveData = MutableLiveData<MtConferenceLog>()

    /**
     * 参会人数
     */
    val memberCountLiveData = MutableLiveData<Int>()

    /**
     * 进度框开关
     */
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * 取消成功
     */
    val cancelSuccessLiveData = MutableLiveData<Boolean>()


    /**
     * Set from EzmHelper.isManager on the conference's account_id in updateConference, and passed
     * on to copyInviteText.
     */
    private var isManager = false//是否是主持人（创建者）
    /**
     * Remembered by updateConference; refreshConference does nothing while it is null.
     */
    private var conferenceId: String? = null//会议ID
    /**
     * Defaults to false and is passed unchanged to every ConferenceShareHelper call in this class.
     */
    var enableShare = false


    /**
     * The explicit conference wins over the one inside the log. When both are null, conferenceId,
     * conferenceLiveData and isManager keep their previous values, while logLiveData is still
     * overwritten, possibly with null.
     */
    fun updateConference(conference: MtConference?, confLog: MtConferenceLog?) {
        val conf = conference ?: confLog?.conf
        if (conf != null) {
            conferenceId = conf.id
            conferenceLiveData.value = conf
            isManager = EzmHelper.getInstance().isManager(conf.account_id)
        }
        logLiveData.value = confLog
    }

    fun refreshConference() {
        // Returns quietly when RequestThrottle.canProceed refuses the refresh key with 1000, so a
        // rapid repeat call is dropped.
        if (!RequestThrottle.canProceed(RequestThrottle.refreshDetailKey, 1000)) return
        val confId = conferenceId ?: return
        // Type 5 reloads through getWebinar and leaves the member list as it is; every other
        // type reloads the conference and then rebuilds the members.
        if (conferenceLiveData.value != null && conferenceLiveData.value!!.type == MtConference.TYPE_WEBINAR) {

            MeetingApi.getWebinar(
                confId,
                object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (t.succeed()) {
                            // Only the record fields are copied into the existing log, and the
                            // same object is reassigned so observers of logLiveData are notified;
                            // a null log stays null.
                            conferenceLiveData.value = t.data
                            logLiveData.value?.let {
                                it.record_state = t.data.record_state
                                it.record_expire_at = t.data.record_expire_at
                                logLiveData.value = it
                            }
                        }
                    }
                })


        } else {
            MeetingApi.getConference(
                confId,
                object : YsCallback<BaseResponse<MtConference>>() {
                    override fun onNext(t: BaseResponse<MtConference>) {
                        if (t.succeed()) {
                            // Cleared only after a successful response, so a failed refresh keeps
                            // the old list; the loaders below append into it, and
                            // memberCountLiveData keeps its old value until they finish.
                            members.clear()
                            conferenceLiveData.value = t.data
                            logLiveData.value?.let {
                                it.record_state = t.data.record_state
                                it.record_expire_at = t.data.record_expire_at
                                logLiveData.value = it
                            }

                            // Members of an ended conference come from its log, which needs both
                            // id and log_id; if either is missing the list stays empty and the
                            // count is not updated.
                            if (t.data.state == MtConference.STATE_END) {
                                if (t.data.id != null && t.data.log_id != null) {
                                    loadWebinarMembers(t.data.id, t.data.log_id)
                                }
                            } else {
                                // A conference that has not ended rebuilds from the member
                                // endpoints, which also drive the loading flag.
                                loadMembers(confId)
                            }

                        }
                    }
                })
        }
    }

    /**
     * 获取录像的数量
     */
    fun getRecordFileCount(): Int {
        // Zero when no log has been set or it carries no count.
        return logLiveData.value?.record_file_num ?: 0
    }



    /**
     * 分享会议
     */

    fun shareConference(ctx: Context) {
        // The unchecked cast needs ctx to be an Activity, or it throws ClassCastException; the
        // conference is passed even when null.
        EzmSDK.getEzmListener().requestShare(ctx as Activity, conferenceLiveData.getValue())
    }

    /**
     * 用户列表(历史)
     */
    fun openInviterHistory(
        ctx: Context,
        webinarInviterListRegister: ActivityResultLauncher<Intent>
    ) {
        // Launches only when a conference is loaded, passing 1 as the type argument of the history
        // list.
        conferenceLiveData.value?.let {
            webinarInviterListRegister.launch(
                WebinarInviterListHistoryActivity.createIntentWithHistory(
                    ctx, it, false, 1,
                    null, true
                )
            )

        }
    }

    /**
     * 用户列表(历史)
     */
    fun openInviterHistoryByType(
        ctx: Context,
        webinarInviterListRegister: ActivityResultLauncher<Intent>
    ) {
        // Same as openInviterHistory except that it passes 2 as the type argument.
        conferenceLiveData.value?.let {
            webinarInviterListRegister.launch(
                WebinarInviterListHistoryActivity.createIntentWithHistory(
                    ctx, it, false, 2,
                    null, true
                )
            )

        }
    }

    /**
     * 开启预约
     */
    fun startAppointment(ctx: Context) {
        // Opens the same appointment editor as the edit action of showMoreDialog.
        openAppointment(ctx)
    }

    /**
     * 修改会议
     */
    fun showMoreDialog(ctx: Context) {
        // Edit reopens the appointment editor; cancel asks for confirmation before stopping the
        // conference.
        DetailMoreDialog(ctx, object : DetailMoreDialog.DetailMoreListener {
            override fun onEdit() {
                openAppointment(ctx)
            }

            override fun onCancel() {
                CommonDialogBuilder(ctx)
                    .setTitle(R.string.ys_mt_detail_cancel_title)
                    .setNegativeButton(R.string.ys_mt_detail_cancel_neg, null)
                    .setPositiveButton(
                        R.string.ezm_confirm,
                        DialogInterface.OnClickListener { dialog, which ->
                            loadingLiveData.value = true
                            // Needs a loaded conference for its id. The loading flag is cleared on
                            // both error and response; success posts MtCreateEvent on EventBus and
                            // sets cancelSuccessLiveData, while a failed response shows its
                            // message.
                            MeetingApi.stopConference(
                                conferenceLiveData.value!!.id,
                                object : YsCallback<BaseResponse<*>>() {
                                    override fun onError(e: Throwable) {
                                        loadingLiveData.value = false
                                        LoginErrorToaster.showLoginError(e)
                                    }

                                    override fun onNext(response: BaseResponse<*>) {
                                        loadingLiveData.value = false
                                        if (response.succeed()) {
                                            EventBus.getDefault().post(MtCreateEvent())
                                            cancelSuccessLiveData.value = true
                                        } else {
                                            ToastUtils2.showMessage(response.msg)
                                        }
                                    }
                                })

                        })
                    .create()
                    .show()
            }
        }).show()
    }

    /**
     * Hands the current member list over through RoomLiveData.members, then picks the editor: a
     * personal account always gets the personal editor, otherwise a TYPE_WEBINAR conference gets
     * the webinar editor and any other conference the meeting editor.
     */
    private fun openAppointment(ctx: Context) {
        RoomLiveData.members.value = members
        if (EzmHelper.getInstance().getAccountData().isPersonalAccount()) {
            AppointmentMeetingPersonalActivity.start(ctx, conferenceLiveData.value)
        } else {
            if (conferenceLiveData.value != null && conferenceLiveData.value!!.type == MtConference.TYPE_WEBINAR) {
                AppointmentWebinarActivity.start(ctx, conferenceLiveData.value)
            } else {
                AppointmentMeetingActivity.start(ctx, conferenceLiveData.value)
            }
        }
    }

    /**
     * 参会人列表
     */
    fun openInviterList(ctx: Context) {
        // Publishes members first, then opens the inviter list; the last flag is true only for an
        // ended conference. Expects a loaded conference.
        RoomLiveData.members.setValue(members)

        if (conferenceLiveData.value != null && conferenceLiveData.value!!.state == MtConference.STATE_END) {
            InviterListActivity.startEditable(ctx, conferenceLiveData.value!!, false, true)
        } else {
            InviterListActivity.startEditable(ctx, conferenceLiveData.value!!, false, false)
        }
    }

    /**
     * 发言人/参会人
     */
    fun openMemberInviterList(
        ctx: Context,
        memberType: Int,
        webinarInviterListRegister: ActivityResultLauncher<Intent>
    ) {
        conferenceLiveData.value?.let {
            // An ended conference opens the history list, any other the editable list; both pass
            // memberType through and report back through the caller's launcher.
            if (it.state == MtConference.STATE_END) {
                webinarInviterListRegister.launch(
                    WebinarInviterListHistoryActivity.createIntentWithHistory(
                        ctx, it, false, memberType,
                        null, true
                    )
                )
            } else {
                webinarInviterListRegister.launch(
                    WebinarInviterListActivity.starter.createIntentEditable(
                        ctx,
                        it,
                        false,
                        memberType,
                        null
                    )
                )
            }
        }
    }

    /**
     * Delegates to the permission check, which decides which record page to open.
     */
    fun openRecord(ctx: Context) {
        openRecordIfPermitted(ctx)
    }

    /**
     * 加入会议
     */
    fun joinMeeting(ctx: Context) {

        // Expects a loaded conference. An ended one is reopened in the matching appointment editor
        // with the resumed flag set, after the same editor choice as openAppointment; any other is
        // entered by its room number.
        if (conferenceLiveData.value!!.state == MtConference.STATE_END) {
            RoomLiveData.members.value = members
            if (EzmHelper.getInstance().getAccountData().isPersonalAccount()) {
                AppointmentMeetingPersonalActivity.startResumed(
                    ctx,
                    conferenceLiveData.value, true
                )
            } else {
                if (conferenceLiveData.value != null && conferenceLiveData.getValue()!!
                        .type == MtConference.TYPE_WEBINAR
                ) {
                    AppointmentWebinarActivity.startResumed(
                        ctx, conferenceLiveData.value,
                        true
                    )
                } else {
                    AppointmentMeetingActivity.startResumed(
                        ctx,
                        conferenceLiveData.value, true
                    )
                }
            }
        } else {
            val roomParam = RoomParam()
            roomParam.setRoomNo(conferenceLiveData.value!!.room.no)

            // Opens the room with the current token; on success the detail screen is finished when
            // ctx is a ConferenceDetailActivity.
            EzmSDK.with(EzmHelper.getInstance().getToken())
                .openRoomPage(roomParam, object : EzmCallback {
                    override fun onSuccess(
                        conference: MtConference?,
                        targets: ArrayList<MtCallTarget?>?
                    ) {

                        if (ctx is ConferenceDetailActivity) {
                            (ctx as ConferenceDetailActivity).finish()
                        }

                    }

                    override fun onError(code: String, message: String) {

                    }
                })
        }

    }

    /**
     * 复制会议号
     */
    fun copyMeetingId() {
        // Copies only when both the conference and its room are present, with the toast text taken
        // from the string resource.
        if (conferenceLiveData.value == null) return
        if (conferenceLiveData.value!!.room != null) {
            MeetingCopyUtil.copyToClipboardWithToast(
                conferenceLiveData.value!!.room.no,
                R.string.ys_mt_webinar_meeting_copy_id
            )
        }
    }

    fun copyInvitation(context: Activity) {
        // Each share action below returns without doing anything while no conference is loaded.
        val conference = conferenceLiveData.value ?: return
        ConferenceShareHelper.shareQq(context, conference, enableShare)
    }

    /**
     * 转发邀请
     */
    fun shareInvitation(context: Activity) {
        val conference = conferenceLiveData.value ?: return
        ConferenceShareHelper.shareWechat(context, conference, enableShare)
    }

    /**
     * 邀请参会人快速邀请
     */
    fun sendInvitationQuick() {
        val conference = conferenceLiveData.value ?: return
        // Unlike the other share calls, this one also passes isManager and takes no Activity.
        ConferenceShareHelper
            .copyInviteText(conference, enableShare, isManager)
    }

    /**
     * 邀请参会
     */
    fun sendInvitationDialog(context: Activity) {
        val conference = conferenceLiveData.value ?: return
        ConferenceShareHelper
            .shareInviteToSession(context, conference, enableShare)
    }


    /////////////////////////////////////////////////////////////////
    // 会议成员
    /////////////////////////////////////////////////////////////////
    /**
     * 会议成员列表
     */
    private val members = ArrayList<MtGetMemberBean>()

    /**
     * 分页查询大小
     */
    private val pageSize = 10000

    /**
     * 直播参会人列表
     */
    private val pageMembers = ArrayList<MtGetMemberBean>()
    /**
     * Paging state for loadWebinarMembers: pageIndex is the next page to request and pageMembers
     * gathers pages until they are moved into members. Both are reset on error, on a failed
     * response and on completion.
     */
    private var pageIndex = 0

    /**
     * 首先查询用户的参会信息，然后加载外部用户参会信息
     */
    private fun loadMembers(confId: String) {
        // Raises the loading flag for the whole chain; this method clears it only on failure, and
        // loadExternalMembers clears it otherwise.
        loadingLiveData.value = true
        MeetingApi.getMemberList(
            confId,
            object : YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLiveData.value = false
                }

                override fun onNext(t: BaseResponse<ArrayList<MtGetMemberBean>>) {
                    if (t.succeed()) {
                        val users = t.data
                        // Internal members go in first, and the next request appends the external
                        // ones.
                        members.addAll(users)
                        loadExternalMembers(confId)
                    } else {
                        loadingLiveData.value = false
                        //返回404时不提示
                        if ("404" != t.code) {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                }
            })
    }

    /**
     * 加载外部用户
     */
    private fun loadExternalMembers(confId: String) {
        MeetingApi.getExternalMembers(
            confId,
            object : YsCallback<BaseResponse<MtExternalMemberResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLiveData.value = false
                }

                override fun onNext(t: BaseResponse<MtExternalMemberResponse>) {
                    // Cleared before the response is inspected, so every response from this
                    // request ends the chain.
                    loadingLiveData.value = false
                    if (t.succeed()) {
                        // With an explicit list, each mobile entry becomes a member of type 3
                        // carrying only mobile and cert_status, and the count is the full list
                        // size. Otherwise only num is known: for example, 4 internal members and
                        // num 2 give a count of 6 while members still holds 4.
                        if (t.data.mobile_data != null && t.data.mobile_data.size > 0) {
                            //外部成员逐个加入成员列表
                            for (externalMemBean in t.data.mobile_data) {
                                val mtGetMemberBean = MtGetMemberBean()
                                mtGetMemberBean.member_type = 3
                                val mtAccount = MtAccount()
                                mtAccount.mobile = externalMemBean.mobile
                                mtAccount.cert_status = externalMemBean.cert_status
                                mtGetMemberBean.account = mtAccount
                                members.add(mtGetMemberBean)
                            }
                            memberCountLiveData.value = members.size
                        } else {
                            //只返回外部用户数量
                            memberCountLiveData.value = members.size + t.data.num
                        }


                    } else {
                        ToastUtils2.showMessage(t.msg)
                    }
                }
            })
    }

    /**
     * 加载直播参会人
     */
    private fun loadWebinarMembers(confId: String, logId: String) {


        // Requests the page at pageIndex with size 10000; each successful response that has items
        // either appends them and requests again or moves the gathered pages into members.
        MeetingApi.getConferenceLogMembers(
            confId,
            logId,
            pageIndex,
            pageSize,
            object : YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LoginErrorToaster.showLoginError(e)
                    loadingLiveData.value = false
                    pageMembers.clear()
                    pageIndex = 0
                }

                override fun onNext(t: BaseResponse<MtWebinarGetMemberBeanResponse>) {
                    if (t.succeed() && t.data != null) {
                        if (t.data.items != null) {

                            // Compares the count gathered before this page with total. For
                            // example, with total 3 and a first page of 3 items, 0 < 3 holds, so
                            // the items are added, pageIndex becomes 1 and another page is
                            // requested; that response finds 3 not below 3 and moves the gathered
                            // pages into members without adding its own items.
                            if (pageMembers.size < t.data.total) {
                                pageIndex += 1
                                pageMembers.addAll(t.data.items)
                                loadWebinarMembers(confId, logId)
                            } else {
                                members.addAll(pageMembers)
                                memberCountLiveData.value = members.size
                                pageMembers.clear()
                                pageIndex = 0
                                loadingLiveData.value = false
                            }
                        } else {
                            // A null items list moves whatever pages were gathered so far.
                            members.addAll(pageMembers)
                            memberCountLiveData.value = members.size
                            pageMembers.clear()
                            pageIndex = 0
                            loadingLiveData.value = false
                        }
                    } else if (!t.succeed()) {
                        // A failed response drops the gathered pages; a successful one with null
                        // data changes nothing and leaves the loading flag as it was.
                        pageMembers.clear()
                        pageIndex = 0
                        loadingLiveData.value = false
                    }
                }
            })
    }


    /**
     * 查看会议录像
     */
    private fun openRecordIfPermitted(context: Context) {
        // The waiting dialog and the failure toast appear only for a YsBaseActivity context.
        if (context is YsBaseActivity) {
            context.showWaitingDialog()
        }
        // Permission is checked for the current log id, which may be null.
        MeetingApi.getRecordViewPermission(logLiveData.getValue()?.id,
            object : YsCallback<BaseResponse<RecordViewPermission>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (context is YsBaseActivity) {
                        context.dismissWaitingDialog()
                    }
                    LoginErrorToaster.showLoginError(e)
                }

                override fun onNext(t: BaseResponse<RecordViewPermission>) {
                    if (context is YsBaseActivity) {
                        context.dismissWaitingDialog()
                    }
                    if (t.succeed()) {
                        val recordViewInfo = t.data
                        // Opens the record detail page built from the log's conference log_id and
                        // title when mcu_view is 1 or no share_cfg_id is set; otherwise opens the
                        // shared record link built from share_cfg_id.
                        if (recordViewInfo!!.mcu_view == 1 || recordViewInfo!!.share_cfg_id == null || recordViewInfo!!.share_cfg_id
                                .isBlank()
                        ) {
                            HybridActivity.start(
                                context,
                                AppSettings.buildRecordDetailUrl(
                                    logLiveData.getValue()?.conf?.log_id,
                                    logLiveData.getValue()?.conf?.title
                                ),
                                context.getString(R.string.ys_home_drawer_record), null
                            )
                        } else {
                            HybridActivity.start(
                                context, AppSettings.buildRecordLinkUrl(
                                    recordViewInfo!!.share_cfg_id
                                )
                            )
                        }
                    } else {
                        if (context is YsBaseActivity) {
                            context.showToast(t.msg)
                        }
                    }
                }
            })
    }



}
