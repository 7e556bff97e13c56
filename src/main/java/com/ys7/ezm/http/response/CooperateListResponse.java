/*
 * Paged list of cooperation entries: a total and the page's CooperateBean items.
 */
package com.ys7.ezm.http.response;

import java.util.List;

public class CooperateListResponse {
    public int total;
    public List<CooperateBean> items;
}
