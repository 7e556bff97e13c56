/*
 * Result of an external-member query: a count and the member entries.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtExternalMemBean;

import java.util.List;

public class MtExternalMemberResponse {
    /**
     * Sent as its own field, so it need not equal the list's size.
     */
    public int num;

    public List<MtExternalMemBean> mobile_data;
}
