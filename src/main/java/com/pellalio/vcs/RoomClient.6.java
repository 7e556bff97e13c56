package com.pellalio.vcs;
import android.util.SparseIntArray;
import com.pellalio.vcs.bean.MediaStatusBean;
import com.pellalio.vcs.bean.PickCDNAudioBean;
import com.pellalio.vcs.bean.PickCDNBean;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.menu.StreamPicker;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.rtc.WebRTCEvent;
import com.pellalio.vcs.util.VcsLogUtil;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VcsApi;
import com.norbeza.android.ikPlayer.VcsPlayerGlSurfaceView;
import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;
import com.norbeza.android.realPreviewSize;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the local account and media settings for one room (roomHandle, roomSdkNo) and forwards
 * them to VcsApi. Most setters store their value first and then skip the native call when api is
 * null.
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {
    private Models.Account account;
    private VcsApi api;
    private int fps = 25;
    private int smallFps = 15;
    private int videoW = 1280;
    private int videoH = 720;
    private int smallVideoH = 180;
    private int curBitRate = 900;
    private int bitRate = 900;
    private int smallBitRate =125;
    private boolean isWebinar = false;//是否为直播模式
    private VCSCDNEngine vcscdnEngine;
    private boolean audioMode = false;//普清视频的模式
    String shareAccountSdkNo = "";//只看共享的
    private final RoomClient.RoomClientHandler mHandler = new RoomClient.RoomClientHandler(this);
    private HashMap<Integer,MediaStatusBean> mediaStatusBeans = new HashMap<>();
    private int noPickAudio;

    private final Map<Integer, PickCDNBean> pickCDNBeanMap;
    private final Map<Integer, PickCDNAudioBean> pickCDNAudioBeanMap;


    private SparseIntArray memberCDNTrackMap;//track对应的memberSdkno <memeberSdkNo,mask>


    private final Map<Integer, Models.Account> accountList;
    private final Map<Integer, Integer> accountLabelList;
    private int sec;//心跳时间的秒

    private boolean sendVideo;

    private int roomSdkNo;
    private int roomHandle;

    private VcsPassThroughListener vcsPassThroughListener;

    private RoomEvent roomEvent;

    private CameraPreview cameraPreview;
    private VcsPlayerGlSurfaceView cameraSurfaceView;
    private VcsPlayerGlTextureView cameraTextureView;


    /**
     * 设备开关
     */
    public boolean enableSendVideo(Models.DeviceState state) {
        boolean ret = true;
        Models.Account acc = getAccount();
        synchronized (this) {
            if (acc == null) {
                VcsLogUtil.getInstance().meetLog("account is null------");
                return false;
            }
        }
        // Event 2001 (video; enableSendAudio uses 2000 for audio) fires only when the state
        // actually changes. It is built from the account before the new state is applied.
        if ((vcsPassThroughListener != null)&&(state!=acc.getVideoState())){
            vcsPassThroughListener.onMsgEvent(2001, unicodeFormat(acc));
        }
        int openCamera = state == Models.DeviceState.DS_Active ? 1 : 0;
        sendVideo = openCamera == 1;

        // The camera view is chosen with the texture view first, then the surface view, then null.
        // Whether cameraPreview is set decides which openCamera overload is used.
        if (openCamera==1){
            if (cameraPreview!=null){
                if (cameraTextureView!=null){
                    openCamera(cameraTextureView,cameraPreview);
                } else if (cameraSurfaceView!=null){
                    openCamera(cameraSurfaceView,cameraPreview);

                } else {
                    openCamera(null,cameraPreview);
                }
            }else{
                if (cameraTextureView!=null){
                    openCamera(cameraTextureView);
                } else if (cameraSurfaceView!=null){
                    openCamera(cameraSurfaceView);
                } else {
                    openCamera(null);
                }
            }
        }else{
            // Teardown runs in this order: preview, then capture, then the camera itself.
            stopCameraPreview();
            stopCapture();
            closeCamera();
        }

        // The third argument is 0 when the state is active. Otherwise it is 1, but it stays 0
        // while isBusyRecording() is true, so turning the device off does not stop sending during
        // recording. The call counts as failed when api is null or returns a negative value.
        if (api == null || (state == Models.DeviceState.DS_Active?api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(), (openCamera ^ 1)):isBusyRecording()?api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(),0):api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(),1))< 0) ret = false;
        // The new video state is written to the account even when the native call failed, so the
        // local state follows the request rather than the result.
        setAccount(acc.toBuilder().setVideoState(state).build());
        // The heartbeat counter is reset and a heartbeat is sent only on success.
        if (ret) {
            sec = 0;
            heartbeatMsg(false);
        }
        return ret;
    }

    public boolean enableSendAudio(Models.DeviceState dst) {
        int ret = 0;
        Models.Account acc = getAccount();
        if ((vcsPassThroughListener != null)&&(dst!=acc.getAudioState())){
            vcsPassThroughListener.onMsgEvent(2000, unicodeFormat(acc));
        }
        sendAudio = dst == Models.DeviceState.DS_Active ? true : false;
        // The flag is inverted as in enableSendVideo: 0 means send and 1 means stop.
        if (api == null || (api.VCS_EnableSendAudio(roomHandle, acc.getStreamId(), dst == Models.DeviceState.DS_Active ? 0 : 1) < 0)) ret = -1;
        setAccount(acc.toBuilder().setAudioState(dst).build());
        if (ret == 0) {
            sec = 0;
            heartbeatMsg(false);
            return true;
        }
        return false;
    }

    private boolean isMute;//true 静音所有人
    private boolean isCloseVideo;//true 关闭所有人的视频，false则全部开启

    /**
     * 开关视频接收
     *
     * @param i sdkNo 0 表示全部
     * @param b true表示开启视频，false 表示关闭视频
     */
    @Deprecated
    public void enableRecvVideo(int i, boolean b) {
        // The caller's own stream id is ignored, and 0 means every member in accountList.
        if (i == getAccount().getStreamId())  return;
        if (i == 0) {//全体
            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> oneEntry : accountList.entrySet()) {
                    // A member without a MediaStatusBean is treated as having audio on when video
                    // is toggled. In enableRecvAudio such a member is treated as having video on.
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(oneEntry.getKey());
                    if (mediaStatusBean!=null){
                        if (b){
                            if (mediaStatusBean.isAudio()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);//开视频不开音频
                            }
                        }else {
                            if (mediaStatusBean.isAudio()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//关视频开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_CLOSE);//关视频不开音频
                            }
                        }
                    }else{
                        if (b){
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//关视频开音频
                        }
                    }
                }
            }
            // isCloseVideo is updated only for the all-members case. Per-member calls leave it
            // unchanged, as isMute is in enableRecvAudio.
            isCloseVideo = !b;
        } else {
            if (mediaStatusBeans.containsKey(i)){
                MediaStatusBean mediaStatusBean = mediaStatusBeans.get(i);
                if (mediaStatusBean!=null){
                    if (b){
                        if (mediaStatusBean.isAudio()){
                            setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_VIDEO);//开视频不开音频
                        }
                    }else {
                        if (mediaStatusBean.isAudio()){
                            setPicker(i, StreamPicker.PICKER_AUDIO);//关视频开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_CLOSE);//关视频不开音频
                        }
                    }
                }
            }else{
                if (b){
                    setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                }else {
                    setPicker(i, StreamPicker.PICKER_AUDIO);//关视频开音频
                }
            }
        }
    }

    /**
     * 开关所有人的音频，（包括主席和共享）
     */
    @Deprecated
    public void enableRecvAudio(int i, boolean b) {
        if (i == getAccount().getStreamId())
            return;

        if (i == 0) {
            isMute = !b;
            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> oneEntry : accountList.entrySet()) {
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(oneEntry.getKey());
                    if (mediaStatusBean!=null) {
                        if (b){
                            if (mediaStatusBean.isVideo()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//开音频不开视频
                            }
                        }else {
                            if (mediaStatusBean.isVideo()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);//开视频关音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_CLOSE);//关视频不开音频
                            }
                        }
                    } else {
                        if (b){
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);
                        }else {
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);
                        }
                    }
                }
            }
        } else {
            if (mediaStatusBeans.containsKey(i)){
                MediaStatusBean mediaStatusBean = mediaStatusBeans.get(i);
                if (mediaStatusBean!=null){
                    if (b){
                        if (mediaStatusBean.isVideo()){
                            setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_AUDIO);//开音频不开视频
                        }
                    }else {
                        if (mediaStatusBean.isVideo()){
                            setPicker(i, StreamPicker.PICKER_VIDEO);//开视频关音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_CLOSE);//关视频不开音频
                        }
                    }
                }
            }else{
                if (b){
                    setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);
                }else {
                    setPicker(i, StreamPicker.PICKER_VIDEO);
                }
            }
        }
    }

    public void cleanPicker(int i) {
        // For the caller's own id the picker is reset with 0 and PICKER_AUDIO_VIDEO. Other members
        // get PICKER_WITHOUT_ACC.
        if (noPickAudio == 1) {//仅在 noPickAudio 为 1 时重置选流
            if (i == getAccount().getStreamId())
                setPicker(0, StreamPicker.PICKER_AUDIO_VIDEO);
            else
                setPicker(i, StreamPicker.PICKER_WITHOUT_ACC);
        }
    }

    /**
     * 针对于单个条目的开关
     */
    public void enableRecv(int sdkNo, boolean video, boolean audio) {

        // The four flag combinations do not overlap, so exactly one setPicker call runs.
        if (!video && !audio)
            setPicker(sdkNo, StreamPicker.PICKER_CLOSE);

        if (video && audio) {
            if (audioMode) {
                // The share id is a string, so sdkNo is compared in decimal text form, for example
                // 1005 becomes "1005".
                if (shareAccountSdkNo.equals(sdkNo + ""))
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
                else
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//普清模式下非共享的只开音频
            } else {
                setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
            }
        }

        if (!video && audio) {
            setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//开音频，不开视频
        }


        if (video && !audio) {
            setPicker(sdkNo, StreamPicker.PICKER_VIDEO);//开视频，不开音频
        }
    }

    /**
     * 只看某人
     *b 为true   只看
     */
    public void pickMember(int sdkNo,boolean b) {
        if (b) {

            if (audioMode)
                if (shareAccountSdkNo.equals(sdkNo + ""))
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
                else
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//普清模式下非共享的只开音频
            else
                setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
        } else
            setPicker(sdkNo, StreamPicker.PICKER_CLOSE);
    }

    /**
     * The audio stream id is the number with "8888" appended, for example 1005 becomes "10058888".
     */
    private String formatAudioSdkNo(int streamId) {
        return streamId + "8888";
    }

    private String formatAudioSdkNo(String streamId) {
        return streamId + "8888";
    }


    private List<String> memberAudioCDNTrackList;

    /**
     * Opening is debounced. Any pending message for this member is removed, and the latest request
     * replaces the map entry. An open then runs 250 ms later, while a close runs at once, so a
     * close that arrives within the 250 ms cancels the pending open.
     */
    private void pickCDNAudioMember(int i, boolean b) {
        if (!isWebinar || vcscdnEngine == null)
            return;

        PickCDNAudioBean pickCDNAudioBean = new PickCDNAudioBean(i, b);
        if (pickCDNAudioBeanMap.containsKey(i)) {
            mHandler.removeMessages(formatAudioHandlerMsgSdkNo(i));//批量
        }

        pickCDNAudioBeanMap.put(i, pickCDNAudioBean);

        if (b) {
            mHandler.sendEmptyMessageDelayed(formatAudioHandlerMsgSdkNo(i), 250);//250ms延迟 开启
        } else
            pickCDNAudioMemberDone(i, b);
    }

    /**
     * The pending entry is cleared before the webinar check, so a stale request never lingers. The
     * list stops a second peer connection being added for the same member. Removal always calls
     * removePeerConnection.
     */
    private void pickCDNAudioMemberDone(int i, boolean b) {
        pickCDNAudioBeanMap.remove(i);
        String streamId = formatAudioSdkNo(i);

        if (!isWebinar || vcscdnEngine == null)
            return;

        if (b) {
            if (!memberAudioCDNTrackList.contains(i + "")) {
                memberAudioCDNTrackList.add(i + "");
                vcscdnEngine.addPeerConnection(true, false, streamId, roomSdkNo + "", "", null);
            }
        } else {
            vcscdnEngine.removePeerConnection(streamId);
            memberAudioCDNTrackList.remove(i + "");
        }
    }

    private void pickCDNMember(int i, boolean b, final int mask) {
        pickCDNMember(i, b, mask, false);
    }

    private void pickCDNMember(int i, boolean b, final int mask, boolean isSameMask) {
        // A mask of -1 means take no stream, so such an open request is dropped before any
        // debounce state is touched.
        if (b && mask == -1) {
            return;
        }

        if (!isWebinar  || vcscdnEngine == null)
            return;

        PickCDNBean pickCDNBean = new PickCDNBean(i, b, mask, isSameMask);
        // Handler messages here use the plain sdkNo as their what. The audio path uses
        // formatAudioHandlerMsgSdkNo(i) instead.
        if (pickCDNBeanMap.containsKey(i)) {
            mHandler.removeMessages(i);
        }

        pickCDNBeanMap.put(i, pickCDNBean);
        VcsLogUtil.getInstance().LoggerLog("pickCDNMember" + "   mask:" + mask + "   cover:" + isSameMask + "   sdkNo:" + i + "   pick:" + b);
        if (b) {
            mHandler.sendEmptyMessageDelayed(i, 250);//250ms延迟 开启
        } else
            pickCDNMemberDone(i, b, mask, isSameMask);
    }

    private void pickCDNMemberDone(final int sdkNo, boolean b, final int targetMask, final boolean isSameMask) {
        VcsLogUtil.getInstance().LoggerLog("pickCDNMember1" + "   mask:" + memberCDNTrackMap.get(sdkNo, -1) + "   targetMask:" + targetMask + "   share:" + !shareAccountSdkNo.equals(sdkNo + "") + "   cover:" + isSameMask);
        pickCDNBeanMap.remove(sdkNo);

        if (!isWebinar  || vcscdnEngine == null) return;
        // A non-shared member whose video is not active is skipped. A member with no account entry
        // is still picked.
        if (b) {
            if (targetMask == -1)       return;//-1代表不取流

            Models.Account acc = accountList.get(sdkNo);
            if (!shareAccountSdkNo.equals(sdkNo + "")&& (acc != null) && (acc.getVideoState() != Models.DeviceState.DS_Active)){
                return; //非共享且未开视频时不取流
            }
            // The connection is rebuilt only when the mask changes or isSameMask forces it.
            // Because the lookup defaults to -1, the first pick with any valid mask always
            // connects.
            if (memberCDNTrackMap.get(sdkNo, -1) != targetMask || isSameMask) {
                memberCDNTrackMap.put(sdkNo, targetMask);
                vcscdnEngine.addPeerConnection(false, false, sdkNo + "", roomSdkNo + "", maskToTrack(targetMask) + "", new WebRTCEvent() {
                    @Override
                    public void onRender(String streamId, int width, int height, byte[] dataY, byte[] dataU, byte[] dataV, String userData) {
                        if (roomEvent != null) {
                            // Frames are dropped while the member has no label in
                            // accountLabelList.
                            Integer label = accountLabelList.get(sdkNo);
                            if (label == null) {
                                VcsLogUtil.getInstance().log("WebRTC   没有角度   sdkNo:" + sdkNo);
                            } else
                                roomEvent.onFrame(dataY, dataU, dataV, width, height, 808596553, sdkNo, targetMask, label, 0);
                        }
                    }

                    @Override
                    public void onRender(String streamId, int width, int height, int format, byte[] data, String userData, int userDataLen) {
                        if (roomEvent != null) {
                            Integer label = accountLabelList.get(sdkNo);
                            if (label == null) {
                                VcsLogUtil.getInstance().log("WebRTC   没有角度   sdkNo:" + sdkNo);
                            } else
                                roomEvent.onFrame(data, width, height, format, userDataLen, sdkNo, targetMask, label, 0);
                        }
                    }

                    @Override
                    public void onCreateSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            // Closing removes both the peer connection and the stored mask, so a later open with
            // the same mask reconnects.
            vcscdnEngine.removePeerConnection(sdkNo + "");
            memberCDNTrackMap.delete(sdkNo);
        }
    }

    /**
     * Returns the account's stream whose id equals mask. It returns null when the account is
     * unknown or no stream matches.
     */
    private Models.Stream getStreamFromMask(int sdkNo, int mask) {
        Models.Account acc = accountList.get(sdkNo);
        if (acc!=null)
            for (Models.Stream stream : acc.getStreamsList()) {
                if (stream.getId() == mask)
                    return stream;
            }
        return null;
    }

    public void setPlc(int enablePlcFlag) {
        if (api!=null)
            api.VCS_SetRoomPlc(roomHandle, enablePlcFlag);
    }

    private int xBitrate;

    public void setXBitrate(int bitrate) {
        xBitrate = bitrate;
        if (api!=null)
            api.VCS_SetRoomXBitrate(roomHandle, bitrate);
    }

    public void setMinEncoderSoft(boolean soft) {
        if (api!=null)
            api.VCS_MinEncoderSoft(soft);
    }

    public void setFPSPrintDebug(boolean soft) {
        if (api!=null)
            api.VCS_FPSPrintDebug(soft);
    }

    public void enableXDelay(boolean enable) {
        if (api==null)
            return;
        api.VCS_SetRoomXdelay(enable);
    }

    private int audioSampleRate;

    public void setAudioSampleRate(int sampleRate) {
        audioSampleRate = sampleRate;
        if (api==null)
            return;
        api.VCS_setAudioSamplerate(sampleRate);
    }

    public void setAudioChannels(int l) {
        if (api==null)
            return;
        api.VCS_setAudioChannels(l);
    }

    private boolean sendAudio;

    /**
     * @param w     视频宽   必须是2的倍数的分辨率
     * @param h     视频高   必须是2的倍数的分辨率
     * @param fps   帧率    默认25
     * @param bitrate 码率
     */
    public void setVideoOutput(int w, int h, int fps, int bitrate) {
        // Odd sizes are rejected before any field changes, so a failed call leaves the previous
        // settings in place.
        if (w % 2 != 0 || h % 2 != 0)
            throw new ArithmeticException("width和height必须是偶数");

        videoW = w;
        videoH = h;
        this.bitRate = bitrate;
        // curBitRate is reset to the new base rate along with bitRate.
        curBitRate = bitrate;

        this.fps = fps;
        if (api==null)
            return;
        // The camera frame rate is set before the output is created. The bitrate is scaled by
        // 1024, so 900 becomes 921600.
        api.setCameraFPS(fps);
        api.VCS_CreateVideoOutput(videoW, videoH, fps, bitrate * 1024, 1);
    }


    /**
     * @param h       视频高   必须是2的倍数的分辨率
     * @param bitrate   码率
     * @param fps     帧率
     */
    public void setMinVideoOutput(int h, int bitrate, int fps) {
        if (h % 2 != 0)
            throw new ArithmeticException("height必须是偶数");
        smallVideoH = h;
        smallBitRate = bitrate;
        this.smallFps = fps;
        if (api==null)
            return;
        // Uses the same 1024 scaling, so 125 becomes 128000.
        api.VCS_setMinStreamInfo(h, bitrate * 1024, fps);
    }


    /**
     * 设置硬解
     */
    public void useHwDecoder(boolean hw) {
        if (api==null)
            return;
        // The request is ignored without notice unless VCS_getHWSupport() returns 1.
        if (api.VCS_getHWSupport() == 1)
            api.VCS_setUseHwDecoder(hw);
    }


    public void setSoftEncoderLevel(int level) {
        if (api==null)
            return;
        api.VCS_setSoftEncoderLevel(level);
    }

    /**
     * @param usesoft 是否启用软编码，不需要硬编
     */
    public void useSoftEncoder(boolean usesoft) {
        if (api==null)
            return;
        api.VCS_UserSoftEncoder(usesoft);
    }

    /**
     * 获取当前的解码器，api 为空时返回 -1
     */
    public int getCurrentDecoder() {
        // -1 is returned only when api is null. Otherwise the value comes straight from VcsApi.
        if (api==null)
            return -1;
        return api.VCS_getCurrentDecoder();
    }

    private void sendMessage(String msg) {
        if (api==null)
            return;
        api.VCS_SendMessage(roomSdkNo, getAccount().getStreamId(), msg);
    }
}
