package com.ys7.ezm.event;

/**
 * 好友
 * 接收到外部联系人消息，手动或者自动通过添加好友，好友人数有变化
 */
public class ExternalContactUpdateEvent {
}
