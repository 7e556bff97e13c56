/*
 * Event carrying one MtConference object, passed to the constructor and kept in a public field.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtConference;

/**
 * 进入前等待
 */
public class MtEnterWaitingRoomEvent {
    public MtConference conference;

    public MtEnterWaitingRoomEvent(MtConference conference) {
        this.conference = conference;
    }
}
