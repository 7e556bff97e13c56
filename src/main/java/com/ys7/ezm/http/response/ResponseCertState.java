/*
 * Holds one user certification status code from the server.
 */
package com.ys7.ezm.http.response;

public class ResponseCertState  {
    public int cert_status; // 用户认证状态
}
