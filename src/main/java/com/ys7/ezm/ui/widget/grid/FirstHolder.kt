/*
 * Binds one account item into a row, showing either live video or an avatar with the name, plus
 * certification, network-level and audio-level icons. setData fills the row and stores a
 * StreamCallback in the item's extra, so stream code can reach this row's texture view. It also
 * tells the item's listener whether the stream needs decoding. When the presenter's sharing stream
 * matches the account, cached frame data is drawn at once and again 200 ms later. The payload
 * overload only refreshes the name, and only when the first payload is 1.
 */
package com.ys7.ezm.ui.widget.grid

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.AccountItem
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.MemberItemBinding2
import com.pellalio.vcs.Models
import com.pellalio.vcs.StreamControl
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class FirstHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountItem?>(itemView, adapter) {

    /**
     * Stream last bound to this row; 0 means nothing is bound yet, so the first bind takes the
     * account's id without clearing the view.
     */
    private var streamId = 0

    private val binding: MemberItemBinding2 = MemberItemBinding2.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        val accountItem = data as AccountItem
        val account = accountItem.data

        if (streamId == 0) {
            streamId = account.streamId
        }

        //streamId updated means refresh
        if (streamId != account.streamId) {
            streamId = account.streamId
            // A recycled row bound to a new stream would otherwise keep showing the previous
            // stream's last frame.
            binding.ezmTextureView.clearPixels()
        }

        val nickname = AccountBrief.getNickname(account.streamId)

        //认证状态
        if (account.certStatus == 1) {
            binding.certLayout.ivCert.visibility = View.VISIBLE
        } else {
            binding.certLayout.ivCert.visibility = View.GONE
        }

        // Levels 0 to 3 show the icon and 4 or more hide it, but the drawable level is set in both
        // cases, e.g. netLevel 2 shows the icon at level 2.
        if (account.netLevel < 4) {
            binding.ivScreenLevelState.visibility = View.VISIBLE
        } else {
            binding.ivScreenLevelState.visibility = View.GONE
        }
        binding.ivScreenLevelState.drawable.level = account.netLevel

        accountItem.extra = StreamCallback(account, this)

        binding.tvName.text = nickname
        // 0 and 10000 are the two ends of Android's drawable level range; setStreamLevel may later
        // replace the 0 with a live level.
        if (account.audioState == Models.DeviceState.DS_Active) {
            binding.ivAudioState.drawable.level = 0
        } else {
            binding.ivAudioState.drawable.level = 10000
        }

        val presenter = accountItem.presenter
        val activity = presenter?.videoCallView?.activity

        // Pan and zoom are on only while the presenter is sharing; activity is null when the
        // presenter or its view is missing.
        if (presenter != null && presenter.isSharing) {
            binding.ezmTextureView.configurePanZoom(activity, true, accountItem.surfaceListener)
        } else {
            binding.ezmTextureView.setPanZoomEnabled(activity, false)
        }

        // Video is shown when the account's video is active. It is also shown when
        // presenter.sharingStreamId equals this streamId and the account is not the local user.
        var showLoading = (presenter != null
                && presenter.sharingStreamId == account.streamId)
        // 不是自己
        showLoading =
            showLoading && (presenter?.selfAccount?.streamId != account.streamId)
        // Example: video inactive, sharingStreamId equal to this stream and the account not the
        // local user gives true; the same case for the local user gives false, so the avatar
        // shows.
        showLoading =
            (account.getVideoState() == Models.DeviceState.DS_Active || showLoading)
        if (showLoading) {
            binding.ivAvatar.visibility = View.GONE
            binding.ezmTextureView.visibility = View.VISIBLE
            binding.llName.visibility = View.GONE

            // The shared stream uses the long loading gap and draws the cached frame at once,
            // before any live frame arrives.
            if (presenter != null && (presenter.sharingStreamId == account.streamId)) {
                binding.ezmTextureView.useLongLoadingGap()
                // 加载共享缓存
                loadFrameCache(presenter.frameCache)
                // The delayed reload reads presenter.frameCache again when it runs, and skips
                // drawing if the row has since been rebound to another stream.
                binding.ezmTextureView.postDelayed(
                    { if (streamId == account.streamId) loadFrameCache(accountItem.presenter?.frameCache) },
                    200
                )
            } else {
                binding.ezmTextureView.useShortLoadingGap()
            }
        } else {
            // Clearing the Glide request stops a pending portrait for an earlier account from
            // landing in this recycled view.
            Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
            binding.ivAvatar.setImageDrawable(null)
            binding.ivAvatar.setText(nickname)
            if (!TextUtils.isEmpty(MeetingCopyUtil.getAccountPortraitUrl(account))) {
                // The portrait loads only with a presenter present and no screen sharing;
                // otherwise only the nickname text shows.
                if (presenter != null && !presenter.isScreenSharing) {
                    Glide.with(binding.ivAvatar)
                        .load(MeetingCopyUtil.getAccountPortraitUrl(account))
                        .into(binding.ivAvatar)
                }
            }
            binding.ezmTextureView.visibility = View.GONE
            binding.ivAvatar.visibility = View.VISIBLE
            binding.llName.visibility = View.VISIBLE
        }

        // The row and the texture view share one click listener, so taps reach it in both video
        // and avatar mode.
        binding.root.setOnClickListener(accountItem.clickListener)
        binding.ezmTextureView.setOnClickListener(accountItem.clickListener)

        val listener = accountItem.listener
        if (listener != null) {
            var needDecode =
                (account.videoState == Models.DeviceState.DS_Active)

            // This decides decoding with the same sharingStreamId match as the video view, except the
            // local user is not excluded here.
            if (needDecode || (presenter != null && presenter.sharingStreamId == account.streamId)) {
                needDecode = true
            }

            // Called on every bind when a listener exists, so the decode decision follows the
            // account's current state.
            listener.onAccountAction(
                account,
                false,
                needDecode,
                0
            )

        }
    }

    override fun setData(data: BaseDto<*>, payloads: MutableList<Any>) {
        // Any other payload leaves the row as it is.
        if (payloads.size > 0 && payloads[0] == 1) {
            val accountItem = data as AccountItem
            val account = accountItem.data

            binding.tvName.text = AccountBrief.getNickname(account.streamId)
        }
    }

    /**
     * A null cache draws nothing; picture mode and frame size are set before the frame data is
     * pushed.
     */
    private fun loadFrameCache(cache: FrameCache?) {
        if (cache != null) {
            Logger.d("FirstHolder===load frameCache===加载共享缓存")
            binding.ezmTextureView.setPicMode(cache.picMode)
            binding.ezmTextureView.updateFrameAndHideLoading(
                cache.width,
                cache.height,
                cache.format
            )
            binding.ezmTextureView.updateYuvFrame(
                cache.ost,
                cache.tnd,
                cache.trd,
                cache.format,
                cache.label
            )
        }
    }

    /**
     * Holds the account and holder from one bind; a later bind sets a new instance in the item's
     * extra.
     */
    private class StreamCallback(
        private val account: Models.Account,
        private val holder: FirstHolder
    ) : StreamControl {

        /**
         * Only the bound account's stream id gets this row's view; any other id gets null.
         */
        override fun getStreamView(streamId: Int): EzmTextureView? {
            if (account.streamId == streamId) {
                return holder.binding.ezmTextureView
            }
            return null
        }

        /**
         * Returns this row's view whatever stream is asked for.
         */
        override fun getLocalView(): EzmTextureView? {
                return holder.binding.ezmTextureView
            }

        override fun selectStreams(streamIds: List<Int>) {

        }

        override fun setStreamLevel(streamId: Int, level: Int) {
            // The live level is applied only for the bound stream in avatar mode with audio
            // active, so a muted icon stays at level 10000.
            if (account.streamId == streamId && holder.binding.llName.visibility == View.VISIBLE && account.audioState == Models.DeviceState.DS_Active) {
                holder.binding.ivAudioState.drawable.level = level
            }
        }

        override fun setIgnoreFlag(ignore: Boolean) {
            holder.binding.ezmTextureView.ignoreLoading = ignore
        }
    }

}
