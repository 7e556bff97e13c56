/*
 * Carries one banner entry and passes it between Android components as a Parcel. An entry holds an
 * id, a name, a brief text, logo and redirect URLs, a type, a sort value and a start and end time.
 * The fields are public and can also be reached through getter and setter pairs. The Parcel
 * constructor and writeToParcel must walk the fields in the same order.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtBannerData implements Parcelable{
    public String id;
    public String banner_name;
    public String banner_brief;
    public String logo_url;
    public String redirect_url;
    public int banner_type;
    public int sort;
    public long start_time;
    public long end_time;

    /**
     * Reads five strings, two ints and two longs in exactly the order writeToParcel writes them;
     * adding or moving a field in only one of the two methods makes every later read pick up the
     * wrong bytes.
     */
    protected MtBannerData(Parcel in) {
        id = in.readString();
        banner_name = in.readString();
        banner_brief = in.readString();
        logo_url = in.readString();
        redirect_url = in.readString();
        banner_type = in.readInt();
        sort = in.readInt();
        start_time = in.readLong();
        end_time = in.readLong();
    }

    /**
     * Android finds this static CREATOR by name when unparcelling; createFromParcel delegates to
     * the protected constructor and newArray returns an array of nulls of the given size.
     */
    public static final Creator<MtBannerData> CREATOR = new Creator<MtBannerData>() {
        @Override
        public MtBannerData createFromParcel(Parcel in) {
            return new MtBannerData(in);
        }

        @Override
        public MtBannerData[] newArray(int size) {
            return new MtBannerData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_brief() {
        return banner_brief;
    }

    public void setBanner_brief(String banner_brief) {
        this.banner_brief = banner_brief;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public int getBanner_type() {
        return banner_type;
    }

    public void setBanner_type(int banner_type) {
        this.banner_type = banner_type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags goes unused because only strings and primitives are written, with no nested
        // Parcelable to pass it to.
        dest.writeString(this.id);
        dest.writeString(this.banner_name);
        dest.writeString(this.banner_brief);
        dest.writeString(this.logo_url);
        dest.writeString(this.redirect_url);
        dest.writeInt(this.banner_type);
        dest.writeInt(this.sort);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
    }
}
