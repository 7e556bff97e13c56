/*
 * Holds downstream statistics parsed from the recvinfo JSON shown below, as one RecvBean per link
 * with counters, loss values and speeds. The outer class and its nested bean only store and return
 * values; nothing is derived or checked here.
 */
package com.pellalio.vcs.bean;

import java.util.List;

/**
 * 下行信息 {"recvinfo":[{"linkid":..,"lrl":75,"comp":100,"audio_speed":35,"recv":775836,"total_speed":775938,"lrd":0.00,"losf":0}]}
 */
public class RecvInfoBean {
    /**
     * Stays null until it is set; getRecvinfo does not substitute an empty list.
     */
    private List<RecvBean> recvinfo;

    public List<RecvBean> getRecvinfo() {
        return recvinfo;
    }

    public void setRecvinfo(List<RecvBean> recvinfo) {
        this.recvinfo = recvinfo;
    }

    /**
     * Field names keep the underscores of the JSON keys so that each one matches its key in the
     * sample; renaming a field would stop it matching.
     */
    public static class RecvBean {
        private int linkid;//对应成员的 sdkNo
        private int recv;//累计收包
        /**
         * Held as a double, and the sample sends it as 0.00.
         */
        private double lrd;//丢包率
        private int lrl;
        private int losf;//累计丢包
        private int comp;//累计补包
        private int total_speed;
        private int audio_speed;

        public int getLinkid() {
            return linkid;
        }

        public void setLinkid(int linkid) {
            this.linkid = linkid;
        }

        public int getRecv() {
            return recv;
        }

        public void setRecv(int recv) {
            this.recv = recv;
        }

        public double getLrd() {
            return lrd;
        }

        public void setLrd(double lrd) {
            this.lrd = lrd;
        }

        public int getLrl() {
            return lrl;
        }

        public void setLrl(int lrl) {
            this.lrl = lrl;
        }

        public int getLosf() {
            return losf;
        }

        public void setLosf(int losf) {
            this.losf = losf;
        }

        public int getComp() {
            return comp;
        }

        public void setComp(int comp) {
            this.comp = comp;
        }

        public int getTotal_speed() {
            return total_speed;
        }

        public void setTotal_speed(int total_speed) {
            this.total_speed = total_speed;
        }

        public int getAudio_speed() {
            return audio_speed;
        }

        public void setAudio_speed(int audio_speed) {
            this.audio_speed = audio_speed;
        }
    }
}
