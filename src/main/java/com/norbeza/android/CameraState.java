package com.norbeza.android;

/**
 * PreviewCallbackHandler sets PREVIEW on every non-null preview frame.
 */
public enum CameraState {
    START,    // 刚开始启动，还没有收到第一帧
    PREVIEW,  // 正在收到数据流
    STOP,     // 已停止
    ERROR     // 发生错误
}
