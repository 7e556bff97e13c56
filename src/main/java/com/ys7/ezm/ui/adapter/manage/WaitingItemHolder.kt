/*
 * Fills one waiting-room member row from a ConferenceInviteDto: the name, which may be highlighted
 * by inviteText, the cert badge, the IP area, the avatar, the inviter line, the external-role tag
 * and the terminal icon. The "more" button opens WaitingRoomMemberDialog. The refuse and agree
 * buttons send a MeetingApi request with the room id and account id. While the request runs, the
 * host activity shows its waiting dialog, and the callback closes it before showing the result
 * toast. The last block reads the row's position and can override the inviter text set earlier and
 * hide the buttons.
 */
package com.ys7.ezm.ui.adapter.manage

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.pellalio.vcs.ConferenceInviteDto
import com.pellalio.vcs.LoginErrorToaster
import com.pellalio.vcs.MemberItemBinding
import com.pellalio.vcs.Models
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.WaitingRoomMemberDialog
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.base.YsRvBaseHolder
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.util.ToastUtils2

/**
 * Keeps its own holderView and cxt beside the base-class copies, because Glide, the dialogs and
 * the activity casts all go through cxt.
 */
class WaitingItemHolder : YsRvBaseHolder<ConferenceInviteDto> {
    private val binding: MemberItemBinding
    val holderView: View
    val cxt: Context
    constructor(holderView: View, cxt: Context) : super(holderView, cxt) {
        this.holderView = holderView
        this.cxt = cxt
        // The binding is resolved once per holder and reused by every later setData call on this
        // recycled view.
        this.binding = MemberItemBinding.bind(holderView)
    }

