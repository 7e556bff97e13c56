package com.ys7.ezm.event;

/**
 * 有电话来电，挂起当前会议界面
 */
public class MtOnPhoneCallEvent {
}
