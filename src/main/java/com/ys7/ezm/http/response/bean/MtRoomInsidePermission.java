/*
 * Holds the screen_shot and water_mark flags for inside participants. Each flag is parceled as one
 * byte, screen_shot first.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 内部参加人权限
 */
public class MtRoomInsidePermission implements Parcelable {

    public boolean screen_shot;

    public boolean water_mark;

    /**
     * Only constructor. Any non-zero byte reads as true, and the reads follow writeToParcel's
     * order.
     */
    protected MtRoomInsidePermission(Parcel in) {
        screen_shot = in.readByte() != 0;
        water_mark = in.readByte() != 0;
    }

    public static final Creator<MtRoomInsidePermission> CREATOR = new Creator<MtRoomInsidePermission>() {
        @Override
        public MtRoomInsidePermission createFromParcel(Parcel in) {
            return new MtRoomInsidePermission(in);
        }

        @Override
        public MtRoomInsidePermission[] newArray(int size) {
            return new MtRoomInsidePermission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (screen_shot ? 1 : 0));
        dest.writeByte((byte) (water_mark ? 1 : 0));
    }
}
