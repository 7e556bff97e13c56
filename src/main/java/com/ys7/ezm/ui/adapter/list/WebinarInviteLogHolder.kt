/*
 * Fills one invite-log row: the avatar and nickname, an inviter line, and an enter time. The
 * inviter line's string and the title's visibility depend on the current locale and on whether
 * inviter_name is empty. setData sets every view it uses on every path, so a recycled row keeps
 * nothing from its previous item.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.LocaleHelper
import com.pellalio.vcs.InviteLogItem
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.TextCircleImageView
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Binds one webinar invite-log row from the MtWebinarMemberInviteLog in dto.data.
 */
class WebinarInviteLogHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<InviteLogItem?>(itemView, adapter) {
    var ivAvatar: TextCircleImageView
    var tvNickname: TextView
    var tvInvite: TextView
    var tvTime: TextView
    var tv_invite_title: TextView

    init {
        ivAvatar = itemView.findViewById(R.id.ivAvatar)
        tvNickname = itemView.findViewById(R.id.tvNickname)
        tvInvite = itemView.findViewById(R.id.tvInvite)
        tvTime = itemView.findViewById(R.id.tvTime)
        tv_invite_title = itemView.findViewById(R.id.tv_invite_title)
    }

    /**
     * Casts without a check, so only InviteLogItem instances may be bound here; any other BaseDto
     * subtype throws ClassCastException.
     */
    override fun setData(data: BaseDto<*>) {
        val dto = data as InviteLogItem
        // Clearing the drawable before the Glide load keeps a recycled row from showing the
        // previous item's portrait while the new one loads.
        ivAvatar.setImageDrawable(null)
        ivAvatar.setText(dto.data.nickname)
        Glide.with(ivAvatar).load(dto.data.portrait).into(ivAvatar)
        tvNickname.text = dto.data.nickname
        // This is a reference comparison, so the English branch runs only when LocaleHelper holds
        // the very Locale.ENGLISH instance. That branch uses the format2 string and always hides
        // tv_invite_title. Other locales use the plain format and show the title only when there
        // is an inviter name.
        if (LocaleHelper.instance.locale === Locale.ENGLISH) {
            // A null or empty inviter_name falls back to the code-entry string.
            if (TextUtils.isEmpty(dto.data.inviter_name)) {
                tvInvite.setText(R.string.ys_mt_webinar_inviter_code_enter2)
                tv_invite_title.setVisibility(View.GONE)
            } else {
                tvInvite.setText(
                    tvInvite.context.getString(
                        R.string.ys_mt_webinar_inviter_format2,
                        dto.data.inviter_name
                    )
                )
                tv_invite_title.setVisibility(View.GONE)
            }
        } else {
            if (TextUtils.isEmpty(dto.data.inviter_name)) {
                tvInvite.setText(R.string.ys_mt_webinar_inviter_code_enter2)
                tv_invite_title.setVisibility(View.GONE)
            } else {
                tvInvite.setText(
                    tvInvite.context.getString(
                        R.string.ys_mt_webinar_inviter_format,
                        dto.data.inviter_name
                    )
                )
                tv_invite_title.setVisibility(View.VISIBLE)
            }
        }
        // enter_time is in seconds and is multiplied by 1000, for example 60 becomes 60000 ms. It
        // is formatted in the device's default time zone and locale.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // A null or non-positive time leaves tvTime empty.
        tvTime.text = ""
        if (dto.data.enter_time != null) {
            if (dto.data.enter_time!!.toLong() > 0) {
                tvTime.setText(format.format(Date(dto.data.enter_time!!.toLong() * 1000)))
            }
        }
    }
}
