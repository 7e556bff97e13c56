/*
 * Holds one conference log entry and passes it between Android components as a Parcel. An entry
 * holds its id, the conference id, title, content and start time, an embedded MtConference, and
 * recording and attendance details.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtConferenceLog implements Parcelable {

    public String id;               // 会议记录id
    public String conf_id;          // 会议id
    public String title;            // 标题
    public String content;          // 内容
    public long begin_at;           // 开始时间

    public MtConference conf;

    public boolean isRecord;
    public boolean is_summary;
    public boolean is_speech;
    public int record_file_num;
    public int attend_num;
    public int record_state;        // 网络研讨会录制状态
    public long record_expire_at;   // 网络研讨会录制过期时间

    /**
     * Reads in the order writeToParcel writes; isRecord, is_speech and is_summary follow that
     * order rather than their declaration order, and a change to one method must be made in the
     * other.
     */
    protected MtConferenceLog(Parcel in) {
        id = in.readString();
        conf_id = in.readString();
        title = in.readString();
        content = in.readString();
        begin_at = in.readLong();
        // The nested conference is restored by MtConference's own Parcel constructor through its
        // CREATOR; a null conf is written and read back as null.
        conf = in.readParcelable(MtConference.class.getClassLoader());
        isRecord = in.readByte() != 0;
        is_speech = in.readByte() != 0;
        is_summary = in.readByte() != 0;
        record_file_num = in.readInt();
        attend_num = in.readInt();
        record_state = in.readInt();
        record_expire_at = in.readLong();
    }

    public static final Creator<MtConferenceLog> CREATOR = new Creator<MtConferenceLog>() {
        @Override
        public MtConferenceLog createFromParcel(Parcel in) {
            return new MtConferenceLog(in);
        }

        @Override
        public MtConferenceLog[] newArray(int size) {
            return new MtConferenceLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(conf_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(begin_at);
        dest.writeParcelable(conf, flags);
        dest.writeByte((byte) (isRecord ? 1 : 0));
        dest.writeByte((byte) (is_speech ? 1 : 0));
        dest.writeByte((byte) (is_summary ? 1 : 0));
        dest.writeInt(record_file_num);
        dest.writeInt(attend_num);
        dest.writeInt(record_state);
        dest.writeLong(record_expire_at);
    }
}
