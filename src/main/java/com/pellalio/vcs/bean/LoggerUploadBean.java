/*
 * Holds one upload batch of log and metric entries together with the device identity, and renders
 * the batch as JSON text by hand in toString. The identity is copied from MMKVUtil.ANDROID_ID and
 * VcsServer.deviceType when the object is built, so later changes to those statics do not reach an
 * existing batch.
 */
package com.pellalio.vcs.bean;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.util.MMKVUtil;

import java.io.Serializable;
import java.util.List;

public class LoggerUploadBean implements Serializable {
    private String device_id;
    private int device_type;
    private List<String> logs;
    private List<String> metrics;

    public LoggerUploadBean() {
        this.device_id = MMKVUtil.ANDROID_ID;
        this.device_type = VcsServer.deviceType;
    }

    /**
     * 设备号
     */
    public String getDevice_id() {
        return device_id;
    }

    /**
     * 设备号
     */
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * 终端类型
     */
    public int getDevice_type() {
        return device_type;
    }

    /**
     * 终端类型
     */
    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    /**
     * 日志
     */
    public List<String> getLogs() {
        return logs;
    }

    /**
     * 日志，空列表不覆盖
     */
    public void setLogs(List<String> logs) {
        // A null or empty list is ignored and the batch keeps its earlier list. The given list is
        // stored by reference, not copied.
        if (logs != null && !logs.isEmpty()) {
            this.logs = logs;
        }
    }

    /**
     * 埋点
     */
    public List<String> getMetrics() {
        return metrics;
    }

    /**
     * 埋点，空列表不覆盖
     */
    public void setMetrics(List<String> metrics) {
        if (metrics != null && !metrics.isEmpty()) {
            this.metrics = metrics;
        }
    }

    @Override
    public String toString() {
        System.currentTimeMillis();
        String logsStr = "";
        if(logs != null && !logs.isEmpty()){
            logsStr = String.join(",", logs);
        }
        String metricsStr = "";
        if(metrics != null && !metrics.isEmpty()){
            metricsStr = String.join(",", metrics);
        }
        // Entries are joined with commas inside brackets with no added quotes, so each entry must
        // already be JSON text. Two log entries {"a":1} and {"b":2} give "logs":[{"a":1},{"b":2}],
        // and a null or empty list gives [].
        String result = "{\"device_id\":\"" + this.device_id + "\", \"device_type\":" + this.device_type + ", \"logs\":[" +
                logsStr + "], \"metrics\":[" + metricsStr + "]}";
        return result;
    }
}
