package com.pellalio.vcs;

/**
 * 会中 XChat 事件通知
 */
public interface RoomXChatEvent {
    void onNotifyXChat(RoomServer.XChatEvent event);
}
