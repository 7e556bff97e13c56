/*
 * Keeps the message list of a one-to-one waiting-room chat and inserts time header rows between
 * bubbles. loadHistory rebuilds the list and publishes it through LiveData. sendMessage and
 * onReceiveChat append single messages and report each new row to the MessageCallback set by
 * setTarget. Own messages become ChatItemDto rows, and other messages become ChatMessageDto rows
 * labelled with the target nickname.
 */
package com.pellalio.vcs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.event.MtWaitingRoomReceiveChatEvent
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent
import com.ys7.ezm.ui.widget.rvbase.BaseDto

import org.greenrobot.eventbus.EventBus

class ChatViewModel : ViewModel() {
    private val messagesLiveData: MutableLiveData<List<BaseDto<*>>> = MutableLiveData()
    private val items: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * A new TimeDto is added only when a message is more than this far past the reference time; a
     * message exactly 180000 later stays under the same header.
     */
    private val timeGapMillis = 180000
    private val bubbleWidth = SystemUtils2.getScreenWidth(EzmSDK.getContext())
    private var targetId: String? = null
    private var targetNickname: String? = null
    private var callback: MessageCallback? = null

    interface MessageCallback {
        fun onMessage(item: BaseDto<*>)
    }

    fun getMessagesLiveData(): MutableLiveData<List<BaseDto<*>>> = messagesLiveData

    fun getItems(): MutableList<BaseDto<*>> = items

    fun setTarget(targetId: String?, targetNickname: String?, callback: MessageCallback) {
        this.targetId = targetId
        this.targetNickname = targetNickname
        this.callback = callback
    }


    /**
     * Null or empty input leaves the current list untouched. For example, times 1000, 100000 and
     * 181500 give a header at 1000 and a second header before the third message, because 181500 -
     * 1000 = 180500 exceeds the gap while 99000 does not.
     */
    fun loadHistory(chatBeanList: List<ChatMessage>?) {
        if (chatBeanList == null) {
            return
        }
        if (chatBeanList.isNotEmpty()) {
            items.clear()
            var headerTime = chatBeanList[0].time
            items.add(TimeDto(headerTime))
            for (chatBean in chatBeanList) {
                chatBean.isRead = true

                if (chatBean.time - headerTime > timeGapMillis) {
                    headerTime = chatBean.time
                    items.add(TimeDto(headerTime))
                }

                if (chatBean.isSelf) {
                    val itemDto = ChatItemDto(chatBean, bubbleWidth)
                    items.add(itemDto)
                } else {
                    val messageDto = ChatMessageDto(chatBean, bubbleWidth)
                    messageDto.text = targetNickname
                    items.add(messageDto)
                }
            }

            // Publishes the items list itself, and setting value must happen on the main thread.
            messagesLiveData.value = items
        }
    }

    private fun appendMessage(chatBean: ChatMessage?) {
        if (chatBean == null) {
            return
        }
        chatBean.isRead = true
        // A message from neither the current account nor targetId is marked read and then dropped.
        val isSelf = EzmHelper.getInstance().accountData.account.id == chatBean.accountId
        val isTarget = targetId == chatBean.accountId
        if (!isSelf && !isTarget) {
            return
        }

        var lastTime: Long = 0
        // The reference time comes from the last chat row; when the list is empty, a header is
        // always added first.
        if (items.size > 0) {
            val lastItem = items[items.size - 1]
            if (lastItem is ChatItemDto) {
                lastTime = lastItem.data.time
            } else if (lastItem is ChatMessageDto) {
                lastTime = lastItem.data.time
            }
        }
        if (items.size > 0) {
            if (chatBean.time - lastTime > timeGapMillis) {
                lastTime = chatBean.time
                val timeDto = TimeDto(lastTime)
                callback?.onMessage(timeDto)
                items.add(timeDto)
            }
        } else {
            lastTime = chatBean.time
            val timeDto = TimeDto(lastTime)
            callback?.onMessage(timeDto)
            items.add(timeDto)
        }

        if (chatBean.isSelf) {
            val itemDto = ChatItemDto(chatBean, bubbleWidth)
            callback?.onMessage(itemDto)
            items.add(itemDto)
        } else {
            val messageDto = ChatMessageDto(chatBean, bubbleWidth)
            messageDto.text = targetNickname
            callback?.onMessage(messageDto)
            items.add(messageDto)
        }
    }

    /**
     * The message appears locally before the send event is posted on the default EventBus.
     */
    fun sendMessage(chatBean: ChatMessage) {
        appendMessage(chatBean)
        EventBus.getDefault().post(MtWaitingRoomSendChatEvent(chatBean))
    }

    fun onReceiveChat(event: MtWaitingRoomReceiveChatEvent?) {
        if (event != null) {
            // Only chats addressed to the current account pass here; appendMessage then also
            // checks the sender.
            val isTargetMessage = EzmHelper.getInstance().accountData.account.id == event.chatBean.targetId
            if (isTargetMessage) {
                appendMessage(event.chatBean)
            }
        }
    }

}
