/*
 * Callbacks a screen implements to follow room events: members entering and leaving, host changes,
 * nickname and account notices and room closing. It also has an activity check and a teardown
 * call.
 */
package com.pellalio.vcs;

import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtChangeChatNicknameEvent;
import com.ys7.ezm.event.MtMemberEnterEvent;
import com.ys7.ezm.event.MtMemberExitEvent;

public interface RoomEventListener {

    void onMemberEnter(MtMemberEnterEvent event);

    void onMemberExit(MtMemberExitEvent event);

    void onRoomClosed();

    boolean isActive();

    void onHostChanged(Models.Room room, Models.Account account);

    void setAudioController(ConferencePresenter presenter);

    void onNicknameChanged(MtChangeChatNicknameEvent event);

    void onAccountNotify(MtAccountNotifyEvent event);

    void onDestroy();

}
