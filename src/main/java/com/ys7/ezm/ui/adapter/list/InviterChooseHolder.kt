/*
 * Binds one selectable member row. setData clears any earlier avatar load and shows the nickname
 * as avatar text and name, loading a portrait only when one exists. It shows an "@" third-party
 * corp tag only for member_type 1 with a non-blank name, then applies the item's selected and
 * enabled state and row click.
 */
package com.ys7.ezm.ui.adapter.list

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pellalio.vcs.AccountItem2
import com.pellalio.vcs.ItemMemberSimpleBinding
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class InviterChooseHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountItem2>(itemView, adapter) {
    private val binding: ItemMemberSimpleBinding

    init {
        binding = ItemMemberSimpleBinding.bind(itemView)
    }

    override fun setData(data: BaseDto<*>) {
        val item = data as AccountItem2
        // Holders are recycled, so the pending Glide request and old image are cleared first;
        // otherwise a slow load for a previous row could land on this one.
        Glide.with(holderView!!.context).clear(binding.ivAvatar)
        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(item.data.account.nickname)
        if (!TextUtils.isEmpty(item.data.account.portrait)) {
            Glide.with(holderView!!.context)
                .load(item.data.account.portrait).into(binding.ivAvatar)
        }
        binding.tvMemberName.text = item.data.account.nickname
        if (item.data.member_type == 1) {
            val thirdCorpName = item.data.third_corp_name
            if (thirdCorpName.isNullOrBlank()) {
                binding.tvThirdCorp.visibility = View.GONE
            } else {
                binding.tvThirdCorp.visibility = View.VISIBLE
                binding.tvThirdCorp.text =
                    "@" + item.data.third_corp_name
            }
        } else {
            binding.tvThirdCorp.visibility = View.GONE
        }
        binding.ivSelector.isSelected = item.selected
        binding.ivSelector.isEnabled = item.enabled
        binding.llMemberSimpleChecked.setOnClickListener {
            // Clicks on disabled items or items without a listener do nothing; the position sent
            // is the adapter position at click time, not at bind time.
            if (item.enabled && item.listener != null) {
                item.listener!!.onItemClick(adapterPosition)
            }
        }
    }
}
