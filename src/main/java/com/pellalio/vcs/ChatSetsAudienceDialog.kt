/*
 * Bottom-sheet dialog of chat settings for the sender of one chat message, offering to toggle that
 * participant's chat permission or kick them out of the meeting. initViews and the mute click both
 * work out the current permission the same way: a live account in MeetingRoomPresenter.accountMap
 * decides first, then an entry in the caller-owned chatPermissionMap, then the message's own
 * chatState. The mute click writes the flipped value back into that shared map and posts an
 * MtChatSetsEvent. The kick-out click opens a confirmation dialog whose positive button calls
 * MeetingApi.kickoutMember. Both actions close this sheet afterwards.
 */
package com.pellalio.vcs

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ys7.ezm.R
import com.ys7.ezm.event.MtChatSetsEvent
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.TextCircleImageView
import org.greenrobot.eventbus.EventBus

/**
 * 聊天设置弹框
 */
class ChatSetsAudienceDialog(val ctx: Context,
                             private val chatBean: ChatMessage,
                             private val chatPermissionMap: MutableMap<String, Boolean>) :
        BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    protected override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_chat_sets_audience
    }

    protected override fun isFullHeight(): Boolean {
        return false
    }

    protected override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
        //禁止聊天/允许聊天
        findViewById<TextView>(R.id.tvForbidenChat).setOnClickListener {
            // Same lookup as in initViews, repeated so the toggle uses state current at click
            // time, including changes other dialogs made to the shared map.
            var isChatPermission = false
            val cancelCallingTargets: Map<String, Models.Account> = MeetingRoomPresenter.accountMap
            if (cancelCallingTargets[chatBean.accountId] != null) {
                // An account present in accountMap is allowed only when its chatState is
                // DS_Active; e.g. a present account in any other state counts as muted even if the
                // map says otherwise.
                isChatPermission = cancelCallingTargets[chatBean.accountId]?.chatState === Models.DeviceState.DS_Active
            } else if (chatPermissionMap[chatBean.accountId] != null) {
                isChatPermission = chatPermissionMap[chatBean.accountId]==true
            } else if (chatBean.chatState == 0) {
                isChatPermission = true
            }

            //修改禁言权限
            chatPermissionMap[chatBean.accountId] = !isChatPermission
            EventBus.getDefault().post(MtChatSetsEvent(chatBean.accountId, !isChatPermission))

            dismiss()
        }

        //踢出成员
        findViewById<TextView>(R.id.tvKickout).setOnClickListener {
            //调接口将成员踢出会议，可选择是否允许再次加入
            val confirmTitle: String = ctx.resources.getString(R.string.ys_mt_room_mem_manage_kick_out_format)
            val title: String = String.format(confirmTitle, chatBean.nickname)
            // True until the checkbox changes, then follows the checkbox state; it is read only
            // when the confirm button is pressed.
            var canJoin = true
            val kickOutView: View = View.inflate(ctx, R.layout.ezm_layout_kickout, null)
            val content: TextView = kickOutView.findViewById(R.id.tvContent)
            content.setText(title)
            val checkBox: AppCompatCheckBox = kickOutView.findViewById(R.id.checkBox)
            checkBox.setOnCheckedChangeListener { buttonView, isChecked -> canJoin = isChecked }
            CommonDialog.CommonDialogBuilder(ctx)
                    .setCustomView(kickOutView)
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(R.string.ezm_confirm){ dialog1: DialogInterface, which: Int ->
                        (ctx as YsBaseActivity).showWaitingDialog()
                        // A missing room passes a null id to the request.
                        val roomId: Models.Room? = RoomLiveData.room.getValue()
                        MeetingApi.kickoutMember(roomId?.getId(), chatBean.accountId, canJoin, object : YsCallback<BaseResponse<*>>() {
                            // On failure the waiting dialog is still dismissed after the error is
                            // shown.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                LoginErrorToaster.showLoginError(e)
                                ctx.dismissWaitingDialog()
                            }

                            override fun onNext(baseResponse: BaseResponse<*>) {
                                ctx.dismissWaitingDialog()
                                // A response that did not succeed shows its message; a success
                                // shows nothing further.
                                if (!baseResponse.succeed()) {
                                    ctx.showToast(baseResponse.msg)
                                }
                            }
                        })
                    }.show()
            // Closes this sheet right after showing the confirmation; the kick-out request runs
            // only from the confirmation's positive button.
            dismiss()
        }
    }

    protected override fun initViews() {
        var isChatPermission = false
        val cancelCallingTargets: Map<String, Models.Account> = MeetingRoomPresenter.accountMap
        if (cancelCallingTargets[chatBean.accountId] != null) {
            isChatPermission = cancelCallingTargets[chatBean.accountId]?.chatState === Models.DeviceState.DS_Active
        } else if (chatPermissionMap[chatBean.accountId] != null) {
            isChatPermission = chatPermissionMap[chatBean.accountId]==true
        } else if (chatBean.chatState == 0) {
            isChatPermission = true
        }
        (findViewById<View>(R.id.tvName) as TextView).setText(chatBean.nickname)
        (findViewById<View>(R.id.ivAvatar) as TextCircleImageView).setImageDrawable(null)
        (findViewById<View>(R.id.ivAvatar) as TextCircleImageView).setText(chatBean.nickname)
        // The avatar view first shows the nickname text and loads an image only when there is a
        // URL.
        if (!TextUtils.isEmpty(chatBean.getAvatarUrl())) {
            Glide.with(getContext()).load(chatBean.getAvatarUrl()).into((findViewById<View>(R.id.ivAvatar) as TextCircleImageView))
        }
        val terminalType: Int = chatBean.terminalType
        // Android and iOS share the mobile icon; any terminal type not listed hides the icon.
        if (terminalType == Models.TerminalType.Terminal_Android.getNumber() || terminalType == Models.TerminalType.Terminal_Ios.getNumber()) {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
        } else if (terminalType == Models.TerminalType.Terminal_PC.getNumber()) {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_pc)
        } else if (terminalType == Models.TerminalType.Terminal_WebRTC.getNumber()) {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_web)
        } else if (terminalType == Models.TerminalType.Terminal_WX_Xcx.getNumber()) {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
        } else if (terminalType == Models.TerminalType.Terminal_Rooms.getNumber()) {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
        } else {
            (findViewById<View>(R.id.iconTerminal) as AppCompatImageView).setVisibility(View.GONE)
        }
        // Picks the label from the permission computed above; the same computation in the click
        // handler decides which way the toggle goes.
        if (isChatPermission) {
            (findViewById<View>(R.id.tvForbidenChat) as TextView).setText(R.string.ys_mt_room_mem_dialog_chat_set)
        } else {
            (findViewById<View>(R.id.tvForbidenChat) as TextView).setText(R.string.ys_mt_room_mem_dialog_chat_set_allow)
        }
    }

    override fun onDismissed() {}
}
