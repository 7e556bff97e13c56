/*
 * Binds one meeting member to a recycled list row. setData first resets the avatar to the nickname
 * and loads the portrait URL from MeetingCopyUtil when present. It then sets the certification, IP
 * area, outer tag, role, name, terminal, video, audio, selection, hand-up and network views, and
 * finally the click handler. Each view gets a value on every branch because recycled rows keep the
 * previous member's state.
 */
package com.ys7.ezm.ui.adapter.room

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.pellalio.vcs.ImageLoader
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.MemberItem
import com.pellalio.vcs.GuestItemBinding
import com.pellalio.vcs.Models
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsRvBaseHolder

/**
 * MtGuestHolder -- 与会成员列表项
 */
class MtGuestHolder(itemView: View, context: Context) : YsRvBaseHolder<MemberItem>(itemView, context) {

    private val binding = GuestItemBinding.bind(itemView!!)

    override fun setData(data: MemberItem) {
        // A null nickname becomes an empty string, so the avatar text, the name and the
        // highlighting always receive a non-null value.
        val nickname: String = data.nickname?:""


        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(nickname)

        //设置图像
        val portrait = MeetingCopyUtil.getAccountPortraitUrl(data.data)
        //显示实名认证标识
        if (data.certStatus == 1) {
            // Only certStatus 1 shows the certification badge; any other value hides it.
            binding.certLayout.ivCert.visibility = View.VISIBLE
        } else {
            binding.certLayout.ivCert.visibility = View.GONE
        }
        binding.tvIpArea.text = data.ipArea?:""
        // The load is skipped for an empty URL, which leaves the avatar with no drawable and only
        // the nickname text set above.
        if (!TextUtils.isEmpty(portrait)) {
            ImageLoader.loadImage(context, portrait, binding.ivAvatar)
        }

        //设置外部标签
        if (data.isOuterMember) {
            binding.outerTag.visibility = View.VISIBLE
        } else {
            binding.outerTag.visibility = View.GONE
        }

        //设置角色
        if (data.isHost()) {
            // Host is checked before union host, so a member for whom both return true is labelled
            // host; neither hides the role label.
            binding.tvRole.visibility = View.VISIBLE
            binding.tvRole.setText(R.string.ys_mt_room_mem_manage_role_host)
        } else if (data.isUnionHost()) {
            binding.tvRole.visibility = View.VISIBLE
            binding.tvRole.setText(R.string.ys_mt_room_mem_manage_role_unionhost)
        } else {
            binding.tvRole.visibility = View.GONE
        }

        //设置昵称,带关键字搜索
        if (!TextUtils.isEmpty(data.alias)) {
            // With a non-empty alias, the nickname is passed with the alias and the red color to
            // UiUtils.highlightText; otherwise the plain nickname is shown.
            val color = context.resources.getColor(R.color.ezm_red)
            binding.tvName.text = UiUtils.highlightText(color, nickname, data.alias)
        } else {
            binding.tvName.text = nickname
        }

        //设置备注信息
        binding.tvExtra.visibility = View.GONE

        //设置手机号
        binding.tvMobile.setText("")
        // Compares the terminal type enum directly; Android and iOS share the mobile icon, and any
        // unlisted type hides it.
        val terminalType = data.data.terminalType
        when (terminalType) {
            Models.TerminalType.Terminal_Android, Models.TerminalType.Terminal_Ios -> {
                binding.terminalIcon.visibility = View.VISIBLE
                binding.terminalIcon.setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
            }
            Models.TerminalType.Terminal_PC -> {
                binding.terminalIcon.visibility = View.VISIBLE
                binding.terminalIcon.setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            }
            Models.TerminalType.Terminal_WebRTC -> {
                binding.terminalIcon.visibility = View.VISIBLE
                binding.terminalIcon.setImageResource(R.drawable.ys_mt_svg_terminal_web)
            }
            Models.TerminalType.Terminal_WX_Xcx -> {
                binding.terminalIcon.visibility = View.VISIBLE
                binding.terminalIcon.setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            }
            Models.TerminalType.Terminal_Rooms -> {
                binding.terminalIcon.visibility = View.VISIBLE
                binding.terminalIcon.setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }
            else -> {
                binding.terminalIcon.visibility = View.GONE
            }
        }


        //设置视频开关
        if (data.videoState === Models.DeviceState.DS_Active) {
            // Any state other than DS_Active shows the off icon, and the audio check below follows
            // the same rule.
            binding.videoIcon.setImageResource(R.drawable.ys_mt_svg_mem_video_on22_14dp)
        } else {
            binding.videoIcon.setImageResource(R.drawable.ys_mt_svg_mem_video_off_22_17dp)
        }

        //设置麦克风开关
        if (data.audioState === Models.DeviceState.DS_Active) {
            binding.audioIcon.setImageResource(R.drawable.ys_mt_svg_mem_audio_on_14_18dp)
        } else {
            binding.audioIcon.setImageResource(R.drawable.ys_mt_svg_mem_audio_off_16_18dp)
        }


        //设置复选框显示
        binding.checkBox.visibility = if (data.isSelected) View.VISIBLE else View.GONE
        // Only HUS_LiftTheBan shows the hand-up icon; every other status hides it.
        if (data.handUpStatus === Models.HandUpStatus.HUS_LiftTheBan) {
            binding.handUpIcon.visibility = View.VISIBLE
        } else {
            binding.handUpIcon.visibility = View.GONE
        }

        //网络状态信号
        val netLevel = data.netLevel
        // Levels 4 and above hide the signal icon, while lower values become the drawable level
        // that picks its image, e.g. netLevel 2 shows the icon at level 2.
        if (netLevel >= 4) {
            binding.netLevelIcon.visibility = View.GONE
        } else {
            binding.netLevelIcon.visibility = View.VISIBLE
            binding.netLevelIcon.drawable.level = netLevel
        }



        /********************事件****************************/
        //单击待办
        binding.rootLayout.setOnClickListener {
            // adapterPosition is read at click time, while data is the member bound here; a null
            // listener makes the click do nothing.
            if (null != data.listener) {
                data.listener!!.onItemClick(data, adapterPosition)
            }
        }
    }
}
