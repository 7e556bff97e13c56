/*
 * Holds the settings for joining or starting a room: room number, display names, password,
 * starting audio, video and speaker state, busy and loading flags, media-call details and a list
 * of call targets. Callers build an instance with the no-argument constructor and fill it through
 * setters, or Android rebuilds one from a Parcel through CREATOR so it can pass between
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order
 * and encoding, so a new field must go at the same position in both.
 */
package com.ys7.ezm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RoomParam implements Parcelable {
    private String roomNo;
    private String nickname;
    private String nicknameEn;
    private String password;
    /**
     * The four boxed Boolean flags can hold null as a third state besides true and false, and the
     * parcel code keeps that third state.
     */
    private Boolean isAudioOn;
    private Boolean isVideoOn;
    private Boolean isSoundOn;
    /**
     * The no-argument constructor does not set this, so it stays null until setOverrideCallback is
     * called.
     */
    private Boolean overrideCallback;
    private boolean ignoreBusy;
    private boolean hideLoading;

    private boolean isMediaCall;// 是否是媒呼进入 mediaCall
    private boolean isMediaCallCreator;// 是否是媒呼创建人进入 mediaCall
    private boolean isMediaCallJoin;
    /**
     * Defaults to 0, which isCallTypeMeeting counts as a meeting type.
     */
    private int mediaCallType;// 媒呼的类型
    private String inviterAccId;
    private String webinarCode;

    /**
     * Stays null unless setTargets is called; the setter and getter hand over the caller's list
     * itself rather than a copy.
     */
    private ArrayList<MtCallTarget> targets;

    /**
     * Only audio, video, sound and ignoreBusy get defaults here. An instance rebuilt from a Parcel
     * skips these defaults and takes whatever was written, including null.
     */
    public RoomParam() {
        this.isAudioOn = this.isVideoOn = false; // 默认不打开音视频
        this.isSoundOn = true; // 默认打开扬声器
        this.ignoreBusy = false; // 默认不忽略对方忙
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNicknameEn() {
        return nicknameEn;
    }

    public void setNicknameEn(String nicknameEn) {
        this.nicknameEn = nicknameEn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the boxed value as stored, so it can be null, for example after a parcel round trip
     * of a null flag; unboxing it directly would then throw a NullPointerException.
     */
    public Boolean getAudioOn() {
        return isAudioOn;
    }

    public void setAudioOn(Boolean audioOn) {
        isAudioOn = audioOn;
    }

    public Boolean getVideoOn() {
        return isVideoOn;
    }

    public void setVideoOn(Boolean videoOn) {
        isVideoOn = videoOn;
    }

    public Boolean getSoundOn() {
        return isSoundOn;
    }

    public void setSoundOn(Boolean soundOn) {
        isSoundOn = soundOn;
    }

    public Boolean getOverrideCallback() {
        return overrideCallback;
    }

    public void setOverrideCallback(Boolean overrideCallback) {
        this.overrideCallback = overrideCallback;
    }

    public boolean isIgnoreBusy() {
        return ignoreBusy;
    }

    public void setIgnoreBusy(boolean ignoreBusy) {
        this.ignoreBusy = ignoreBusy;
    }

    public ArrayList<MtCallTarget> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<MtCallTarget> targets) {
        this.targets = targets;
    }

    public String getInviterAccId() {
        return inviterAccId;
    }

    public void setInviterAccId(String inviterAccId) {
        this.inviterAccId = inviterAccId;
    }

    public boolean isHideLoading() {
        return hideLoading;
    }

    public void setHideLoading(boolean hideLoading) {
        this.hideLoading = hideLoading;
    }

    public String getWebinarCode() {
        return webinarCode;
    }

    public void setWebinarCode(String webinarCode) {
        this.webinarCode = webinarCode;
    }

    public boolean isMediaCall() {
        return isMediaCall;
    }

    public void setMediaCall(boolean mediaCall) {
        isMediaCall = mediaCall;
    }

    public boolean isMediaCallCreator() {
        return isMediaCallCreator;
    }

    public void setMediaCallCreator(boolean mediaCallCreator) {
        isMediaCallCreator = mediaCallCreator;
    }

    public boolean isMediaCallJoin() {
        return isMediaCallJoin;
    }

    public void setMediaCallJoin(boolean mediaCallJoin) {
        isMediaCallJoin = mediaCallJoin;
    }

    public int getMediaCallType() {
        return mediaCallType;
    }

    public void setMediaCallType(int mediaCallType) {
        this.mediaCallType = mediaCallType;
    }

    /**
     * True only for type 0 or 3. A default-constructed instance has type 0, so it counts as a
     * meeting until setMediaCallType sets another value; for example, 1 returns false.
     */
    public boolean isCallTypeMeeting() {
        return mediaCallType == 0
                || mediaCallType == 3;
    }

    @Override
    public String toString() {
        return "RoomParam{" +
                "roomNo='" + roomNo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", nicknameEn='" + nicknameEn + '\'' +
                ", password='" + password + '\'' +
                ", isAudioOn=" + isAudioOn +
                ", isVideoOn=" + isVideoOn +
                ", isSoundOn=" + isSoundOn +
                ", overrideCallback=" + overrideCallback +
                ", ignoreBusy=" + ignoreBusy +
                ", hideLoading=" + hideLoading +
                ", isMediacall=" + isMediaCall +
                ", isMediacallCreator=" + isMediaCallCreator +
                ", isMediaCallJoin=" + isMediaCallJoin +
                ", mediaCallType=" + mediaCallType +
                ", inviterAccId='" + inviterAccId + '\'' +
                ", webinarCode='" + webinarCode + '\'' +
                ", targets=" + targets +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order: four strings, four tri-state bytes, five flag bytes, the int type,
     * two more strings, then the target list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomNo);
        dest.writeString(this.nickname);
        dest.writeString(this.nicknameEn);
        dest.writeString(this.password);
        // Encodes each nullable Boolean as one byte: null becomes 0, true becomes 1 and false
        // becomes 2, so false and null stay distinct when read back.
        dest.writeByte(this.isAudioOn == null ? (byte) 0 : this.isAudioOn ? (byte) 1 : (byte) 2);
        dest.writeByte(this.isVideoOn == null ? (byte) 0 : this.isVideoOn ? (byte) 1 : (byte) 2);
        dest.writeByte(this.isSoundOn == null ? (byte) 0 : this.isSoundOn ? (byte) 1 : (byte) 2);
        dest.writeByte(this.overrideCallback == null ? (byte) 0 : this.overrideCallback ? (byte) 1 : (byte) 2);
        // Primitive flags need only two values: 1 for true and 0 for false.
        dest.writeByte(this.ignoreBusy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideLoading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMediaCall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMediaCallCreator ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMediaCallJoin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mediaCallType);
        dest.writeString(this.inviterAccId);
        dest.writeString(this.webinarCode);
        // Each target is written through its own Parcelable code. A null list is written as a
        // marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.targets);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping any two reads would move every
     * later field onto the wrong bytes.
     */
    protected RoomParam(Parcel in) {
        this.roomNo = in.readString();
        this.nickname = in.readString();
        this.nicknameEn = in.readString();
        this.password = in.readString();
        byte tmpIsAudioOn = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true and any other value gives false,
        // so a written 2 reads back as false.
        this.isAudioOn = tmpIsAudioOn == 0 ? null : tmpIsAudioOn == 1;
        byte tmpIsVideoOn = in.readByte();
        this.isVideoOn = tmpIsVideoOn == 0 ? null : tmpIsVideoOn == 1;
        byte tmpIsSoundOn = in.readByte();
        this.isSoundOn = tmpIsSoundOn == 0 ? null : tmpIsSoundOn == 1;
        byte tmpOverrideCallback = in.readByte();
        this.overrideCallback = tmpOverrideCallback == 0 ? null : tmpOverrideCallback == 1;
        this.ignoreBusy = in.readByte() != 0;
        this.hideLoading = in.readByte() != 0;
        this.isMediaCall = in.readByte() != 0;
        this.isMediaCallCreator = in.readByte() != 0;
        this.isMediaCallJoin = in.readByte() != 0;
        this.mediaCallType = in.readInt();
        this.inviterAccId = in.readString();
        this.webinarCode = in.readString();
        // Needs MtCallTarget.CREATOR to rebuild each element of the list.
        this.targets = in.createTypedArrayList(MtCallTarget.CREATOR);
    }

    /**
     * Android uses this to rebuild RoomParam objects from a Parcel; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<RoomParam> CREATOR = new Creator<RoomParam>() {
        @Override
        public RoomParam createFromParcel(Parcel source) {
            return new RoomParam(source);
        }

        @Override
        public RoomParam[] newArray(int size) {
            return new RoomParam[size];
        }
    };
}
