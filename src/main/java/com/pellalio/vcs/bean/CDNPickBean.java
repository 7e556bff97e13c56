/*
 * Carries one CDN pick request from its sender to its handler: two audio flags, user and room
 * identifiers, a track string and the WebRTCEvent to act on. Every field is set once in the
 * constructor and only read afterwards, because the class has no setters.
 */
package com.pellalio.vcs.bean;

import com.pellalio.vcs.rtc.WebRTCEvent;

public class CDNPickBean extends BaseBean {

    private boolean isAudio;
    private boolean isRoomAudio;
    private String userId;
    private String roomSdkNo;
    private String track;
    private WebRTCEvent webRTCEvent;

    public CDNPickBean(boolean isAudio, boolean isRoomAudio, String userId, String roomSdkNo, String track, WebRTCEvent webRTCEvent) {
        this.isAudio = isAudio;
        this.isRoomAudio = isRoomAudio;
        this.userId = userId;
        this.roomSdkNo = roomSdkNo;
        this.track = track;
        this.webRTCEvent = webRTCEvent;
    }


    public boolean isAudio() {
        return isAudio;
    }

    public boolean isRoomAudio() {
        return isRoomAudio;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomSdkNo() {
        return roomSdkNo;
    }

    public String getTrack() {
        return track;
    }

    public WebRTCEvent getWebRTCEvent() {
        return webRTCEvent;
    }
}
