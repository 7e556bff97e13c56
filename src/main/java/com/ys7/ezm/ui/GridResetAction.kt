package com.ys7.ezm.ui

internal class GridResetAction(
    val holder: RoomGridViewHolder
) : () -> Unit {
    override fun invoke() {
        // Resets the holder to page 0.
        holder.notifyPageChanged(0)
    }
}
