/*
 * Binds one webinar access log row in search results, with an enter block and an exit block. Each
 * block is shown only when its Unix-seconds timestamp is non-null and positive, and is hidden
 * otherwise. A shown block gets the member's avatar, a nickname with the search keyword
 * highlighted, and the time as year-month-day hour:minute:second. The enter block also chooses
 * between the invite-code string and the inviter string.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.MemberAccessLogItem
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.TextCircleImageView
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

import java.text.SimpleDateFormat
import java.util.Date

class WebinarAccessLogSearchHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<MemberAccessLogItem>(itemView, adapter) {
    //进入人相关
    private val ivEnterAvatar: TextCircleImageView = itemView.findViewById(R.id.ivEnterAvatar)
    private val tvEnterNickname: TextView = itemView.findViewById(R.id.tvEnterNickname)
    private val tvEnterInvite: TextView = itemView.findViewById(R.id.tvEnterInvite)
    private val tvEnterTime: TextView = itemView.findViewById(R.id.tvEnterTime)
    private val llEnterRoot: RelativeLayout = itemView.findViewById(R.id.llEnterRoot)

    //离开人
    private val ivExitAvatar: TextCircleImageView = itemView.findViewById(R.id.ivExitAvatar)
    private val tvExitNickname: TextView = itemView.findViewById(R.id.tvExitNickname)
    private val tvExitTime: TextView = itemView.findViewById(R.id.tvExitTime)
    private val llExitRoot: RelativeLayout = itemView.findViewById(R.id.llExitRoot)
    override fun setData(data: BaseDto<*>) {
        val item = data as MemberAccessLogItem
        if (item.data!!.enter_time != null && item.data!!.enter_time.toLong() > 0) {
            ivEnterAvatar.setImageDrawable(null)
            ivEnterAvatar.setText(item.data!!.nickname)
            Glide.with(ivEnterAvatar).load(item.data!!.portrait).into(ivEnterAvatar)
            // The nickname goes through UiUtils.highlightText with the item's keyword and the
            // ezm_MainC_Fixed color, so the search match is marked in both blocks; both places
            // read the color through the enter nickname view's resources.
            tvEnterNickname.text = UiUtils.highlightText(
                tvEnterNickname.resources.getColor(R.color.ezm_MainC_Fixed),
                item.data!!.nickname, item.keyword
            )
            // An empty or null inviter_name selects the invite-code string; otherwise the
            // inviter's name fills the format argument of the inviter string.
            if (TextUtils.isEmpty(item.data!!.inviter_name)) {
                tvEnterInvite.setText(R.string.ys_mt_webinar_inviter_code_enter)
            } else {
                tvEnterInvite.text = tvEnterInvite.context.getString(
                    R.string.ys_mt_webinar_inviter_enter, item.data!!.inviter_name
                )
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Timestamps are in seconds and are scaled by 1000 to the milliseconds Date takes,
            // e.g. 1500 becomes 1500000; formatting uses the device default zone.
            tvEnterTime.text = sdf.format(Date(item.data!!.enter_time.toLong() * 1000))
            llEnterRoot.visibility = View.VISIBLE
        } else {
            llEnterRoot.visibility = View.GONE
        }
        if (item.data!!.exit_time != null && item.data!!.exit_time.toLong() > 0) {
            ivExitAvatar.setImageDrawable(null)
            ivExitAvatar.setText(item.data!!.nickname)
            Glide.with(ivExitAvatar).load(item.data!!.portrait).into(ivExitAvatar)
            tvExitNickname.text = UiUtils.highlightText(
                tvEnterNickname.resources.getColor(R.color.ezm_MainC_Fixed),
                item.data!!.nickname, item.keyword
            )
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            tvExitTime.text = sdf.format(Date(item.data!!.exit_time.toLong() * 1000))
            llExitRoot.visibility = View.VISIBLE
        } else {
            llExitRoot.visibility = View.GONE
        }
    }
}
