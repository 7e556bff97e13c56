/*
 * Holds an external participant's mobile number and cert_status, parceled as a string followed by
 * an int.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtExternalMemBean implements Parcelable {

    public String mobile; //外部参会人号码
    public int cert_status; //0：未实名 1：实名 2：未返回,未知

    public MtExternalMemBean() {
    }

    /**
     * Reads mobile first and then cert_status, matching writeToParcel. A null mobile that was
     * written comes back null.
     */
    protected MtExternalMemBean(Parcel in) {
        mobile = in.readString();
        cert_status = in.readInt();
    }

    public static final Creator<MtExternalMemBean> CREATOR = new Creator<MtExternalMemBean>() {
        @Override
        public MtExternalMemBean createFromParcel(Parcel in) {
            return new MtExternalMemBean(in);
        }

        @Override
        public MtExternalMemBean[] newArray(int size) {
            return new MtExternalMemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mobile);
        parcel.writeInt(cert_status);
    }

}
