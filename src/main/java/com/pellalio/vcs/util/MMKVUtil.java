/*
 * Stores SDK telemetry as JSON strings in one MMKV store, each under a random UUID key, then
 * batches, zips and uploads them. A singleton owns a background HandlerThread. init(Application,
 * ...) opens the store and wipes it when the stored schema marker differs. It also starts a CPU
 * profiler and posts a delayed message that, on that thread, stops the profiler and records device
 * start, resource and network entries. The event methods wrap a LoggerInfo record in a
 * VCSLoggerItemModel and pass it to addLogger, while upload() and uploadStreamLog() scan all keys,
 * send matching entries and delete keys only once their upload succeeds.
 */
package com.pellalio.vcs.util;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.bean.BaseBean;
import com.pellalio.vcs.bean.LoggerInfo;
import com.pellalio.vcs.bean.LoggerUploadBean;
import com.pellalio.vcs.bean.RequestTokenBean;
import com.pellalio.vcs.bean.ResponseWrapBean;
import com.pellalio.vcs.constants.Constants;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.devices.data.GeneralData;
import com.pellalio.vcs.devices.data.HardwareData;
import com.pellalio.vcs.devices.data.StorageData;
import com.pellalio.vcs.devices.utils.GeneralUtils;
import com.pellalio.vcs.devices.utils.NetWorkUtils;
import com.pellalio.vcs.http.HttpCallBack;
import com.pellalio.vcs.http.HttpHelper;
import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.pellalio.vcs.log.VCSMetricItemModel;
import com.pellalio.vcs.log.VCSRedirectItemModel;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * @Description：MMKV缓存工具类（使用MMKV保存数据）
 */
public class MMKVUtil {
    /**
     * Name of the single MMKV instance opened in init; every key this class writes lives in it, so
     * clearAll also discards queued telemetry.
     */
    private static final String MMKV_ID = "VCS_MEETING_MMKV";
    /**
     * Key holding the schema marker; init compares its value with VERSION_CODE and clears the
     * whole store when they differ.
     */
    private static final String VERSION_NAME = "version_name";
    /**
     * Marker written after a wipe. A store stamped "1" keeps its data across init, while changing
     * this constant makes the next init drop every queued entry once.
     */
    private static final String VERSION_CODE = "1";
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile MMKVUtil instance;

    /**
     * Null until init(Application, ...) runs; every read, write and remove method checks it and
     * does nothing while it is null, so events logged before init are dropped.
     */
    private MMKV kv;
    private Gson gson;
    /**
     * Created and started once in init, then stopped by the INIT handler before init() reads
     * getCpuSystem and getCpuApp from it.
     */
    CpuProfiler cpuProfiler;

    /**
     * Process-wide device id, filled only while it is null or empty. The caller's value wins if
     * non-empty; otherwise GeneralUtils.getAndroidID() is used.
     */
    public static String ANDROID_ID = "";

    /**
     * Kept from init so the deferred init() can read the app version name.
     */
    Application app;
    private MMKVUtilHandler mHandler;
    /**
     * Message code for the deferred device snapshot; init clears pending messages before posting,
     * so several init calls within 300 ms produce a single snapshot.
     */
    private static final int INIT = 10;

    /**
     * Runs on mmkvUtilThread and holds the singleton only weakly, dropping the message if it has
     * been collected. INIT is the only code handled: it stops the profiler, then runs the private
     * init() snapshot off the caller's thread.
     */
    private static class MMKVUtilHandler extends Handler {
        private final WeakReference<MMKVUtil> helperWeakReference;

        public MMKVUtilHandler(Looper looper, MMKVUtil mmkvUtil) {
            super(looper);
            helperWeakReference = new WeakReference<>(mmkvUtil);
        }

        @Override
        public void handleMessage(Message msg) {
            MMKVUtil mmkvUtil = helperWeakReference.get();
            if (mmkvUtil != null) {
                switch (msg.what) {
                    case INIT:
                        // Stopping first means the CPU figures read in init() come from a stopped
                        // profiler; release may stop it again harmlessly.
                        if (mmkvUtil.cpuProfiler != null) {
                            mmkvUtil.cpuProfiler.stop();
                        }
                        mmkvUtil.init();
                        break;
                }
            }
        }
    }

