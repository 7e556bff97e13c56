package com.ys7.ezm.http.response;

import java.util.List;

/**
 * One page of a list: total counts every item on the server, items holds this page.
 */
public class MtBaseListData<T> {
    public int total;
    public List<T> items;
}
