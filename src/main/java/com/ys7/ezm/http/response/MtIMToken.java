/*
 * Parcelable wrapper around a single IM token string, so the token can be passed between Android
 * components.
 */
package com.ys7.ezm.http.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MtIMToken  implements Parcelable {

    public String im_token;

    /**
     * Reads the one string that writeToParcel writes, and a null token comes back as null.
     */
    protected MtIMToken(Parcel in) {
        im_token = in.readString();
    }

    public static final Creator<MtIMToken> CREATOR = new Creator<MtIMToken>() {
        @Override
        public MtIMToken createFromParcel(Parcel in) {
            return new MtIMToken(in);
        }

        @Override
        public MtIMToken[] newArray(int size) {
            return new MtIMToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(im_token);
    }
}