    /**
     * The first call also starts the background HandlerThread via the constructor; the lock is
     * taken only while instance is still null.
     */
    public static MMKVUtil getInstance() {
        if (instance == null) {
            synchronized (MMKVUtil.class) {
                if (null == instance) {
                    instance = new MMKVUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a dedicated HandlerThread for the life of the process; release clears its queue but
     * does not quit it. getLooper blocks until the thread's looper is ready, so mHandler is usable
     * on return.
     */
    private MMKVUtil() {
        HandlerThread mmkvUtilThread = new HandlerThread("mmkvUtilThread");
        mmkvUtilThread.start();
        mHandler = new MMKVUtilHandler(mmkvUtilThread.getLooper(), this);
    }

    /**
     * Both removal helpers do nothing before init; the upload paths use them to drop keys once
     * their data has been sent or proved unusable.
     */
    private void removeValueWithKey(String key) {
        if (kv != null) {
            kv.remove(key);
        }
    }

    private void removeValueWithKey(String[] keys) {
        if (kv != null) {
            kv.removeValuesForKeys(keys);
        }
    }

    /**
     * Same as the two-argument form with an empty id, so the id comes from
     * GeneralUtils.getAndroidID() unless ANDROID_ID is already set.
     */
    public String init(Application application) {
        return init(application, "");
    }

    /**
     * Returns MMKV's root directory, or "" when application is null, in which case nothing
     * changes. It can be called again: kv, gson and cpuProfiler are created only once, but the
     * version check runs and the INIT snapshot is rescheduled each time. The parameter shadows the
     * static ANDROID_ID, hence the MMKVUtil. qualifier below.
     */
    public String init(Application application, String ANDROID_ID) {
        if (application == null) {
            return "";
        }
        this.app = application;

        // 必须在调用 MMKV.mmkvWithID()方法前，先调用此方法
        String root = MMKV.initialize(application);

        // Opens the store once; later init calls reuse the same instance.
        if (kv == null) {
            kv = MMKV.mmkvWithID(MMKV_ID);
        }

        // 先比较应用版本号，新版本中清除老版本的MMKV缓存
        String version = kv.decodeString(VERSION_NAME);
        // A store with no marker is cleared and stamped, and one stamped with another value loses
        // all its entries, unsent logs included.
        if (version == null) {
            clearAll();
            kv.encode(VERSION_NAME, VERSION_CODE);
        } else {
            if (!version.equals(VERSION_CODE)) {
                clearAll();
                kv.encode(VERSION_NAME, VERSION_CODE);
            }
        }

        // Example: a first init(app, "abc") sets "abc"; a later init(app, "xyz") keeps "abc"
        // because the field is no longer empty.
        if (MMKVUtil.ANDROID_ID == null || MMKVUtil.ANDROID_ID.isEmpty()) {
            if (ANDROID_ID != null && !ANDROID_ID.isEmpty()) {
                MMKVUtil.ANDROID_ID = ANDROID_ID;
            } else {
                MMKVUtil.ANDROID_ID = GeneralUtils.getAndroidID();
            }
        }

        // 初始化
        if (gson == null) {
            gson = new Gson();
        }

        // Started only once per process; after release the profiler is stopped and is not
        // restarted by a later init, since the field stays non-null.
        if (cpuProfiler == null) {
            cpuProfiler = new CpuProfiler();
            cpuProfiler.start();
        }

        // removeCallbacksAndMessages(null) also clears INIT, so only the newest delayed INIT stays
        // queued, firing 300 ms after the last init call.
        mHandler.removeMessages(INIT);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(INIT, 300);

        return root;
    }


    /**
     * Stops the profiler and drops any pending INIT, so a scheduled snapshot never runs. The
     * store, thread and singleton stay usable afterwards.
     */
    public void release() {
        if (cpuProfiler != null) {
            cpuProfiler.stop();
        }

        mHandler.removeMessages(INIT);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on mmkvUtilThread. Collects hardware, storage and locale data into a start entry and
     * memory and CPU figures into a resource entry, both tagged mname "app", then appends a
     * network entry. kv is already set because init(Application) opens it before posting INIT.
     */
    private void init() {
        HardwareData appData = new HardwareData();
        StorageData storageData = new StorageData();
        GeneralData generalData = new GeneralData();

        LoggerInfo.StartLog startLog = new LoggerInfo.StartLog();
        startLog.device_brand = appData.brand;
        startLog.device_name = appData.deviceName;
        startLog.device_model = appData.model;
        startLog.device_mem = storageData.ramTotalSize;

        startLog.device_cpu_arch = appData.abis;
        startLog.device_cpu_cores = appData.cores;
        startLog.device_cpu_ghz = appData.cpu_cur;

        startLog.os_name = appData.osName;
        startLog.os_version = appData.sdk_version_code;
        startLog.os_language = generalData.locale_display_language;
        startLog.os_timezone = generalData.time_zone_id;

        startLog.screen_width = appData.screen_width;
        startLog.screen_height = appData.screen_height;
        startLog.screen_scaling = appData.screen_density;

        startLog.sdk_version = VcsServer.getInstance().getVersion();
        startLog.app_version = CommonUtil.getVersionName(app);

        LoggerInfo.ResourceLog resourceLog = new LoggerInfo.ResourceLog();
        resourceLog.mem_system = storageData.mem_system;
        resourceLog.mem_app = storageData.mem_app;

        if (cpuProfiler != null) {
            resourceLog.cpu_system = cpuProfiler.getCpuSystem();
            resourceLog.cpu_app = cpuProfiler.getCpuApp();
        }

        VCSLoggerItemModel startItemModel = new VCSLoggerItemModel();
        startItemModel.setType("start");
        startItemModel.setMname("app");
        startItemModel.setBody(JsonUtil.toJson(startLog));

        VCSLoggerItemModel resourceItemModel = new VCSLoggerItemModel();
        resourceItemModel.setType("resource");
        resourceItemModel.setMname("app");
        resourceItemModel.setBody(JsonUtil.toJson(resourceLog));

        // Keys are random UUIDs, so this write order is not recorded in the stored keys.
        addLogger(startItemModel);
        addLogger(resourceItemModel);

        addNetworkLog();
    }

    /**
     * Public so callers can log a network change at any time. Wi-Fi records the SSID, while any
     * other type T is repeated as network_name T. The VPN flag is stored as the string "1" or "0".
     * getNetWorkType() must not return null, since equals is called on it.
     */
    public void addNetworkLog() {
        LoggerInfo.NetworkLog networkLog = new LoggerInfo.NetworkLog();
        networkLog.network_type = NetWorkUtils.getNetWorkType();
        if (networkLog.network_type.equals("wifi")) {
            networkLog.network_name = NetWorkUtils.getWifiSSID();
        } else {
            networkLog.network_name = networkLog.network_type;
        }
        networkLog.network_is_vpn = NetWorkUtils.checkVPN() ? "1" : "0";

        VCSLoggerItemModel networkItemModel = new VCSLoggerItemModel();
        networkItemModel.setType("network");
        networkItemModel.setMname("app");
        networkItemModel.setBody(JsonUtil.toJson(networkLog));
        addLogger(networkItemModel);
    }

    /**
     * Removes every key in the store, queued telemetry included; init calls it on a marker
     * mismatch, and it does nothing before init.
     */
    public void clearAll() {
        if (kv != null) {
            kv.clearAll();
        }
    }

    /**
     * Logs audio settings under mname "sdk.config", with sample rate and bitrate stored as
     * strings. codecId 0 maps to "aac" and one other fixed id maps to "opus"; any other id leaves
     * codec unset.
     */
    public void audioConfig(int sampleRate, int bitrate, int codecId, int _3a_agc, int _3a_aec, boolean isSoftware) {
        LoggerInfo.AudioLog audioLog = new LoggerInfo.AudioLog();
        audioLog.sample_rate = "" + sampleRate;
        audioLog.bitrate = "" + bitrate;
        if (codecId == 0) {
            audioLog.codec = "aac";
        } else if (codecId == 1398100047) {
            audioLog.codec = "opus";
        }
        audioLog._3a_agc = _3a_agc;
        audioLog._3a_aec = _3a_aec;
        if (isSoftware) {
            audioLog._3a_mode = "software";
        } else {
            audioLog._3a_mode = _3a_agc + "hardware";
        }

        VCSLoggerItemModel audioItemModel = new VCSLoggerItemModel();
        audioItemModel.setType("audio");
        audioItemModel.setMname("sdk.config");
        audioItemModel.setBody(JsonUtil.toJson(audioLog));
        addLogger(audioItemModel);
    }

    /**
     * 视频配置
     *
     * @param frameRate      视频帧率
     * @param bitrate        视频码率
     * @param width          视频宽
     * @param height         视频高
     * @param track          视频track
     * @param streamType     视频流类型
     * @param mcuTrack       mcu track
     */
    public void videoConfig(int frameRate, int bitrate, int width, int height, int track, int streamType, int mcuTrack) {
        LoggerInfo.VideoLog videoLog = new LoggerInfo.VideoLog();
        videoLog.frame_rate = frameRate;
        videoLog.bitrate = bitrate;
        videoLog.width = width;
        videoLog.height = height;
        // Codec is fixed to "h264" and channel_type to 0; share entries use channel_type 5, which
        // separates the two kinds besides their type.
        videoLog.codec = "h264";
        videoLog.track = track;
        // mcu_track is stored as a string here, while track stays an int.
        videoLog.mcu_track = "" + mcuTrack;
        videoLog.stream_type = streamType;
        videoLog.channel_type = 0;

        VCSLoggerItemModel videoItemModel = new VCSLoggerItemModel();
        videoItemModel.setType("video");
        videoItemModel.setMname("sdk.config");
        videoItemModel.setBody(JsonUtil.toJson(videoLog));
        addLogger(videoItemModel);
    }

    /**
     * Like videoConfig, but mcu_track copies track because there is no separate parameter,
     * channel_type is 5 and screen_type is 3.
     */
    public void shareConfig(int frameRate, int bitrate, int width, int height, int track, int streamType) {
        LoggerInfo.ShareLog shareLog = new LoggerInfo.ShareLog();
        shareLog.frame_rate = frameRate;
        shareLog.bitrate = bitrate;
        shareLog.width = width;
        shareLog.height = height;
        shareLog.codec = "h264";
        shareLog.track = track;
        shareLog.mcu_track = track;
        shareLog.stream_type = streamType;
        shareLog.channel_type = 5;
        shareLog.screen_type = 3;

        VCSLoggerItemModel shareItemModel = new VCSLoggerItemModel();
        shareItemModel.setType("share");
        shareItemModel.setMname("sdk.config");
        shareItemModel.setBody(JsonUtil.toJson(shareLog));
        addLogger(shareItemModel);
    }

    /**
     * Logs room entry with type "init" under mname "room.enter". Network type and name are derived
     * as in addNetworkLog, without the VPN flag.
     */
    public void enter(int audioStatus, int videoStatus, int speakerStatus, String lineName) {
        LoggerInfo.EnterLog enterLog = new LoggerInfo.EnterLog();
        enterLog.audio_status = audioStatus;
        enterLog.video_status = videoStatus;
        enterLog.speaker_status = speakerStatus;
        enterLog.line_name = lineName;
        enterLog.network_type = NetWorkUtils.getNetWorkType();
        if (enterLog.network_type.equals("wifi")) {
            enterLog.network_name = NetWorkUtils.getWifiSSID();
        } else {
            enterLog.network_name = enterLog.network_type;
        }

        VCSLoggerItemModel enterItemModel = new VCSLoggerItemModel();
        enterItemModel.setType("init");
        enterItemModel.setMname("room.enter");
        enterItemModel.setBody(JsonUtil.toJson(enterLog));
        addLogger(enterItemModel);
    }

    /**
     * new_ carries the new value because new is a Java keyword; nicknameChange uses the same
     * layout with strings.
     */
    public void roleChange(int oldRole, int newRole) {
        LoggerInfo.RoleLog roleLog = new LoggerInfo.RoleLog();
        roleLog.old = oldRole;
        roleLog.new_ = newRole;

        VCSLoggerItemModel roleItemModel = new VCSLoggerItemModel();
        roleItemModel.setType("role");
        roleItemModel.setMname("room.change");
        roleItemModel.setBody(JsonUtil.toJson(roleLog));
        addLogger(roleItemModel);
    }

    public void nicknameChange(String oldName, String newName) {
        LoggerInfo.NicknameLog nicknameLog = new LoggerInfo.NicknameLog();
        nicknameLog.old = oldName;
        nicknameLog.new_ = newName;

        VCSLoggerItemModel nicknameItemModel = new VCSLoggerItemModel();
        nicknameItemModel.setType("nickname");
        nicknameItemModel.setMname("room.change");
        nicknameItemModel.setBody(JsonUtil.toJson(nicknameLog));
        addLogger(nicknameItemModel);
    }

    /**
     * Records a room message command with its payload, result and type as given.
     */
    public void msg(int command, String data, int result, int type) {
        LoggerInfo.MsgLog msgLog = new LoggerInfo.MsgLog();
        msgLog.command = command;
        msgLog.data = data;
        msgLog.result = result;
        msgLog.type = type;

        VCSLoggerItemModel msgModel = new VCSLoggerItemModel();
        msgModel.setType("msg");
        msgModel.setMname("room.msg");
        msgModel.setBody(JsonUtil.toJson(msgLog));
        addLogger(msgModel);
    }

    /**
     * length is the character count of data, so "abc" gives 3; data must not be null, since
     * length() is called on it before anything is stored.
     */
    public void sdkLog(int command, String data, String msgId, long gap) {
        LoggerInfo.SDKLog sdkLog = new LoggerInfo.SDKLog();
        sdkLog.command = command;
        sdkLog.data = data;
        sdkLog.length = data.length();
        sdkLog.msgId = msgId;
        sdkLog.gap = gap;

        VCSLoggerItemModel sdkItemModel = new VCSLoggerItemModel();
        sdkItemModel.setType("log");
        sdkItemModel.setMname("sdk");
        sdkItemModel.setBody(JsonUtil.toJson(sdkLog));
        addLogger(sdkItemModel);
    }

    /**
     * Stores the raw string as the body without JSON-wrapping it, unlike the overload above.
     */
    public void sdkLog(String log) {
        VCSLoggerItemModel sdkItemModel = new VCSLoggerItemModel();
        sdkItemModel.setType("log");
        sdkItemModel.setMname("sdk");
        sdkItemModel.setBody(log);
        addLogger(sdkItemModel);
    }

    /**
     * Records one HTTP API call under mname "http.api"; duration arrives already formatted as a
     * string.
     */
    public void requester(String http_host,
                          String http_target,
                          String http_method,
                          String http_scheme,
                          String api_req,
                          int api_rsp_code,
                          String api_rsp_msg,
                          String api_rsp_body,
                          int http_status_code,
                          String http_client_duration) {
        LoggerInfo.RequestLog requestLog = new LoggerInfo.RequestLog();
        requestLog.http_method = http_method;
        requestLog.http_scheme = http_scheme;
        requestLog.http_target = http_target;
        requestLog.http_status_code = http_status_code;
        requestLog.http_client_duration = http_client_duration;
        requestLog.api_req = api_req;
        requestLog.api_rsp_code = api_rsp_code;
        requestLog.api_rsp_msg = api_rsp_msg;
        requestLog.api_rsp_body = api_rsp_body;
        requestLog.http_host = http_host;

        VCSLoggerItemModel requestModel = new VCSLoggerItemModel();
        requestModel.setType("request");
        requestModel.setMname("http.api");
        requestModel.setBody(JsonUtil.toJson(requestLog));
        addLogger(requestModel);
    }

    /**
     * If VCSLoggerManager has a listener, the model returned by onLoggerExpand is serialised
     * instead of the original. Each entry gets a fresh UUID key, so entries never overwrite one
     * another and duplicates are kept. upload later selects entries whose JSON contains
     * "VCSLoggerItemModel", so the stored form must carry that text.
     */
    public void addLogger(VCSLoggerItemModel loggerModel) {
        if (kv != null) {
            String json = JsonUtil.toJson(VCSLoggerManager.getInstance().getVcsLoggerManagerListener() != null
                    ? VCSLoggerManager.getInstance().getVcsLoggerManagerListener().onLoggerExpand(loggerModel) : loggerModel);
            VcsLogUtil.getInstance().LoggerLog("addLogger:" + json);
            kv.encode(UUID.randomUUID().toString(), json);
        }
    }

    /**
     * Same storage as addLogger but skips the listener, storing the model exactly as given.
     */
    public void appendLogger(VCSLoggerItemModel vcloggerItemmodel) {
        if (kv != null) {
            String json = JsonUtil.toJson(vcloggerItemmodel);
            VcsLogUtil.getInstance().LoggerLog("appendLogger:" + json);
            kv.encode(UUID.randomUUID().toString(), json);
        }
    }

    /**
     * Metric counterpart of addLogger using onMetricExpand; upload picks these up by the text
     * "VCSMetricItemModel".
     */
    public void addMetric(VCSMetricItemModel vcsmetricItemModel) {
        if (kv != null) {
            String json = JsonUtil.toJson(VCSLoggerManager.getInstance().getVcsLoggerManagerListener() != null
                    ? VCSLoggerManager.getInstance().getVcsLoggerManagerListener().onMetricExpand(vcsmetricItemModel) : vcsmetricItemModel);
            VcsLogUtil.getInstance().LoggerLog("addMetric:" + json);
            kv.encode(UUID.randomUUID().toString(), json);
        }
    }

    /**
     * Stores the metric as given, without passing it through the listener.
     */
    public void appendMetric(VCSMetricItemModel vcsmetricItemModel) {
        if (kv != null) {
            String json = JsonUtil.toJson(vcsmetricItemModel);
            VcsLogUtil.getInstance().LoggerLog("appendMetric:" + json);
            kv.encode(UUID.randomUUID().toString(), json);
        }
    }

    /**
     * uploadStreamLog finds these entries by the text "VCSRedirectItemModel" and uploads the file
     * each one references.
     */
    public void addRedirect(VCSRedirectItemModel vcsredirectItemmodel) {
        if (kv != null) {
            String json = JsonUtil.toJson(VCSLoggerManager.getInstance().getVcsLoggerManagerListener() != null
                    ? VCSLoggerManager.getInstance().getVcsLoggerManagerListener().onRedirectExpand(vcsredirectItemmodel) : vcsredirectItemmodel);
            VcsLogUtil.getInstance().LoggerLog("addRedirect:" + json);
            kv.encode(UUID.randomUUID().toString(), json);
        }
    }

    /**
     * Fetches an auth token, then uploads zipFile to data/push-zip. The sign is the SHA-256 of the
     * three fields as key=value strings sorted, joined with "&", followed by "&" and the secret
     * key. For example, "device_id=a&device_type=b&requested_at=c&" followed by the key. The
     * server must build the same string, so names, order and separators must stay as they are.
     */
    public void refreshToken(String[] keys, File zipFile, boolean isLoggerUpload) {
        String url = VCSLoggerManager.getInstance().getDomainUrl() + Constants.API_VERSION + "auth/gettoken";
        RequestTokenBean requestbean = new RequestTokenBean();
        List<String> list = new ArrayList<>();
        list.add("device_id=" + requestbean.device_id);
        list.add("device_type=" + requestbean.device_type);
        list.add("requested_at=" + requestbean.requested_at);
        // Natural string order; with these three names it matches insertion order, and it keeps
        // the signature canonical if fields are added.
        Collections.sort(list, (s1, s2) -> s1.compareTo(s2));
        String ecryStr = String.join("&", list) + "&" + VCSLoggerManager.getInstance().getSecretKey();
        String sha256 = EncryptUtil.getSHA256(ecryStr);
        requestbean.sign = sha256;

        // On success the token and refresh value are stored statically; zip() checks
        // refreshTokenTime > 0 to skip this request on later uploads.
        HttpHelper.postForJson(ResponseWrapBean.class, url, JsonUtil.toJson(requestbean), new HttpCallBack<ResponseWrapBean>() {

            @Override
            public void onSucceed(ResponseWrapBean result) {
                super.onSucceed(result);
                HttpHelper.TOKEN = result.getData().getToken();
                VcsServer.refreshTokenTime = result.getData().getRefresh();
                VcsLogUtil.getInstance().LoggerLog("requester token success");

                MMKVUtil.this.uploadZip(keys, zipFile);
            }

            @Override
            public void onServerError(String message) {
                super.onServerError(message);
                VcsLogUtil.getInstance().LoggerLog("requester token fail:" + message);
            }

            @Override
            public void onComplete(boolean isSucceed) {
                super.onComplete(isSucceed);
                // A failed token request deletes the zip but keeps the store keys, so the same
                // entries are zipped again on the next upload.
                if (!isSucceed) {//如果上传失败，就删掉文件
                    zipFile.delete();
                }
            }
        });
    }

    /**
     * Posts the zip to data/push-zip. The local zip is deleted whatever the outcome, and the
     * batched keys are removed only on success, so a failure leaves the entries for a later
     * upload.
     */
    public void uploadZip(String[] keys, File zipFile) {
        String url = VCSLoggerManager.getInstance().getDomainUrl() + Constants.API_VERSION + "data/push-zip";
        HttpHelper.uploadZip(ResponseWrapBean.class, zipFile, url, new HttpCallBack<ResponseWrapBean>() {

            @Override
            public void onSucceed(ResponseWrapBean result) {
                super.onSucceed(result);
                VcsLogUtil.getInstance().LoggerLog("uploadZip success:" + JsonUtil.toJson(result));
            }

            @Override
            public void onServerError(String message) {
                super.onServerError(message);
                VcsLogUtil.getInstance().LoggerLog("uploadZip fail:" + message);
            }

            @Override
            public void onComplete(boolean isSucceed) {
                super.onComplete(isSucceed);
                zipFile.delete();
                if (isSucceed) {
                    MMKVUtil.this.removeValueWithKey(keys);
                }
            }
        });
    }

    /**
     * Same flow as uploadZip, posting to logs/push-zip.
     */
    public void uploadLoggerZip(String[] keys, File zipFile) {
        String url = VCSLoggerManager.getInstance().getDomainUrl() + Constants.API_VERSION + "logs/push-zip";
        HttpHelper.uploadZip(ResponseWrapBean.class, zipFile, url, new HttpCallBack<ResponseWrapBean>() {

            @Override
            public void onSucceed(ResponseWrapBean result) {
                super.onSucceed(result);
                VcsLogUtil.getInstance().LoggerLog("uploadZip success:" + JsonUtil.toJson(result));
            }

            @Override
            public void onServerError(String message) {
                super.onServerError(message);
                VcsLogUtil.getInstance().LoggerLog("uploadZip fail:" + message);
            }

            @Override
            public void onComplete(boolean isSucceed) {
                super.onComplete(isSucceed);
                zipFile.delete();
                if (isSucceed) {
                    MMKVUtil.this.removeValueWithKey(keys);
                }
            }
        });
    }

    /**
     * Same flow as uploadZip, posting to metrics/push-zip.
     */
    public void uploadMetricZip(String[] keys, File zipFile) {
        String url = VCSLoggerManager.getInstance().getDomainUrl() + Constants.API_VERSION + "metrics/push-zip";
        HttpHelper.uploadZip(ResponseWrapBean.class, zipFile, url, new HttpCallBack<ResponseWrapBean>() {

            @Override
            public void onSucceed(ResponseWrapBean result) {
                super.onSucceed(result);
                VcsLogUtil.getInstance().LoggerLog("uploadZip success:" + JsonUtil.toJson(result));
            }

            @Override
            public void onServerError(String message) {
                super.onServerError(message);
                VcsLogUtil.getInstance().LoggerLog("uploadZip fail:" + message);
            }

            @Override
            public void onComplete(boolean isSucceed) {
                super.onComplete(isSucceed);
                zipFile.delete();
                if (isSucceed) {
                    MMKVUtil.this.removeValueWithKey(keys);
                }
            }
        });
    }

    /**
     * Does nothing when no domain URL is set. For each entry whose JSON contains
     * "VCSRedirectItemModel", it uploads the referenced file to data/upload-file, one request per
     * entry. Entries that fail to parse, or whose file no longer exists, are removed at once.
     */
    public void uploadStreamLog() {
        if (VCSLoggerManager.getInstance().getDomainUrl() == null || VCSLoggerManager.getInstance().getDomainUrl().isEmpty()) {
            return;
        }

        if (kv != null) {
            String[] allKeys = kv.allKeys();
            List<String> streamLogFileList = new ArrayList<>();

            if (allKeys != null && allKeys.length > 0) {
                for (String key : allKeys) {
                    String json = kv.decodeString(key);
                    if (json != null && json.contains("VCSRedirectItemModel")) {
                        streamLogFileList.add(key);
                        VCSRedirectItemModel redirectModel = JsonUtil.parseObject(json, VCSRedirectItemModel.class);
                        if (redirectModel != null) {
                            File file = new File(redirectModel.getFile());
                            if (file.exists()) {
                                String url = VCSLoggerManager.getInstance().getDomainUrl() + Constants.API_VERSION + "data/upload-file";

                                HttpHelper.uploadFile(BaseBean.class,
                                        redirectModel.getDevice_id(),
                                        redirectModel.getDevice_type(),
                                        redirectModel.getUid(),
                                        redirectModel.getConf_log_id(),
                                        file,
                                        url,
                                        new HttpCallBack<BaseBean>() {
                                            @Override
                                            public void onSucceed(BaseBean result) {
                                                super.onSucceed(result);
                                                VcsLogUtil.getInstance().LoggerLog("uploadFile success:" + JsonUtil.toJson(result));
                                            }

                                            @Override
                                            public void onServerError(String message) {
                                                super.onServerError(message);
                                                VcsLogUtil.getInstance().LoggerLog("uploadFile fail:" + message);
                                            }

                                            // The file is deleted whatever the result, and the key
                                            // is kept only on failure; the next scan then finds no
                                            // file and drops the key through the else branch
                                            // below.
                                            @Override
                                            public void onComplete(boolean isSucceed) {
                                                super.onComplete(isSucceed);
                                                file.delete();
                                                if (isSucceed) {
                                                    MMKVUtil.this.removeValueWithKey(key);
                                                }
                                            }
                                        });
                            } else {
                                removeValueWithKey(key);
                            }
                        } else {
                            removeValueWithKey(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a domain URL. JSON containing "VCSLoggerItemModel" goes to logs and
     * "VCSMetricItemModel" to metrics, and both must also parse as JSON. Other entries, redirect
     * ones included, are left untouched.
     */
    public void upload() {
        if (VCSLoggerManager.getInstance().getDomainUrl() == null || VCSLoggerManager.getInstance().getDomainUrl().isEmpty()) {
            return;
        }

        if (kv != null) {
            String[] allKeys = kv.allKeys();
            List<String> logList = new ArrayList<>();
            List<String> metricList = new ArrayList<>();
            List<String> removeKeyList = new ArrayList<>();

            if (allKeys != null && allKeys.length > 0) {
                VcsLogUtil.getInstance().LoggerLog("开始格式化日志，长度:" + allKeys.length + "   " + Thread.currentThread().getName());
                long t1 = System.currentTimeMillis();
                for (String key : allKeys) {
                    String json = kv.decodeString(key);
                    if (json != null) {
                        // An entry with the marker text that fails isJson is neither sent nor
                        // removed, so it stays in the store.
                        if (json.contains("VCSLoggerItemModel") && JsonUtil.isJson(json)) {
                            removeKeyList.add(key);
                            logList.add(json);
                        } else if (json.contains("VCSMetricItemModel") && JsonUtil.isJson(json)) {
                            removeKeyList.add(key);
                            metricList.add(json);
                        }
                    }

                    // Only one list grows per key, so a batch holds at most 500 of one kind and
                    // 499 of the other; remaining keys wait for the next call.
                    if (logList.size() >= 500 || metricList.size() >= 500) {
                        VcsLogUtil.getInstance().LoggerLog("loggerList.size() >= 500 || metricList.size() >= 500");
                        break;
                    }
                }

                LoggerUploadBean uploadBean = new LoggerUploadBean();
                uploadBean.setLogs(logList);
                uploadBean.setMetrics(metricList);
                long t2 = System.currentTimeMillis();
                VcsLogUtil.getInstance().LoggerLog("完成格式化日志，耗时：" + (t2 - t1) + "ms   长度:" + allKeys.length);

                // Keys of every collected entry travel with the zip and are deleted only after its
                // upload succeeds.
                zip(removeKeyList.toArray(new String[0]), uploadBean, true);
            }
        }
    }

    /**
     * Writes the batch to a timestamp-named .txt through FileUtil, reads it back via
     * FileUtil.mFileName and password-zips it with the secret key into FileUtil.logPath. It then
     * deletes the text file and uploads. An empty key array, a failed write, a missing text file
     * or a null zip result ends the call with nothing sent and the keys kept.
     */
    private void zip(String[] keys, LoggerUploadBean uploadBean, boolean isLoggerUpload) {

        if (keys.length == 0) {
            return;
        }

        File zipFile = null;
        if (FileUtil.writeJsonToFile(System.currentTimeMillis() + ".txt", uploadBean.getDevice_id(), uploadBean.getDevice_type(), uploadBean.getLogs(), uploadBean.getMetrics())) {
            File logFile = new File(FileUtil.mFileName);
            // This timestamp is taken separately from the .txt name, so the two names need not
            // match.
            String fullLogPath = FileUtil.logPath + System.currentTimeMillis() + ".zip";
            if (logFile.exists()) {
                VcsLogUtil.getInstance().LoggerLog("开始压缩");
                long zipt1 = System.currentTimeMillis();
                zipFile = ZipUtil.doZipSingleFileWithPassword(logFile, fullLogPath, VCSLoggerManager.getInstance().getSecretKey());
                long zipt2 = System.currentTimeMillis();
                VcsLogUtil.getInstance().LoggerLog("压缩完成，耗时：" + (zipt2 - zipt1) + "ms");

                logFile.delete();//压缩文件完毕后，要删掉原文件
            }
        }

        if (zipFile != null) {
            // A positive refreshTokenTime, set by a successful refreshToken, means a token is
            // already held, so the upload goes out directly.
            if (VcsServer.refreshTokenTime > 0) {
                uploadZip(keys, zipFile);
            } else {
                refreshToken(keys, zipFile, isLoggerUpload);
            }
        }
    }
}
