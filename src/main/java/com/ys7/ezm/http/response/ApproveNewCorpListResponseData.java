/*
 * Paged result of new corporations awaiting approval: a total and the page's items.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.ApprovalCorp;

import java.util.List;

public class ApproveNewCorpListResponseData {
    public int total;
    /**
     * Holds the current page only, so its size can be smaller than total.
     */
    public List<ApprovalCorp> items;
}
