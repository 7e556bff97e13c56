/*
 * Shows one waiting-room account in a bottom sheet with its name, avatar and member labels, and
 * offers always-agree, always-refuse, chat and close actions. initData wires the buttons, and
 * initViews fills the views from the account and its parsed extend info. Each action closes the
 * sheet. An exit event for the same account also closes it.
 */
package com.pellalio.vcs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ys7.ezm.R
import com.ys7.ezm.event.MtWaitingRoomExitEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.SingleChatActivity
import com.ys7.ezm.ui.presenter.ChatCache
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.TextCircleImageView
import com.ys7.ezm.util.ToastUtils2

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaitingRoomMemberDialog(
    private val activityContext: Context,
    private val account: Models.Account,
    private val roomId: String?,
    private val personalConf: Boolean
) : BaseBottomSheetDialog(activityContext, R.style.ezmBottomDialogDimTrue) {

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_waiting_op_more
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.tvOpAgreeAlways).setOnClickListener { onAgreeAlwaysClick(it) }
        findViewById<TextView>(R.id.tvOpRefuseAlways).setOnClickListener { onRefuseAlwaysClick(it) }
        findViewById<TextView>(R.id.tvOpChat).setOnClickListener { onChatClick(it) }
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

    /**
     * Sends the request and dismisses the sheet at once without waiting; only a response that does
     * not succeed is shown, as a toast of its msg.
     */
    private fun onAgreeAlwaysClick(view: View?) {
        MeetingApi.agreeWaitingAlways(roomId, account.id,
            object : YsCallback<BaseResponse<*>>() {
                override fun onNext(response: BaseResponse<*>) {
                    if (!response.succeed()) {
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })

        dismiss()
    }

    private fun onRefuseAlwaysClick(view: View?) {
        // Works the same way as agree-always: it sends the request, dismisses at once, and shows a
        // toast only for an unsuccessful response.
        MeetingApi.refuseWaitingAlways(roomId, account.id,
            object : YsCallback<BaseResponse<*>>() {
                override fun onNext(response: BaseResponse<*>) {
                    if (!response.succeed()) {
                        ToastUtils2.showMessage(response.msg)
                    }
                }
            })

        dismiss()
    }

    private fun onChatClick(view: View?) {
        // Opens the single chat screen for this account, seeded with the messages ChatCache holds
        // for its id.
        SingleChatActivity.start(
            activityContext, account.id, account.nickname, ChatCache.getMessages(account.id)
        )
        dismiss()
    }

    override fun initViews() {
        val nickname = RoomPresenterUtil.getDisplayNickname(account)
        findViewById<TextView>(R.id.tvName).text = nickname
        // Clearing the drawable and setting the nickname text first leaves a text avatar whenever
        // the portrait URL is empty, and until Glide replaces it otherwise.
        findViewById<TextCircleImageView>(R.id.ivAvatar)
            .setImageDrawable(null)
        findViewById<TextCircleImageView>(R.id.ivAvatar).setText(nickname)
        val portraitUrl = MeetingCopyUtil.getAccountPortraitUrl(account)
        if (!TextUtils.isEmpty(portraitUrl)) {
            Glide.with(activityContext).load(portraitUrl).into(findViewById<TextCircleImageView>(R.id.ivAvatar))
        }
        val extendInfo = RoomPresenterUtil.parseExtendInfo(account)
        // When parseExtendInfo returns null, only the external tag is hidden, and the phone row
        // keeps its layout state.
        if (extendInfo != null) {
            // 区分成员类型
            val member_type = extendInfo.member_type
            // For types 2 and 3 the phone text is filled but its visibility stays as the layout
            // sets it; any other type hides both the tag and the phone row.
            if (member_type == 2 || member_type == 3) {
                if (personalConf) {
                    // 个人云会议室不显示外部人员标签
                    findViewById<TextView>(R.id.tvRoleExternal).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvRoleExternal).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tvPhoneNumber).text = account.mobile
            } else {
                findViewById<TextView>(R.id.tvRoleExternal).visibility = View.GONE
                findViewById<TextView>(R.id.tvPhoneNumber).visibility = View.GONE
            }
        } else {
            // 没有拓展信息
            findViewById<TextView>(R.id.tvRoleExternal).visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread for each exit event received while this dialog is registered, and
     * closes the dialog only when the leaving account matches this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomExitEvent) {
        // 该成员离开了等候室
        if (event.account.id == account.id) {
            dismiss()
        }
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * Returning true requests EventBus registration, which onMessageEvent needs in order to
     * receive events.
     */
    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun onDismissed() {
    }
}
