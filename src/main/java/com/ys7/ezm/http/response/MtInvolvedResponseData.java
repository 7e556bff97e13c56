package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtConference;

import java.util.List;

/**
 * One page of the meetings the account takes part in.
 */
public class MtInvolvedResponseData {
    public int total;
    public List<MtConference> items;
}
