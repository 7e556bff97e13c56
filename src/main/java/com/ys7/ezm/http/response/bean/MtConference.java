/*
 * Holds one conference: its identity, schedule, state, screen and watermark switches, owner,
 * company, room, member list and webinar counters. It crosses Android components as a Parcel, and
 * the Parcel constructor and writeToParcel walk the same field order. buildBody and
 * buildWebinarBody copy it into request bodies for ordinary and webinar conferences. Both pull
 * room settings with fallbacks when room is null and raise duration to at least DEFAULT_DURATION.
 * clone gives a copy with a cloned room and a rebuilt member list, and equals compares only a
 * subset of the fields.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议数据模型
 *
 */
public class MtConference implements Parcelable, Cloneable {

    /**
     * Values for type; buildBody and buildWebinarBody pass type through unchanged, so the body
     * carries whichever of these the conference holds.
     */
    public static final int TYPE_IMMEDIATE = 1;    // 即时会议
    public static final int TYPE_RESERVE = 2;      // 预约会议
    public static final int TYPE_CALL_SINGLE = 3;  // 即时电话-单方
    public static final int TYPE_CALL_GROUP = 4;   // 即时电话-群组
    public static final int TYPE_WEBINAR = 5;      // 网络研讨会

    /**
     * Lower bound applied to duration in both build methods: a duration of 1800 is sent as 3600,
     * while 7200 is sent unchanged.
     */
    public static final int DEFAULT_DURATION = 3600;

    /**
     * Values for state; of these only STATE_END changes behaviour here, by setting start in
     * buildBody.
     */
    public static final int STATE_ING = 1; // ongoing
    public static final int STATE_PRE = 2; // pre
    public static final int STATE_END = 3; // end


    public String id;
    public String title;
    public String content;
    public int type;

    public long begin_time; // 开始时间
    public long end_time;   // 结束时间
    public long duration;   // 持续时长

    public long add_duration;   //增时时长

    public int state;       // 会议状态

    /**
     * These initial values apply only to objects made with the no-argument constructor; the Parcel
     * constructor overwrites every one of these flags.
     */
    public boolean screen_shot = false;
    public boolean water_mark = true;
    public boolean share_screen = false;


    public boolean is_summary;
    public boolean is_speech;

    public boolean inside_screen_shot = false;
    public boolean inside_water_mark = false;
    public boolean external_screen_shot = false;
    public boolean external_water_mark = false;
    public boolean external_share_screen = false;


    public String account_id;
    public MtAccount account;

    public String corp_id;
    public String room_id;
    public String log_id;
    /**
     * A new conference starts with an empty room, but the Parcel constructor replaces it with
     * whatever was written, which is null if room was null when parcelled.
     */
    public MtRoom room = new MtRoom();
    public MtCorporation corporation;

    /**
     * May be null; clone keeps null, equals treats two null lists as the same, and writeTypedList
     * with createTypedArrayList round-trips null as null.
     */
    public List<MtMemBean> members;

    //网络研讨会相关字段-BEGIN
    public int audience_total;
    public int guest_total;
    public int attend_num;
    public long audience_num;
    public long guest_num;
    public boolean isRecord;
    public int record_state;
    public long record_expire_at;
    //网络研讨会相关字段-END

    public MtConference() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; is_speech is read before is_summary, unlike
     * their declaration order. Both methods must change together when a field is added or moved,
     * or every later value shifts.
     */
    protected MtConference(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        type = in.readInt();
        begin_time = in.readLong();
        end_time = in.readLong();
        duration = in.readLong();
        add_duration = in.readLong();
        state = in.readInt();
        screen_shot = in.readByte() != 0;
        water_mark = in.readByte() != 0;
        share_screen = in.readByte() != 0;
        inside_screen_shot = in.readByte() != 0;
        inside_water_mark = in.readByte() != 0;
        external_screen_shot = in.readByte() != 0;
        external_water_mark = in.readByte() != 0;
        external_share_screen = in.readByte() != 0;
        account_id = in.readString();
        // Nested objects go through readParcelable with their own class loader, each nested class
        // decides its own layout, and a null written by writeParcelable comes back as null.
        account = in.readParcelable(MtAccount.class.getClassLoader());
        corp_id = in.readString();
        room_id = in.readString();
        log_id = in.readString();
        room = in.readParcelable(MtRoom.class.getClassLoader());
        corporation = in.readParcelable(MtCorporation.class.getClassLoader());
        members = in.createTypedArrayList(MtMemBean.CREATOR);
        audience_total = in.readInt();
        guest_total = in.readInt();
        attend_num = in.readInt();
        audience_num = in.readLong();
        guest_num = in.readLong();
        isRecord = in.readByte() != 0;
        is_speech = in.readByte() != 0;
        is_summary = in.readByte() != 0;
        record_state = in.readInt();
        record_expire_at = in.readLong();
    }

