/*
 * Contract for selecting streams, setting stream levels and getting stream or local views;
 * Default.getDefaultView always returns null.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.EzmTextureView

interface StreamControl{
    fun selectStreams(streamIds: List<Int>)

    fun setStreamLevel(streamId:Int, level: Int)

    fun setIgnoreFlag(flag: Boolean)

    fun getStreamView(streamId: Int): EzmTextureView?

    object Default {
        fun getDefaultView(control: StreamControl): EzmTextureView? {
            return null
        }
    }

    fun getLocalView():EzmTextureView?
}
