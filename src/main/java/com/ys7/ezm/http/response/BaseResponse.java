package com.ys7.ezm.http.response;

/**
 * Common body of every server answer: code "200" means the call succeeded, msg tells why not.
 */
public class BaseResponse<T> {
    public String code;
    public String msg;
    public T data;

    public BaseResponse() {
    }

    public boolean succeed() {
        return "200".equals(code);
    }
}