    public static final Creator<MtConference> CREATOR = new Creator<MtConference>() {
        @Override
        public MtConference createFromParcel(Parcel in) {
            return new MtConference(in);
        }

        @Override
        public MtConference[] newArray(int size) {
            return new MtConference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeLong(begin_time);
        dest.writeLong(end_time);
        dest.writeLong(duration);
        dest.writeLong(add_duration);
        dest.writeInt(state);
        dest.writeByte((byte) (screen_shot ? 1 : 0));
        dest.writeByte((byte) (water_mark ? 1 : 0));
        dest.writeByte((byte) (share_screen ? 1 : 0));
        dest.writeByte((byte) (inside_screen_shot ? 1 : 0));
        dest.writeByte((byte) (inside_water_mark ? 1 : 0));
        dest.writeByte((byte) (external_screen_shot ? 1 : 0));
        dest.writeByte((byte) (external_water_mark ? 1 : 0));
        dest.writeByte((byte) (external_share_screen ? 1 : 0));
        dest.writeString(account_id);
        dest.writeParcelable(account, flags);
        dest.writeString(corp_id);
        dest.writeString(room_id);
        dest.writeString(log_id);
        dest.writeParcelable(room, flags);
        dest.writeParcelable(corporation, flags);
        dest.writeTypedList(members);
        dest.writeInt(audience_total);
        dest.writeInt(guest_total);
        dest.writeInt(attend_num);
        dest.writeLong(audience_num);
        dest.writeLong(guest_num);
        dest.writeByte((byte) (isRecord ? 1 : 0));
        dest.writeByte((byte) (is_speech ? 1 : 0));
        dest.writeByte((byte) (is_summary ? 1 : 0));
        dest.writeInt(record_state);
        dest.writeLong(record_expire_at);
    }

    /**
     * Lazily creates an empty MtCorporation so callers of this getter never see null; reading the
     * field directly can still yield null.
     */
    public MtCorporation getCorporation() {
        if (null == corporation) {
            corporation = new MtCorporation();
        }
        return corporation;
    }

    /**
     * 构建会议信息用于创建/更新会议等操作
     */
    public MtConferenceBody buildBody() {
        // Every room-derived value has a fallback when room is null: an empty roomNo, a null
        // password, false for the booleans and 0 for the ints.
        MtConferenceBody body = new MtConferenceBody();
        body.conf_id = id;
        body.corp_id = corp_id;
        // 会议基本信息
        body.title = title;
        body.content = content;
        body.roomNo = room != null ? room.no : "";
        body.type = type;
        body.begin_time = begin_time;
        // 持续时间不少于默认时长
        body.duration = Math.max(DEFAULT_DURATION, duration);
        // start is true only for state 3 (STATE_END); an ongoing (1) or upcoming (2) conference
        // yields false.
        body.start = state == STATE_END; // 会议状态为“已结束”时直接开始会议
        body.access_pwd = room != null && room.access_pwd;
        body.access_wl = room != null && room.access_whitelist;
        body.password = room != null ? room.password : null;
        // The body gets the same list instance, so adding to or removing from the body's members
        // also changes this conference's members.
        body.members = members;


        body.water_mark = water_mark;
        body.screen_shot = screen_shot;
        body.share_screen = share_screen;
        body.inside_waiting_room_state = room != null ? room.inside_waiting_room_state : 0;
        body.external_waiting_room_state = room != null ? room.external_waiting_room_state : 0;
        body.external_member_limit = room != null ? room.external_member_limit : 0;

        body.inside_water_mark = inside_water_mark;
        body.inside_screen_shot = inside_screen_shot;
        body.mute = room != null ? room.mute : 0;
        body.corp_external_member_limit = room != null ? room.corp_external_member_limit : 0;
        body.member_sensitive_state = room != null && room.member_sensitive_state;

        return body;
    }

    /**
     * Unlike buildBody, water_mark comes from room.water_mark rather than this object's water_mark
     * field, and add_duration is carried over. The start time goes to begin_at, start is always
     * false, and no member list is copied.
     */
    public MtWebinarBody buildWebinarBody() {
        MtWebinarBody body = new MtWebinarBody();
        body.type = this.type;
        body.conf_id = this.id;
        body.corp_id = this.corp_id;
        body.access_pwd = room != null && room.access_pwd;
        body.roomNo = room != null ? room.no : "";
        body.webinar_screen_shot = (room != null ? room.webinar_screen_shot : 0);
        body.webinar_chat = (room != null ? room.webinar_chat : 0);
        body.access_wl = room != null && room.access_whitelist;
        body.begin_at = begin_time;
        body.content = content;
        body.corp_external_member_limit = room != null ? room.corp_external_member_limit : 0;
        body.duration = Math.max(duration, DEFAULT_DURATION);
        body.add_duration = add_duration;
        body.external_member_limit = room != null ? room.external_member_limit : 0;
        body.member_sensitive_state = room != null && room.member_sensitive_state;
        body.mute = room != null ? room.mute : 0;
        body.password = room != null ? room.password : null;
        body.title = title;
        body.water_mark = room != null && room.water_mark;
        body.start = false;
        return body;
    }

    @Override
    public MtConference clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference; room is then replaced by its own clone, so
        // room must be non-null here, while account and corporation stay shared with the original.
        MtConference conference = (MtConference) super.clone();
        conference.room = room.clone();
        if (members != null) {
            // Members are rebuilt rather than shared, but only id and role are copied; any other
            // MtMemBean fields keep the values a new MtMemBean has.
            conference.members = new ArrayList<>();
            for (MtMemBean member : members) {
                MtMemBean newMember = new MtMemBean();
                newMember.id = member.id;
                newMember.role = member.role;
                conference.members.add(newMember);
            }
        }
        return conference;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(o instanceof MtConference)) {
            return false;
        }
        MtConference conference = (MtConference) o;
        boolean sameMember = false;
        // Member lists match only when both are null, or when both have the same size and the same
        // id at each index; [a, b] against [b, a] is unequal, and roles are not compared.
        if (members == null && conference.members == null) {
            sameMember = true;
        } else if (members != null && conference.members != null && members.size() == conference.members.size()) {
            sameMember = true;
            for (int i = 0; i < this.members.size(); ++i) {
                if (!TextUtils.equals(members.get(i).id, conference.members.get(i).id)) {
                    sameMember = false;
                    break;
                }
            }
        }

        boolean sameTitle = (TextUtils.equals(title, conference.title))
                || (title == null && conference.title == null);

        boolean sameContent = (TextUtils.equals(content, conference.content))
                || (content == null && conference.content == null);

        // Only members, title, content, type, begin_time, duration and room take part; id, state,
        // end_time and the switches held on this object do not. The result is false whenever
        // either room is null.
        return sameMember
                && sameTitle
                && sameContent
                && type == conference.type
                && begin_time == conference.begin_time
                && duration == conference.duration
                && room != null && conference.room != null
                && room.equals(conference.room);
    }


    @Override
    public String toString() {
        return "MtConference{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", begin_time=" + begin_time +
                ", end_time=" + end_time +
                ", duration=" + duration +
                ", add_duration=" + add_duration +
                ", state=" + state +
                ", screen_shot=" + screen_shot +
                ", water_mark=" + water_mark +
                ", share_screen=" + share_screen +
                ", account_id='" + account_id + '\'' +
                ", account=" + account +
                ", corp_id='" + corp_id + '\'' +
                ", room_id='" + room_id + '\'' +
                ", log_id='" + log_id + '\'' +
                ", room=" + room +
                ", members=" + members +
                '}';
    }
}
