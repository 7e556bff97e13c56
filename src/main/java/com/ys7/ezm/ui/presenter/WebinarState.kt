package com.ys7.ezm.ui.presenter

/**
 * Webinar state kept for the whole process: whether the webinar is living or warming up, and the
 * chat countdown in seconds (the room timer lowers it once a second to -1). reset() clears all of
 * it for the next room.
 */
class WebinarState {
    companion object {
        var isLiving: Boolean = false
        var isWarmUp: Boolean = false
        var countdown: Int = 0

        fun reset() {
            isLiving = false
            isWarmUp = false
            countdown = 0
        }
    }
}
