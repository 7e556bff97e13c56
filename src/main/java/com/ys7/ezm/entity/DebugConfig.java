/*
 * Holds developer-facing switches and tuning values in one shared instance, persisted as JSON
 * through MmkvStore under the key KEY_DEBUG_CONFIG. getInstance builds that instance on first use
 * from the stored JSON, or from defaults, and returns the same object afterwards. Each setter
 * updates a field and then calls save, which rewrites the whole object. Because of that, one
 * setter call also stores the current values of every other field. Boolean setters skip the write
 * when the value is unchanged, while the String and int setters write on every call.
 */
package com.ys7.ezm.entity;

import android.text.TextUtils;

import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.MmkvStore;

/**
 * 面向RD的配置，通常使用一次后可能就不再使用
 */
public class DebugConfig {
    /**
     * Stays null until the first getInstance call, and is then reused for the rest of the process.
     */
    private static DebugConfig instance;
    private boolean isDebug = false;//日志总开关
    private boolean isImDebug = false;//IM日志开关

    private boolean callMode = false;//呼叫接入模式（链接为P2P链接）

    private boolean netAdapt = true;//网络自适应
    private boolean soft3A = true;//基础3A
    private boolean saveAudioFile = false;//保存录制的PCM音频文件

    private boolean showMqttLog = false;//是否显示MQTT日志（包含收发日志和数据包）
    private boolean showPassThroughLog = false;//是否显示passThrough 后台发过来的日志

    private boolean lanListen = false;//是否开启局域网监听
    private boolean isDeveloperMode = false;//开发者模式（质量诊断中会显示上下行源数据）
    private boolean showEnv = false;//是否显示服务器环境选择
    private String traceServer;//服务器端日志追踪地址
    private String qualityFix;//调整视频画质级别
    private String nicknameEn;//企业互联环境中设置其他用户的名字
    private int loadingGap = 1000;//Tv端视频画面加载发送间隔,单位：ms
    private int delayAdaptation = 2;// 延迟适应

    // 降低这个值后，可以让sdk使用更多cpu ,但需要确保修改后的值已经通知到服务器（在服务器的 config 中修改这个字段值）
    private int downStreamGap = 5; // 拉流级别档次，范围是 0-5，越大说明拉的流尺寸越小。通常我们推最清晰的流，让服务端给各个观众去适配分辨率。
    private int audioEncodeType = 0;//0 为MP3格式 ，1为 AAC格式
    private boolean mqttAutoRelease = true;//MQTTH弹窗自动释放

    private boolean showVcsLogUpload = false; // 展示日志上传
    private boolean saveLog = false;//保存云会议日志
    private boolean saveVideoFile = false;//保存录制的h264视频流

    private boolean ecpa = true;// 是否启用优化回声(AEC3 & AGC)

    private boolean scanLimit = true;// 企业互联：扫码是否开启角色校验(角色在企业可见才能二维码加入企业互连会议室)

    private boolean upgradeRelease = true;//升级弹窗自动释放

    /**
     * 外嵌模式中直接关闭视频不会关闭群组视频，需要调整视频关闭的策略
     *deep ={0,1,2} / 0 是不做处理
     *1 为视频关，styleType = 0,但进行了降级,进行了降级！=0
     *2 为视频关，styleType = 0,没进行了降级
     */
    private int extDeepLevel1 = 500;//1内嵌模式关闭视频后发送广播并修改
    private int extDeepLevel2 = 1200;//2内嵌模式关闭视频后发送广播并修改

    /**
     * The constructor is private, so instances come only from getInstance, either by JSON parsing
     * or by the default construction below.
     */
    private DebugConfig() {
    }

