/*
 * Video grid item holding an account that may be null, a view mode that starts at 1, a selected
 * flag and an optional waiting account. Its StreamCallback binds texture views to stream ids,
 * checks whether a stream is active, releases streams and reports each finished binding with its
 * position.
 */
package com.pellalio.vcs

import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.ui.presenter.SharePicController
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class VideoItemDto(account: Models.Account?) : BaseDto<Models.Account>(account) {
    var callback: StreamCallback? = null
    var viewMode = 1
    var waitingAccount: Register.WaitingAccount? = null
    var isSelected: Boolean = false

    interface StreamCallback {
        /**
         * 绑定视频
         */
        fun bindTextureView(streamId: Int, textureView: EzmTextureView?)

        fun releaseStream()

        /**
         * 判断是否正在进行流播放
         */
        fun isStreamActive(streamId: Int): Boolean
        fun getStreamPresenter(): SharePicController?
        fun getFrameCache(): FrameCache?

        /**
         * 绑定流完成的通知
         */
        fun onStreamBound(dto: VideoItemDto?, position: Int)
    }

    companion object {
    }
}
