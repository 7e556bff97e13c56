/*
 * Paged result of new accounts awaiting approval: a total and the page's items.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.ApprovalAccount;

import java.util.List;

public class ApproveNewListResponseData {
    public int total;
    /**
     * Holds the current page only, so its size can be smaller than total.
     */
    public List<ApprovalAccount> items;
}
