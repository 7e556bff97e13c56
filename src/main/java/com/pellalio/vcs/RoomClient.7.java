package com.pellalio.vcs;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.SparseIntArray;

import androidx.core.util.Pair;
import com.pellalio.vcs.bean.MediaStatusBean;
import com.pellalio.vcs.bean.RecvInfoBean;
import com.pellalio.vcs.menu.StreamFilter;
import com.pellalio.vcs.menu.StreamPicker;
import com.pellalio.vcs.util.AudioFocusManager;
import com.pellalio.vcs.util.VcsLogUtil;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.InterfaceHelper.IAudioModeListener;
import com.norbeza.android.VcsApi;
import com.norbeza.android.realPreviewSize;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * desc:     视频会议客户端入口，设定音视频体验、音视频输入源
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    private VcsApi api;
    //音视频主参数
    private int fps = 25;
    private int smallFps = 15;
    private int videoW = 1280;
    private int videoH = 720;
    /**
     * These are starting values; setMultiTrackAccountInfo realigns them when multi-stream is on.
     */
    private int smallVideoW = 240;
    private int smallVideoH = 180;

    private int bitRate = 900;//kbps/s
    private int audioBitrate = 32;//kbps/s
    private int smallBitRate = 125;//kbps/s

    //音频模式：非共享用户只选音频
    private boolean audioMode = false;
    //当前正在共享的用户
    String shareAccountSdkNo = "";
    private boolean isUseAudioManager = true;

    private Models.Account account;
    //音频播放工具
    private AudioRouterManager audioRouterManager;
    private AudioFocusManager audioFocusManager;

    //多流控制
    private final Map<Integer, Models.Account> accountList;
    private final Set<Integer> pickList;
    //保留媒体操作状态
    private HashMap<Integer, MediaStatusBean> mediaStatusBeans = new HashMap<>();
    private int noPickAudio;

    //本人音视频发送开关
    private boolean sendVideo;
    private boolean sendAudio;

    //外部视频帧数据
    private boolean isEnableExternalFrame;
    /**
     * Maps a track to the last SEI angle sent for it.
     */
    private SparseIntArray externalTrackAngle;

    //多流
    private boolean multiTrack;
    /**
     * Maps a link id to the receive samples gathered since the last loss calculation.
     */
    private final Map<Integer, List<RecvInfoBean.RecvBean>> accountRecvBeanMap;

    private Activity mActivity;

    //Mcu
    //带有Mask后缀的为用户设置的track值，用以繁忙录制时临时转而使用，解除繁忙后恢复至此处的值
    int mMcuMask;
    boolean customMcuMask;

    public void setAudioOutput(int bitrate) {

        audioBitrate = bitrate;
        if (api == null)
            return;
        // Stored in kbps; the API receives bps, e.g. 32 becomes 32000. The value is kept even when
        // api is null.
        api.VCS_CreateAudioOutput(bitrate * 1000);
    }


    //设置默认标签
    public void setDefaultLabel(int index) {

        if (api != null)
            api.VCS_setDefaultLable(index);
    }

    //默认是否进会启动本人视频
    public void setDefaultSendSelfVideo(boolean state) {

        // The flag is always kept; the account's device state changes only if an account exists.
        sendVideo = state;
        if (getAccount() != null) {
            setAccount(getAccount().toBuilder().setVideoState(state ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Closed).build());
        }
    }

    //默认是否进会发送本人声音
    public void setDefaultSendSelfAudio(boolean state) {

        sendAudio = state;
        if (getAccount() != null) {
            setAccount(getAccount().toBuilder().setAudioState(state ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Closed).build());
        }
    }

    public void setCenterInside(boolean centerInside) {

        if (api == null)
            return;
        api.VCS_Use_Center_Inside(centerInside);
    }

    @Deprecated
    public void setAudioCurrentModeCallback(IAudioModeListener audioRouteCB) {

        if (api != null)
            api.setAudioCurrentModeCallback(audioRouteCB);
    }

    //AudioOutputRouter
    public void AudioRouter_setCheckParams(int count, int time) {

        // All router calls do nothing when the audio manager is disabled or the router is null,
        // and the getters then return null.
        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setCheckTimesAndGap(count, time);
        }
    }

    public void AudioRouter_setAutoChange(boolean auto) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setAutoChangeAudioRouter(auto);
        }
    }

    public void AudioRouter_setAutoChange(boolean auto, boolean isAutoUseWiredHeadset, boolean isAutoUseBluetoothAdapter) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setAutoChangeAudioRouter(auto, isAutoUseWiredHeadset, isAutoUseBluetoothAdapter);
        }
    }

    public void AudioRouter_setAudioMode(int modePhone) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setMode(modePhone);
        }
    }

    public void AudioRouter_start(AudioRouterManager.AudioRouterCallback callback) {
        if (isUseAudioManager && audioRouterManager != null) {
            // The callback is set before init.
            audioRouterManager.setAudioRouterCalllback(callback);
            audioRouterManager.init();
        }
    }

    public void AudioRouter_switchRouter(AudioRouterManager.AudioOutputDeviceType outputDeviceType) {
        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.switchAudioRouter(outputDeviceType);
        }
    }

    public HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> AudioRouter_getExitAudioOutputDevices() {

        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getExitAudioOutputDevices();
        }
        return null;
    }

    public Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> AudioRouter_getActiveAudioOutputDevice() {

        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getActiveAudioOutputDevice();
        }
        return null;
    }

    public AudioFocusManager getAudioFocusManager() {
        return audioFocusManager;
    }

    public AudioRouterManager.AudioRouterCallback AudioRouter_getAudioRouterCallback() {
        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getAudioRouterCallback();
        }
        return null;
    }

    public AudioManager AudioRouter_getAudioManager() {

        // Unlike the other router methods, this ignores isUseAudioManager.
        if (audioRouterManager != null) {
            return audioRouterManager.getAudioManager();
        }
        return null;
    }

    public void enableExternalFrame(boolean enable) {
        this.isEnableExternalFrame = enable;
        if (api != null)
            api.VCS_ExternalFrame(enable);
    }

    public void setSEILabelForTrack(int track, int angle) {

        // The angle is cached even without an API, so a later push with the same angle sends no
        // label.
        externalTrackAngle.put(track, angle);
        if (api != null)
            api.VCS_Set_Sei_Lable_For_Track(track, angle);
    }

    public void pushEncodeFrame(long stream, int track, byte[] data, int angle) {

        if (api != null) {
            this.api.VCS_Push_Encode_Frame(stream, track, data);

            // The angle is cached per track with -1 meaning not yet sent, so the SEI label goes to
            // the API only on the first frame or when the angle changes.
            int _angle = externalTrackAngle.get(track, -1);
            if (_angle == -1) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            }
        }
    }

    public void addStreamInfo(Models.Stream stream) {

        Models.Account.Builder builder = getAccount().toBuilder();
        boolean hasId = false;
        for (int i = 0; i < builder.getStreamsList().size(); i++) {
            // A stream with the same id is replaced in place; otherwise it is appended. A
            // heartbeat follows either way.
            if (builder.getStreamsList().get(i).getId() == stream.getId()) {//已存在id就更新
                builder.setStreams(i, stream);
                hasId = true;
                break;
            }
        }
        //不存在就添加
        if (!hasId) {
            builder.addStreams(stream);
        }
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public void addStreamsInfo(Iterable<? extends Models.Stream> streamlist) {

        Models.Account.Builder builder = getAccount().toBuilder();
        // Unlike addStreamInfo, these are appended without checking ids.
        builder.addAllStreams(streamlist);
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public boolean removeStreamInfo(int streamId) {

        Models.Account.Builder builder = getAccount().toBuilder();
        for (int i = 0; i < builder.getStreamsList().size(); i++) {
            // Only the first stream with this id is removed; when none matches, false is returned
            // and no heartbeat is sent.
            if (builder.getStreamsList().get(i).getId() == streamId) {
                builder.removeStreams(i);
                setAccount(builder.build());
                heartbeatMsg(false);
                return true;
            }
        }
        return false;
    }

    public void clearStreamInfo() {

        Models.Account.Builder builder = getAccount().toBuilder();
        builder.clearStreams();
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public void pushCameraHighFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            // In single-stream mode high frames use track 0, the same track as pushCameraLowFrame.
            int track = multiTrack ? 1 : 0;
            this.api.VCS_Push_Encode_Frame(stream, track, data);

            int _angle = externalTrackAngle.get(track, -1);
            if (_angle == -1) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            }
        }
    }

    public void pushCameraLowFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            this.api.VCS_Push_Encode_Frame(stream, 0, data);
            int _angle = externalTrackAngle.get(0, -1);
            if (_angle == -1) {
                externalTrackAngle.put(0, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(0, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(0, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(0, angle);
            }
        }
    }

    public void pushRecordFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            // Record frames always use track 2.
            this.api.VCS_Push_Encode_Frame(stream, 2, data);
            int _angle = externalTrackAngle.get(2, -1);
            if (_angle == -1) {
                externalTrackAngle.put(2, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(2, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(2, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(2, angle);
            }
        }
    }

    //判断低端机型
    private boolean isLowEncoder() {
        // Without an activity no device check is possible, so the device counts as not low-end.
        if (mActivity == null)
            return false;
        UiModeManager uiModeManager = (UiModeManager) mActivity.getSystemService(Context.UI_MODE_SERVICE);
        StringBuilder avcEncoders = new StringBuilder();
        //获取所有编码器的数量
        int numCodecs = MediaCodecList.getCodecCount();
        int index = 0;
        if (uiModeManager != null) {
            int uiModeType = uiModeManager.getCurrentModeType();
            if (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                avcEncoders.append("TV Device support encoder::[ ");
            } else {
                avcEncoders.append("Device support video/avc encoder:");
            }
        }
        //遍历所有的编解码器
        for (int i = 0; i < numCodecs; i++) {
            //获取当前编解码器的信息
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            //只筛选编码器
            if (!codecInfo.isEncoder()) {
                continue;
            }
            //所有支持的类型
            String[] types = codecInfo.getSupportedTypes();
            //根据所有类型分析对应的编码器
            for (String type : types) {
                //筛选出AVC编码器
                if (type.equalsIgnoreCase("video/avc")) {
                    index++;
                    avcEncoders.append("\n").append(index).append(". ").append(codecInfo.getName());
                }
            }
        }

        //可建立条件匹配以满足特定机型
        if (index == 2 && avcEncoders.toString().contains("OMX.IMG.TOPAZ.VIDEO.Encoder") && avcEncoders.toString().contains("OMX.google.h264.encoder"))
            return true;
        else return index == 1 && avcEncoders.toString().contains("OMX.MTK.VIDEO.ENCODER.AVC");
    }

    /**
     * 设置默认多流配置
     */
    public void useMultiStream(boolean multiStream) {
        // On a low-end encoder multi-stream stays off whatever is asked, and the API and account
        // receive the effective value.
        if (isLowEncoder()) {
            multiTrack = false;
        } else {
            this.multiTrack = multiStream;
        }

        if (api != null) {
            this.api.VCS_Use_MultiStream(multiTrack);
        }

        setMultiTrackAccountInfo();
    }

    //多流处理-信息提交到Account里面
    private void setMultiTrackAccountInfo() {
        if (account == null)
            return;

        Models.Account.Builder builder = getAccount().toBuilder();
        if (multiTrack) {
            //小码流宽高按16对齐，宽度随大码流宽高比计算
            smallVideoH = (smallVideoH + 15) / 16 * 16;
            smallVideoW = (int) (smallVideoH * ((float) videoW / videoH));
            smallVideoW = (smallVideoW + 15) / 16 * 16;

            Models.Stream.Builder smallStreamBuilder = Models.Stream.newBuilder();
            // With two streams the small one is id 1 and the main one id 2; with a single stream
            // the main one takes id 1.
            smallStreamBuilder.setId(1);
            smallStreamBuilder.setChannel(1);
            smallStreamBuilder.setFps(smallFps);
            smallStreamBuilder.setBitrate(smallBitRate);
            smallStreamBuilder.setWidth(smallVideoW);
            smallStreamBuilder.setHeight(smallVideoH);
            smallStreamBuilder.setName("小码流");
            smallStreamBuilder.setType(Models.StreamType.Stream_Sub);

            Models.Stream.Builder mainStreamBuilder = Models.Stream.newBuilder();
            mainStreamBuilder.setId(2);
            mainStreamBuilder.setChannel(1);
            mainStreamBuilder.setBitrate(bitRate);
            mainStreamBuilder.setFps(fps);
            mainStreamBuilder.setWidth(videoW);
            mainStreamBuilder.setHeight(videoH);
            mainStreamBuilder.setName("大码流");
            mainStreamBuilder.setType(Models.StreamType.Stream_Main);

            builder.addStreams(smallStreamBuilder);
            builder.addStreams(mainStreamBuilder);
            // The default MCU track follows the layout (2 for multi-stream, 1 otherwise) unless
            // setMCUTrack has already been called.
            if (!customMcuMask) {
                mMcuMask = 2;
            }
        } else {
            Models.Stream.Builder mainStreamBuilder = Models.Stream.newBuilder();
            mainStreamBuilder.setId(1);
            mainStreamBuilder.setChannel(1);
            mainStreamBuilder.setBitrate(bitRate);
            mainStreamBuilder.setFps(fps);
            mainStreamBuilder.setWidth(videoW);
            mainStreamBuilder.setHeight(videoH);
            mainStreamBuilder.setName("大码流");
            mainStreamBuilder.setType(Models.StreamType.Stream_Main);
            builder.addStreams(mainStreamBuilder);
            if (!customMcuMask) {
                mMcuMask = 1;
            }
        }

        setAccount(builder.build());
    }

    //选流部分
    public void closeHighStream(boolean close) {
        if (api == null)
            return;
        api.VCS_Close_High_Stream(close);
    }

    //设置MCU默认轨道
    public void setMCUTrack(int track) {
        // Marked custom even when api is null, although the track is then neither stored nor sent.
        customMcuMask = true;
        if (api != null) {
            // Track 4 is the busy-recording track and is sent without replacing mMcuMask, so
            // updateMCUTrack can return to the user's value.
            if (track != 4) {//4为繁忙录制时使用，不进行记录
                mMcuMask = track;
            }
            api.VCS_MCUDefaultTrack(track);
        }
    }

    private void updateMCUTrack() {

        if (api == null)
            return;

        // While busy recording the MCU uses track 4; afterwards it goes back to the stored value.
        if (isBusyRecording()) {
            api.VCS_MCUDefaultTrack(4);
        } else {
            api.VCS_MCUDefaultTrack(mMcuMask);
        }
    }

    //选流
    private void setPicker(int sdkNo, StreamPicker streamPicker) {
        VcsLogUtil.getInstance().meetLog("setPicker:::sdkNo:" + sdkNo + "   streamPicker:" + streamPicker + "   audioMode:" + audioMode);
        // Picks aimed at our own stream id are ignored.
        if (sdkNo == getAccount().getStreamId()) {//自己的视频不进行任何操作
            return;
        }

        if (streamPicker == StreamPicker.PICKER_WITHOUT_ACC) {
            if (api != null) {
                // This mode sends 8192 to the API instead of an enum ordinal.
                api.VCS_set_picker(8192, sdkNo);
            }

            // Every other picked member is unpicked, leaving sdkNo as the only entry.
            synchronized (pickList) {
                for (int index : pickList) {
                    if (sdkNo == index)
                        continue;
                    pickCDNMember(index, false, 0);
                }
                pickList.clear();
                pickList.add(sdkNo);
            }

            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> entry : accountList.entrySet()) {
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(entry.getKey());
                    if (sdkNo == entry.getKey().intValue() || mediaStatusBean == null)
                        continue;
                    // The remaining members are recorded as audio only.
                    mediaStatusBean.setVideo(false);
                    mediaStatusBean.setAudio(true);
                }
            }

            //sdkNo为0
        } else if (sdkNo == 0) {
            // The all-members pick (sdkNo 0) has an effect only when noPickAudio is 1; the pick
            // list is emptied only for audio-and-video.
            if (noPickAudio == 1) {
                if (api != null) {
                    api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                }

                for (int index : pickList) {
                    pickCDNMember(index, false, 0);
                }
                if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                    pickList.clear();
                }
            }

        } else {//正常指定sdkNo的选流操作
            if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(true, true));
                pickList.add(sdkNo);
            } else if (streamPicker == StreamPicker.PICKER_CLOSE) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(false, false));
                pickList.remove(sdkNo);
                pickCDNMember(sdkNo, false, 0);
                // The audio unpick is skipped when noPickAudio is 1.
                if (noPickAudio != 1)
                    pickCDNAudioMember(sdkNo, false);
            } else if (streamPicker == StreamPicker.PICKER_AUDIO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(true, false));
                pickCDNMember(sdkNo, false, 0);
                pickList.add(sdkNo);
            } else if (streamPicker == StreamPicker.PICKER_VIDEO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(false, true));
                pickList.add(sdkNo);
            }

            if (api != null) {
                if (audioMode) {
                    // In audio mode only the sharing user, matched by its number as a string, may
                    // receive video; an audio-and-video pick for anyone else is sent as audio
                    // only.
                    if (shareAccountSdkNo.equals(sdkNo + "")) {
                        api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                    } else if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                        api.VCS_set_picker(StreamPicker.PICKER_AUDIO.ordinal(), sdkNo);
                    } else {
                        api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                    }
                } else {
                    api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                }
            }
        }

    }

    //过滤
    private void setFilter(int sdkNo, StreamFilter _filter) {
        if (api == null)
            return;
        api.VCS_set_filter(_filter.ordinal(), sdkNo);
    }

    /**
     * Samples are grouped by link id and appended in call order; calculateDownLoss depends on that
     * order for its deltas.
     */
    private void addRecvBeans2Map(List<RecvInfoBean.RecvBean> recvList) {
        for (RecvInfoBean.RecvBean recvBean : recvList) {
            List<RecvInfoBean.RecvBean> beanList = accountRecvBeanMap.get(recvBean.getLinkid());
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            beanList.add(recvBean);
            accountRecvBeanMap.put(recvBean.getLinkid(), beanList);
        }
    }

    /**
     * Returns the downlink loss percentage with two decimals, from the samples gathered since the
     * last call. Each link's samples are compared pairwise in arrival order, and negative deltas
     * such as counter resets are dropped. Example: recv +90, lost +6, comp +4 gives
     * (6+4)/(90+6+4)*100 = "10.00". Gives "0.00" when nothing was counted.
     */
    private String calculateDownLoss() {

        DecimalFormat format = new DecimalFormat("#0.00");
        //丢包率
        int allLinkRecv = 0;
        int allLinkLost = 0;
        int allLinkComp = 0;

        for (Map.Entry<Integer, List<RecvInfoBean.RecvBean>> entry : accountRecvBeanMap.entrySet()) {
            List<RecvInfoBean.RecvBean> recvBeanList = entry.getValue();

            // A link with only one sample has no pair and contributes nothing.
            for (int index = 1; index < recvBeanList.size(); index++) {
                int diffRecv = 0;
                int diffLost = 0;
                int diffComp = 0;

                RecvInfoBean.RecvBean lastRecvBean = recvBeanList.get(index - 1);
                RecvInfoBean.RecvBean currentRecvBean = recvBeanList.get(index);

                diffRecv = (currentRecvBean.getRecv() - lastRecvBean.getRecv());
                diffLost = (currentRecvBean.getLosf() - lastRecvBean.getLosf());
                diffComp = (currentRecvBean.getComp() - lastRecvBean.getComp());

                if (diffRecv > 0) {
                    allLinkRecv = allLinkRecv + diffRecv;
                }

                if (diffLost > 0) {
                    allLinkLost = allLinkLost + diffLost;
                }

                if (diffComp > 0) {
                    allLinkComp = allLinkComp + diffComp;
                }

            }
        }

        double droppedRate = 0;
        int allLink = allLinkRecv + allLinkLost + allLinkComp;
        if ((allLink) > 0) {

            droppedRate = (double) (allLinkLost + allLinkComp) * 1.0 / (allLink) * 100;

        }

        // Clearing the map makes the next call measure a fresh window.
        accountRecvBeanMap.clear();

        return format.format(droppedRate);
    }


}
