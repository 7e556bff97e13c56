/*
 * Holds the settings of a webinar booking (flags, member lists, limits, timing and identifiers)
 * and passes them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order. Booleans are stored as one byte
 * each, and the two member lists are stored as typed lists of MtWebinarMemBean. clone returns a
 * copy whose member lists are new lists of new beans, so editing the copy's members leaves the
 * original untouched, while every other field is copied as it stands.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MtWebinarBody implements Parcelable, Cloneable {
    /**
     * 会议已经开始，是否是发起会议（只有发起会议才能邀请参会人）
     */
    public boolean start;
    /**
     * 会议密码是否开启 （开启会议支持密码，关闭不支持密码）
     */
    public boolean access_pwd;
    /**
     * 特权参会人员列表
     */
    public List<MtWebinarMemBean> audience_members = new ArrayList<>();
    /**
     * 嘉宾列表
     */
    public List<MtWebinarMemBean> guests_members = new ArrayList<>();
    /**
     * 参会人员截屏权限（0：允许 1：禁止）
     */
    public int webinar_screen_shot;
    /**
     * 参会人员聊天区权限（0：允许 1：禁止）
     */
    public int webinar_chat;
    /**
     * 防录屏 1:开启 0:关闭
     */
    public boolean access_wl;
    public long begin_at;
    public String content;
    /**
     * 外部成员数量限制 0:不进行限制
     */
    public int corp_external_member_limit;
    /**
     * 企业
     */
    public String corp_id;
    /**
     * 时长， 毫秒数
     */
    public long duration;
    /**
     * 外部人员人数限制
     */
    public int external_member_limit;
    /**
     * 外部人员等候室状态(0:关闭 1:开启)
     */
    public int external_waiting_room_state;
    /**
     * 内部人员等候室状态(0:关闭 1:开启)
     */
    public int inside_waiting_room_state;
    /**
     * 成员敏感状态检测，不开启外部成员包含在内
     */
    public boolean member_sensitive_state;
    /**
     * 移交当值主持人状态，1:开启移交当值主持人权限，主持人可以移交主持人身份给其它成员，0:不开启移交当值主持人权限
     */
    public int movehost_state;
    /**
     * 静音
     */
    public int mute;
    /**
     * 会议密码
     */
    public String password;
    //会议主题
    public String title;
    /**
     * 预定会议类型 无限时型 0 有限时型 1
     */
    public int type;
    /**
     * 水印 开启 1 关闭 0
     */
    public boolean water_mark;
    /**
     * 会议编号
     */
    public String conf_id;
    /**
     * 结束会议修改用
     */
    public long add_duration;

    /**
     * 会议房间号
     */
    public String roomNo;

    /**
     * Leaves every field at its default, so both member lists are empty rather than null.
     */
    public MtWebinarBody() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Adding, removing or reordering a
     * field in only one of the two methods shifts every later read and garbles the object. Any
     * nonzero byte reads back as true.
     */
    protected MtWebinarBody(Parcel in) {
        start = in.readByte() != 0;
        access_pwd = in.readByte() != 0;
        audience_members = in.createTypedArrayList(MtWebinarMemBean.CREATOR);
        guests_members = in.createTypedArrayList(MtWebinarMemBean.CREATOR);
        webinar_screen_shot = in.readInt();
        webinar_chat = in.readInt();
        access_wl = in.readByte() != 0;
        begin_at = in.readLong();
        content = in.readString();
        corp_external_member_limit = in.readInt();
        corp_id = in.readString();
        duration = in.readLong();
        external_member_limit = in.readInt();
        external_waiting_room_state = in.readInt();
        inside_waiting_room_state = in.readInt();
        member_sensitive_state = in.readByte() != 0;
        movehost_state = in.readInt();
        mute = in.readInt();
        password = in.readString();
        title = in.readString();
        type = in.readInt();
        water_mark = in.readByte() != 0;
        conf_id = in.readString();
        add_duration = in.readLong();
        roomNo = in.readString();
    }

    public static final Creator<MtWebinarBody> CREATOR = new Creator<MtWebinarBody>() {
        @Override
        public MtWebinarBody createFromParcel(Parcel in) {
            return new MtWebinarBody(in);
        }

        @Override
        public MtWebinarBody[] newArray(int size) {
            return new MtWebinarBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as a single byte, 1 for true and 0 for false, which matches the
        // readByte() != 0 checks when reading.
        dest.writeByte((byte) (start ? 1 : 0));
        dest.writeByte((byte) (access_pwd ? 1 : 0));
        // A null list is written as a null marker and is read back as null, not as an empty list.
        dest.writeTypedList(audience_members);
        dest.writeTypedList(guests_members);
        dest.writeInt(webinar_screen_shot);
        dest.writeInt(webinar_chat);
        dest.writeByte((byte) (access_wl ? 1 : 0));
        dest.writeLong(begin_at);
        dest.writeString(content);
        dest.writeInt(corp_external_member_limit);
        dest.writeString(corp_id);
        dest.writeLong(duration);
        dest.writeInt(external_member_limit);
        dest.writeInt(external_waiting_room_state);
        dest.writeInt(inside_waiting_room_state);
        dest.writeByte((byte) (member_sensitive_state ? 1 : 0));
        dest.writeInt(movehost_state);
        dest.writeInt(mute);
        dest.writeString(password);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeByte((byte) (water_mark ? 1 : 0));
        dest.writeString(conf_id);
        dest.writeLong(add_duration);
        dest.writeString(roomNo);
    }

    @Override
    public MtWebinarBody clone() {
        try {
            MtWebinarBody body = (MtWebinarBody) super.clone();
            // Keeps null as null instead of turning it into an empty list, so callers can still
            // tell the two cases apart after cloning.
            if(this.audience_members != null){
                body.audience_members = new ArrayList<>();
                for (MtWebinarMemBean item : this.audience_members){
                    // Copies each member field by field instead of sharing the bean, so a change
                    // to a copied member does not reach the original.
                    MtWebinarMemBean memBean = new MtWebinarMemBean();
                    memBean.id = item.id;
                    memBean.role = item.role;
                    memBean.mobile = item.mobile;
                    memBean.member_type = item.member_type;
                    body.audience_members.add(memBean);
                }
            } else {
                body.audience_members = null;
            }

            if(guests_members != null){
                body.guests_members = new ArrayList<>();
                for (MtWebinarMemBean item : guests_members){
                    MtWebinarMemBean memBean = new MtWebinarMemBean();
                    memBean.id = item.id;
                    memBean.role = item.role;
                    memBean.mobile = item.mobile;
                    memBean.member_type = item.member_type;
                    body.guests_members.add(memBean);
                }
            } else {
                body.guests_members = null;
            }

            return body;
        } catch (CloneNotSupportedException ignore) {
            throw new AssertionError();
        }
    }
}
