/*
 * Carries one page of member results (the total count, the number of pages and that page's items)
 * across Android components as a Parcelable. total, pages and the typed item list are written and
 * read in the same order.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MtWebinarGetMemberBeanResponse implements Parcelable {
    public int total;
    public int pages;
    public List<MtGetMemberBean> items;

    /**
     * This is the only constructor, so instances are built by CREATOR from a Parcel. A null items
     * list comes back as null.
     */
    protected MtWebinarGetMemberBeanResponse(Parcel in) {
        total = in.readInt();
        pages = in.readInt();
        items = in.createTypedArrayList(MtGetMemberBean.CREATOR);
    }

    public static final Creator<MtWebinarGetMemberBeanResponse> CREATOR = new Creator<MtWebinarGetMemberBeanResponse>() {
        @Override
        public MtWebinarGetMemberBeanResponse createFromParcel(Parcel in) {
            return new MtWebinarGetMemberBeanResponse(in);
        }

        @Override
        public MtWebinarGetMemberBeanResponse[] newArray(int size) {
            return new MtWebinarGetMemberBeanResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(pages);
        dest.writeTypedList(items);
    }
}
