package com.ys7.ezm.http.response;

/**
 * One cooperation entry of CooperateListResponse; nothing in the SDK reads its fields.
 */
public class CooperateBean {
}
