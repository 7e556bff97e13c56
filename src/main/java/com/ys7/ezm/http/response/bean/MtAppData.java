/*
 * Holds an application's registration, display and download details in public fields and parcels
 * them so the record can move between Android components. The only declared constructor reads a
 * Parcel, and writeToParcel writes all twenty-one fields in exactly that order, so the two must
 * change together.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtAppData implements Parcelable {

    public String app_id;
    public String auth_web_site;
    public String redirect_uri;
    public int key_status;
    public int is_auto_approve;
    public String app_name;
    public String terms_of_use;
    public String app_logo;
    public int app_type;
    public int dev_type;
    public String app_brief;
    public String route_url;
    public String support_client_type;

    public int notification;
    public String phone;
    public String email;
    public String app_detail;
    public String app_status;
    public String ver;
    public String main_process_name;
    public String download_url;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, which accepts null, and the five int fields through
     * writeInt. notification sits between support_client_type and phone in this layout, and moving
     * it here means moving its read in the constructor too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.app_id);
        dest.writeString(this.auth_web_site);
        dest.writeString(this.redirect_uri);
        dest.writeInt(this.key_status);
        dest.writeInt(this.is_auto_approve);
        dest.writeString(this.app_name);
        dest.writeString(this.terms_of_use);
        dest.writeString(this.app_logo);
        dest.writeInt(this.app_type);
        dest.writeInt(this.dev_type);
        dest.writeString(this.app_brief);
        dest.writeString(this.route_url);
        dest.writeString(this.support_client_type);
        dest.writeInt(this.notification);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.app_detail);
        dest.writeString(this.app_status);
        dest.writeString(this.ver);
        dest.writeString(this.main_process_name);
        dest.writeString(this.download_url);
    }

    /**
     * Mirrors writeToParcel read for read; a read of the wrong type, or a missing one, shifts all
     * later fields. Protected, so other code obtains instances through CREATOR.
     */
    protected MtAppData(Parcel in) {
        this.app_id = in.readString();
        this.auth_web_site = in.readString();
        this.redirect_uri = in.readString();
        this.key_status = in.readInt();
        this.is_auto_approve = in.readInt();
        this.app_name = in.readString();
        this.terms_of_use = in.readString();
        this.app_logo = in.readString();
        this.app_type = in.readInt();
        this.dev_type = in.readInt();
        this.app_brief = in.readString();
        this.route_url = in.readString();
        this.support_client_type = in.readString();
        this.notification = in.readInt();
        this.phone = in.readString();
        this.email = in.readString();
        this.app_detail = in.readString();
        this.app_status = in.readString();
        this.ver = in.readString();
        this.main_process_name = in.readString();
        this.download_url = in.readString();
    }

    /**
     * Looked up by name by the Android framework to unparcel MtAppData; newArray returns an array
     * of nulls for the caller to fill.
     */
    public static final Creator<MtAppData> CREATOR = new Creator<MtAppData>() {
        @Override
        public MtAppData createFromParcel(Parcel source) {
            return new MtAppData(source);
        }

        @Override
        public MtAppData[] newArray(int size) {
            return new MtAppData[size];
        }
    };
}
