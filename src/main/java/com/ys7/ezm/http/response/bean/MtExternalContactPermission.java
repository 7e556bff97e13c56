/*
 * Holds three on/off permission flags for external contacts. Each flag is parceled as one byte, in
 * the order screen_shot, share_screen, water_mark.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对外联系人 权限信息
 */
public class MtExternalContactPermission implements Parcelable {

    public boolean screen_shot;
    public boolean share_screen;
    public boolean water_mark;

    /**
     * Any non-zero byte reads as true. The three reads must follow the write order.
     */
    protected MtExternalContactPermission(Parcel in) {
        screen_shot = in.readByte() != 0;
        share_screen = in.readByte() != 0;
        water_mark = in.readByte() != 0;
    }

    public static final Creator<MtExternalContactPermission> CREATOR = new Creator<MtExternalContactPermission>() {
        @Override
        public MtExternalContactPermission createFromParcel(Parcel in) {
            return new MtExternalContactPermission(in);
        }

        @Override
        public MtExternalContactPermission[] newArray(int size) {
            return new MtExternalContactPermission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (screen_shot ? 1 : 0));
        dest.writeByte((byte) (share_screen ? 1 : 0));
        dest.writeByte((byte) (water_mark ? 1 : 0));
    }

    /**
     * Prints all three flags, for example MtExternalContactPermission{screen_shot=true,
     * share_screen=false, water_mark=true}.
     */
    @Override
    public String toString() {
        return "MtExternalContactPermission{" +
                "screen_shot=" + screen_shot +
                ", share_screen=" + share_screen +
                ", water_mark=" + water_mark +
                '}';
    }
}
