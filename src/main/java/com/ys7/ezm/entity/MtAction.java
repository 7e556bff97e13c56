package com.ys7.ezm.entity;

/**
 * Action received on the LAN multicast group: its name and the arguments that action carries.
 */
public class MtAction {
    /**
     * LeaveRoom, SetSpeakerStatus, SetAudioStatus, SetVideoStatus, SwitchService, Upgrade, Login or
     * JoinRoom.
     */
    public String action;
    public Params args;

    public static class Params {
        /**
         * 1 on, else off.
         */
        public int status;
        public String address;
        public String android;
        public String username;
        public String password;
        public String roomNo;
        public String roomPwd;
    }
}
