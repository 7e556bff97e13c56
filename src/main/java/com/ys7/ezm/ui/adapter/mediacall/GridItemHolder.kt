/*
 * Binds a VideoItemDto into a grid cell's member view, as either a waiting account or a streaming
 * account. For a streaming account, the item's callback binds the texture view by streamId and
 * supplies the stream presenter and frame cache. A full bind redraws the whole cell. The payload
 * bind updates only the part named by the first payload: 1 for camera flip, 2 for audio flow, 3
 * for the stream rebind. Clicks go back through the same callback.
 */
package com.ys7.ezm.ui.adapter.mediacall

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.GridItemBinding
import com.pellalio.vcs.Models
import com.pellalio.vcs.VideoItemDto
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class GridItemHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<VideoItemDto>(itemView, adapter) {

    private val binding: GridItemBinding = GridItemBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        // The container is made to fill the cell only once the root has been laid out with a width
        // above zero; before the first layout its params stay as inflated.
        if (binding.root.width > 0) {
            val layoutParams = binding.layoutContainer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.layoutContainer.layoutParams = layoutParams
        }

        val item = data as VideoItemDto

        binding.memberView.onFlipListener = item.callback
        // data takes precedence, and waitingAccount is used only when data is null. If both are
        // null, neither bind runs.
        if (item.data == null && item.waitingAccount != null) {
            binding.memberView.bindWaitingAccount(item.waitingAccount!!, item.viewMode)
        } else if (item.data != null) {
            // The texture view is bound before bindAccount. isSubStreamActive falls back to false
            // when there is no callback.
            item.callback?.bindTextureView(item.data!!.streamId, binding.memberView.getEzmTextureView())
            val account: Models.Account = item.data
            val isSubStreamActive =
                item.callback?.isStreamActive(account.streamId) ?: false
            binding.memberView.bindAccount(
                bindingAdapterPosition,
                account,
                item.viewMode,
                isSubStreamActive,
                item.callback?.getStreamPresenter(), item.callback?.getFrameCache()
            )
        }


        // This is run on every full bind, so a recycled cell does not keep the previous item's
        // audio-flow state.
        if (item.isSelected) {
            binding.memberView.startAudioFlow()
        } else {
            binding.memberView.stopAudioFlow()
        }

        binding.memberView.setOnClickListener {
            // bindingAdapterPosition is read when the click happens, not at bind time, so it
            // reflects later moves.
            item.callback?.onStreamBound(item, bindingAdapterPosition)
        }
    }

    override fun setData(data: BaseDto<*>, payloads: MutableList<Any>) {
        val item = data as VideoItemDto
        // Only the first payload is read, and it must be an Int. Ids other than 1, 2 and 3 change
        // nothing.
        val id = payloads[0] as Int
        when (id) {
            1 -> binding.memberView.updateSelfCameraFlip(item.viewMode)
            2 -> if (item.isSelected) {
                binding.memberView.startAudioFlow()
            } else {
                binding.memberView.stopAudioFlow()
            }
            3 -> {
                // Payload 3 assumes item.data is non-null and repeats the full bind's account path
                // without touching the waiting-account case.
                item.callback?.bindTextureView(item.data!!.streamId, binding.memberView.getEzmTextureView())
                val account: Models.Account = item.data
                val isSubStreamActive =
                    item.callback?.isStreamActive(account.streamId) ?: false
                binding.memberView.bindAccount(
                    (bindingAdapterPosition),
                    account,
                    item.viewMode,
                    isSubStreamActive,
                    item.callback?.getStreamPresenter(), item.callback?.getFrameCache()
                )
            }
        }
    }
}
