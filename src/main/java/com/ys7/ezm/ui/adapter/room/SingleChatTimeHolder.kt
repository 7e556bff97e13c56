/*
 * Binds a time separator row in a chat list, showing its timestamp as hours and minutes.
 */
package com.ys7.ezm.ui.adapter.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.TimeDto
import com.pellalio.vcs.TimeItemBinding
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SingleChatTimeHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<TimeDto>(itemView, adapter) {
    private val binding = TimeItemBinding.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        data as TimeDto
        // The payload must be a Long timestamp, and any other type throws here; only HH:mm is
        // shown, so the date is dropped.
        val time = data.data as Long
        binding.timeText.text = DateTimeUtils.formatTime(time, "HH:mm")
    }
}
