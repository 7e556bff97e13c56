package com.ys7.ezm.event;

/**
 * 拒绝订阅之后，点击回到直播按钮，跳转至会议界面
 */
public class ReturnMeetingEvent {
}
