package com.ys7.ezm.http.response.bean;

/**
 * Both fields are 0/1 flags stored as int.
 */
public class SummaryDefault {
    public int state;     // 0-已关闭  1-已开启
    public int use_state; // 0-未使用  1-已使用
}
