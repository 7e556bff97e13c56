package com.hikvision.mylibrary.ui;

/**
 * One invited user of a call, listed in YsUserList. Nothing reads its fields.
 */
public class MeetingInviteBean {
}
