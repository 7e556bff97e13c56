/*
 * Response holder with a single public string field, auth_code, and no behaviour.
 */
package com.ys7.ezm.http.response.bean;

public class BindPhoneBean {
    public String auth_code;
}