    public static DebugConfig getInstance() {
        if (instance == null) {
            // A null default means that, when nothing has been saved yet, the isEmpty check below
            // falls through to defaults.
            String jsonConfig = MmkvStore.getString("KEY_DEBUG_CONFIG", null);
            if (!TextUtils.isEmpty(jsonConfig)) {
                // Stored JSON that cannot be parsed is swallowed: the exception resets instance to
                // null, so the field initializers apply instead.
                try {
                    instance = JsonUtils.fromJson(jsonConfig, DebugConfig.class);
                } catch (Exception e) {
                    instance = null;
                }
            }
            // This check catches both the no-stored-data case and the failed-parse case.
            if (instance == null) {
                instance = new DebugConfig();
            }
        }
        return instance;
    }

    /**
     * Serializes this object with JsonUtils and overwrites the single stored key. Every setter
     * relies on it, so a field changed without a setter stays in memory only until the process
     * ends.
     */
    private void save() {
        final String jsonStr = JsonUtils.toJson(this);
        MmkvStore.putString("KEY_DEBUG_CONFIG", jsonStr);
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * The equality guard avoids a storage write when the flag is set to its current value. The
     * other boolean setters below follow the same pattern.
     */
    public void setDebug(boolean debug) {
        if (isDebug != debug) {
            isDebug = debug;
            save();
        }
    }

    public boolean isSaveLog() {
        return saveLog;
    }

    /**
     * Both sides of the comparison are named saveLog, so this.saveLog is the stored field and the
     * bare name is the argument.
     */
    public void setSaveLog(boolean saveLog) {
        if (saveLog != this.saveLog) {
            this.saveLog = saveLog;
            save();
        }
    }

    public void setImDebug(boolean imDebug) {
        if (isImDebug != imDebug) {
            isImDebug = imDebug;
            save();
        }
    }

    public boolean isImDebug() {
        return isImDebug;
    }

    public boolean isCallMode() {
        return callMode;
    }

    public void setCallMode(boolean callMode) {
        if (this.callMode != callMode) {
            this.callMode = callMode;
            save();
        }
    }

    public boolean isNetAdapt() {
        return netAdapt;
    }

    public void setNetAdapt(boolean netAdapt) {
        if (this.netAdapt != netAdapt) {
            this.netAdapt = netAdapt;
            save();
        }
    }

    public boolean isSoft3A() {
        return soft3A;
    }

    public void setSoft3A(boolean soft3A) {
        if (this.soft3A != soft3A) {
            this.soft3A = soft3A;
            save();
        }
    }

    public boolean isSaveAudioFile() {
        return saveAudioFile;
    }

    public void setSaveAudioFile(boolean saveAudioFile) {
        if (this.saveAudioFile != saveAudioFile) {
            this.saveAudioFile = saveAudioFile;
            save();
        }
    }

    public boolean isShowMqttLog() {
        return showMqttLog;
    }

    public void setShowMqttLog(boolean showMqttLog) {
        if (this.showMqttLog != showMqttLog) {
            this.showMqttLog = showMqttLog;
            save();
        }
    }

    public boolean isShowPassThroughLog() {
        return showPassThroughLog;
    }

    public void setShowPassThroughLog(boolean showPassThroughLog) {
        if (this.showPassThroughLog != showPassThroughLog) {
            this.showPassThroughLog = showPassThroughLog;
            save();
        }
    }

    public boolean isLanListen() {
        return lanListen;
    }

    public void setLanListen(boolean lanListen) {
        if (this.lanListen != lanListen) {
            this.lanListen = lanListen;
            save();
        }
    }

    public boolean isDeveloperMode() {
        return isDeveloperMode;
    }

    public void setDeveloperMode(boolean developerMode) {
        if (isDeveloperMode != developerMode) {
            isDeveloperMode = developerMode;
            save();
        }
    }

    public boolean isShowEnv() {
        return showEnv;
    }

    public void setShowEnv(boolean showEnv) {
        if (this.showEnv != showEnv) {
            this.showEnv = showEnv;
            save();
        }
    }

    public String getTraceServer() {
        return traceServer;
    }

    /**
     * The String setters save on every call, even when the value is unchanged. Null is stored as
     * given.
     */
    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
        save();
    }

    public String getQualityFix() {
        return qualityFix;
    }

