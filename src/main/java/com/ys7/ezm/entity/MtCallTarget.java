/*
 * Describes the calling or called party of an in-meeting call, and can move between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the five string
 * fields in the same order. The nickname and portrait getters turn null into "", while the other
 * getters return raw values.
 */
package com.ys7.ezm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：会中呼叫主叫或呼叫被叫信息
 */
public class MtCallTarget implements Parcelable {
    private String accountId;
    private String nickname;
    private String nicknameEn;
    private String portrait;
    /**
     * The field comment calls this the unique id of the call, which makes it the value that
     * identifies a call, unlike the display fields.
     */
    private String callId;//本次通话的唯一标识

    public MtCallTarget(String accountId, String nickname, String nicknameEn, String portrait, String callId) {
        this.accountId = accountId;
        this.nickname = nickname;
        this.nicknameEn = nicknameEn;
        this.portrait = portrait;
        this.callId = callId;
    }

    /**
     * With the no-argument constructor, every field is null until a setter is called.
     */
    public MtCallTarget() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: accountId, nickname, nicknameEn,
     * portrait, callId. Reordering only one of the two methods mixes the values up.
     */
    protected MtCallTarget(Parcel in) {
        accountId = in.readString();
        nickname = in.readString();
        nicknameEn = in.readString();
        portrait = in.readString();
        callId = in.readString();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        // Never returns null, so callers can display the result directly. An unset nickname gives
        // "".
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        // Same null-to-empty rule as getNickname; getNicknameEn and getAccountId apply no such
        // rule.
        return portrait == null ? "" : portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getNicknameEn() {
        return nicknameEn;
    }

    public void setNicknameEn(String nicknameEn) {
        this.nicknameEn = nicknameEn;
    }

    public static final Creator<MtCallTarget> CREATOR = new Creator<MtCallTarget>() {
        @Override
        public MtCallTarget createFromParcel(Parcel in) {
            return new MtCallTarget(in);
        }

        @Override
        public MtCallTarget[] newArray(int size) {
            return new MtCallTarget[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw fields, so a null nickname stays null across the parcel, even though the
        // getter would show "".
        dest.writeString(accountId);
        dest.writeString(nickname);
        dest.writeString(nicknameEn);
        dest.writeString(portrait);
        dest.writeString(callId);
    }

    @Override
    public String toString() {
        // Also prints the raw fields, which shows null where the getters would return "".
        return "MtCallTarget{" +
                "accountId='" + accountId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", nicknameEn='" + nicknameEn + '\'' +
                ", portrait='" + portrait + '\'' +
                ", callId='" + callId + '\'' +
                '}';
    }
}
