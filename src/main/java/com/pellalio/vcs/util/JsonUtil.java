/*
 * Converts between JSON text and the app's beans in both directions, using three mechanisms:
 * org.json's JSONObject for fields mapped by hand, a shared Gson instance for generic objects, and
 * protobuf's JsonFormat for Message types. The parsers read each key with opt* getters, so a
 * missing key falls back to a default such as 0 or an empty string instead of failing. Parse
 * exceptions are printed and swallowed, so depending on the method a result comes back partly
 * filled, empty or null rather than as an error. The writers build a JSONObject key by key and
 * return its string, or an empty string on failure.
 */
package com.pellalio.vcs.util;

import com.pellalio.vcs.bean.AudioInfoBean;
import com.pellalio.vcs.bean.AudioSpeechStatusBean;
import com.pellalio.vcs.bean.AudioStatusBean;
import com.pellalio.vcs.bean.LoggerUploadBean;
import com.pellalio.vcs.bean.MessageBean;
import com.pellalio.vcs.bean.MetricInfo;
import com.pellalio.vcs.bean.RecvInfoBean;
import com.pellalio.vcs.bean.ScreenCtrlMsg;
import com.pellalio.vcs.bean.UploadInfoBean;
import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSMetricItemModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 类描述 ：JSON解析工具类
 */
public class JsonUtil {
    /**
     * Shared by toJson(Object) and parseObject, which both reach it through getGson.
     */
    static Gson gson = new Gson();

