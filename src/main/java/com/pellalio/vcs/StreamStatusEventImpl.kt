/*
 * Reacts to stream connection changes by logging them. On disconnect or reconnect it flips the
 * streamEnable flag of the shared RoomLiveData.mqttEvent value. A disconnect also records an
 * exception with the meeting room presenter.
 */
package com.pellalio.vcs

import com.pellalio.vcs.impl.StreamStatusEvent
import com.ys7.ezm.event.MtMqttConnectEvent
import com.ys7.ezm.http.response.bean.MtRecordException
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter

class StreamStatusEventImpl(private val presenter: MeetingRoomPresenter) : StreamStatusEvent {

    override fun onStreamConnected(connect: Boolean) {
        Logger.d("[StreamStatusEventImpl]onStreamConnected===$connect")
    }

    override fun onStreamDisconnect() {
        Logger.d("[StreamStatusEventImpl]onStreamDisconnect===")
        this.setStreamEnable(false)
        presenter.addRecordException(MtRecordException.createObject(2))
    }

    override fun onStreamReconnected() {
        Logger.d("[StreamStatusEventImpl]onStreamReconnected===")
        this.setStreamEnable(true)
    }

    /**
     * Reuses the current event object when there is one, or starts from a new MtMqttConnectEvent.
     * It publishes with postValue, so callers need not be on the main thread.
     */
    private fun setStreamEnable(enable: Boolean) {
        val value = RoomLiveData.mqttEvent.value ?: MtMqttConnectEvent()
        value.streamEnable = enable
        RoomLiveData.mqttEvent.postValue(value)
    }

}
