package com.ys7.ezm.event;

// 等待中的通话创建者离开房间事件
public class MtRecycleHostEvent {
}
