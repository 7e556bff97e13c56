/*
 * Holds one member's invitation record: who they are, the conference and room, entry and exit
 * times, and the inviter. It parcels these with the same layout as MtWebinarMemberAccessLog. Each
 * nullable Long time is preceded by a flag byte, 0 for absent and 1 for present, so the reader
 * knows whether a long follows.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtWebinarMemberInviteLog implements Parcelable {

    public String id;
    public String nickname;
    public String conf_name;
    public Long enter_time;
    public Long exit_time;
    public String room_no;
    public String portrait;
    public String inviter_name;

    protected MtWebinarMemberInviteLog(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        conf_name = in.readString();
        // With a zero flag no long is read, so the time stays null and room_no is read from the
        // right position.
        if (in.readByte() == 0) {
            enter_time = null;
        } else {
            enter_time = in.readLong();
        }
        if (in.readByte() == 0) {
            exit_time = null;
        } else {
            exit_time = in.readLong();
        }
        room_no = in.readString();
        portrait = in.readString();
        inviter_name = in.readString();
    }

    public static final Creator<MtWebinarMemberInviteLog> CREATOR = new Creator<MtWebinarMemberInviteLog>() {
        @Override
        public MtWebinarMemberInviteLog createFromParcel(Parcel in) {
            return new MtWebinarMemberInviteLog(in);
        }

        @Override
        public MtWebinarMemberInviteLog[] newArray(int size) {
            return new MtWebinarMemberInviteLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(conf_name);
        // Checks for null before unboxing, because writeLong on a null Long would throw.
        if (enter_time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(enter_time);
        }
        if (exit_time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(exit_time);
        }
        dest.writeString(room_no);
        dest.writeString(portrait);
        dest.writeString(inviter_name);
    }
}