    public void setQualityFix(String qualityFix) {
        this.qualityFix = qualityFix;
        save();
    }

    public String getNicknameEn() {
        return nicknameEn;
    }

    public void setNicknameEn(String nicknameEn) {
        this.nicknameEn = nicknameEn;
        save();
    }

    public int getLoadingGap() {
        return loadingGap;
    }

    /**
     * The value is stored without range checks. Per the field comment, it is the send interval in
     * milliseconds, so 1000 means one send per second.
     */
    public void setLoadingGap(int loadingGap) {
        this.loadingGap = loadingGap;
        save();
    }

    public int getDelayAdaptation() {
        return delayAdaptation;
    }

    public void setDelayAdaptation(int delayAdaptation) {
        this.delayAdaptation = delayAdaptation;
        save();
    }

    public int getDownStreamGap() {
        return downStreamGap;
    }

    /**
     * Accepts any int, although the field comment gives a range of 0 to 5. Checking the value is
     * left to the caller.
     */
    public void setDownStreamGap(int downStreamGap) {
        this.downStreamGap = downStreamGap;
        save();
    }

    public int getAudioEncodeType() {
        return audioEncodeType;
    }

    /**
     * Per the field comment, 0 selects MP3 and 1 selects AAC. Other values are stored unchanged.
     */
    public void setAudioEncodeType(int audioEncodeType) {
        this.audioEncodeType = audioEncodeType;
        save();
    }

    public int getExtDeepLevel1() {
        return extDeepLevel1;
    }

    /**
     * The int setters, like this one, write storage unconditionally, unlike the guarded boolean
     * setters.
     */
    public void setExtDeepLevel1(int extDeepLevel1) {
        this.extDeepLevel1 = extDeepLevel1;
        save();
    }

    public int getExtDeepLevel2() {
        return extDeepLevel2;
    }

    public void setExtDeepLevel2(int extDeepLevel2) {
        this.extDeepLevel2 = extDeepLevel2;
        save();
    }

    public boolean isMqttAutoRelease() {
        return mqttAutoRelease;
    }

    public void setMqttAutoRelease(boolean mqttAutoRelease) {
        if (this.mqttAutoRelease != mqttAutoRelease) {
            this.mqttAutoRelease = mqttAutoRelease;
            save();
        }
    }

    public boolean isShowVcsLogUpload() {
        return showVcsLogUpload;
    }

    public void setShowVcsLogUpload(boolean showVcsLogUpload) {
        if (this.showVcsLogUpload != showVcsLogUpload) {
            this.showVcsLogUpload = showVcsLogUpload;
            save();
        }
    }

    /**
     * Defaults to true through its field initializer, so echo optimisation is on unless it is
     * explicitly turned off.
     */
    public boolean isEcpa() {
        return ecpa;
    }

    public void setEcpa(boolean ecpa) {
        if (this.ecpa != ecpa) {
            this.ecpa = ecpa;
            save();
        }
    }

    public boolean isScanLimit() {
        return scanLimit;
    }

    /**
     * Defaults to true, which means role checking on QR scans is on until it is switched off and
     * saved.
     */
    public void setScanLimit(boolean scanLimit) {
        if (this.scanLimit != scanLimit) {
            this.scanLimit = scanLimit;
            save();
        }
    }

    public boolean isSaveVideoFile() {
        return saveVideoFile;
    }

    public void setSaveVideoFile(boolean saveVideoFile) {
        if (this.saveVideoFile != saveVideoFile) {
            this.saveVideoFile = saveVideoFile;
            save();
        }
    }

    public boolean isUpgradeRelease() {
        return upgradeRelease;
    }

    /**
     * This is the last guarded boolean setter. Like the others, it persists only when the value
     * actually changes.
     */
    public void setUpgradeRelease(boolean upgradeRelease) {
        if (this.upgradeRelease != upgradeRelease) {
            this.upgradeRelease = upgradeRelease;
            save();
        }
    }
}
