/*
 * Holds who invited a user, that person's nickname and member_type. It parcels them in that order
 * and prints them in toString.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtInviterInfo implements Parcelable {

    public String inviter_id;
    public String inviter_nick_name;
    public int member_type;

    /**
     * Only constructor. It reads the two strings and then the int, in writeToParcel's order.
     */
    protected MtInviterInfo(Parcel in) {
        inviter_id = in.readString();
        inviter_nick_name = in.readString();
        member_type = in.readInt();
    }

    public static final Creator<MtInviterInfo> CREATOR = new Creator<MtInviterInfo>() {
        @Override
        public MtInviterInfo createFromParcel(Parcel in) {
            return new MtInviterInfo(in);
        }

        @Override
        public MtInviterInfo[] newArray(int size) {
            return new MtInviterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inviter_id);
        dest.writeString(inviter_nick_name);
        dest.writeInt(member_type);
    }

    @Override
    public String toString() {
        return "MtInviterInfo{" +
                "inviter_id='" + inviter_id + '\'' +
                ", inviter_nick_name='" + inviter_nick_name + '\'' +
                ", member_type=" + member_type +
                '}';
    }
}
