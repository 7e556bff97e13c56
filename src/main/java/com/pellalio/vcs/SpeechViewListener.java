package com.pellalio.vcs;

import android.view.View;

import java.util.List;

/**
 * Callbacks for the room's chat and speech transcription panel. Implementations must provide the
 * abstract methods. showSecurityTip, showCorpSecurityTip, onNotifySpeechError, onRecognizedText
 * and release default to doing nothing.
 */
public interface SpeechViewListener {

    /**
     * 取消转录的自动隐藏
     */
    void cancelTransmitAutoHide();

    /**
     * 显示安全提示
     */
    default void showSecurityTip() {}

    void setInputListener(RoomEventListener listener);

    void addMessage(ChatMessage msg);

    void addMessages(List<ChatMessage> users);

    void setPresenter(ConferencePresenter presenter);

    void onOrientationChanged(int orientation);

    void setTransmitShow(boolean show);

    void setBottomMargin(int margin);

    default void showCorpSecurityTip(String corpName) {}

    View getView();

    boolean isTransmitShow();

    default void onNotifySpeechError(RoomServer.RoomSpeechErrorNotify speechErrorNotify){}

    default void onRecognizedText(Models.RoomSpeechText roomSpeechText){}

    /**
     * 房间销毁时调用，释放视图持有的资源
     */
    default void release() {}
}
