/*
 * IM switch settings: a state value plus server and data addresses, made Parcelable for passing
 * between Android components.
 */
package com.ys7.ezm.http.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MtIMSwtichCofig  implements Parcelable {

    public int im_state;
    public String im_server_addr;//IM服务器地址
    public String im_das_addr;

    /**
     * Reads only im_state, matching writeToParcel, which writes that one int.
     */
    protected MtIMSwtichCofig(Parcel in) {
        im_state = in.readInt();
    }

    public static final Creator<MtIMSwtichCofig> CREATOR = new Creator<MtIMSwtichCofig>() {
        @Override
        public MtIMSwtichCofig createFromParcel(Parcel in) {
            return new MtIMSwtichCofig(in);
        }

        @Override
        public MtIMSwtichCofig[] newArray(int size) {
            return new MtIMSwtichCofig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes im_state alone, so any field added to the parcel must be written here and read in the
     * constructor in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(im_state);
    }
}
