package com.ys7.ezm.http.response.bean;

import android.os.Parcel;

/**
 * Meeting member (id, role); the fields and parcel layout are those of MtWebinarMemBean.
 */
public class MtMemBean extends MtWebinarMemBean {

    public MtMemBean() {
    }

    protected MtMemBean(Parcel in) {
        super(in);
    }

    public static final Creator<MtMemBean> CREATOR = new Creator<MtMemBean>() {
        @Override
        public MtMemBean createFromParcel(Parcel in) {
            return new MtMemBean(in);
        }

        @Override
        public MtMemBean[] newArray(int size) {
            return new MtMemBean[size];
        }
    };
}
