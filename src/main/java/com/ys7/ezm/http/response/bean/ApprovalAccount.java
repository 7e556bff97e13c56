/*
 * Holds one invitation approval record with inviter, invitee and auditor details, exposed through
 * plain getters and setters, and lets it travel between Android components as a Parcelable.
 * writeToParcel, readFromParcel and the Parcel constructor all walk the fields in one fixed order,
 * so a parcel written by one is read back field for field by the others. CREATOR builds new
 * instances from a parcel, while readFromParcel refills an existing one. The get/set pairs do no
 * checks, so any value, including null strings, is stored as given.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApprovalAccount implements Parcelable {

    private String id;
    private String inviter_corp_id;
    private String inviter_acc_id;
    private String invitee_id;
    private int invitation_method;
    private int audit_status;
    private String reason;
    private String audit_acc_id;
    /**
     * Typed as Object and left out of the parcel layout, so an instance rebuilt through CREATOR
     * has it null, and readFromParcel leaves whatever value the object already held.
     */
    private Object is_quit;
    /**
     * created_at and updated_at are int fields and travel with writeInt/readInt, unlike
     * ApprovalCorp.apply_time, which is a long.
     */
    private int created_at;
    private int updated_at;
    private String inviter_nickname;
    private String invitee_name;
    private String invitee_mobile;
    private String invitee_portrait;
    private String invitee_relative_portrait;
    private String audit_nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInviter_corp_id() {
        return inviter_corp_id;
    }

    public void setInviter_corp_id(String inviter_corp_id) {
        this.inviter_corp_id = inviter_corp_id;
    }

    public String getInviter_acc_id() {
        return inviter_acc_id;
    }

    public void setInviter_acc_id(String inviter_acc_id) {
        this.inviter_acc_id = inviter_acc_id;
    }

    public String getInvitee_id() {
        return invitee_id;
    }

    public void setInvitee_id(String invitee_id) {
        this.invitee_id = invitee_id;
    }

    public int getInvitation_method() {
        return invitation_method;
    }

    public void setInvitation_method(int invitation_method) {
        this.invitation_method = invitation_method;
    }

    public int getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(int audit_status) {
        this.audit_status = audit_status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAudit_acc_id() {
        return audit_acc_id;
    }

    public void setAudit_acc_id(String audit_acc_id) {
        this.audit_acc_id = audit_acc_id;
    }

    public Object getIs_quit() {
        return is_quit;
    }

    public void setIs_quit(Object is_quit) {
        this.is_quit = is_quit;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public String getInviter_nickname() {
        return inviter_nickname;
    }

    public void setInviter_nickname(String inviter_nickname) {
        this.inviter_nickname = inviter_nickname;
    }

    public String getInvitee_name() {
        return invitee_name;
    }

    public void setInvitee_name(String invitee_name) {
        this.invitee_name = invitee_name;
    }

    public String getInvitee_mobile() {
        return invitee_mobile;
    }

    public void setInvitee_mobile(String invitee_mobile) {
        this.invitee_mobile = invitee_mobile;
    }

    public String getInvitee_portrait() {
        return invitee_portrait;
    }

    public void setInvitee_portrait(String invitee_portrait) {
        this.invitee_portrait = invitee_portrait;
    }

    public String getInvitee_relative_portrait() {
        return invitee_relative_portrait;
    }

    public void setInvitee_relative_portrait(String invitee_relative_portrait) {
        this.invitee_relative_portrait = invitee_relative_portrait;
    }

    public String getAudit_nickname() {
        return audit_nickname;
    }

    public void setAudit_nickname(String audit_nickname) {
        this.audit_nickname = audit_nickname;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sixteen fields, every field except is_quit: strings with writeString, which accepts
     * null, and ints with writeInt. This order is the parcel layout; adding, removing or moving a
     * write without the same change in readFromParcel and the Parcel constructor shifts every
     * later read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.inviter_corp_id);
        dest.writeString(this.inviter_acc_id);
        dest.writeString(this.invitee_id);
        dest.writeInt(this.invitation_method);
        dest.writeInt(this.audit_status);
        dest.writeString(this.reason);
        dest.writeString(this.audit_acc_id);
        dest.writeInt(this.created_at);
        dest.writeInt(this.updated_at);
        dest.writeString(this.inviter_nickname);
        dest.writeString(this.invitee_name);
        dest.writeString(this.invitee_mobile);
        dest.writeString(this.invitee_portrait);
        dest.writeString(this.invitee_relative_portrait);
        dest.writeString(this.audit_nickname);
    }

    /**
     * Overwrites this instance's fields from a parcel in the order writeToParcel used, so the
     * parcel must be positioned at the start of such a record. It repeats the Parcel constructor's
     * reads so a caller can refill an existing object instead of going through CREATOR; is_quit is
     * not touched.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.inviter_corp_id = source.readString();
        this.inviter_acc_id = source.readString();
        this.invitee_id = source.readString();
        this.invitation_method = source.readInt();
        this.audit_status = source.readInt();
        this.reason = source.readString();
        this.audit_acc_id = source.readString();
        this.created_at = source.readInt();
        this.updated_at = source.readInt();
        this.inviter_nickname = source.readString();
        this.invitee_name = source.readString();
        this.invitee_mobile = source.readString();
        this.invitee_portrait = source.readString();
        this.invitee_relative_portrait = source.readString();
        this.audit_nickname = source.readString();
    }

    /**
     * No-arg constructor for code that fills the bean through setters; every field starts as null
     * or 0.
     */
    public ApprovalAccount() {
    }

    /**
     * Rebuilds an instance by reading the sixteen parcelled fields in writeToParcel's order;
     * is_quit stays null. Protected, so outside code goes through CREATOR.
     */
    protected ApprovalAccount(Parcel in) {
        this.id = in.readString();
        this.inviter_corp_id = in.readString();
        this.inviter_acc_id = in.readString();
        this.invitee_id = in.readString();
        this.invitation_method = in.readInt();
        this.audit_status = in.readInt();
        this.reason = in.readString();
        this.audit_acc_id = in.readString();
        this.created_at = in.readInt();
        this.updated_at = in.readInt();
        this.inviter_nickname = in.readString();
        this.invitee_name = in.readString();
        this.invitee_mobile = in.readString();
        this.invitee_portrait = in.readString();
        this.invitee_relative_portrait = in.readString();
        this.audit_nickname = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel ApprovalAccount
     * values, for example from Intent extras or Bundles.
     */
    public static final Parcelable.Creator<ApprovalAccount> CREATOR = new Parcelable.Creator<ApprovalAccount>() {
        @Override
        public ApprovalAccount createFromParcel(Parcel source) {
            return new ApprovalAccount(source);
        }

        @Override
        public ApprovalAccount[] newArray(int size) {
            // Returns an array of the requested length filled with nulls; the caller fills the
            // slots.
            return new ApprovalAccount[size];
        }
    };
}
