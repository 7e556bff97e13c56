/*
 * Turns the room's current membership into Models.Account objects and hands them to the room's
 * view model or client. Both methods launch on the view model's viewModelScope with
 * Dispatchers.IO, so their work is cancelled when that view model is cleared. fetchCurMembers
 * makes a blocking HTTP call, copies each CurMember bean field by field into an Account builder,
 * and posts the whole list to roomViewModel.accounts. updateRoomMembers forwards an already built
 * list to the presenter's roomClient. The class keeps no state of its own.
 */
package com.ys7.ezm.ui.presenter

import androidx.lifecycle.viewModelScope
import com.pellalio.vcs.JsonUtils
import com.pellalio.vcs.Logger
import com.pellalio.vcs.Models
import com.pellalio.vcs.RetrofitManager
import com.pellalio.vcs.VcsApi3
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.http.response.bean.CurMember
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 房间成员同步工具类
 */
class RoomMemberSync {

    /**
     * 通过 RoomClient 同步成员变化
     */
    fun updateRoomMembers(
        roomPresenter: MeetingRoomPresenter,
        roomViewModel: CertStatusViewModel,
        members: ArrayList<Models.Account>
    ) {
        // The safe call skips the update without any error when the presenter has no roomClient.
        roomViewModel.viewModelScope.launch(Dispatchers.IO) {
            roomPresenter.roomClient?.updateRoomMembers(members)
        }
    }

    /**
     * HTTP 拉取全量成员
     */
    fun fetchCurMembers(roomId: String, roomViewModel: CertStatusViewModel) {
        roomViewModel.viewModelScope.launch(Dispatchers.IO) {
            try {
                // execute() blocks until the response arrives, which is acceptable only because
                // this coroutine runs on Dispatchers.IO.
                val call = RetrofitManager.getInstance().getService(VcsApi3::class.java)
                    .getRoomCurrentMembers(roomId)
                val response = call.execute()
                // A non-2xx response, a null body and a null or empty data list all fall through
                // without posting, so observers keep the previous list instead of getting an empty
                // one.
                if (response.isSuccessful) {
                    val baseResponse: BaseResponse<List<CurMember>>? = response.body()
                    val data: List<CurMember>? = baseResponse?.data

                    if (data != null && data.isNotEmpty()) {
                        val accounts = ArrayList<Models.Account>()

                        for (bean in data) {
                            val builder = Models.Account.newBuilder()

                            // Nullable bean fields are copied only when present, so a null leaves
                            // the builder's default in place.
                            bean.id?.let { builder.id = it }
                            bean.name?.let { builder.name = it }
                            bean.nickname?.let { builder.nickname = it }
                            builder.certStatus = bean.cert_status
                            bean.ip_area?.let { builder.ipArea = it }
                            builder.streamId = bean.stream_id
                            // forNumber returns null for a number the enum does not define, so an
                            // unknown chat_state leaves chatState at its default instead of
                            // failing the whole account.
                            Models.DeviceState.forNumber(bean.chat_state)?.let { builder.chatState = it }
                            builder.delay = bean.delay
                            builder.netLevel = bean.net_level
                            builder.upRate = bean.up_rate
                            builder.upLost = bean.up_lost
                            Models.AccountMode.forNumber(bean.mode)?.let { builder.mode = it }
                            builder.version = bean.version
                            Models.HandUpStatus.forNumber(bean.hus)?.let { builder.hus = it }
                            bean.mobile?.let { builder.mobile = it }
                            bean.portrait?.let { builder.portrait = it }
                            // extend_info is serialized back to a JSON string because the Account
                            // field receives it as text.
                            bean.extend_info?.let { builder.extendInfo = JsonUtils.toJson(it) }
                            Models.TerminalType.forNumber(bean.terminal_type)?.let { builder.terminalType = it }
                            Models.ConferenceRole.forNumber(bean.role)?.let { builder.role = it }
                            Models.DeviceState.forNumber(bean.audio_state)?.let { builder.audioState = it }
                            Models.DeviceState.forNumber(bean.video_state)?.let { builder.videoState = it }

                            // Each stream bean becomes one Stream, appended in server order; a
                            // null streams list leaves the account with no streams.
                            bean.streams?.let { streams ->
                                for (streamBean in streams) {
                                    val streamBuilder = Models.Stream.newBuilder()
                                    streamBuilder.id = streamBean.id
                                    streamBuilder.width = streamBean.width
                                    streamBuilder.height = streamBean.height
                                    streamBuilder.bitrate = streamBean.bitrate
                                    streamBuilder.fps = streamBean.fps
                                    Models.StreamType.forNumber(streamBean.type)?.let { streamBuilder.type = it }
                                    streamBuilder.state = streamBean.state
                                    streamBean.name?.let { streamBuilder.name = it }
                                    Models.Codec.forNumber(streamBean.codec)?.let { streamBuilder.codec = it }
                                    streamBuilder.channel = streamBean.channel
                                    Models.ChannelType.forNumber(streamBean.channel_type)?.let { streamBuilder.channelType = it }
                                    streamBuilder.angle = streamBean.angle
                                    builder.addStreams(streamBuilder)
                                }
                            }

                            builder.updatedAt = bean.updated_at
                            // Accounts are added in the same order as the response data, one per
                            // bean.
                            accounts.add(builder.build())
                        }

                        // postValue is used because this runs on a background thread. LiveData
                        // delivers the value on the main thread, and posts made in quick
                        // succession may reach observers only as the latest one.
                        roomViewModel.accounts.postValue(accounts)
                    }
                }
            } catch (e: Exception) {
                // Any exception, from the network call or from the mapping, discards the whole
                // batch: no partial list is posted, and the error is only printed and logged.
                e.printStackTrace()
                Logger.error("RoomPresenterHelper===getCurMember error: ${e.message}")
            }
        }
    }
}
