/*
 * Keeps the room screen's state as LiveData fields of one companion object, so all callers in the
 * process share the same values and observers; Java reaches them through accessor. reset() returns
 * the fields it lists to their start values.
 */
package com.pellalio.vcs

import androidx.lifecycle.MutableLiveData
import com.ys7.ezm.event.MtMqttConnectEvent
import com.ys7.ezm.http.response.bean.MtGetMemberBean

class RoomLiveData {

    companion object RoomLiveDataAccessor {
        /** The store itself, for Java callers (RoomLiveData.accessor.getRoom()). */
        @JvmField
        val accessor = this
        /**
         * Created without a value, so it reads null until first set despite its non-null element
         * type; reset() leaves it as it is.
         */
        val members = MutableLiveData<List<MtGetMemberBean>>()
        val connected = MutableLiveData<Boolean?>(null)
        val roomName = MutableLiveData<String?>(null)
        val account = MutableLiveData<Models.Account?>(null)
        val viewMode = MutableLiveData(1)

        val cameraState = MutableLiveData(0)

        /**
         * Unlike the fields created with null, this one starts unset, so a new observer is not
         * called until a room is posted; after reset() it holds null and observers receive that
         * null.
         */
        val room = MutableLiveData<Models.Room?>()

        val speakerState = MutableLiveData(0)

        val handUpCount = MutableLiveData(0)

        val muted = MutableLiveData(false)

        val mqttEvent: MutableLiveData<MtMqttConnectEvent?> = MutableLiveData(null)

        val audienceCount = MutableLiveData(0)

        val pageIndex = MutableLiveData(0)

        val chatEnabled = MutableLiveData(false)

        val nickname = MutableLiveData<String?>(null)

        val chatCountdown = MutableLiveData(0)

        val callingCount = MutableLiveData(0)

        val memberCount = MutableLiveData(0)

        val badgeCount = MutableLiveData(0)

        val sharing = MutableLiveData(false)

        val invitedList = MutableLiveData<List<MtGetMemberBean>?>(null)

        /** Starts false, since the room screen's observer unboxes it. */
        val outOfMeeting = MutableLiveData(false)

        /** Null until a webinar state is known; the room screen's observer skips null. */
        val webinarOpen = MutableLiveData<Boolean?>(null)

        /**
         * Uses setValue, so it must run on the main thread; each line notifies active observers at
         * once, even when the value is unchanged, so they see the fields change one by one in this
         * order.
         */
        fun reset() {
            connected.value = null
            roomName.value = null
            account.value = null

            viewMode.value = 1
            cameraState.value = 0
            speakerState.value = 0
            handUpCount.value = 0
            room.value = null
            muted.value = false
            mqttEvent.value = null
            pageIndex.value = 0
            audienceCount.value = 0
            chatEnabled.value = false
            nickname.value = null
            chatCountdown.value = 0
            callingCount.value = 0
            memberCount.value = 0
            badgeCount.value = 0
            sharing.value = false
            invitedList.value = null
            outOfMeeting.value = false
            webinarOpen.value = null
        }

    }


}
