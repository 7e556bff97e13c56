/*
 * Carries one pull-stream SDP exchange. The constructor fixes the user id, the version and the
 * local offer. remoteSdp is never set by this code, so getRemoteSdp returns null on a freshly
 * built request.
 */
package com.pellalio.vcs.bean;

/**
 * 拉流 SDP 交换：请求带本端 offer(localSdp)，应答带远端 SDP(remoteSdp)，code 200 为成功
 */
public class SDPHttpBean extends BaseBean {
    private String userId;
    private String version;
    private SDP localSdp;
    private SDP remoteSdp;

    public SDPHttpBean(String userId, String version, SDP localSdp) {
        this.userId = userId;
        this.version = version;
        this.localSdp = localSdp;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public SDP getLocalSdp() {
        return localSdp;
    }

    public SDP getRemoteSdp() {
        return remoteSdp;
    }

    /**
     * Pairs an SDP type with its text and is used for both the local offer and the remote answer.
     */
    public static class SDP {
        private String type;//"offer" 或 "answer"
        private String sdp;

        public SDP(String type, String sdp) {
            this.type = type;
            this.sdp = sdp;
        }

        public String getType() {
            return type;
        }

        public String getSdp() {
            return sdp;
        }
    }
}
