package com.pellalio.vcs;

import android.view.View;

import java.util.List;

/**
 * Callbacks for speech recognition and room speech state. Implementations must provide the
 * abstract methods. onSpeechStop, onPartialText, onNotifySpeechError and onRecognizedText default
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

    void onSpeechStateChanged(RoomEventState state);

    void onSpeechUser(ChatMessage user);

    void onUsersChanged(List<ChatMessage> users);

    void onSpeechEvent(RoomControlEvent event);

    void onStatusChanged(int status);

    void setSpeaking(boolean speaking);

    void setVolume(int speaking);

    default void onPartialText(String text) {}

    View getView();

    boolean isEnabled();

    default void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify speechErrorNotify){}

    default void onRecognizedText(Models.RoomSpeechText roomSpeechText){}
}
