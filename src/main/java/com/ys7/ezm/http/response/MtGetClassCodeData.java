/*
 * Carries one code string returned by the server.
 */
package com.ys7.ezm.http.response;

public class MtGetClassCodeData {

    public String code;
}
