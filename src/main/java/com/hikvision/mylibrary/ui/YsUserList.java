/*
 * Bean holding a MeetingInviteBean list together with a room number and a call id. The field
 * ysUserList is reached only through getMeetingInviteBeans and setMeetingInviteBeans, not through
 * accessors named after the field.
 */
package com.hikvision.mylibrary.ui;

import java.util.ArrayList;

public class YsUserList {

    private ArrayList<MeetingInviteBean> ysUserList;
    private String roomNo;

    private String callId;

    public ArrayList<MeetingInviteBean> getMeetingInviteBeans() {
        return ysUserList;
    }

    public void setMeetingInviteBeans(ArrayList<MeetingInviteBean> ysUserList) {
        this.ysUserList = ysUserList;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
}
