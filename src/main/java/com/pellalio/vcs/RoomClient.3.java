package com.pellalio.vcs;
import android.util.SparseIntArray;

import com.pellalio.vcs.bean.AudioStatusBean;
import com.pellalio.vcs.bean.MetricInfo;
import com.pellalio.vcs.bean.RecvInfoBean;
import com.pellalio.vcs.bean.UploadInfoBean;
import com.pellalio.vcs.constants.AudioType;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.devices.data.StorageData;
import com.pellalio.vcs.log.VCSMetricItemModel;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.rtc.WebRTCEvent;
import com.pellalio.vcs.util.AudioFocusManager;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.MMKVUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VcsApi;
import com.norbeza.android.realPreviewSize;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {
  /**
   * Number of heartbeatAndInfo calls between two heartbeats.
   */
  static int heartBeatGap = 30;
  private VcsApi api;
  private String streamAddress = "";
  private int streamPort;
  private Models.Room room;
  private String session;
  private String lineName = "默认线路";
  private Models.Account account;
  private int fps = 25;
  private int smallFps = 15;
  private int videoW = 1280;
  private int videoH = 720;
  private int smallVideoW = 240;
  private int smallVideoH = 180;
  private int curBitRate = 900;
  private int audioBitrate = 32;
  private int recordingFps = 0;
  private int smallBitRate = 125; // 小流码率
  private volatile boolean active = true;
  private boolean enteredFlag = false;
  int angle;
  private boolean isWebinar = false;
  private int agc = 12000;
  private int aec = 12;
  String shareAccountSdkNo = ""; // 共享源成员的sdkNo
  private boolean isUseAudioManager = true;
  private AudioType mAudioType = AudioType.COMMUNICATION;
  private VCSCDNEngine vcscdnEngine;
  private String mTraceSever = "";
  private boolean enableSoft3A = false;
  private int recordWidth; // 当前录屏流宽度
  private int recordHeight; // 当前录屏流高度
  UploadInfoBean.UploadBean uploadBean;
  List<AudioStatusBean> audioStatusBeans;
  AudioStatusCallback mAudioStatusCallback;
  RecvInfoBean recvInfoBean;
  CpuProfiler cpuProfiler;

  private int terminalType = VcsServer.deviceType;  // 终端类型
  private int audioEncodeType;
  private int speak;
  private int xBitrate;
  private int audioSampleRate;
  private boolean sendVideo;
  private boolean sendAudio;
  private boolean multiTrack;
  private SparseIntArray memberTrackMap;
  private boolean entered;
  private int shareWidth;
  private int shareHeight;
  private final Map<Integer, Models.Account> accountList;
  private final Map<Integer, Integer> accountLevelList;
  private final Set<Integer> pickList;
  private int roomSdkNo;
  private int roomHandle;
  private AudioRouterManager audioRouterManager;
  private AudioFocusManager audioFocusManager;

  /**
   * Builds one metric snapshot from the most recent upload, receive and audio status, then stores
   * it through MMKVUtil. Any status that has not arrived yet leaves its fields at their defaults.
   */
  private void collectMetric() {
    VCSMetricItemModel model = new VCSMetricItemModel();
    model.setRoom_no(room.getNo());
    MetricInfo.NetWork net = new MetricInfo.NetWork();
    String loss = calculateDownLoss();
    int bitrateUp = 0, lossUp = 0, delay = 0;
    if (uploadBean != null) {
      // Upload bitrate is video plus audio speed. Without an upload status, rate, loss and delay
      // stay 0.
      bitrateUp = uploadBean.getSubSpeed() + uploadBean.getSubAudioSpeed();
      lossUp = uploadBean.getLoss_c();
      delay = uploadBean.getDelay();
    }
    net.bitrate_up = bitrateUp;
    int bitrateDown = 0;
    if (recvInfoBean != null) {
      for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
        bitrateDown += bean.getTotal_speed();
      }
    }
    net.bitrate_down = bitrateDown;
    net.lossrate_up = lossUp;
    net.lossrate_down = loss;
    net.delay = delay;
    model.setNetwork(net);
    // device
    MetricInfo.Device device = new MetricInfo.Device();
    StorageData storageData = new StorageData();
    device.mem_system = storageData.mem_system;
    device.mem_app = storageData.mem_app;
    if (cpuProfiler != null) {
      device.cpu_system = this.cpuProfiler.getCpuSystem();
      device.cpu_app = this.cpuProfiler.getCpuApp();
    }
    model.setDevice(device);
    // local audio
    MetricInfo.LocalAudio audio = new MetricInfo.LocalAudio();
    // Audio stats are filled only while the microphone is active. The dB value comes from the
    // status entry that matches this account's stream id.
    if (getAccount().getAudioState() == Models.DeviceState.DS_Active) {
      if (uploadBean != null) {
        audio.bitrate = "" + uploadBean.getSubAudioSpeed();
      }
      // Encode type 0 is reported as aac and any other value as opus.
      audio.codec = audioEncodeType == 0 ? "aac" : "opus";
      if (audioStatusBeans != null) {
        for (AudioStatusBean bean : audioStatusBeans) {
          if (bean.getStreamId() == account.getStreamId()) {
            audio.db = "" + bean.getDb();
            break;
          }
        }
      }
    }
    model.setLocal_audio(audio);
    // local videos
    List<MetricInfo.LocalVideo> videos = new ArrayList<>();
    if (getAccount().getVideoState() == Models.DeviceState.DS_Active) {
      int rbr = uploadBean != null ? uploadBean.getSubSpeed() : 0;
      if (multiTrack) {
        MetricInfo.LocalVideo v1 = new MetricInfo.LocalVideo();
        // The combined upload video speed is split across the two tracks: the small track is
        // capped at 128 and, from 256 up, 128 is taken off the main track. Example: 900 gives 772
        // and 128; 200 gives 200 and 128.
        v1.bitrate = rbr >= 256 ? rbr - 128 : rbr;
        v1.codec = "h264";
        v1.frame_rate = fps;
        v1.width = videoW;
        v1.height = videoH;
        // Mask 2 marks the main camera track, mask 1 the small track and mask 4 the screen share.
        v1.track = maskToTrack(2);
        MetricInfo.LocalVideo v2 = new MetricInfo.LocalVideo();
        v2.bitrate = rbr > 128 ? 128 : rbr;
        v2.codec = "h264";
        v2.frame_rate = smallFps;
        v2.width = smallVideoW;
        v2.height = smallVideoH;
        v2.track = maskToTrack(1);
        videos.add(v1);
        videos.add(v2);
      } else {
        MetricInfo.LocalVideo v = new MetricInfo.LocalVideo();
        v.bitrate = rbr;
        v.codec = "h264";
        v.frame_rate = fps;
        v.width = videoW;
        v.height = videoH;
        v.track = maskToTrack(2);
        videos.add(v);
      }
    }
    model.setLocal_videos(videos);
    // local share
    MetricInfo.LocalShare share = new MetricInfo.LocalShare();
    // Share fields are filled only while recording. Otherwise the share entry is stored empty.
    if (isBusyRecording()) {
      if (uploadBean != null) {
        share.bitrate = "" + uploadBean.getSubSpeed();
      } else {
        share.bitrate = "" + 0;
      }
      share.codec = "h264";
      share.frame_rate = "" + recordingFps;
      share.width = "" + recordWidth;
      share.height = "" + recordHeight;
      share.track = "" + maskToTrack(4);
    }
    model.setLocal_share(share);
    // remote share
    List<MetricInfo.RemoteShare> shares = new ArrayList<>();
    List<MetricInfo.RemoteVideo> videoList = new ArrayList<>();
    List<MetricInfo.RemoteAudio> audioList = new ArrayList<>();
    List<MetricInfo.NetLevel> levelList = new ArrayList<>();
    {
      MetricInfo.NetLevel localNetLevel = new MetricInfo.NetLevel();
      // The local up-level is always the first entry and is labelled "local".
      localNetLevel.uid = "local";
      localNetLevel.level = getAccount().getUpLevel();
      levelList.add(localNetLevel);
    }
    synchronized (accountLevelList) {
      if (recvInfoBean != null) {
        for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
          MetricInfo.NetLevel remoteLevel = new MetricInfo.NetLevel();
          int streamId = bean.getLinkid();
          Models.Account account = accountList.get(streamId);
          // Links with no known account are skipped. A missing level leaves the default.
          if (account != null) {
            remoteLevel.uid = account.getId();
            Integer level = accountLevelList.get(streamId);
            if (level != null) {
              remoteLevel.level = level;
            }
            levelList.add(remoteLevel);
          }
        }
      }
    }
    synchronized (accountList) {
      // A remote share is reported only while this client is not sharing itself. A non-numeric
      // sdkNo is logged and no share is reported.
      if (!shareAccountSdkNo.isEmpty() && !isBusyRecording()) {
        Models.Account account = null;
        try {
          account = accountList.get(Integer.parseInt(shareAccountSdkNo));
        } catch (Exception e) {
          VcsLogUtil.getInstance().log("collectMetric error, e = " + e.getMessage());
        }
        if (account != null) {
          for (Models.Stream stream : account.getStreamsList()) {
            if (stream.getChannelType() == Models.ChannelType.CT_Screen) {
              MetricInfo.RemoteShare remoteShare = new MetricInfo.RemoteShare();
              remoteShare.uid = account.getId();
              // Any codec other than H264 is reported as h265.
              remoteShare.codec = stream.getCodec() == Models.Codec.Codec_H264 ? "h264" : "h265";
              remoteShare.width = shareWidth;
              remoteShare.height = shareHeight;
              if (recvInfoBean != null) {
                for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
                  if (bean.getLinkid() == account.getStreamId()) {
                    // Video bitrate is the link's total speed minus its audio speed. Example:
                    // total 800 and audio 32 give 768.
                    remoteShare.bitrate = bean.getTotal_speed() - bean.getAudio_speed();
                    break;
                  }
                }
              }
              remoteShare.frame_rate = (int) getRecvSharingFps();
              int track = maskToTrack(stream.getId());
              remoteShare.track = track;
              shares.add(remoteShare);
              // Only the first screen stream of the sharing member is reported.
              break;
            }
          }
        }
      }
      // remote video
      synchronized (pickList) {
        // Locks are taken as accountList, then pickList; other code holding both should use the
        // same order so the two cannot deadlock.
        for (int streamId : pickList) {
          Models.Account account = accountList.get(streamId);
          if (account != null) {
            // SparseIntArray returns 0 for a missing stream id, so a member with no track mask
            // reports no remote video.
            int trackMask = memberTrackMap.get(streamId);
            // Tracks 0 to 6 are checked against the member's mask.
            for (int track = 0; track < 7; track++) {
              if (hasTrack(trackMask, track)) {
                for (Models.Stream stream : account.getStreamsList()) {
                  if (stream.getChannelType() == Models.ChannelType.CT_Default && maskToTrack(stream.getId()) == track) {
                    MetricInfo.RemoteVideo remoteVideo = new MetricInfo.RemoteVideo();
                    remoteVideo.uid = account.getId();
                    remoteVideo.track = track;
                    remoteVideo.width = stream.getWidth();
                    remoteVideo.height = stream.getHeight();
                    if (recvInfoBean != null) {
                      for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
                        if (bean.getLinkid() == account.getStreamId()) {
                          remoteVideo.bitrate = bean.getTotal_speed() - bean.getAudio_speed();
                          break;
                        }
                      }
                    }
                    remoteVideo.frame_rate = stream.getFps();
                    remoteVideo.codec = stream.getCodec() == Models.Codec.Codec_H264 ? "h264" : "h265";
                    videoList.add(remoteVideo);
                    // Only the first default-channel stream matching a track is reported.
                    break;
                  }
                }
              }
            }
          }
        }
      }
      // remote audio
      if (audioStatusBeans != null) {
        List<AudioStatusBean> list = new ArrayList<>();
        list.add(new AudioStatusBean());
        list.addAll(audioStatusBeans);
        for (AudioStatusBean bean : list) {
          MetricInfo.RemoteAudio audio1 = new MetricInfo.RemoteAudio();
          Models.Account account = accountList.get(bean.getStreamId());
          // Status entries whose stream id maps to no account are skipped.
          if (account != null) {
            audio1.uid = account.getId();
            audio1.db = bean.getDb();
            if (recvInfoBean != null) {
              for (RecvInfoBean.RecvBean ele : recvInfoBean.getRecvinfo()) {
                if (ele.getLinkid() == account.getStreamId()) {
                  audio1.bitrate = ele.getAudio_speed();
                  break;
                }
              }
            }
            audio1.codec = "";
            audioList.add(audio1);
          }
        }
      }
    }
    model.setRemote_shares(shares);
    model.setRemote_videos(videoList);
    model.setRemote_audios(audioList);
    model.setNet_level(levelList);
    MMKVUtil.getInstance().addMetric(model);
  }


  private int sec;

  /**
   * Called once per tick. Upload and receive status are requested on every tick, but a heartbeat
   * only every heartBeatGap ticks. With 30, the 30th call sends it and resets the counter.
   */
  private void heartbeatAndInfo() {
    sec++;
    if (api != null) {
      api.VCS_GetUploadStatus();
      api.VCS_GetRecvStatus();
    }
    if (sec >= heartBeatGap) {
      if (entered) {
        heartbeatMsg(true);
      }
      sec = 0;
      // Until the enter flag is set, the enter message is re-sent once per gap.
      if (!enteredFlag) {
        enterRoomMsg();
      }
    }
  }

  public void setAudioStatusCallback(AudioStatusCallback callback) {
    mAudioStatusCallback = callback;
  }

  public void setBadPerformanceCallback(BadPerformanceCallback callback) {
    this.badPerformanceCallback = callback;
  }

  BadPerformanceCallback badPerformanceCallback;

  public void open() {
    setMultiTrackAccountInfo();
    active = true;
    if (audioFocusManager != null) {
      int result = audioFocusManager.requestAudioFocus(mAudioType);
      VcsLogUtil.getInstance().log("AudioFocusManager   request audio focus result:" + result);
    }
    VcsServer.ROOM_NO = room.getNo();
    if (api != null) {
      api.VCS_openVoiceExci(true);
      api.VCS_SetAudioEventCallback((eventType, roomHandle, uid, data) -> {
        switch (eventType) {
          case 10:
            // speech state
            if (data.isEmpty()) return;
            if (mAudioStatusCallback != null) mAudioStatusCallback.onSpeechStatus(JsonUtil.jsonToSpeechStatus(data));
            break;
          case 34:
            // audio status list
            if (data.isEmpty()) return;
            List<AudioStatusBean> list = JsonUtil.jsonToCastAudioInfo(data).getAudioInfo();
            // Kept so collectMetric can read the latest levels per stream.
            this.audioStatusBeans = list;
            if (mAudioStatusCallback != null) mAudioStatusCallback.onAudioStatus((ArrayList<AudioStatusBean>) list);
            break;
        }
      });
      api.setVideoOrientationInfo((streamId, cbAngle) -> {
        Models.Account.Builder builder = getAccount().toBuilder();
        boolean flag = false;
        for (Models.Stream.Builder streamBuilder : builder.getStreamsBuilderList()) {
          // The engine reports a track number, so it is turned into a mask before it is matched
          // against the stream ids.
          if (streamBuilder.getId() == trackToMask(streamId)) {
            if (streamBuilder.getAngle() != cbAngle) {
              streamBuilder.setAngle(cbAngle).build();
              flag = true;
            }
            break;
          }
        }
        // The account is rebuilt only when an angle actually changed. A heartbeat goes out only if
        // camera or screen video is being sent.
        if (flag) {
          angle = getDeviceRotation();
          setAccount(builder.build());
          if (getAccount().getVideoState() == Models.DeviceState.DS_Active || isBusyRecording())
            heartbeatMsg(false);
        }
      });
      api.VCS_EnableSendAudio(roomHandle, getAccount().getStreamId(), 1);
      // A negative handle means the room could not be created. A failed join or create goes to
      // close() below.
      roomHandle = api.VCS_CreateRoom(streamAddress, streamPort, room.getSdkNo(), session);
      try {
        if (roomHandle >= 0) {
          if (api.VCS_JoniRoom(roomHandle, account.getStreamId()) < 0) {
            throw new Exception("连接流媒体失败");
          }
        } else {
          throw new Exception("创建流媒体句柄失败");
        }
        // The extra bitrate is applied only after the join has succeeded.
        setXBitrate(xBitrate);
      } catch (Exception e) {
        close();
      }
    }
    setSpeakerOn(true);
    StartMeetingThread();
    openMMKVConfig();
    enterRoomMsg();
    if (isWebinar && vcscdnEngine != null) {
      vcscdnEngine.addPeerConnection(true, true, "" + roomSdkNo, "" + roomSdkNo, "", new WebRTCEvent() {
        @Override
        public void onError() {

        }

        @Override
        public void onCreateSuccess() {
          if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.UN_KNOW);
          }
        }

        @Override
        public void onRender(String s, int i, int i1, int i2, byte[] bytes, String s1, int i3) {
        }

        @Override
        public void onRender(String id, int width, int height, byte[] y, byte[] u, byte[] v, String status) {

        }
      });
    }
  }

  private void openMMKVConfig() {
    MMKVUtil.getInstance().audioConfig(audioSampleRate, audioBitrate, audioEncodeType, agc, aec, enableSoft3A);
    if (multiTrack) {
      // In multi-track mode two video configs are written, the small stream first and then the
      // main one.
      MMKVUtil.getInstance().videoConfig(smallFps, smallBitRate, smallVideoW, smallVideoH, 0, 1, 1);
      MMKVUtil.getInstance().videoConfig(fps, curBitRate, videoW, videoH, 1, 0, 1);
    } else {
      MMKVUtil.getInstance().videoConfig(fps, curBitRate, videoW, videoH, 0, 0, 0);
    }
    MMKVUtil.getInstance().enter(sendAudio ? 1 : 0, sendVideo ? 1 : 0, speak, lineName);
  }

  public void setTerminalType(int terminalType) {
    this.terminalType = terminalType;
    // The account copy is updated too, so later messages carry the new terminal type.
    setAccount(getAccount().toBuilder().setTerminalType(Models.TerminalType.forNumber(terminalType)).build());
  }

  private void releaseApi() {
    destroyFaceBeautyEnv();
    if (api != null) {
      api.VCS_CloseCamera();
      api.releaseScreenRecord();
      api.VCS_Cleanup();
      // The trace is closed only when a trace server was configured.
      if (mTraceSever != null && !mTraceSever.isEmpty()) {
        api.VCS_closeTrace();
      }
      // Cleared so that later calls skip the engine.
      api = null;
    }
  }
}
