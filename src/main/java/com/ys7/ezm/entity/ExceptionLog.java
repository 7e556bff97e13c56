/*
 * Captures the context of a meeting session for an exception report. That context covers app name
 * and version, SDK version string, terminal type, account id, nickname, conference number,
 * password and entry time. The private constructor fills in the device and account values from
 * EzmSDK's context and EzmHelper's account data. The create factory then adds the per-meeting
 * nickname, conference number and password. available reports whether a conference number is
 * present, and toString renders every field, including the password.
 */
package com.ys7.ezm.entity;

import android.text.TextUtils;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.SystemUtils2;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;

public class ExceptionLog {
    /**
     * app名称
     */
    private String app_name;
    /**
     * app版本号
     */
    private String app_version;
    /**
     * 云会议SDK版本号
     *
     */
    private String meeting_sdk;
    /**
     * 终端类型
     */
    private int client_type;
    /**
     * 用户Id
     */
    private String account_id;
    /**
     * 用户昵称
     */
    private String account_nickname;
    /**
     * 会议号
     */
    private String conf_no;

    // 会议密码
    private String password;

    /**
     * 加入会议时间
     */
    private long enter_time;

    /**
     * This runs EzmSDK.getContext() and EzmHelper.getInstance().getAccountData() at construction,
     * so both must be ready before create is called.
     */
    private ExceptionLog() {
        app_name = SystemUtils2.getAppName(EzmSDK.getContext());
        app_version = SystemUtils2.getAppVersionName(EzmSDK.getContext());
        meeting_sdk = "V2.0.7_2.9.5_1.2.29_bugfix_1";
        // The terminal type comes from the Models enum's wire number for Android, not from its
        // ordinal.
        client_type = Models.TerminalType.Terminal_Android.getNumber();
        // account_nickname, conf_no and password are not set here; they stay null until create or
        // the setters fill them in.
        account_id = EzmHelper.getInstance().getAccountData().account.id;
        // Time is kept in whole seconds, with integer division dropping the milliseconds. For
        // example, 12345 ms gives 12.
        enter_time = System.currentTimeMillis() / 1000L;
    }

    /**
     * This is the only way to build an instance from outside the class. It combines the
     * constructor's device and account data with the three caller-supplied values.
     */
    public static ExceptionLog create(String nickname, String confId, String password) {
        ExceptionLog log = new ExceptionLog();
        log.setAccount_nickname(nickname);
        log.setConf_no(confId);
        // The password is assigned directly to the field, while the other two values go through
        // their setters.
        log.password = password;
        return log;
    }

    /**
     * Returns true only for a non-empty conference number: null or "" both give false. No other
     * field is checked.
     */
    public boolean available() {
        return !TextUtils.isEmpty(conf_no);
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    public String getConf_no() {
        return conf_no;
    }

    public void setConf_no(String conf_no) {
        this.conf_no = conf_no;
    }

    public long getEnter_time() {
        return enter_time;
    }

    public void setEnter_time(long enter_time) {
        this.enter_time = enter_time;
    }

    public String getMeeting_sdk() {
        return meeting_sdk;
    }

    public void setMeeting_sdk(String meeting_sdk) {
        this.meeting_sdk = meeting_sdk;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * In the string built below, client_type is wrapped in quotes like the string fields, while
     * enter_time is not.
     */
    @Override
    public String toString() {
        return "ExceptionLog{" +
                "app_name='" + app_name + '\'' +
                ", app_version='" + app_version + '\'' +
                ", meeting_sdk='" + meeting_sdk + '\'' +
                ", client_type='" + client_type + '\'' +
                ", account_id='" + account_id + '\'' +
                ", account_nickname='" + account_nickname + '\'' +
                ", conf_no='" + conf_no + '\'' +
                ", password='" + password + '\'' +
                ", enter_time=" + enter_time +
                '}';
    }
}
