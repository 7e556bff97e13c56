package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtCorporationAccount;

import java.util.List;

/**
 * One page of corporation members.
 */
public class MtListMemberResponseData {
    public int total;
    public List<MtCorporationAccount> items;
}
