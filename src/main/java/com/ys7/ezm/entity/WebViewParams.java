/*
 * Carries the options for opening a web page: URL, title, subtitle, an auth code and display flags
 * such as hiding navigation and blocking screen recording. Callers set the public fields directly
 * after the no-argument constructor, and the Parcel constructor restores them through CREATOR.
 */
package com.ys7.ezm.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewParams implements Parcelable {
    public String url;//     URL链接
    public String title;//   标题
    public String subTitle;// 副标题
    public boolean useTitlePriority;
    public String auth_code;//授权码
    public boolean hideNavi;
    public boolean secureFlag;// 防录屏

    /**
     * Leaves all strings null and all flags false.
     */
    public WebViewParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.auth_code);
        // hideNavi is written before useTitlePriority, unlike the declared field order. The Parcel
        // constructor reads in this same order, so the two must always change together.
        dest.writeByte(this.hideNavi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useTitlePriority ? (byte) 1 : (byte) 0);
        dest.writeByte(this.secureFlag ? (byte) 1 : (byte) 0);
    }

    protected WebViewParams(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.auth_code = in.readString();
        this.hideNavi = in.readByte() != 0;
        this.useTitlePriority = in.readByte() != 0;
        this.secureFlag = in.readByte() != 0;
    }

    public static final Creator<WebViewParams> CREATOR = new Creator<WebViewParams>() {
        @Override
        public WebViewParams createFromParcel(Parcel source) {
            return new WebViewParams(source);
        }

        @Override
        public WebViewParams[] newArray(int size) {
            return new WebViewParams[size];
        }
    };
}
