/*
 * Describes one webinar member by id, role, mobile and member_type, and passes it through a Parcel
 * with the four fields written and read in that order. MtWebinarBody keeps lists of these and
 * copies them field by field when cloned.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtWebinarMemBean implements Parcelable {
    /**
     * member id
     */
    public String id;
    public int role;
    public String mobile;
    public int member_type;

    /**
     * @param id   member id
     * @param role member role
     */
    public MtWebinarMemBean(String id, int role, String mobile, int member_type) {
        this.id = id;
        this.role = role;
        this.member_type = member_type;
        this.mobile = mobile;
    }

    /**
     * MtWebinarBody.clone uses this constructor and fills the fields afterwards.
     */
    public MtWebinarMemBean() {
    }

    protected MtWebinarMemBean(Parcel in) {
        id = in.readString();
        role = in.readInt();
        mobile = in.readString();
        member_type = in.readInt();
    }

    public static final Creator<MtWebinarMemBean> CREATOR = new Creator<MtWebinarMemBean>() {
        @Override
        public MtWebinarMemBean createFromParcel(Parcel in) {
            return new MtWebinarMemBean(in);
        }

        @Override
        public MtWebinarMemBean[] newArray(int size) {
            return new MtWebinarMemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(role);
        dest.writeString(mobile);
        dest.writeInt(member_type);
    }
}
