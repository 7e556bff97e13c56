package com.ys7.ezm.event;

/**
 * 创建群组成功
 */
public class IMCreateSessionSuccessEvent {
}
