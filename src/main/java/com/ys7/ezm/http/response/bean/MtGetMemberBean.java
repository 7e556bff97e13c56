/*
 * Describes one meeting participant: the nested account, meeting role, webinar role, member type,
 * and call and invitee identifiers. It is parceled so it can move between components. webinar_role
 * is an Integer that may be null, so it is written behind a presence byte, and the reader checks
 * that byte before reading the int.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 参与人信息bean
 */
public class MtGetMemberBean implements Parcelable {

    /**
     * Role value for the creator, alongside ROLE_HOST with value 0x02.
     */
    public static final int ROLE_CREATOR = 0x01;

    /**
     * 会议权限：主持人
     */
    public static final int ROLE_HOST = 0x02;

    /**
     * Nullable and not part of the parcel, so it is null after a round trip.
     */
    public Integer invitee_role;

    public MtAccount account;
    public int role;
    /**
     * 用于标识用户的角色信息，（价值、演讲者、参与者）
     */
    public Integer webinar_role;

    public String mobileOriginal;

    public int member_type;

    public String callId;

    public String third_corp_name;

    public String invitee_id;

    public MtGetMemberBean() {
    }

    /**
     * Builds a member from an account. webinar_role, callId, invitee_id and mobileOriginal stay
     * null.
     */
    public MtGetMemberBean(MtAccount account, int role, int member_type, String third_corp_name) {
        this.account = account;
        this.role = role;

        this.member_type = member_type;
        this.third_corp_name = third_corp_name;
    }

    protected MtGetMemberBean(Parcel in) {
        account = in.readParcelable(MtAccount.class.getClassLoader());
        role = in.readInt();
        // A 0 byte means webinar_role was null. Otherwise the next int is its value: bytes 1 then
        // int 3 give webinar_role 3.
        if (in.readByte() == 0) {
            webinar_role = null;
        } else {
            webinar_role = in.readInt();
        }
        member_type = in.readInt();
        callId = in.readString();
        third_corp_name = in.readString();
        invitee_id = in.readString();
        mobileOriginal = in.readString();
    }

    public static final Creator<MtGetMemberBean> CREATOR = new Creator<MtGetMemberBean>() {
        @Override
        public MtGetMemberBean createFromParcel(Parcel in) {
            return new MtGetMemberBean(in);
        }

        @Override
        public MtGetMemberBean[] newArray(int size) {
            return new MtGetMemberBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
        dest.writeInt(role);
        // Writes 0 for null, or 1 followed by the value, so the reader knows whether an int
        // follows. Passing the null Integer to writeInt would throw on unboxing.
        if (webinar_role == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(webinar_role);
        }
        dest.writeInt(member_type);
        dest.writeString(callId);
        dest.writeString(third_corp_name);
        dest.writeString(invitee_id);
        dest.writeString(mobileOriginal);
    }
}
