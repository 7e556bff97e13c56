package com.ys7.ezm.event;

// 屏幕关闭
public class MtCloseScreenEvent {
}
