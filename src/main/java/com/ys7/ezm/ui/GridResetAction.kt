package com.ys7.ezm.ui

internal class GridResetAction(
    val holder: RoomGridViewHolder
) : () -> Unit {
    override fun invoke() {
        // Rebinds page 0 (the big view).
        holder.notifyItemChanged(0)
    }
}
