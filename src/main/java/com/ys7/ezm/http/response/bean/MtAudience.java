/*
 * Keeps one audience entry's identity, portrait paths, device and member type, nickname and chat
 * value, and parcels them between Android components through a Parcel constructor and
 * writeToParcel that share one field order.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtAudience implements Parcelable {

    public String id;
    public String portrait;
    public String relative_portrait;
    public int device_type;
    public int member_type;
    public String account_nickname;
    public int chat;

    /**
     * Reads the seven fields in writeToParcel's order; it is the only declared constructor, so
     * instances come from a parcel through CREATOR.
     */
    protected MtAudience(Parcel in) {
        this.id = in.readString();
        this.portrait = in.readString();
        this.relative_portrait = in.readString();
        this.device_type = in.readInt();
        this.member_type = in.readInt();
        this.account_nickname = in.readString();
        this.chat = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: three strings, two ints, a string, then an int; keep it in step with the
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.portrait);
        dest.writeString(this.relative_portrait);
        dest.writeInt(this.device_type);
        dest.writeInt(this.member_type);
        dest.writeString(this.account_nickname);
        dest.writeInt(this.chat);
    }

    public static final Creator<MtAudience> CREATOR = new Creator<MtAudience>() {
        @Override
        public MtAudience createFromParcel(Parcel source) {
            return new MtAudience(source);
        }

        @Override
        public MtAudience[] newArray(int size) {
            return new MtAudience[size];
        }
    };
}
