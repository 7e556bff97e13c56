package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtCorporationOrg;

import java.util.List;

/**
 * Organizations (departments) under one parent.
 */
public class MtListOrgResponseData {
    public int total;
    public List<MtCorporationOrg> items;
}
