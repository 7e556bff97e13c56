/*
 * Request payload for creating or updating a conference. It carries the title, schedule, room
 * number and password switches, member lists, and the screen, watermark, waiting-room,
 * external-member and mute settings. It is filled either by MtConference.buildBody or starting
 * from createDefaultBody. It can be parcelled in a fixed field order shared by the Parcel
 * constructor and writeToParcel, and clone gives a copy whose member lists can be edited without
 * touching the source.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MtConferenceBody implements Parcelable, Cloneable {

    public String title;
    public String content;
    public String roomNo;
    public int type;
    public long begin_time;
    public long duration;
    public boolean start;

    public String corp_id;
    public String conf_id;

    public boolean access_pwd;
    public boolean access_wl;
    public String password;

    /**
     * Unlike external_members, this list is set by MtConference.buildBody to the conference's own
     * list instance, not a copy.
     */
    public List<MtMemBean> members;

    public boolean water_mark;
    public boolean screen_shot;
    public boolean share_screen;

    public int inside_waiting_room_state;           //内部成员-加入等候室
    public int external_waiting_room_state;         //外部成员-加入等候室
    public int external_member_limit;              //外部成员-允许数量；0-不允许加入;
    public List<MtExternalMemBean> external_members;

    public boolean inside_water_mark;              //内部成员-显示水印
    public boolean inside_screen_shot;             //内部成员-禁止截屏

    public int mute;                                //静音模式：0-不静音;1-消息静音;2-音频静音

    public int corp_external_member_limit;         // 企业级别限制配置, 0:不启用, 其他数值表示上限
    public boolean member_sensitive_state;         // 成员脱敏化状态, 默认false, 表示关闭

    public String im_session_id;                    // IM会话id

    /**
     * Starts from the no-argument constructor and overrides selected fields. For example, mute is
     * set to 2, which the field comment lists as audio mute, and external members default to
     * waiting-room state 1 with a limit of 0. Both member lists are created empty so callers can
     * add to them without a null check.
     */
    public static MtConferenceBody createDefaultBody() {
        MtConferenceBody confBody = new MtConferenceBody();

        confBody.access_wl = false;
        confBody.inside_waiting_room_state = 0;
        confBody.inside_water_mark = true;
        confBody.inside_screen_shot = true;
        confBody.corp_external_member_limit = 0;

        confBody.external_member_limit = 0;
        confBody.external_waiting_room_state = 1;

        confBody.water_mark = true;
        confBody.screen_shot = false;
        confBody.share_screen = true;

        confBody.member_sensitive_state = false;
        confBody.mute = 2;



        confBody.external_members = new ArrayList<>();
        confBody.members = new ArrayList<>();
        return confBody;
    }

    /**
     * Leaves both lists null and every boolean false, unlike createDefaultBody.
     */
    public MtConferenceBody() {
    }

    /**
     * Must mirror writeToParcel field for field: start is read right after conf_id rather than in
     * declaration order, and im_session_id comes last; a mismatch shifts every later read.
     */
    protected MtConferenceBody(Parcel in) {
        title = in.readString();
        content = in.readString();
        roomNo = in.readString();
        type = in.readInt();
        begin_time = in.readLong();
        duration = in.readLong();
        corp_id = in.readString();
        conf_id = in.readString();
        start = in.readByte() != 0;
        access_pwd = in.readByte() != 0;
        access_wl = in.readByte() != 0;
        password = in.readString();
        // A list written as null by writeTypedList comes back null here, not empty.
        members = in.createTypedArrayList(MtMemBean.CREATOR);

        water_mark = in.readByte() != 0;
        screen_shot = in.readByte() != 0;
        share_screen = in.readByte() != 0;
        inside_waiting_room_state = in.readInt();
        external_waiting_room_state = in.readInt();
        external_member_limit = in.readInt();
        external_members = in.createTypedArrayList(MtExternalMemBean.CREATOR);
        inside_water_mark = in.readByte() != 0;
        inside_screen_shot = in.readByte() != 0;
        mute = in.readInt();
        corp_external_member_limit = in.readInt();
        member_sensitive_state = in.readByte() != 0;

        im_session_id = in.readString();
    }

    public static final Creator<MtConferenceBody> CREATOR = new Creator<MtConferenceBody>() {
        @Override
        public MtConferenceBody createFromParcel(Parcel in) {
            return new MtConferenceBody(in);
        }

        @Override
        public MtConferenceBody[] newArray(int size) {
            return new MtConferenceBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(roomNo);
        dest.writeInt(type);
        dest.writeLong(begin_time);
        dest.writeLong(duration);
        dest.writeString(corp_id);
        dest.writeString(conf_id);
        dest.writeByte((byte) (start ? 1 : 0));
        dest.writeByte((byte) (access_pwd ? 1 : 0));
        dest.writeByte((byte) (access_wl ? 1 : 0));
        dest.writeString(password);
        dest.writeTypedList(members);
        dest.writeByte((byte) (water_mark ? 1 : 0));
        dest.writeByte((byte) (screen_shot ? 1 : 0));
        dest.writeByte((byte) (share_screen ? 1 : 0));
        dest.writeInt(inside_waiting_room_state);
        dest.writeInt(external_waiting_room_state);
        dest.writeInt(external_member_limit);
        dest.writeTypedList(external_members);
        dest.writeByte((byte) (inside_water_mark ? 1 : 0));
        dest.writeByte((byte) (inside_screen_shot ? 1 : 0));
        dest.writeInt(mute);
        dest.writeInt(corp_external_member_limit);
        dest.writeByte((byte) (member_sensitive_state ? 1 : 0));

        dest.writeString(im_session_id);
    }

    @Override
    public MtConferenceBody clone() {
        try {
            // super.clone copies all fields by reference; both lists are then rebuilt, so edits to
            // the copy's lists leave the source untouched.
            MtConferenceBody conferenceBody = (MtConferenceBody) super.clone();
            if (members != null) {
                conferenceBody.members = new ArrayList<>();
                for (MtMemBean member : members) {
                    // Only id and role are copied into each new member; other MtMemBean fields
                    // keep new-object values.
                    MtMemBean newMember = new MtMemBean();
                    newMember.id = member.id;
                    newMember.role = member.role;
                    conferenceBody.members.add(newMember);
                }
            } else {
                conferenceBody.members = null;
            }
            if (external_members != null) {
                conferenceBody.external_members = new ArrayList<>();
                for (MtExternalMemBean member : external_members) {
                    // Only mobile and cert_status are copied into each new external member.
                    MtExternalMemBean newMember = new MtExternalMemBean();
                    newMember.mobile = member.mobile;
                    newMember.cert_status = member.cert_status;
                    conferenceBody.external_members.add(newMember);
                }
            } else {
                conferenceBody.external_members = null;
            }

            return conferenceBody;
        } catch (CloneNotSupportedException e) {
            // Unreachable, because this class implements Cloneable and so Object.clone does not
            // throw CloneNotSupportedException.
            throw new AssertionError(); // Can't happen
        }
    }
}
