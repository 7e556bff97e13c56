/*
 * Plain holder for an incoming call's ids, room number, password, type, state and display flag.
 */
package com.ys7.ezm.http.response;

public class MtCallInfo  {
    public String callId;
    public String callUserId;
    public String roomNo;
    public String roomPwd;
    public int callType;
    public int State;
    public boolean isShow;
}
