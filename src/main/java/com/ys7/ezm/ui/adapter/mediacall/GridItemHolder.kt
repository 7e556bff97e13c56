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
        // The container is forced to fill the cell only once the root has been laid out, i.e. its
        // width is above zero.
        if (binding.root.width > 0) {
            val layoutParams = binding.layoutContainer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.layoutContainer.layoutParams = layoutParams
        }

        val j = data as VideoItemDto

        binding.memberView.onFlipListener = j.callback
        // A tile with no stream data but a waiting account is drawn as a waiting tile. When both
        // are null the member view is not rebound.
        if (j.data == null && j.waitingAccount != null) {
            binding.memberView.bindWaitingAccount(j.waitingAccount!!, j.viewMode)
        } else if (j.data != null) {
            j.callback?.bindTextureView(j.data!!.streamId, binding.memberView.getEzmTextureView())
            val account: Models.Account = j.data
            // A null callback counts as an inactive stream.
            val isSubStreamActive =
                j.callback?.isStreamActive(account.streamId) ?: false
            binding.memberView.bindAccount(
                bindingAdapterPosition,
                account,
                j.viewMode,
                isSubStreamActive,
                j.callback?.getStreamPresenter(), j.callback?.getFrameCache()
            )
        }


        if (j.isSelected) {
            binding.memberView.startAudioFlow()
        } else {
            binding.memberView.stopAudioFlow()
        }

        binding.memberView.setOnClickListener {
            j.callback?.onStreamBound(j, bindingAdapterPosition)
        }
    }

    /**
     * Partial rebind. payloads must be non-empty, and only payloads[0] is read, as an Int. 1
     * refreshes the camera flip, 2 toggles the audio flow, 3 rebinds the stream; any other id does
     * nothing.
     */
    override fun setData(data: BaseDto<*>, payloads: MutableList<Any>) {
        val j = data as VideoItemDto
        val id = payloads[0] as Int
        when (id) {
            1 -> binding.memberView.updateSelfCameraFlip(j.viewMode)
            2 -> if (j.isSelected) {
                binding.memberView.startAudioFlow()
            } else {
                binding.memberView.stopAudioFlow()
            }
            3 -> {
                // Unlike the full bind, this path requires data to be non-null.
                j.callback?.bindTextureView(j.data!!.streamId, binding.memberView.getEzmTextureView())
                val account: Models.Account = j.data
                val isSubStreamActive =
                    j.callback?.isStreamActive(account.streamId) ?: false
                binding.memberView.bindAccount(
                    (bindingAdapterPosition),
                    account,
                    j.viewMode,
                    isSubStreamActive,
                    j.callback?.getStreamPresenter(), j.callback?.getFrameCache()
                )
            }
        }
    }
}
