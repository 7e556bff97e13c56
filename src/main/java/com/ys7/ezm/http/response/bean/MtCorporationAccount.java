/*
 * Describes one person's membership in an enterprise: identifiers, role, member type, invitation
 * details and nested account, corporation and org records. It is parceled so it can move between
 * components. The Parcel constructor and writeToParcel mirror each other field for field, and each
 * nested record is written through its own writeToParcel with the same flags. corp_ext holds a
 * JSON object as text. Each getExt helper parses it afresh on every call and pulls out one key, so
 * reading all four parses it four times.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MtCorporationAccount
 */
public class MtCorporationAccount implements Parcelable {

    /**
     * Value of member_type that marks an external member.
     */
    public static final int MEMBER_TYPE_EXTERNAL = 1;

    public String id;
    public String account_id;
    public String corp_id;
    public String org_id;

    public int role;

    public int member_type;

    public int invitation_method;

    public MtAccount account;
    public MtCorporation corporation;
    public MtCorporationOrg org;

    /**
     * 企业内昵称
     */
    public String nickname;

    public String inviter_acc_name;
    public String inviter_acc_id;

    public String position;

    public String third_corp_name; //外部人员 所属组织

    public String org_path;

    //--------------------------------------------

    public boolean selected = false;

    /**
     * True for objects built with the no-argument constructor. After a parcel round trip it holds
     * whatever byte was written.
     */
    public boolean selectable = true;

    public boolean corp_cooperation_established; //是否与企业建立合作关系

    /*
      {
        "fixed_telephone":"", //固定电话
        "private_mobile":"", //私人手机号
        "station":"", //工位
        "mail":"" //邮箱
      }
     */
    public String corp_ext;

    public int is_executive; //是否高管 passport识别 -> 0:否;1:是

    public int power_view_executive; //高管是否可查看passport权限(0:所有人可见;1:企业内可见;2:仅本人可见)

    public MtCorporationAccount() {
    }

    /**
     * Must read in the order writeToParcel writes. The three nested records come back through
     * their own class loaders and may be null. org_path is not in the parcel, so it comes back
     * null.
     */
    protected MtCorporationAccount(Parcel in) {
        id = in.readString();
        account_id = in.readString();
        corp_id = in.readString();
        org_id = in.readString();
        role = in.readInt();
        member_type = in.readInt();
        invitation_method = in.readInt();
        account = in.readParcelable(MtAccount.class.getClassLoader());
        corporation = in.readParcelable(MtCorporation.class.getClassLoader());
        org = in.readParcelable(MtCorporationOrg.class.getClassLoader());
        nickname = in.readString();
        inviter_acc_name = in.readString();
        inviter_acc_id = in.readString();
        position = in.readString();
        third_corp_name = in.readString();
        selected = in.readByte() != 0;
        selectable = in.readByte() != 0;
        corp_cooperation_established = in.readByte() != 0;
        corp_ext = in.readString();
        is_executive = in.readInt();
        power_view_executive = in.readInt();
    }

    /**
     * Returns the nested account's corp_nickname, or an empty string when account is null. This
     * object's own nickname field is not consulted.
     */
    public String getCorpNickname() {
        if (account != null) {
            return account.corp_nickname;
        }
        return "";
    }

    /**
     * writeParcelable also records each nested record's class, so the reader can rebuild account,
     * corporation and org without an extra type tag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(account_id);
        dest.writeString(corp_id);
        dest.writeString(org_id);
        dest.writeInt(role);
        dest.writeInt(member_type);
        dest.writeInt(invitation_method);
        dest.writeParcelable(account, flags);
        dest.writeParcelable(corporation, flags);
        dest.writeParcelable(org, flags);
        dest.writeString(nickname);
        dest.writeString(inviter_acc_name);
        dest.writeString(inviter_acc_id);
        dest.writeString(position);
        dest.writeString(third_corp_name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (corp_cooperation_established ? 1 : 0));
        dest.writeString(corp_ext);
        dest.writeInt(is_executive);
        dest.writeInt(power_view_executive);
    }

    public static final Creator<MtCorporationAccount> CREATOR = new Creator<MtCorporationAccount>() {
        @Override
        public MtCorporationAccount createFromParcel(Parcel in) {
            return new MtCorporationAccount(in);
        }

        @Override
        public MtCorporationAccount[] newArray(int size) {
            return new MtCorporationAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    //--------------------------------------------------------------------------

    public String getExtFixedTelephone() {
        // A null or empty corp_ext returns null without parsing.
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject ext = new JSONObject(corp_ext);
                // optString gives "" when the key is missing and the text "null" when the value is
                // JSON null. The next check maps only the second case to null, so a missing key
                // returns "".
                String fixedTelephone = ext.optString("fixed_telephone");
                if ("null".equals(fixedTelephone)) {
                    return null;
                }
                return fixedTelephone;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same steps as getExtFixedTelephone, for the private_mobile key: null for an empty corp_ext,
     * bad JSON or a JSON null, and "" when the key is absent.
     */
    public String getExtPrivateMobile() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject ext = new JSONObject(corp_ext);
                String privateMobile = ext.optString("private_mobile");
                if ("null".equals(privateMobile)) {
                    return null;
                }
                return privateMobile;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same steps for the station key, with the same null and "" cases.
     */
    public String getExtStation() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject ext = new JSONObject(corp_ext);
                String station = ext.optString("station");
                if ("null".equals(station)) {
                    return null;
                }
                return station;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same steps for the mail key, with the same null and "" cases.
     */
    public String getExtMail() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject ext = new JSONObject(corp_ext);
                String mail = ext.optString("mail");
                if ("null".equals(mail)) {
                    return null;
                }
                return mail;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
