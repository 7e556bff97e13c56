package com.pellalio.vcs;

import android.view.View;

import java.util.List;

/**
 * Callbacks for speech recognition and room speech state. Implementations must provide the
 * abstract methods. onSpeechStop, onPartialText, onNotifySpeechError, onRecognizedText and release default
 * to doing nothing.
 */
public interface SpeechViewListener {

    /**
     * 开始识别
     */
    void onSpeechStart();

    /**
     * 结束识别
     */
    default void onSpeechStop() {}

    void onSpeechStateChanged(RoomEventListener state);

    void onSpeechUser(ChatMessage user);

    void onUsersChanged(List<ChatMessage> users);

    void onSpeechEvent(ConferencePresenter event);

    void onStatusChanged(int status);

    void setSpeaking(boolean speaking);

    void setVolume(int speaking);

    default void onPartialText(String text) {}

    View getView();

    boolean isEnabled();

    default void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify speechErrorNotify){}

    default void onRecognizedText(Models.RoomSpeechText roomSpeechText){}

    /**
     * 房间销毁时调用，释放视图持有的资源
     */
    default void release() {}
}
