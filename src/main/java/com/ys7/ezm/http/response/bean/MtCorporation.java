/*
 * Holds one enterprise record returned by the server and carries it between Android components as
 * a Parcelable. A Parcel has no field names, so the Parcel constructor and writeToParcel must
 * handle the same fields in the same order. CREATOR hands each incoming parcel to that
 * constructor. Only the fields written in writeToParcel survive a round trip. The others, for
 * example conc, publish_find, show_gift and company_brief, come back as null, 0 or false.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtCorporation implements Parcelable {

    /**
     * id 企业ID
     */
    public String id;

    /**
     * name 企业名称
     */
    public String name;

    /**
     * logo
     */
    public String logo;

    /**
     * account_id 创建人ID
     */
    public String account_id;

    /**
     * account 创建人信息
     */
    public MtAccount account;

    /**
     * created_at 企业创建时间
     */
    public long created_at;

    /**
     * vas_time 是否开启年度时长
     */
    public boolean vas_time;

    /**
     * vas_conc 是否开启年度并发
     */
    public boolean vas_conc;

    /**
     * 是否无限并发
     */
    public boolean imit_corp;
    /**
     * conc 年度并发线数
     */
    public long conc;

    public String sgid;

    public String app_id;

    /**
     * adminid 当前企业管理员的用户id
     */
    public String adminid;

    /**
     * 企业认证状态 0 待审核 1 已通过 2 已拒绝 3 转人工
     */
    public int corp_audit_status;

    /**
     * 企业简介
     */
    public String company_brief;

    /**
     * 所在城市名称
     */
    public String city_name;

    /**
     * 所在地址
     */
    public String addr;

    /**
     * 企业官网
     */
    public String official_website;

    /**
     * 所属行业
     */
    public String industry;

    /**
     * 会议切换企业时 显示的红包广告图标
     */
    public boolean show_gift;
    public String conference_recharge_card_auth_code;

    /**
     * 标签
     */
    public String tag;

    /**
     * 加入企业方式 0企业内授权过程中开启 1全部开启 2企业内部开启 3企业外部开启 4全部关闭
     */
    public int publish_find;

    public String parent_corp_id;
    public String expiration_at;
    public String company_brie;
    public String company_slogan;
    public String business_card_background;
    public String phone;

    public String corp_nickname;

    public String level; //安心签对接 -> 0:名片中不显示"签章",1:名片中显示"无法律效签章",2:名片中显示"有法律效签章"

    /**
     * Leaves every field at its Java default: strings and account null, numbers 0, flags false.
     */
    public MtCorporation() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Moving, adding or removing
     * a line on one side only shifts every later value, so a string could be read where an int was
     * written.
     */
    protected MtCorporation(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        account_id = in.readString();
        // The nested account is rebuilt with MtAccount's class loader and is null when null was
        // written.
        account = in.readParcelable(MtAccount.class.getClassLoader());
        created_at = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        vas_time = in.readByte() != 0;
        vas_conc = in.readByte() != 0;
        imit_corp = in.readByte() != 0;
        sgid = in.readString();
        app_id = in.readString();
        adminid = in.readString();
        corp_audit_status = in.readInt();
        company_brie = in.readString();
        company_slogan = in.readString();
        city_name = in.readString();
        addr = in.readString();
        official_website = in.readString();
        industry = in.readString();
        tag = in.readString();
        business_card_background = in.readString();
        phone = in.readString();
        corp_nickname = in.readString();
    }

    /**
     * Used by the Android framework to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<MtCorporation> CREATOR = new Creator<MtCorporation>() {
        @Override
        public MtCorporation createFromParcel(Parcel in) {
            return new MtCorporation(in);
        }

        @Override
        public MtCorporation[] newArray(int size) {
            return new MtCorporation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes the parceled subset of fields and passes flags on to the nested account, so it
     * follows the same write rules.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(account_id);
        dest.writeParcelable(account, flags);
        dest.writeLong(created_at);
        dest.writeByte((byte) (vas_time ? 1 : 0));
        dest.writeByte((byte) (vas_conc ? 1 : 0));
        dest.writeByte((byte) (imit_corp ? 1 : 0));
        dest.writeString(sgid);
        dest.writeString(app_id);
        dest.writeString(adminid);
        dest.writeInt(corp_audit_status);
        dest.writeString(company_brie);
        dest.writeString(company_slogan);
        dest.writeString(city_name);
        dest.writeString(addr);
        dest.writeString(official_website);
        dest.writeString(industry);
        dest.writeString(tag);
        dest.writeString(business_card_background);
        dest.writeString(phone);
        dest.writeString(corp_nickname);
    }
}
