/*
 * Carries a short member entry across components as a Parcelable: nickname, account id, portrait,
 * member type and role. The only constructor reads from a Parcel, so instances come from CREATOR,
 * from this package or from a subclass.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtCorporationAccountChoose implements Parcelable {
    public String corp_nickname;
    public String account_id;
    public String portrait;
    public int member_type;
    public int role;

    /**
     * Reads three strings and then two ints, matching writeToParcel's order.
     */
    protected MtCorporationAccountChoose(Parcel in) {
        corp_nickname = in.readString();
        account_id = in.readString();
        portrait = in.readString();
        member_type = in.readInt();
        role = in.readInt();
    }

    public static final Creator<MtCorporationAccountChoose> CREATOR = new Creator<MtCorporationAccountChoose>() {
        @Override
        public MtCorporationAccountChoose createFromParcel(Parcel in) {
            return new MtCorporationAccountChoose(in);
        }

        @Override
        public MtCorporationAccountChoose[] newArray(int size) {
            return new MtCorporationAccountChoose[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(corp_nickname);
        dest.writeString(account_id);
        dest.writeString(portrait);
        dest.writeInt(member_type);
        dest.writeInt(role);
    }
}
