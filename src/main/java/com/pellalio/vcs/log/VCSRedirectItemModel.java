/*
 * Holds one serializable record that names a file together with the device and account it comes
 * from, and toString renders it as JSON. Device id, device type and uid are taken from static or
 * singleton state at construction. If those were still unset (null or 0) at that time, the getters
 * fill them in lazily.
 */
package com.pellalio.vcs.log;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.devices.utils.GeneralUtils;
import com.pellalio.vcs.util.MMKVUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VCSRedirectItemModel implements Serializable {
    public static final String FLAG = "VCSRedirectItemModel";
    private String flag = FLAG;
    private String device_id = MMKVUtil.ANDROID_ID;
    private int device_type = VcsServer.deviceType;
    private String uid = VcsServer.getInstance().getAccountId();
    private String conf_log_id;
    private String file;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }


    public void setFile(String file) {
        this.file = file;
    }

    public String getDevice_id() {
        // A null id falls back first to MMKVUtil.ANDROID_ID, then to GeneralUtils.getAndroidID(),
        // and the result is stored for later calls.
        if (device_id == null) {
            if (MMKVUtil.ANDROID_ID != null) {
                device_id = MMKVUtil.ANDROID_ID;
            } else {
                device_id = GeneralUtils.getAndroidID();
            }
        }
        return device_id;
    }


    public int getDevice_type() {
        // A zero type is replaced and stored: it becomes VcsServer.deviceType if that is now
        // non-zero, else 2. For example, if both are zero the type becomes 2, and later calls keep
        // returning 2.
        if (device_type == 0) {
            if (VcsServer.deviceType != 0) {
                device_type = VcsServer.deviceType;
            } else {
                device_type = 2;
            }
        }
        return device_type;
    }


    public String getFile() {
        return file;
    }

    public String getFlag() {
        return flag;
    }

    public String getUid() {
        if (uid == null) {
            // A null uid becomes the current account id, or an empty string if there is none, and
            // the result is stored.
            if (VcsServer.getInstance().getAccountId() != null) {
                uid = VcsServer.getInstance().getAccountId();
            } else {
                uid = "";
            }
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getConf_log_id() {
        return conf_log_id == null ? "" : conf_log_id;
    }

    public void setConf_log_id(String conf_log_id) {
        this.conf_log_id = conf_log_id;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", device_id);
            jsonObject.put("device_type", device_type);
            jsonObject.put("file", file);
            jsonObject.put("uid", uid);
            jsonObject.put("conf_log_id", conf_log_id);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
