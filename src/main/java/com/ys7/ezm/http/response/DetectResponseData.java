/*
 * Detection result with an account certification status and a registered flag.
 */
package com.ys7.ezm.http.response;

public class DetectResponseData{

    public int cert_status;   //账号认证状态

    /**
     * Kept as a String rather than a boolean, so it holds whatever text arrives.
     */
    public String  registered;//是否注册
}
