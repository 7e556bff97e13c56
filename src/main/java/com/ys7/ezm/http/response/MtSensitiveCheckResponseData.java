/*
 * Result of a sensitive-content check with one flag.
 */
package com.ys7.ezm.http.response;

public class MtSensitiveCheckResponseData {

    public boolean IsSensitive;
}
