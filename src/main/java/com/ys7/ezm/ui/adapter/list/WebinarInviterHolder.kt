/*
 * Binds one webinar member row through LayoutCallMemberBinding: avatar, name, certification badge,
 * IP area, and the self, external and third-corp tags. The delete action's visibility depends on
 * whether the row is the signed-in account, on dto.memberType and dto.editable, and on the
 * member's role. A delete click hands the dto back through dto.deleteListener. Every view whose
 * visibility is set here gets a value on every path, so recycled rows do not keep stale tags.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.LayoutCallMemberBinding
import com.pellalio.vcs.MemberDto2
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountExtendInfo
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class WebinarInviterHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<MemberDto2?>(itemView, adapter) {
    private val binding: LayoutCallMemberBinding = LayoutCallMemberBinding.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        val dto = data as MemberDto2
        binding.ivAvatar.setImageDrawable(null)
        if (dto.data.account.cert_status == 1) {
            binding.layoutCert.ivCert.visibility = View.VISIBLE
        } else {
            binding.layoutCert.ivCert.visibility = View.GONE
        }
        // A null ip_area becomes empty, so the previous row's text is cleared.
        binding.tvIpArea.text = dto.data.account.ip_area ?: ""
        // For member_type 3, the mobile number serves as both the name and the avatar label, and
        // no portrait is loaded. Other types use the nickname and load the portrait only when it
        // is non-empty; otherwise the avatar stays cleared.
        if (dto.data.member_type == 3) {
            binding.ivAvatar.setText(dto.data.account.mobile)
            binding.tvMemberName.text = dto.data.account.mobile
        } else {
            binding.ivAvatar.setText(dto.data.account.nickname)
            if (!TextUtils.isEmpty(dto.data.account.portrait)) {
                Glide.with(holderView.context)
                    .load(dto.data.account.portrait)
                    .into(binding.ivAvatar)
            }
            binding.tvMemberName.text = dto.data.account.nickname
        }

        // On the signed-in account's own row the self tag always shows, and delete appears only
        // when dto.memberType is 2. For example, memberType 1 gives the self tag with no delete.
        if (dto.data.account.id == EzmHelper.getInstance().getAccountData().account.id) {
            if (dto.memberType != 2) {
                binding.tvRoleSelf.visibility = View.VISIBLE
                binding.tvDelete.visibility = View.GONE
            } else {
                binding.tvRoleSelf.visibility = View.VISIBLE
                binding.tvDelete.visibility = View.VISIBLE
                binding.tvDelete.setOnClickListener { dto.deleteListener.onDelete(dto) }
            }
        } else {
            binding.tvRoleSelf.visibility = View.GONE
            // For other members, delete follows editable, but role 1 hides it again unless
            // memberType is 2. For example, editable true, role 1 and memberType 1 ends as GONE.
            if (dto.editable) {
                binding.tvDelete.visibility = View.VISIBLE
                binding.tvDelete.setOnClickListener { dto.deleteListener.onDelete(dto) }
            } else {
                binding.tvDelete.visibility = View.GONE
            }

            if (dto.data.role == 1 && dto.memberType != 2) {
                binding.tvDelete.visibility = View.GONE
            }
        }

        if (AccountExtendInfo.isOuterMember(dto.data.member_type)) {
            binding.tvRoleExternal.visibility = View.VISIBLE
        } else {
            binding.tvRoleExternal.visibility = View.GONE
        }

        // The member-level third_corp_name is used first; the account's value replaces it only
        // when it is null, not when it is blank.
        var thirdCorpName = dto.data.third_corp_name
        if (thirdCorpName == null) {
            thirdCorpName = dto.data.account.third_corp_name
        }

        // The tag shows only for member_type 1 with a non-blank name, prefixed with @; for
        // example, name X is shown as @X.
        if (dto.data.member_type == 1 && !thirdCorpName.isNullOrBlank()) {
            binding.tvThirdCorp.visibility = View.VISIBLE
            binding.tvThirdCorp.text = "@$thirdCorpName"
        } else {
            binding.tvThirdCorp.visibility = View.GONE
        }
    }
}
