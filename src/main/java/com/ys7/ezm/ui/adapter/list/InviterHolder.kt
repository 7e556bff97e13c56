/*
 * Binds one call member row from a MemberItem3. It first picks mobile or nickname for the label
 * and avatar text. It then compares the account id with the logged-in account to choose between
 * the self tag and a delete button. Finally it sets the external tag, third-party corp,
 * certification badge and IP area. Each view's visibility is set on every branch because the
 * holder is reused for other rows.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.LayoutCallMemberBinding
import com.pellalio.vcs.MemberItem3
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class InviterHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<MemberItem3>(itemView, adapter) {
    private val binding: LayoutCallMemberBinding

    init {
        binding = LayoutCallMemberBinding.bind(itemView)
    }

    override fun setData(data: BaseDto<*>) {
        val item = data as MemberItem3
        binding.ivAvatar.setImageDrawable(null)
        // For member_type 3 the mobile number stands in for the name and no portrait is loaded;
        // the avatar keeps only the text set here.
        if (item.data.member_type == 3) {
            binding.ivAvatar.setText(item.data.account.mobile)
            binding.tvMemberName.text = item.data.account.mobile
        } else {
            binding.ivAvatar.setText(item.data.account.nickname)
            if (!TextUtils.isEmpty(item.data.account.portrait)) {
                Glide.with(holderView!!.context)
                    .load(item.data.account.portrait).into(binding.ivAvatar)
            }
            binding.tvMemberName.text = item.data.account.nickname
        }
        if (item.data.account.id == EzmHelper.getInstance().accountData.account.id) { //自己
            binding.tvRoleSelf.visibility = View.VISIBLE
            binding.tvDelete.visibility = View.GONE
        } else {
            binding.tvRoleSelf.visibility = View.GONE
            // Delete appears only for other members on an editable item; the role check below runs
            // afterwards and hides it again for role 1 even when editable, though the listener
            // stays attached.
            if (item.editable) {
                binding.tvDelete.visibility = View.VISIBLE
                binding.tvDelete.setOnClickListener { item.onDeleteListener.onDelete(item) }
            } else {
                binding.tvDelete.visibility = View.GONE
            }
            if (item.data.role == 1) { //角色为1时不显示删除按钮
                binding.tvDelete.visibility = View.GONE
            }
        }
        if (AccountExtendInfo.isOuterMember(item.data.member_type)) {
            binding.tvRoleExternal.visibility = View.VISIBLE
        } else {
            binding.tvRoleExternal.visibility = View.GONE
        }
        // The member-level third_corp_name wins whenever it is non-null, even if blank; only null
        // falls back to the account's value, so a blank member value hides the tag.
        val thirdCorpName = if (item.data.third_corp_name != null) {
            item.data.third_corp_name
        } else {
            item.data.account.third_corp_name
        }
        if (item.data.member_type == 1 && !thirdCorpName.isNullOrBlank()) {
            binding.tvThirdCorp.visibility = View.VISIBLE
            binding.tvThirdCorp.text = "@" + thirdCorpName
        } else {
            binding.tvThirdCorp.visibility = View.GONE
        }

        // 实名认证
        if (item.data.account.cert_status == 1) {
            binding.layoutCert.ivCert.visibility = View.VISIBLE
        } else {
            binding.layoutCert.ivCert.visibility = View.GONE
        }

        // ip地点
        binding.tvIpArea.text = item.data.account.ip_area ?: ""
    }
}
