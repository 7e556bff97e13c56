/*
 * Holds two nullable Long values and an is_free flag, and passes them between Android components
 * as a Parcel while keeping null distinct from zero.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtConc implements Parcelable {
    public Long last_at;
    public Long conc;
    public boolean is_free;


    /**
     * Each Long is preceded by a marker byte: 0 means null and nothing follows, while 1 means a
     * long follows. For last_at = null, conc = 5 and is_free = true, the writer emits 0, then 1,
     * 5, then 1.
     */
    protected MtConc(Parcel in) {
        if (in.readByte() == 0) {
            last_at = null;
        } else {
            last_at = in.readLong();
        }
        if (in.readByte() == 0) {
            conc = null;
        } else {
            conc = in.readLong();
        }
        is_free = in.readByte() != 0;
    }

    public static final Creator<MtConc> CREATOR = new Creator<MtConc>() {
        @Override
        public MtConc createFromParcel(Parcel in) {
            return new MtConc(in);
        }

        @Override
        public MtConc[] newArray(int size) {
            return new MtConc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (last_at == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(last_at);
        }
        if (conc == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(conc);
        }
        dest.writeByte((byte) (is_free ? 1 : 0));
    }
}
