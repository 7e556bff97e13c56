/*
 * Frame rate and bitrate defaults for the main, sub and share streams, printable in one line via
 * toString.
 */
package com.ys7.ezm.entity

class VideoParam {
    var fpsMain = 25
    var bitrateMain = 512
    var fpsSub = 15
    var bitrateSub = 125
    var fpsShare = 10
    var bitrateShare = 1200
    override fun toString(): String {
        return "fpsMain:" + fpsMain + " bitrateMain:" + bitrateMain + " fpsSub:" + fpsSub + " bitrateSub:" + bitrateSub +
            " fpsShare:" + fpsShare + " bitrateShare:" + bitrateShare
    }
}
