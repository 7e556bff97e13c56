package com.pellalio.vcs.board;

/**
 * Requests raised by the share board (DrawFrameLayout) that the screen hosting it answers.
 */
public interface DrawActionEvent {

    /**
     * 用户点击了清除，由宿主确认后调用 DrawFrameLayout.clean()
     */
    void onClean();
}
