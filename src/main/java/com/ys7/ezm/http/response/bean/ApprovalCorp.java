/*
 * Carries a company's approval and enrollment state in public fields and parcels them so the
 * record can pass between Android components. The only declared constructor reads from a Parcel,
 * and writeToParcel writes the ten fields in exactly that order, so both must be changed together.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApprovalCorp implements Parcelable {

    public String corp_id;
    public String corp_name;
    public int corp_audit_status;
    public String enrollment_id;
    public int enrollment_status;
    /**
     * A long, so it travels with writeLong/readLong; changing its type on only one side would
     * misalign every field read after it.
     */
    public long apply_time;
    public String apply_remark;
    public String approval_account_id;
    public String approval_account_nickname;
    public String reject_reason;

    protected ApprovalCorp(Parcel in) {
        this.corp_id = in.readString();
        this.corp_name = in.readString();
        this.corp_audit_status = in.readInt();
        this.enrollment_id = in.readString();
        this.enrollment_status = in.readInt();
        this.apply_time = in.readLong();
        this.apply_remark = in.readString();
        this.approval_account_id = in.readString();
        this.approval_account_nickname = in.readString();
        this.reject_reason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.corp_id);
        dest.writeString(this.corp_name);
        dest.writeInt(this.corp_audit_status);
        dest.writeString(this.enrollment_id);
        dest.writeInt(this.enrollment_status);
        dest.writeLong(this.apply_time);
        dest.writeString(this.apply_remark);
        dest.writeString(this.approval_account_id);
        dest.writeString(this.approval_account_nickname);
        dest.writeString(this.reject_reason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable entry point that Android reads by name; createFromParcel defers to the protected
     * constructor.
     */
    public static final Parcelable.Creator<ApprovalCorp> CREATOR = new Parcelable.Creator<ApprovalCorp>() {
        @Override
        public ApprovalCorp createFromParcel(Parcel source) {
            return new ApprovalCorp(source);
        }

        @Override
        public ApprovalCorp[] newArray(int size) {
            return new ApprovalCorp[size];
        }
    };
}
