/*
 * Server reply for entering a meeting room: connection hosts and ports, the user's role and member
 * type, room, account and conference objects, and permission blocks. The permission checks combine
 * these fields with the live room state from RoomLiveData, which takes precedence over the
 * permissions in the reply when present. getConf builds a conference from the flat title, type,
 * account and room fields when none arrived, and webinar rules apply when that conference's type
 * is 5. The object is Parcelable, and the read order in the Parcel constructor must match
 * writeToParcel field for field.
 */
package com.ys7.ezm.http.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomLiveData;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtExternalContactPermission;
import com.ys7.ezm.http.response.bean.MtInviterInfo;
import com.ys7.ezm.http.response.bean.MtRoom;
import com.ys7.ezm.http.response.bean.MtRoomInsidePermission;

public class MtEnterRoomResponseData implements Parcelable{

    /**
     * Reads the conf field directly rather than through getConf, so when no conference was set or
     * built it falls back to comparing account.id with the logged-in account's id.
     */
    public boolean isCreator(){
        if(conf != null){
            return TextUtils.equals(conf.account_id,EzmHelper.getInstance().getAccountData().account.id);
        }else if(account != null){
            return TextUtils.equals(account.id,EzmHelper.getInstance().getAccountData().account.id);
        }else{
            return false;
        }
    }

    /**
     * 是否有截屏权限
     */
    public boolean hasScreenShotPer(Models.Room roomLive){
        // A member_type of 0 selects the inside permissions, and any other value selects the
        // external-contact permissions.
        if(member_type == 0){
            // When a live room value is given, it decides the result and the permission object
            // from the reply is ignored.
            if(roomLive != null){
                return roomLive.getInsideScreenShot();
            }

            return roomInsidePermission != null && roomInsidePermission.screen_shot;
        }else{
            if(roomLive != null){
                return roomLive.getExternalScreenShot();
            }

            return external_contact_permission != null
                    && external_contact_permission.screen_shot;
        }
    }

    /**
     * 是否有截屏权限
     */
    public boolean hasScreenShotPer(){

        // Webinar 会议
        if(getConf().type == 5){
            // Webinar screenshot rule by room.webinar_screen_shot: 0 allows everyone, 1 allows any
            // role except 0, 2 allows any role except ROLE_AUDIENCE, and 3 allows only roles 2 and
            // 4. For example, role 6 passes under 1 but fails under 2.
            if(room != null){
                if(room.webinar_screen_shot == 0){
                    return true;
                }else if(room.webinar_screen_shot == 1){
                    return role != 0;
                }else if(room.webinar_screen_shot == 2){
                    return role != ROLE_AUDIENCE;
                }else if(room.webinar_screen_shot == 3){
                    return role == 2 || role == 4;
                }
            }
            // Used when room is null or webinar_screen_shot holds another value: only roles 1, 2
            // and 4 may take screenshots.
            return role == 1
                    || role == 2
                    || role == 4;
        }
        // Non-webinar meetings defer to the live room from RoomLiveData, which may be null, in
        // which case the reply's permission objects decide.
        return hasScreenShotPer(RoomLiveData.accessor.getRoom().getValue());
    }

    /**
     * 是否有共享屏幕权限
     */
    public boolean hasShareScreenPer() {
        // Inside members (member_type 0) may always share the screen. External members take the
        // live room's setting first and otherwise use external_contact_permission.
        if(member_type == 0){
            return true;
        }else{
            if(RoomLiveData.accessor.getRoom().getValue() != null){
                return RoomLiveData.accessor.getRoom().getValue().getExternalShareScreen();
            }
            return external_contact_permission != null && external_contact_permission.share_screen;
        }
    }

    /**
     * 是否展示水印
     */
    public boolean hasWaterMarkPer() {
        // Webinar 会议
        if(getConf().type == 5){
            // In a webinar only the room's water_mark flag counts, and a null room means no
            // watermark.
            return room != null && room.water_mark;

        }else{
            // An inside member with water_mark unset falls through to the final false, since the
            // next check applies only to external members.
            if(member_type == 0){
                if(roomInsidePermission != null && roomInsidePermission.water_mark){
                    return true;
                }
            }
            if(member_type != 0){
                return external_contact_permission != null && external_contact_permission.water_mark;

            }
        }
        return false;
    }


    /**
     * Role value that the webinar screenshot rule 2 excludes.
     */
    public static final int ROLE_AUDIENCE = 6;

    public String stream_host;

    public int stream_port;

    public String wb_host;

    public String meeting_host;

    public int meeting_port;

    public int role;

    public int type;

    public int member_type;

    public String session;

    public String sdk_no;

    public String title;

    public String upload_id;

    public String meeting_server_id;

    public String room_attend_log_id;

    public MtRoom room;

    public MtAccount account;

    /**
     * Kept private so that reads go through getConf, which fills it in on first use.
     */
    private MtConference conf;

    /**
     * Builds the conference once from title, type, account id and room, then caches it in conf.
     * Later calls return the same object, and a later writeToParcel writes it.
     */
    public MtConference getConf() {
        if (conf == null){
            conf = new MtConference();
            conf.title = title;
            conf.type = type;
            conf.account_id = account != null ? account.id:null;
            conf.room = room;
        }

        return conf;
    }

    public void setConf(MtConference conf) {
        this.conf = conf;
    }

    /**
     * A conference with an empty or null corp_id counts as personal, and this uses getConf, so it
     * never faces a null conference.
     */
    public boolean isPersonalConf(){
        return TextUtils.isEmpty(getConf().corp_id);
    }

    /**
     * 服务器端提供的邀请人信息
     */
    public MtInviterInfo inviter_info;


    public MtRoomInsidePermission roomInsidePermission;

