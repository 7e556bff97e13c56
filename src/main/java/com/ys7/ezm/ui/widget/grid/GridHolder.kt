/*
 * Binds a page of accounts into one grid view. A StreamControl passes stream-view lookups,
 * selections, audio levels and loading-ignore flags on to that grid. setData stores the callback
 * on the page, loads the page's accounts if needed, wires listeners and the adapter position, then
 * gives the accounts to the grid. The payload overload refreshes all members when the first
 * payload is 1. When the first payload is an account, it updates only the last account in the
 * list.
 */
package com.ys7.ezm.ui.widget.grid

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountPage
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MemberGridBinding
import com.pellalio.vcs.Models
import com.pellalio.vcs.StreamControl
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class GridHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountPage?>(itemView, adapter) {
    private val binding: MemberGridBinding = MemberGridBinding.bind(itemView)

    /**
     * One callback per holder, reused on every bind, so any page bound here reaches this holder's
     * grid.
     */
    private val callback: StreamControl = object : StreamControl {
        override fun getStreamView(streamId: Int): EzmTextureView? {
            return binding.gridView.getTextureView(streamId)
        }

        override fun selectStreams(streamIds: List<Int>) {
            binding.gridView.setSelectedStreams(streamIds)
        }

        override fun setStreamLevel(streamId: Int, level: Int) {
            binding.gridView.setAudioLevel(streamId, level)
        }

        override fun setIgnoreFlag(ignore: Boolean) {
            binding.gridView.setIgnoreLoading(ignore)
        }

        override fun getLocalView(): EzmTextureView? = StreamControl.Default.getDefaultView(this)
    }

    override fun setData(data: BaseDto<*>) {
        val item = data as AccountPage
        item.extra = callback
        // If loadAccounts still leaves accounts null, setMember is skipped and the grid keeps its
        // earlier members.
        if (item.accounts == null) {
            item.loadAccounts()
        }

        binding.gridView.onDoubleClickListener = item.gridListener
        binding.gridView.bindCallback = item.listener
        binding.gridView.adapterPosition = getAdapterPosition()

        val accounts = item.accounts
        if (accounts != null) {
            binding.gridView.setMember(accounts)
        }
    }

    override fun setData(data: BaseDto<*>, payloads: MutableList<Any>) {
        if (payloads.size > 0 && payloads[0] == 1) {
            binding.gridView.refreshMembers()
        } else if (payloads.size > 0 && payloads[0] is Models.Account) {
            // Scans from the end and stops at the first account, e.g. payloads [accA, accB] update
            // only accB.
            for (i in payloads.size - 1 downTo 0) {
                val item = payloads[i]
                if (item is Models.Account) {
                    Logger.d("GridHolder===setData===payloads.size:" + payloads.size + " updateIndex:" + i)
                    binding.gridView.updateMember(item)
                    break
                }
            }
        }
    }
}
