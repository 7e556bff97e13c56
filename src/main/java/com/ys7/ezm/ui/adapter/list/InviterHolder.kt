package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.LayoutCallMemberBinding
import com.pellalio.vcs.MemberItem3
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.http.response.bean.MtGetMemberBean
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
        binding.avatar.setImageDrawable(null)
        // member_type 3 shows the mobile number as both avatar text and name, with no portrait
        // load; other types use nickname and portrait.
        if ((item.data as MtGetMemberBean).member_type == 3) {
            binding.avatar.setText((item.data as MtGetMemberBean).account.mobile)
            binding.memberNameText.text = (item.data as MtGetMemberBean).account.mobile
        } else {
            binding.avatar.setText((item.data as MtGetMemberBean).account.nickname)
            if (!TextUtils.isEmpty((item.data as MtGetMemberBean).account.portrait)) {
                Glide.with(holderView!!.context)
                    .load((item.data as MtGetMemberBean).account.portrait).into(binding.avatar)
            }
            binding.memberNameText.text = (item.data as MtGetMemberBean).account.nickname
        }
        // The current account's own row gets the self tag and never a delete button, whatever
        // isEditable says.
        if ((item.data as MtGetMemberBean).account.id == EzmHelper.getInstance().accountData.account.id) { //自己
            binding.roleSelfText.visibility = View.VISIBLE
            binding.deleteView.visibility = View.GONE
        } else {
            binding.roleSelfText.visibility = View.GONE
            // Delete is offered only for editable items; the role check below may still hide it
            // after the listener is set.
            if (item.isEditable) {
                binding.deleteView.visibility = View.VISIBLE
                binding.deleteView.setOnClickListener { item.onDeleteListener.onDelete(item) }
            } else {
                binding.deleteView.visibility = View.GONE
            }
            if ((item.data as MtGetMemberBean).role == 1) { //角色为1时不显示删除按钮
                binding.deleteView.visibility = View.GONE
            }
        }
        if (AccountExtendInfo.isOuterMember((item.data as MtGetMemberBean).member_type)) {
            binding.roleExternalText.visibility = View.VISIBLE
        } else {
            binding.roleExternalText.visibility = View.GONE
        }
        // The member's own third_corp_name wins, and the account's value is used only when it is
        // null. An empty string is kept, and the label is then hidden.
        val thirdCorpName = if ((item.data as MtGetMemberBean).third_corp_name != null) {
            (item.data as MtGetMemberBean).third_corp_name
        } else {
            (item.data as MtGetMemberBean).account.third_corp_name
        }
        if ((item.data as MtGetMemberBean).member_type == 1 && !thirdCorpName.isNullOrBlank()) {
            binding.thirdCorpText.visibility = View.VISIBLE
            binding.thirdCorpText.text = "@" + thirdCorpName
        } else {
            binding.thirdCorpText.visibility = View.GONE
        }

        // 实名认证
        if ((item.data as MtGetMemberBean).account.cert_status == 1) {
            binding.certLayout.certIcon.visibility = View.VISIBLE
        } else {
            binding.certLayout.certIcon.visibility = View.GONE
        }

        // ip地点
        binding.ipAreaText.text = (item.data as MtGetMemberBean).account.ip_area ?: ""
    }
}
