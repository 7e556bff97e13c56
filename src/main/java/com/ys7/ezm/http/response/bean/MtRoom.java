/*
 * Holds one meeting room's settings: identifiers, access rules, password, member limits, waiting
 * room state and webinar options. It is Parcelable, with the Parcel constructor and writeToParcel
 * kept in lockstep, and Cloneable for copies. equals looks only at the access rules, so two rooms
 * with different ids or limits can still compare equal.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MtRoom implements Parcelable, Cloneable {

    public String id;
    public String no;
    public String sdk_no;
    /**
     * 临时字段，是否开启密码
     */
    public boolean access_pwd;
    /**
     * 临时字段，是否开启白名单
     */
    public boolean access_whitelist;

    /**
     * 临时字段：是否仅企业成员入会
     */
    public boolean access_corp_member = true;

    /**
     * 密码
     */
    public String password;
    /**
     * 人数上限
     */
    public int limited;

    /**
     * 内部等候室配置，0：未开启 1：已开启
     */
    public int inside_waiting_room_state;
    /**
     * 外部等候室配置，0：未开启 1：已开启
     */
    public int external_waiting_room_state;
    public int mute;

    public boolean member_sensitive_state;
    public boolean water_mark;

    /**
     * 0:所有参会人可发言，1:主持人可发言（包括联席）
     */
    public int webinar_chat;

    /**
     * 0：参会人都可截屏，1：主持人可截屏
     */
    public int webinar_screen_shot;

    public int external_member_limit; //外部成员上限
    public int corp_external_member_limit; //共享外部成员上限

    public MtRoom() {
    }

    /**
     * Reads in writeToParcel's order, in which the two external member limits sit between the
     * waiting room states and mute. That differs from declaration order, so keep both sides
     * aligned when adding fields.
     */
    protected MtRoom(Parcel in) {
        id = in.readString();
        no = in.readString();
        sdk_no = in.readString();
        access_pwd = in.readByte() != 0;
        access_whitelist = in.readByte() != 0;
        access_corp_member = in.readByte() != 0;
        password = in.readString();
        limited = in.readInt();
        inside_waiting_room_state = in.readInt();
        external_waiting_room_state = in.readInt();

        external_member_limit = in.readInt();
        corp_external_member_limit = in.readInt();

        mute = in.readInt();
        member_sensitive_state = in.readByte() != 0;
        webinar_chat = in.readInt();
        webinar_screen_shot = in.readInt();

        water_mark = in.readByte() != 0;
    }

    public static final Creator<MtRoom> CREATOR = new Creator<MtRoom>() {
        @Override
        public MtRoom createFromParcel(Parcel in) {
            return new MtRoom(in);
        }

        @Override
        public MtRoom[] newArray(int size) {
            return new MtRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(no);
        dest.writeString(sdk_no);
        dest.writeByte((byte) (access_pwd ? 1 : 0));
        dest.writeByte((byte) (access_whitelist ? 1 : 0));
        dest.writeByte((byte) (access_corp_member ? 1 : 0));
        dest.writeString(password);
        dest.writeInt(limited);
        dest.writeInt(inside_waiting_room_state);
        dest.writeInt(external_waiting_room_state);

        dest.writeInt(external_member_limit);
        dest.writeInt(corp_external_member_limit);

        dest.writeInt(mute);
        dest.writeByte((byte) (member_sensitive_state ? 1 : 0));
        dest.writeInt(webinar_chat);
        dest.writeInt(webinar_screen_shot);

        dest.writeByte((byte) (water_mark ? 1 : 0));
    }

    /**
     * Shallow copy through Object.clone. Every field is a primitive or a String, so the copy
     * shares nothing that can be changed. The method is protected, so only this package and
     * subclasses can call it.
     */
    @Override
    protected MtRoom clone() throws CloneNotSupportedException {
        return (MtRoom) super.clone();
    }

    /**
     * access_corp_member and access_whitelist must both match. password counts only when
     * access_pwd is on. For example, two rooms with access_pwd off and passwords "a" and "b" are
     * equal, but with access_pwd on they are not.
     */
    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof MtRoom)) {
            return false;
        }

        MtRoom room = (MtRoom) obj;
        if (room.access_corp_member != access_corp_member) {
            return false;
        }

        if (access_pwd) {
            return room.access_pwd && room.access_whitelist == access_whitelist && TextUtils.equals(room.password, password);
        } else {
            return !room.access_pwd && room.access_whitelist == access_whitelist;
        }
    }

    /**
     * Prints id through limited only. mute, the waiting room states, the member limits and the
     * webinar options are left out.
     */
    @Override
    public String toString() {
        return "MtRoom{" +
                "id='" + id + '\'' +
                ", no='" + no + '\'' +
                ", sdk_no='" + sdk_no + '\'' +
                ", access_pwd=" + access_pwd +
                ", access_whitelist=" + access_whitelist +
                ", access_corp_member=" + access_corp_member +
                ", password='" + password + '\'' +
                ", limited=" + limited +
                '}';
    }
}
