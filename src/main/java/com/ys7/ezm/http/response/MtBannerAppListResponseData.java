/*
 * Response holding two lists, banners and apps, made Parcelable so it can be passed between
 * Android components.
 */
package com.ys7.ezm.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ys7.ezm.http.response.bean.MtAppData;
import com.ys7.ezm.http.response.bean.MtBannerData;

import java.util.List;

public class MtBannerAppListResponseData  implements Parcelable {

    /**
     * Reads the banner list before the app list, which must match the write order in writeToParcel
     * or the two lists get mixed up.
     */
    protected MtBannerAppListResponseData(Parcel in) {
        banner_data_list = in.createTypedArrayList(MtBannerData.CREATOR);
        app_data_list = in.createTypedArrayList(MtAppData.CREATOR);
    }

    public static final Creator<MtBannerAppListResponseData> CREATOR = new Creator<MtBannerAppListResponseData>() {
        @Override
        public MtBannerAppListResponseData createFromParcel(Parcel in) {
            return new MtBannerAppListResponseData(in);
        }

        @Override
        public MtBannerAppListResponseData[] newArray(int size) {
            return new MtBannerAppListResponseData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A list written as null is read back as null, not as an empty list, so readers must
        // null-check both lists.
        dest.writeTypedList(banner_data_list);
        dest.writeTypedList(app_data_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MtBannerData> banner_data_list;
    public List<MtAppData> app_data_list;
}
