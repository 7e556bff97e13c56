/*
 * Relays received chat messages into a meeting room through a weakly held presenter: each message
 * is added to the list shared statically on MeetingRoomPresenter, posted on the default EventBus
 * and sent through the presenter's room client.
 */
package com.pellalio.vcs;

import com.ys7.ezm.event.MtNewGroupChatEvent;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class GroupChatMessageRelay implements CallbackBinder.ItemListener {
    private WeakReference<MeetingRoomPresenter> presenterRef;
    public GroupChatMessageRelay(MeetingRoomPresenter mtLiveRoomPresenter) {
        presenterRef = new WeakReference<>(mtLiveRoomPresenter);
    }

    @Override
    public void onItemReceived(com.pellalio.vcs.ChatMessage chatMessage) {
        MeetingRoomPresenter presenter = presenterRef.get();
        // Once the presenter has been garbage-collected, messages are dropped without being
        // stored, posted or sent.
        if (presenter != null) {
            // Store the message, notify listeners and send it through the room client
            MeetingRoomPresenter.chatMessages.add(chatMessage);
            EventBus.getDefault().post(new MtNewGroupChatEvent(chatMessage));
            // Without a room client the message stays local, stored and posted but not sent.
            if (null != presenter.roomClient) {
                presenter.roomClient.sendChatMsg(chatMessage.targetId, chatMessage.content, Models.MessageType.MT_Text, 0);
            }
        }
    }
}