    /**
     * Creates the instance again whenever the field is null, so callers never receive null.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 消息转换成json字符串
     *
     * @param msgBean MessageBean实体
     */
    public static String messageToJson(MessageBean msgBean) {
        // Only these five fields are written; with org.json, putting a null value leaves that key
        // out, so a null sender name is absent from the output rather than written as null.
        // Returns an empty string if a put fails.
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", msgBean.message);
            obj.put("sender_id", msgBean.sender_id);
            obj.put("sender_name", msgBean.sender_name);
            obj.put("sender_nickname", msgBean.sender_nickname);
            obj.put("send_portrait", msgBean.send_portrait);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 序列化
     */
    public static String toJson(Message object) {
        // A null message yields an empty string, while a print failure yields null, so callers can
        // get either. includingDefaultValueFields makes fields that hold their default value (0,
        // false, empty) appear in the output instead of being omitted.
        String json = null;
        if (object != null) {
            try {
                json = JsonFormat.printer().includingDefaultValueFields().print(object);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return json;
        }
        return "";
    }

    public static String toJson(Object object) {
        // Any exception from Gson is printed and turned into an empty string; Gson itself renders
        // a null object as the text "null".
        String json = "";
        try {
            json = getGson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        return json;
    }

    /**
     * 反序列化
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        // The raw input is logged through VcsLogUtil before parsing, so every payload passed here
        // reaches that log. Malformed JSON yields null instead of an exception; other Gson
        // exceptions are not caught here.
        VcsLogUtil.getInstance().LoggerLog("parseObject：" + json);
        T obj = null;
        try {
            obj = getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Only the first and last characters are checked, not the structure: "{a}" and "[1,2]" pass,
     * while "{\"a\":1" fails. json must be non-null, and any leading or trailing space makes the
     * check fail.
     */
    public static Boolean isJson(String json) {
        if ((json.startsWith("{") && json.endsWith("}")) || (json.startsWith("[") && json.endsWith("]"))) {
            return true;
        }
        return false;
    }

    //"{\"audioInfo\":[{\"ls\":0,\"db\":-900,\"power\":0,\"bs\":0,\"streamId\":0}]}"
    public static AudioInfoBean jsonToCastAudioInfo(String jsonStr) {
        // The bean's list is set only when an "audioInfo" array is present: a missing key leaves
        // it unset, and an empty array sets an empty list. Missing per-item keys become 0 through
        // optInt.
        AudioInfoBean bean = new AudioInfoBean();
        ArrayList<AudioStatusBean> audioInfo = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray audioInfoArray = json.optJSONArray("audioInfo");
            if (audioInfoArray != null) {
                int length = audioInfoArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // A non-object element throws here and jumps to the catch, which skips
                        // setAudioInfo, so the bean comes back with no list rather than a partial
                        // one.
                        JSONObject audioInfoItem = audioInfoArray.getJSONObject(i);
                        AudioStatusBean audioItem = new AudioStatusBean();
                        audioItem.setStreamId(audioInfoItem.optInt("streamId"));
                        audioItem.setPower(audioInfoItem.optInt("power"));
                        audioItem.setDb(audioInfoItem.optInt("db"));
                        audioItem.setBs(audioInfoItem.optInt("bs"));
                        audioItem.setLs(audioInfoItem.optInt("ls"));
                        audioInfo.add(audioItem);
                    }
                }
                bean.setAudioInfo(audioInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    //{"status":0}
    public static boolean jsonToSpeechStatus(String jsonStr) {
        // Returns true only for status 1; a missing key reads as 0 and gives false. If the text is
        // not valid JSON, the result depends on the status a new AudioSpeechStatusBean starts
        // with.
        AudioSpeechStatusBean audioSpeechStatusBean = new AudioSpeechStatusBean();
        try {
            JSONObject json = new JSONObject(jsonStr);
            audioSpeechStatusBean.setStatus(json.optInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //0 静音
        return audioSpeechStatusBean.getStatus() == 1;
    }

    /*
    {"uploadinfo":[{"delay":202,"buffer":"101(9.309000)","audio_speed":"282","overflow":"15.000000","speed":"6199","status":2,"loss_c":"0.00","loss_r":"0.00%"}]}
         */
    public static UploadInfoBean.UploadBean jsonToCastUploadInfo(String jsonStr) {
        // Only the first array element is read and any others are ignored. The result is null when
        // the key is missing, and also when the array is empty, because getJSONObject(0) then
        // throws and the exception is caught. buffer, speed, audio_speed, loss_c and loss_r are
        // kept as strings, while delay, overflow and status are read with optInt.
        UploadInfoBean.UploadBean uploadBean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray uploadinfoArray = json.optJSONArray("uploadinfo");
            if (uploadinfoArray != null) {
                JSONObject uploadInfoItem = uploadinfoArray.getJSONObject(0);
                if (uploadInfoItem != null) {
                    uploadBean = new UploadInfoBean.UploadBean();
                    uploadBean.setBuffer(uploadInfoItem.optString("buffer"));
                    uploadBean.setDelay(uploadInfoItem.optInt("delay"));
                    uploadBean.setOverflow(uploadInfoItem.optInt("overflow"));
                    uploadBean.setSpeed(uploadInfoItem.optString("speed"));
                    uploadBean.setAudio_speed(uploadInfoItem.optString("audio_speed"));
                    uploadBean.setStatus(uploadInfoItem.optInt("status"));
                    uploadBean.setLoss_c(uploadInfoItem.optString("loss_c"));
                    uploadBean.setLoss_r(uploadInfoItem.optString("loss_r"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /*
    {"recvinfo":[{"linkid":3954355717,"lrl":75,"comp":100,"audio_speed":35,"recv":775836,"total_speed":775938,"lrd":0.00,"losf":0}]}
         */
    public static RecvInfoBean jsonToCastRecvInfo(String jsonStr) {
        // Follows the same pattern as jsonToCastAudioInfo: the list is set only when "recvinfo"
        // exists, and a malformed element leaves it unset. lrd is read with optDouble, so a
        // missing value gives NaN rather than 0.
        RecvInfoBean bean = new RecvInfoBean();
        List<RecvInfoBean.RecvBean> recvBeans = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray recvinfoArray = json.optJSONArray("recvinfo");
            if (recvinfoArray != null) {
                int recvinfoLength = recvinfoArray.length();
                if (recvinfoLength > 0) {
                    for (int i = 0; i < recvinfoLength; i++) {
                        JSONObject recvInfoItem = recvinfoArray.getJSONObject(i);
                        RecvInfoBean.RecvBean recvItem = new RecvInfoBean.RecvBean();
                        recvItem.setLinkid(recvInfoItem.optInt("linkid"));
                        recvItem.setLrl(recvInfoItem.optInt("lrl"));
                        recvItem.setLrd(recvInfoItem.optDouble("lrd"));
                        recvItem.setComp(recvInfoItem.optInt("comp"));
                        recvItem.setRecv(recvInfoItem.optInt("recv"));
                        recvItem.setLosf(recvInfoItem.optInt("losf"));
                        recvItem.setTotal_speed(recvInfoItem.optInt("total_speed"));
                        recvItem.setAudio_speed(recvInfoItem.optInt("audio_speed"));
                        recvBeans.add(recvItem);
                    }
                }
                bean.setRecvinfo(recvBeans);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static VCSMetricItemModel jsonToVCSMetricItemModel(String jsonStr) {
        // Each section is attached to the model only when its key is present, so an absent section
        // keeps the model's initial value. Sections are parsed in a fixed order; if one throws,
        // those already set stay on the model and the later ones are skipped. Top-level scalars
        // default to 0 or an empty string via opt*.
        VCSMetricItemModel model = new VCSMetricItemModel();
        ArrayList<MetricInfo.LocalVideo> localVideos = new ArrayList<>();
        ArrayList<MetricInfo.RemoteAudio> remoteAudios = new ArrayList<>();
        ArrayList<MetricInfo.RemoteVideo> remoteVideos = new ArrayList<>();
        ArrayList<MetricInfo.RemoteShare> remoteShares = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            model.setTime(jsonObject.optInt("time"));
            model.setRoom_no(jsonObject.optString("room_no"));
            model.setUid(jsonObject.optString("uid"));
            model.setConf_log_id(jsonObject.optString("conf_log_id"));
            model.setTrace_id(jsonObject.optString("trace_id"));
            //network
            JSONObject networkObj = jsonObject.optJSONObject("network");
            // The NetWork object is created before the presence check but is passed to the model
            // only when "network" exists. lossrate_down is read as a string while the other
            // network fields are ints.
            MetricInfo.NetWork netWork = new MetricInfo.NetWork();
            if (networkObj != null) {
                netWork.bitrate_up = networkObj.optInt("bitrate_up");
                netWork.bitrate_down = networkObj.optInt("bitrate_down");
                netWork.lossrate_up = networkObj.optInt("lossrate_up");
                netWork.lossrate_down = networkObj.optString("lossrate_down");
                netWork.delay = networkObj.optInt("delay");
                model.setNetwork(netWork);
            }
            //device
            JSONObject deviceObj = jsonObject.optJSONObject("device");
            if (deviceObj != null) {
                MetricInfo.Device device = new MetricInfo.Device();
                device.cpu_system = deviceObj.optString("cpu_system");
                device.cpu_app = deviceObj.optString("cpu_app");
                device.mem_app = deviceObj.optString("mem_app");
                device.mem_system = deviceObj.optString("mem_system");
                model.setDevice(device);
            }
            //local_audio
            JSONObject localAudioObj = jsonObject.optJSONObject("local_audio");
            if (localAudioObj != null) {
                MetricInfo.LocalAudio localAudio = new MetricInfo.LocalAudio();
                localAudio.bitrate = localAudioObj.optString("bitrate");
                localAudio.db = localAudioObj.optString("db");
                localAudio.codec = localAudioObj.optString("codec");
                model.setLocal_audio(localAudio);
            }
            //local_share
            JSONObject localShareObj = jsonObject.optJSONObject("local_share");
            if (localShareObj != null) {
                MetricInfo.LocalShare localShare = new MetricInfo.LocalShare();
                localShare.bitrate = localShareObj.optString("bitrate");
                localShare.width = localShareObj.optString("width");
                localShare.height = localShareObj.optString("height");
                localShare.frame_rate = localShareObj.optString("frame_rate");
                localShare.codec = localShareObj.optString("codec");
                localShare.track = localShareObj.optString("track");
                model.setLocal_share(localShare);
            }
            //localvideos
            JSONArray localObjectArray = jsonObject.optJSONArray("local_videos");
            // Each array section fills its own list declared above; an empty array still sets an
            // empty list, while a missing key leaves the setter uncalled.
            if (localObjectArray != null) {
                int length = localObjectArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject localObj = localObjectArray.getJSONObject(i);
                    MetricInfo.LocalVideo localVideo = new MetricInfo.LocalVideo();
                    localVideo.bitrate = localObj.optInt("bitrate");
                    localVideo.width = localObj.optInt("width");
                    localVideo.height = localObj.optInt("height");
                    localVideo.frame_rate = localObj.optInt("frame_rate");
                    localVideo.codec = localObj.optString("codec");
                    localVideo.track = localObj.optInt("track");
                    localVideos.add(localVideo);
                }
                model.setLocal_videos(localVideos);
            }
            //remote_videos
            JSONArray remoteVideoJsonArray = jsonObject.optJSONArray("remote_videos");
            if (remoteVideoJsonArray != null) {
                int length = remoteVideoJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject remoteVideoObj = remoteVideoJsonArray.getJSONObject(i);
                    MetricInfo.RemoteVideo remoteVideo = new MetricInfo.RemoteVideo();
                    remoteVideo.uid = remoteVideoObj.optString("uid");
                    remoteVideo.bitrate = remoteVideoObj.optInt("bitrate");
                    remoteVideo.width = remoteVideoObj.optInt("width");
                    remoteVideo.height = remoteVideoObj.optInt("height");
                    remoteVideo.frame_rate = remoteVideoObj.optInt("frame_rate");
                    remoteVideo.codec = remoteVideoObj.optString("codec");
                    remoteVideo.track = remoteVideoObj.optInt("track");
                    remoteVideos.add(remoteVideo);
                }
                model.setRemote_videos(remoteVideos);
            }
            //remote_audios
            JSONArray remoteAudioJsonArray = jsonObject.optJSONArray("remote_audios");
            // Remote audio entries read db as an int, while local_audio above reads db as a
            // string.
            if (remoteAudioJsonArray != null) {
                int length = remoteAudioJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject remoteVideoObj = remoteAudioJsonArray.getJSONObject(i);
                    MetricInfo.RemoteAudio remoteAudio = new MetricInfo.RemoteAudio();
                    remoteAudio.uid = remoteVideoObj.optString("uid");
                    remoteAudio.bitrate = remoteVideoObj.optInt("bitrate");
                    remoteAudio.codec = remoteVideoObj.optString("codec");
                    remoteAudio.db = remoteVideoObj.optInt("db");
                    remoteAudios.add(remoteAudio);
                }
                model.setRemote_audios(remoteAudios);
            }
            //remote_shares
            JSONArray remoteShareJsonArray = jsonObject.optJSONArray("remote_shares");
            if (remoteShareJsonArray != null) {
                int length = remoteShareJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject remoteVideoObj = remoteShareJsonArray.getJSONObject(i);
                    MetricInfo.RemoteShare remoteShare = new MetricInfo.RemoteShare();
                    remoteShare.uid = remoteVideoObj.optString("uid");
                    remoteShare.bitrate = remoteVideoObj.optInt("bitrate");
                    remoteShare.width = remoteVideoObj.optInt("width");
                    remoteShare.height = remoteVideoObj.optInt("height");
                    remoteShare.frame_rate = remoteVideoObj.optInt("frame_rate");
                    remoteShare.codec = remoteVideoObj.optString("codec");
                    remoteShare.track = remoteVideoObj.optInt("track");
                    remoteShares.add(remoteShare);
                }
                model.setRemote_shares(remoteShares);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    public static VCSLoggerItemModel jsonToLoggerItemModel(String jsonStr) {
        // time is read with optLong here, while jsonToVCSMetricItemModel reads its time with
        // optInt. The key is read as "serverity" with that spelling, so input must use it for the
        // field to be filled. Invalid JSON returns a model with its initial values.
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            model.setTime(jsonObject.optLong("time"));
            model.setServerity(jsonObject.optInt("serverity"));
            model.setUid(jsonObject.optString("uid"));
            model.setType(jsonObject.optString("type"));
            model.setMname(jsonObject.optString("mname"));
            model.setBody(jsonObject.optString("body"));
            model.setUname(jsonObject.optString("uname"));
            model.setMid(jsonObject.optString("mid"));
            model.setConf_log_id(jsonObject.optString("conf_log_id"));
            model.setTrace_id(jsonObject.optString("trace_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 转换log上传bean
     */
    public static String loggerUploadBeanToJson(LoggerUploadBean logBean) {
        // Only device_id and device_type are written; no other LoggerUploadBean fields are
        // included. Returns an empty string if a put fails.
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", logBean.getDevice_id());
            jsonObject.put("device_type", logBean.getDevice_type());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 反馈类封装转换
     */
    public static ScreenCtrlMsg jsonToScreenCtrlMsg(String jsonStr) {
        // Nine keys are read, and senderId and senderName are not among them. A message read here
        // and written back with screenCtrlToJson therefore loses extra, status and targetId, and
        // gains whatever sender fields were set on it.
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        try {
            JSONObject json = new JSONObject(jsonStr);
            screenCtrlMsg.action = json.optString("action");
            screenCtrlMsg.type = json.optString("type");
            screenCtrlMsg.seq = json.optString("seq");
            screenCtrlMsg.ext = json.optString("ext");
            screenCtrlMsg.extra = json.optString("extra");
            screenCtrlMsg.status = json.optInt("status");
            screenCtrlMsg.info = json.optString("info");
            screenCtrlMsg.targetId = json.optString("targetId");
            screenCtrlMsg.terminalType = json.optInt("terminalType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return screenCtrlMsg;
    }

    /**
     * 指控类封装转成json
     */
    public static String screenCtrlToJson(ScreenCtrlMsg ctrlMsg) {
        // Writes eight keys; string fields that are null are left out by put, while terminalType
        // is always written as a number.
        String json = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", ctrlMsg.action);
            obj.put("type", ctrlMsg.type);
            obj.put("seq", ctrlMsg.seq);
            obj.put("senderId", ctrlMsg.senderId);
            obj.put("senderName", ctrlMsg.senderName);
            obj.put("ext", ctrlMsg.ext);
            obj.put("info", ctrlMsg.info);
            obj.put("terminalType", ctrlMsg.terminalType);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
