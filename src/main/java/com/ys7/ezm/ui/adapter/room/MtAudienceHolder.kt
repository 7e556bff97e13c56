/*
 * Binds one audience entry to a recycled list row. setData resets the avatar, then loads a
 * portrait from getPortrait when there is one. It picks a terminal icon from the numeric device
 * type, writes the nickname (with the search text passed to UiUtils.highlightText when that text
 * is set) and toggles the external tag. Every view is set on each call because the row may still
 * hold another entry's state.
 */
package com.ys7.ezm.ui.adapter.room

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.pellalio.vcs.AudienceDto
import com.pellalio.vcs.MemberItemBinding3
import com.pellalio.vcs.Models
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtAudience
import com.ys7.ezm.ui.base.YsRvBaseHolder

/**
 * MtAudienceHolder -- 直播观众列表项
 */
class MtAudienceHolder(itemView: View, context: Context) : YsRvBaseHolder<AudienceDto>(itemView, context) {

    private val binding = MemberItemBinding3.bind(itemView!!)


    override fun setData(data: AudienceDto) {

        //单击待办
        binding.content.setOnClickListener {
            // The listener and data are captured at bind time, but adapterPosition is read when
            // the click happens; a null listener makes the click do nothing.
            if (null != data.listener) {
                data.listener!!.onItemClick(data, adapterPosition)
            }
        }
        // Cancels any pending Glide load on the avatar and drops its image, so a recycled row
        // never shows the previous entry's portrait while the new one loads or when there is none.
        Glide.with(context).clear(binding.avatar)
        binding.avatar.setImageDrawable(null)
        binding.avatar.setText(data.data.account_nickname)
        if (getPortrait(data.data).isNotEmpty()){
            Glide.with(context).load(getPortrait(data.data)).into(binding.avatar)
        }
        //设备类型图标
        val deviceType: Int = data.data.device_type.toInt()
        // Android and iOS share the mobile icon; any device type not matched below hides the icon.
        if (deviceType == Models.TerminalType.Terminal_Android.number
                || deviceType == Models.TerminalType.Terminal_Ios.number) {
            binding.icon.visibility = View.VISIBLE
            binding.icon.setImageResource(R.drawable.ys_mt_svg_terminal_mobile)
        } else {
            if (deviceType == Models.TerminalType.Terminal_PC.number) {
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageResource(R.drawable.ys_mt_svg_terminal_pc)
            } else if (deviceType == Models.TerminalType.Terminal_WebRTC.number) {
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageResource(R.drawable.ys_mt_svg_terminal_web)
            } else if (deviceType == Models.TerminalType.Terminal_WX_Xcx.number) {
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageResource(R.drawable.ys_mt_svg_terminal_wechat)
            } else if (deviceType == Models.TerminalType.Terminal_Rooms.number) {
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageResource(R.drawable.ys_mt_svg_terminal_rooms)
            }else{
                binding.icon.visibility = View.GONE
            }
        }

        //昵称
        if (!TextUtils.isEmpty(data.name)) {
            val color = context.resources.getColor(R.color.ezm_red)
            binding.name.setText(UiUtils.highlightText(color, data.data.account_nickname, data.name))
        } else {
            binding.name.setText(data.data.account_nickname)
        }
        //member_type非0时显示外部身份标签
        if (data.data.member_type != 0) {
            binding.roleExternal.visibility = View.VISIBLE
        } else {
            binding.roleExternal.visibility = View.GONE
        }
    }

    /**
     * 获取头像
     */
    private fun getPortrait(data: MtAudience): String {
        // Uses imageHost, a slash and relative_portrait only when both strings are non-empty, e.g.
        // host H and path p.png give H/p.png. Otherwise it returns portrait, or an empty string
        // when that is null, which setData treats as no image.
        return if (!TextUtils.isEmpty(data.relative_portrait) && !TextUtils.isEmpty(EzmHelper.getInstance().imageHost)) {
            EzmHelper.getInstance().imageHost + "/" + data.relative_portrait
        } else data.portrait ?: ""
    }
}