    override fun setData(waitingItemDTO: ConferenceInviteDto) {
        // data is read as AccountSlot throughout this method. A dto carrying anything else throws
        // ClassCastException here.
        val nickname: String = RoomPresenterUtil.getDisplayNickname(waitingItemDTO.data.account)
        // Every branch in this method sets visibility or text explicitly, so a recycled holder
        // never keeps what an earlier row showed.
        if (waitingItemDTO.data.account.certStatus == 1) {
            binding.layoutCert.ivCert.setVisibility(View.VISIBLE)
        } else {
            binding.layoutCert.ivCert.setVisibility(View.GONE)
        }
        val ipArea = waitingItemDTO.data.account.ipArea
        binding.tvIpArea.setText(ipArea ?: "")
        // A null or empty inviteText shows the plain nickname; otherwise highlightText gets the
        // ezm_red color, the nickname and inviteText.
        if (waitingItemDTO.inviteText.isNullOrEmpty()) {
            binding.tvName.setText(nickname)
        } else {
            binding.tvName.setText(
                UiUtils.highlightText(
                    context.getResources().getColor(R.color.ezm_red),
                    nickname,
                    waitingItemDTO.inviteText
                )
            )
        }

        /** 显示头像  */
        Glide.with(cxt).clear(binding.ivAvatar)
        // The Glide request is cleared and the drawable nulled first, so an earlier row's image
        // cannot land here. The nickname text stays in view, and a load starts only when portrait
        // is non-empty.
        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(nickname)
        if (!TextUtils.isEmpty(waitingItemDTO.data.account.portrait)) {
            Glide.with(cxt).load(waitingItemDTO.data.account.portrait)
                .into(binding.ivAvatar)
        }
        // A null result from parseExtendInfo falls through to the else branch, which shows the
        // inviter-code string and hides the external tag.
        val info: AccountExtendInfo? =
            RoomPresenterUtil.parseExtendInfo(waitingItemDTO.data.account)
        if (info != null) {
            if (!TextUtils.isEmpty(info.inviter_nick_name)) {
                binding.tvInviter.setText(
                    cxt.getString(
                        R.string.ys_mt_room_mem_waiting_inviter_format,
                        info.inviter_nick_name
                    )
                )
            } else {
                binding.tvInviter.setText(R.string.ys_mt_room_mem_waiting_inviter_code)
            }

            val memberType = info.member_type
            // For example, member_type 2 in a conference that is not personal shows
            // tvRoleExternal. The same type in a personal conference, or member_type 1 anywhere,
            // hides it.
            if (memberType == 2 || memberType == 3) {
                if (!waitingItemDTO.isPersonalConf) {
                    binding.tvRoleExternal.setVisibility(View.VISIBLE)
                } else {
                    binding.tvRoleExternal.setVisibility(View.GONE)
                }
            } else {
                binding.tvRoleExternal.setVisibility(View.GONE)
            }
        } else {
            binding.tvInviter.setText(R.string.ys_mt_room_mem_waiting_inviter_code)
            binding.tvRoleExternal.setVisibility(View.GONE)
        }
        // Listeners are set again on every bind, so each click acts on the dto captured for the
        // row currently shown.
        binding.tvOpMore.setOnClickListener(View.OnClickListener {
            val account: Models.Account =
                waitingItemDTO.data.account
            WaitingRoomMemberDialog(
                cxt,
                account,
                waitingItemDTO.roomId,
                waitingItemDTO.isPersonalConf
            ).show()
        })
        binding.tvOpRefuse.setOnClickListener(View.OnClickListener {
            (cxt as YsBaseActivity?)!!.showWaitingDialogCompat();
            // Both onError and onNext close the waiting dialog before any message, so the dialog
            // closes on either outcome.
            MeetingApi.refuseWaiting(waitingItemDTO.roomId,
                waitingItemDTO.data.account.id,
                object : YsCallback<BaseResponse<*>>(){
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        (cxt as YsBaseActivity?)!!.dismissWaitingDialog()
                        LoginErrorToaster.showLoginError(e);
                    }

                    override fun onNext(t: BaseResponse<*>) {
                        (cxt as YsBaseActivity?)!!.dismissWaitingDialog()
                        // When succeed() is false the server's msg is shown; otherwise the
                        // ezm_success resource is shown.
                        if (!t.succeed()) {
                           ToastUtils2.showMessage(t.msg);
                        } else {
                           ToastUtils2.showMessageRes(R.string.ezm_success)
                        }
                    }
                });
        })
        // Mirrors the refuse handler, but calls agreeWaiting.
        binding.tvOpAgree.setOnClickListener(View.OnClickListener {
            (cxt as YsBaseActivity?)!!.showWaitingDialogCompat();
            MeetingApi.agreeWaiting(waitingItemDTO.roomId,
                waitingItemDTO.data.account.id,
                object : YsCallback<BaseResponse<*>>(){
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        (cxt as YsBaseActivity?)!!.dismissWaitingDialog()
                        LoginErrorToaster.showLoginError(e);
                    }

                    override fun onNext(t: BaseResponse<*>) {
                        (cxt as YsBaseActivity?)!!.dismissWaitingDialog()
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg);
                        } else {
                            ToastUtils2.showMessageRes(R.string.ezm_success)
                        }
                    }
                })
        })
        // Android and iOS share the mobile icon, and any terminal type not listed hides the icon.
        when (waitingItemDTO.data.account.terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                binding.iconTerminal.setVisibility(View.VISIBLE)
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }

            Models.TerminalType.Terminal_PC -> {
                binding.iconTerminal.setVisibility(View.VISIBLE)
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }

            Models.TerminalType.Terminal_WebRTC -> {
                binding.iconTerminal.setVisibility(View.VISIBLE)
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }

            Models.TerminalType.Terminal_WX_Xcx -> {
                binding.iconTerminal.setVisibility(View.VISIBLE)
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }

            Models.TerminalType.Terminal_Rooms -> {
                binding.iconTerminal.setVisibility(View.VISIBLE)
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }

            else -> {
                binding.iconTerminal.setVisibility(View.GONE)
            }
        }
        // Runs last so it overrides the inviter text set above. Position 6 or 7 shows
        // ys_waiting_room_agree_waiting_join with no buttons. Position 3 or 4 shows
        // ys_waiting_room_refuse with no buttons. Position 5 keeps the buttons and the earlier
        // inviter text.
        val position = waitingItemDTO.data.position
        if ((position == 3 || position == 4 || position == 6) || position == 7) {
            binding.llOpArea.setVisibility(View.GONE)
            if (position == 6 || position == 7) {
                binding.tvInviter.setText(R.string.ys_waiting_room_agree_waiting_join)
            } else {
                binding.tvInviter.setText(R.string.ys_waiting_room_refuse)
            }
        } else {
            binding.llOpArea.setVisibility(View.VISIBLE)
        }
    }
}
