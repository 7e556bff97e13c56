/*
 * Binds one pending raised-hand guest to a row with refuse and agree buttons. setData casts the
 * item to AccountItemDto and fills the avatar, name and terminal icon. Both buttons only post a
 * MtHandupHostCtrlEvent carrying the account and the decision, and make no request of their own.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountItemDto
import com.pellalio.vcs.ImageLoader
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models
import com.pellalio.vcs.TerminalInviteRowBinding
import com.ys7.ezm.R
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtHandupHostCtrlEvent
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder
import org.greenrobot.eventbus.EventBus

/**
 * MtWebinarGuestHandupHolder -- 举手上麦管理页面的 待处理 vd
 *
 */
class MtWebinarGuestHandupHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountItemDto>(itemView, adapter) {

    //绑定viewBind
    private val binding = TerminalInviteRowBinding.bind(itemView!!)

    //设置vd数据
    public override fun setData(data0: BaseDto<*>) {

        // Throws ClassCastException if the adapter binds any item other than AccountItemDto here.
        val data = data0 as AccountItemDto
        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(data.data.nickname)
        // The shown name comes from AccountBrief.getNickname, looked up by streamId, while the
        // avatar text above uses the account's own nickname, so the two can differ.
        binding.tvName.setText(AccountBrief.getNickname(data.data.streamId))
        val portrait = MeetingCopyUtil.getAccountPortraitUrl(data.data)
        if (!TextUtils.isEmpty(portrait)) {
            // Skipped for an empty URL, so the avatar keeps its cleared drawable and nickname
            // text.
            ImageLoader.loadImage(holderView.context, portrait, binding.ivAvatar)
        }
        // Android and iOS share the mobile icon; any unlisted terminal type hides it.
        when (data.data.terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }
            Models.TerminalType.Terminal_PC -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }
            Models.TerminalType.Terminal_WebRTC -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }
            Models.TerminalType.Terminal_WX_Xcx -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }
            Models.TerminalType.Terminal_Rooms -> {
                binding.iconTerminal.visibility = View.VISIBLE
                binding.iconTerminal.setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }
            else -> {
                binding.iconTerminal.visibility = View.GONE
            }
        }

        binding.btnRefuse.setOnClickListener {
            EventBus.getDefault().post(MtHandupHostCtrlEvent(data.data, false))
        }

        // Unlike the audience holder, agreeing here makes no setWebinarRole call and needs no
        // current room; it only posts the event with true.
        binding.btnAgree.setOnClickListener {

            //同意上麦
            EventBus.getDefault().post(MtHandupHostCtrlEvent(data.data, true))
        }


    }
}
