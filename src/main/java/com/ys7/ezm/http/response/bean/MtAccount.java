/*
 * Describes an account with its profile, company membership and room, and parcels it between
 * Android components. Fields are public and also wrapped by getters and setters, but getNickname
 * and getPortrait derive display values instead of returning the raw field, and the getExt*
 * methods read single keys out of the JSON text in corp_ext on each call. writeToParcel and the
 * Parcel constructor share one field order, including a nested MtRoom, and ip_area is left out of
 * that layout. The two display getters never return null, while the getExt* methods return null
 * when corp_ext is empty or cannot be parsed.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ys7.ezm.application.EzmHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MtAccount implements Parcelable {

    /**
     * Not written to the parcel or shown by toString, so a parcelled copy has it null.
     */
    public String ip_area;
    public String id;
    public String name;
    public String nickname;
    public String nicknameEn;
    public int type;
    public String mobile;
    public MtRoom room;
    public String corp_nickname;
    public int corp_role;
    public String corp_id;
    public String corp_name;
    public int version_state;
    public int cert_status;
    public int member_type;
    public String third_corp_name;
    public String portrait;
    public String relative_portrait;
    public String im_acc_id;
    /**
     * JSON object text holding extra company contact fields, parsed anew by every getExt* call; it
     * is parcelled but not printed by toString.
     */
    public String corp_ext;

    /**
     * 禁止状态 forbid_state
     */
    public int forbid_state;


    /**
     * Builds a debug string of most fields, including mobile; ip_area and corp_ext are omitted,
     * room relies on MtRoom.toString, and forbid_state is printed inside quotes although it is an
     * int.
     */
    @Override
    public String toString() {
        return "MtAccount{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", nicknameEn='" + nicknameEn + '\'' +
                ", type=" + type +
                ", mobile='" + mobile + '\'' +
                ", room=" + room +
                ", corp_nickname='" + corp_nickname + '\'' +
                ", corp_role=" + corp_role +
                ", corp_id='" + corp_id + '\'' +
                ", corp_name='" + corp_name + '\'' +
                ", version_state=" + version_state +
                ", cert_status=" + cert_status +
                ", member_type=" + member_type +
                ", third_corp_name='" + third_corp_name + '\'' +
                ", portrait='" + portrait + '\'' +
                ", relative_portrait='" + relative_portrait + '\'' +
                ", im_acc_id='" + im_acc_id + '\'' +
                ", forbid_state='" + forbid_state + '\'' +
                '}';
    }

    /**
     * No-arg constructor for code that fills fields directly or through setters.
     */
    public MtAccount() {
    }

    /**
     * Reads the twenty parcelled fields in writeToParcel's order. The room comes back through
     * readParcelable with MtRoom's class loader, which lets the framework load the class named in
     * the parcel; a null room written by writeParcelable comes back as null.
     */
    protected MtAccount(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.nickname = in.readString();
        this.nicknameEn = in.readString();
        this.type = in.readInt();
        this.mobile = in.readString();
        this.room = in.readParcelable(MtRoom.class.getClassLoader());
        this.corp_nickname = in.readString();
        this.corp_role = in.readInt();
        this.corp_id = in.readString();
        this.corp_name = in.readString();
        this.version_state = in.readInt();
        this.cert_status = in.readInt();
        this.member_type = in.readInt();
        this.third_corp_name = in.readString();
        this.portrait = in.readString();
        this.relative_portrait = in.readString();
        this.im_acc_id = in.readString();
        this.corp_ext = in.readString();
        this.forbid_state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed layout of twenty fields; any change must be mirrored in the Parcel constructor.
     * writeParcelable records the room's class name before its data and passes flags on to MtRoom.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.nicknameEn);
        dest.writeInt(this.type);
        dest.writeString(this.mobile);
        dest.writeParcelable(this.room, flags);
        dest.writeString(this.corp_nickname);
        dest.writeInt(this.corp_role);
        dest.writeString(this.corp_id);
        dest.writeString(this.corp_name);
        dest.writeInt(this.version_state);
        dest.writeInt(this.cert_status);
        dest.writeInt(this.member_type);
        dest.writeString(this.third_corp_name);
        dest.writeString(this.portrait);
        dest.writeString(this.relative_portrait);
        dest.writeString(this.im_acc_id);
        dest.writeString(this.corp_ext);
        dest.writeInt(this.forbid_state);
    }

    /**
     * Entry point Android uses to rebuild MtAccount values from parcels; createFromParcel calls
     * the protected constructor.
     */
    public static final Parcelable.Creator<MtAccount> CREATOR = new Parcelable.Creator<MtAccount>() {
        @Override
        public MtAccount createFromParcel(Parcel source) {
            return new MtAccount(source);
        }

        @Override
        public MtAccount[] newArray(int size) {
            return new MtAccount[size];
        }
    };

    /**
     * Uses corp_nickname only when it is non-empty, else nickname, and maps null to "". Example:
     * corp_nickname "" and nickname "Tom" give "Tom"; both null give "". So while corp_nickname is
     * set, setNickname does not change this result.
     */
    public String getNickname() {
        String tmpNickname = TextUtils.isEmpty(this.corp_nickname) ? this.nickname : this.corp_nickname; //企业昵称优先
        return tmpNickname == null ? "" : tmpNickname;
    }

    /**
     * Sets corp_nickname, the same as setCorp_nickname, so the value takes precedence in
     * getNickname.
     */
    public void setCropNickname(String nickname) {
        this.corp_nickname = nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * getPortrait returns this value only when relative_portrait or the image host is empty.
     */
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * Reads the image host from EzmHelper on each call. When both the host and relative_portrait
     * are non-empty they are joined with one slash and no trimming: host "H" and relative
     * "a/b.png" give "H/a/b.png", and a host ending in "/" would give a double slash. Otherwise
     * portrait is returned, with null mapped to "".
     */
    public String getPortrait() {
        String url;
        if (!TextUtils.isEmpty(this.relative_portrait) && !TextUtils.isEmpty(EzmHelper.getInstance().getImageHost())) {
            url = EzmHelper.getInstance().getImageHost() + "/" + this.relative_portrait;
        } else {
            url = this.portrait;
        }
        return url == null ? "" : url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNicknameEn() {
        return nicknameEn;
    }

    public void setNicknameEn(String nicknameEn) {
        this.nicknameEn = nicknameEn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public MtRoom getRoom() {
        return room;
    }

    public void setRoom(MtRoom room) {
        this.room = room;
    }

    public int getForbid_state() {
        return forbid_state;
    }

    public void setForbid_state(int forbid_state) {
        this.forbid_state = forbid_state;
    }

    public String getCorp_nickname() {
        return corp_nickname;
    }

    public void setCorp_nickname(String corp_nickname) {
        this.corp_nickname = corp_nickname;
    }

    public int getCorp_role() {
        return corp_role;
    }

    public void setCorp_role(int corp_role) {
        this.corp_role = corp_role;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    public int getVersion_state() {
        return version_state;
    }

    public void setVersion_state(int version_state) {
        this.version_state = version_state;
    }

    public int getCert_status() {
        return cert_status;
    }

    public void setCert_status(int cert_status) {
        this.cert_status = cert_status;
    }

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }

    public String getThird_corp_name() {
        return third_corp_name;
    }

    public void setThird_corp_name(String third_corp_name) {
        this.third_corp_name = third_corp_name;
    }

    public String getRelative_portrait() {
        return relative_portrait;
    }

    public void setRelative_portrait(String relative_portrait) {
        this.relative_portrait = relative_portrait;
    }

    /**
     * Returns the fixed_telephone value from corp_ext. optString gives "" for a missing key and
     * the text "null" for a JSON null, which is mapped to null, so a missing key yields "" rather
     * than null. Empty or null corp_ext, or text that is not a JSON object, yields null, the
     * latter after printing the stack trace.
     */
    public String getExtFixedTelephone() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                // The whole string is parsed again on every call with no caching, so reading
                // several keys costs several parses.
                JSONObject object = new JSONObject(this.corp_ext);
                String fixed_telephone = object.optString("fixed_telephone");
                return "null".equals(fixed_telephone) ? null : fixed_telephone;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Same parsing and null rules as getExtFixedTelephone, applied to the private_mobile key.
     */
    public String getExtPrivateMobile() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject object = new JSONObject(this.corp_ext);
                String fixed_telephone = object.optString("private_mobile");
                return "null".equals(fixed_telephone) ? null : fixed_telephone;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same parsing and null rules as getExtFixedTelephone, applied to the station key.
     */
    public String getExtStation() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject object = new JSONObject(this.corp_ext);
                String fixed_telephone = object.optString("station");
                return "null".equals(fixed_telephone) ? null : fixed_telephone;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same parsing and null rules as getExtFixedTelephone, applied to the mail key; a missing key
     * still yields "".
     */
    public String getExtMail() {
        if (!TextUtils.isEmpty(corp_ext)) {
            try {
                JSONObject object = new JSONObject(this.corp_ext);
                String fixed_telephone = object.optString("mail");
                return "null".equals(fixed_telephone) ? null : fixed_telephone;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
