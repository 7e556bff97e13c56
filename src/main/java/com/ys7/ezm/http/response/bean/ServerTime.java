package com.ys7.ezm.http.response.bean;

/**
 * 服务器时间戳
 */
public class ServerTime {
    /**
     * 服务器时间戳
     */
    public long timestamp;
}
