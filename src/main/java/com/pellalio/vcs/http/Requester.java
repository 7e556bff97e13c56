/*
 * Builds a signed SDP URL for one of three stream name forms, audio room, audio user or video
 * user, and posts the local sdp to it through HttpHelper.executePost, returning the Call. The
 * signature is the MD5 of "srtc/" plus the stream file name plus the timestamp in seconds, and the
 * URL carries it as wsSecret together with that timestamp as wsTime.
 */
package com.pellalio.vcs.http;

import com.pellalio.vcs.bean.SDPHttpBean;
import com.pellalio.vcs.constants.Constants;
import com.pellalio.vcs.util.MD5Util;
import com.pellalio.vcs.util.TimeUtil;
import com.pellalio.vcs.util.VcsLogUtil;

import okhttp3.Call;

/**
 * @Describe: webrtc 网络请求
 */
public class Requester {

    //获取SDP
    public static Call requestSDP(boolean isAudio, boolean isAudioRoom, String roomId, String selfId, String remoteId, String sdp, HttpCallBack<SDPHttpBean> callBack) {
        // Calibrated milliseconds divided by 1000, so 12345678 ms gives 12345.
        long timeStamp = TimeUtil.getCurrentCalibrationTime() / 1000;//秒为单位
        String wsSecret = "";
        String requestAddress = "";
        if (isAudio) {
            if (isAudioRoom) {
                String shortRoomId = roomId;
                wsSecret = MD5Util.MD5Encode("srtc/vcs_a_room_" + shortRoomId + ".sdp" + timeStamp);
                requestAddress = Constants.WS_URL + "vcs_a_room_" + shortRoomId + ".sdp?wsSecret=" + wsSecret + "&wsTime=" + timeStamp;

            } else {
                // Drops the last four characters, so roomId "abcd1234" gives "abcd"; roomId needs
                // at least four characters or substring throws.
                String shortRoomId = roomId.substring(0, roomId.length() - 4);
                wsSecret = MD5Util.MD5Encode("srtc/vcs_a_user_" + selfId + "_" + shortRoomId + ".sdp" + timeStamp);
                requestAddress = Constants.WS_URL + "vcs_a_user_" + selfId + "_" + shortRoomId + ".sdp?wsSecret=" + wsSecret + "&wsTime=" + timeStamp;
            }
        } else {
            // The video name joins selfId, roomId and remoteId, so each remote peer gets its own
            // signed URL.
            wsSecret = MD5Util.MD5Encode("srtc/vcs_v_user_" + selfId + "_" + roomId + "_" + remoteId + ".sdp" + timeStamp);
            requestAddress = Constants.WS_URL + "vcs_v_user_" + selfId + "_" + roomId + "_" + remoteId + ".sdp?wsSecret=" + wsSecret + "&wsTime=" + timeStamp;
        }

        VcsLogUtil.getInstance().log("WebRTC   请求地址：" + requestAddress + ", timestamp = " + timeStamp);
        // roomId is passed as the request tag, so cancelCallWithKey with roomId or any prefix of
        // it can cancel this request.
        return HttpHelper.executePost(SDPHttpBean.class, roomId, requestAddress, sdp, callBack);
    }

}