    public MtExternalContactPermission external_contact_permission;

    public int video_record_enable; //是否启用视频录制
    public int ai_enable; //是否启用AI
    public int max_mcu_acc_num;
    public boolean pic_mode;
    public boolean mobile_screen_share;
    public boolean account_is_in_ban; //是否被禁言
    public boolean room_is_in_ban; //是否全员禁音
    public boolean is_limit_video_share;
    public String webrtc_cdn_url;
    public String limit_stream_source_dev_type;
    public String pic_svr_id;

    /**
     * Each field is read in the exact order writeToParcel writes it. Inserting, removing or
     * reordering a field on one side alone shifts every later value.
     */
    protected MtEnterRoomResponseData(Parcel in) {
        stream_host = in.readString();
        stream_port = in.readInt();
        wb_host = in.readString();
        meeting_host = in.readString();
        meeting_port = in.readInt();
        role = in.readInt();
        type = in.readInt();
        member_type = in.readInt();
        session = in.readString();
        sdk_no = in.readString();
        title = in.readString();
        upload_id = in.readString();
        meeting_server_id = in.readString();
        room_attend_log_id = in.readString();
        // Nested Parcelables need their own class loader to be recreated, and a nested object
        // written as null comes back as null.
        room = in.readParcelable(MtRoom.class.getClassLoader());
        account = in.readParcelable(MtAccount.class.getClassLoader());
        conf = in.readParcelable(MtConference.class.getClassLoader());
        inviter_info = in.readParcelable(MtInviterInfo.class.getClassLoader());
        roomInsidePermission = in.readParcelable(MtRoomInsidePermission.class.getClassLoader());
        external_contact_permission = in.readParcelable(MtExternalContactPermission.class.getClassLoader());
        video_record_enable = in.readInt();
        ai_enable = in.readInt();
        max_mcu_acc_num = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        pic_mode = in.readByte() != 0;
        mobile_screen_share = in.readByte() != 0;
        account_is_in_ban = in.readByte() != 0;
        room_is_in_ban = in.readByte() != 0;
        is_limit_video_share = in.readByte() != 0;
        webrtc_cdn_url = in.readString();
        limit_stream_source_dev_type = in.readString();
        pic_svr_id = in.readString();
    }

    public static final Creator<MtEnterRoomResponseData> CREATOR = new Creator<MtEnterRoomResponseData>() {
        @Override
        public MtEnterRoomResponseData createFromParcel(Parcel in) {
            return new MtEnterRoomResponseData(in);
        }

        @Override
        public MtEnterRoomResponseData[] newArray(int size) {
            return new MtEnterRoomResponseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them, and conf is written
     * only as currently stored, without calling getConf.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stream_host);
        dest.writeInt(stream_port);
        dest.writeString(wb_host);
        dest.writeString(meeting_host);
        dest.writeInt(meeting_port);
        dest.writeInt(role);
        dest.writeInt(type);
        dest.writeInt(member_type);
        dest.writeString(session);
        dest.writeString(sdk_no);
        dest.writeString(title);
        dest.writeString(upload_id);
        dest.writeString(meeting_server_id);
        dest.writeString(room_attend_log_id);
        dest.writeParcelable(room, flags);
        dest.writeParcelable(account, flags);
        dest.writeParcelable(conf, flags);
        dest.writeParcelable(inviter_info, flags);
        dest.writeParcelable(roomInsidePermission, flags);
        dest.writeParcelable(external_contact_permission, flags);
        dest.writeInt(video_record_enable);
        dest.writeInt(ai_enable);
        dest.writeInt(max_mcu_acc_num);
        dest.writeByte((byte) (pic_mode ? 1 : 0));
        dest.writeByte((byte) (mobile_screen_share ? 1 : 0));
        dest.writeByte((byte) (account_is_in_ban ? 1 : 0));
        dest.writeByte((byte) (room_is_in_ban ? 1 : 0));
        dest.writeByte((byte) (is_limit_video_share ? 1 : 0));
        dest.writeString(webrtc_cdn_url);
        dest.writeString(limit_stream_source_dev_type);
        dest.writeString(pic_svr_id);
    }

    /**
     * Builds a debug string from the fields as stored, printing conf directly so that it shows
     * null when getConf has not run.
     */
    @Override
    public String toString() {
        return "MtEnterRoomResponseData{" +
                "stream_host='" + stream_host + '\'' +
                ", stream_port=" + stream_port +
                ", wb_host='" + wb_host + '\'' +
                ", meeting_host='" + meeting_host + '\'' +
                ", meeting_port=" + meeting_port +
                ", role=" + role +
                ", type=" + type +
                ", member_type=" + member_type +
                ", session='" + session + '\'' +
                ", sdk_no='" + sdk_no + '\'' +
                ", title='" + title + '\'' +
                ", upload_id='" + upload_id + '\'' +
                ", meeting_server_id='" + meeting_server_id + '\'' +
                ", room_attend_log_id='" + room_attend_log_id + '\'' +
                ", room=" + room +
                ", account=" + account +
                ", conf=" + conf +
                ", inviter_info=" + inviter_info +
                ", external_contact_permission=" + external_contact_permission +
                ", roomInsidePermission=" + roomInsidePermission +
                ", video_record_enable=" + video_record_enable +
                ", ai_enable=" + ai_enable +
                ", max_mcu_acc_num=" + max_mcu_acc_num +
                ", pic_mode=" + pic_mode +
                ", mobile_screen_share=" + mobile_screen_share +
                ", account_is_in_ban=" + account_is_in_ban +
                ", room_is_in_ban=" + room_is_in_ban +
                ", is_limit_video_share=" + is_limit_video_share +
                ", limit_stream_source_dev_type=" + limit_stream_source_dev_type +
                '}';
    }
}
