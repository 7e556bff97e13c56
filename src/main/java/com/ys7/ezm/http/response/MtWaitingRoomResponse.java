/*
 * Waiting-room reply: title, room, type, account display type, conference and inviter info, made
 * Parcelable for passing between Android components.
 */
package com.ys7.ezm.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtInviterInfo;
import com.ys7.ezm.http.response.bean.MtRoom;

public class MtWaitingRoomResponse  implements Parcelable {
    public String title;

    public MtRoom room;

    public int type;

    public int account_show_type;

    public MtConference conf;

    /**
     * 服务器端提供的邀请人信息
     */
    public MtInviterInfo inviter_info;

    /**
     * Fields are read in the same order writeToParcel writes them: title, room, type,
     * account_show_type, conf, inviter_info. Changing one side alone corrupts every value after
     * the change.
     */
    protected MtWaitingRoomResponse(Parcel in) {
        title = in.readString();
        // Nested objects need their own class loader to be recreated, and one written as null is
        // read back as null.
        room = in.readParcelable(MtRoom.class.getClassLoader());
        type = in.readInt();
        account_show_type = in.readInt();
        conf = in.readParcelable(MtConference.class.getClassLoader());
        inviter_info = in.readParcelable(MtInviterInfo.class.getClassLoader());
    }

    public static final Creator<MtWaitingRoomResponse> CREATOR = new Creator<MtWaitingRoomResponse>() {
        @Override
        public MtWaitingRoomResponse createFromParcel(Parcel in) {
            return new MtWaitingRoomResponse(in);
        }

        @Override
        public MtWaitingRoomResponse[] newArray(int size) {
            return new MtWaitingRoomResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly, and the flags are passed on to
     * each nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(room, flags);
        dest.writeInt(type);
        dest.writeInt(account_show_type);
        dest.writeParcelable(conf, flags);
        dest.writeParcelable(inviter_info, flags);
    }
}
