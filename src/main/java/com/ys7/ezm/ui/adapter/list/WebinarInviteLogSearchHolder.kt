/*
 * Binds one invite-log search result with the same avatar, inviter and time fields as the plain
 * invite-log row. The inviter line and the nickname pass through UiUtils.highlightText with
 * dto.keyword and the ezm_MainC_Fixed color. This holder has no locale branch and no title view,
 * so a non-empty inviter name always uses the non-English format string.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.InviteLogItem
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.TextCircleImageView
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

import java.text.SimpleDateFormat
import java.util.Date

class WebinarInviteLogSearchHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<InviteLogItem?>(itemView, adapter) {
    var ivAvatar: TextCircleImageView
    var tvNickname: TextView
    var tvInvite: TextView
    var tvTime: TextView

    init {
        ivAvatar = itemView.findViewById(R.id.ivAvatar)
        tvNickname = itemView.findViewById(R.id.tvNickname)
        tvInvite = itemView.findViewById(R.id.tvInvite)
        tvTime = itemView.findViewById(R.id.tvTime)
    }

    override fun setData(data: BaseDto<*>) {
        val dto = data as InviteLogItem
        // Clearing the drawable stops a recycled row from showing the previous portrait until
        // Glide finishes.
        ivAvatar.setImageDrawable(null)
        ivAvatar.setText(dto.data.nickname)
        Glide.with(ivAvatar).load(dto.data.portrait).into(ivAvatar)
        // Only the formatted inviter line is highlighted; the code-entry fallback is shown as
        // plain text.
        if (TextUtils.isEmpty(dto.data.inviter_name)) {
            tvInvite.setText(R.string.ys_mt_webinar_inviter_code_enter2)
        } else {
            tvInvite.setText(
                UiUtils.highlightText(
                    tvNickname.resources.getColor(R.color.ezm_MainC_Fixed),
                    tvInvite.context.getString(
                        R.string.ys_mt_webinar_inviter_format,
                        dto.data.inviter_name
                    ),
                    dto.keyword
                )
            )
        }
        // enter_time is in seconds, so it is multiplied by 1000 for Date. A null or non-positive
        // value leaves tvTime empty.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        tvTime.setText("")
        if (dto.data.enter_time != null) {
            if (dto.data.enter_time!!.toLong() > 0) {
                tvTime.setText(format.format(Date(dto.data.enter_time!!.toLong() * 1000)))
            }
        }
        // The avatar label gets the plain nickname, while this view gets the keyword-highlighted
        // version.
        tvNickname.setText(
            UiUtils.highlightText(
                tvNickname.resources.getColor(R.color.ezm_MainC_Fixed),
                dto.data.nickname,
                dto.keyword
            )
        )
    }
}
