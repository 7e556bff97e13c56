/*
 * Holds one serializable log record whose defaults are captured when the object is built: the
 * current time, the account id from the VcsServer singleton, and the room nickname and number from
 * VcsServer's static fields. Callers fill in type, mname, body and the two id fields through
 * setters. toString renders the record as a JSON object string.
 */
package com.pellalio.vcs.log;

import com.pellalio.vcs.VcsServer;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VCSLoggerItemModel implements Serializable {
    public static final String FLAG = "VCSLoggerItemModel";
    private String flag = FLAG;
    private long time = System.currentTimeMillis();
    /**
     * Defaults to 9 unless setServerity changes it. The same spelling is used in the getter, the
     * setter and the JSON key, so renaming it would change the output key.
     */
    private int serverity = 9;
    private String type;
    /**
     * Read once at construction, so a record keeps whatever getAccountId returned at that moment
     * even if the account changes later.
     */
    private String uid = VcsServer.getInstance().getAccountId();
    private String uname = VcsServer.ROOM_NICKNAME;
    private String mname;
    private String mid = VcsServer.ROOM_NO;
    private String body;

    private String conf_log_id;

    private String trace_id;


    public String getFlag() {
        return flag;
    }

    public String getConf_log_id() {
        return conf_log_id;
    }

    public void setConf_log_id(String conf_log_id) {
        this.conf_log_id = conf_log_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getServerity() {
        return serverity;
    }

    public void setServerity(int serverity) {
        this.serverity = serverity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            jsonObject.put("serverity", serverity);
            jsonObject.put("uid", uid);
            jsonObject.put("type", type);
            jsonObject.put("mname", mname);
            jsonObject.put("body", body);
            jsonObject.put("uname", uname);
            jsonObject.put("mid", mid);
            jsonObject.put("conf_log_id", conf_log_id);
            jsonObject.put("trace_id", trace_id);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
