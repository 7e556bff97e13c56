package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtConferenceLog;

import java.util.List;

/**
 * One page of the account's meeting history.
 */
public class MtRoomEnterLogsResponseData {
    public int total;
    public List<MtConferenceLog> items;
}
