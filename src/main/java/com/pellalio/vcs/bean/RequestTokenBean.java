/*
 * Request body whose device id, device type and timestamp in Unix seconds are filled at
 * construction; sign stays null until set.
 */
package com.pellalio.vcs.bean;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.util.MMKVUtil;

/**
 * 获取日志上报 token 的请求体；sign 由调用方按字段签名后填入
 */
public class RequestTokenBean {
    public String device_id = MMKVUtil.ANDROID_ID;
    public int device_type = VcsServer.deviceType;
    public long requested_at = System.currentTimeMillis() / 1000;
    public String sign;
}
