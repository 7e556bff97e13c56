/*
 * Holds the access and feature settings for creating a meeting room, and can travel through an
 * Android Parcel. createMixLinkRoomParams returns a preset for an inter-company room.
 * writeToParcel and the Parcel constructor move the ten fields in one fixed order. Each boolean is
 * stored as a single byte, 1 or 0, and each limit is stored as an int.
 */
package com.ys7.ezm.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateRoomParams implements Parcelable {

    public boolean access_wl;//允许接入
    public int corp_external_memberLimit;//允许加入企业成员限制 ； 0：无限制，其他 ： 限制内部成员入会人数
    public int external_memberLimit; //允许外部成员限制 ； 0：无限制，其他 ： 限制外部成员入会人数

    //------ 企业成员功能配置------
    public boolean inner_waitRoom;//企业成员等候室
    public boolean inner_waterMark;//企业成员水印
    public boolean inner_screenShot;//企业成员屏幕共享

    //------ 外部成员功能配置------
    public boolean external_waitRoom;//外部成员等候室
    public boolean external_screenShot;//外部成员屏幕共享
    public boolean external_waterMark; // 外部共享水印
    public boolean external_meetingShare; // 外部会议分享


    /**
     * 创建企业互联会议室默认参数
     * @return
     */
    public static CreateRoomParams createMixLinkRoomParams(){
        // Under the field comments' rule that 0 means no limit, setting both limits to 1 below
        // restricts each group rather than leaving it open.
        CreateRoomParams params = new CreateRoomParams();
        params.access_wl = false;//允许接入

        params.corp_external_memberLimit = 1;//允许加入企业成员限制 ； 0：无限制，其他 ： 限制内部成员入会人数
        params.external_memberLimit = 1;//允许外部成员限制 ； 0：无限制，其他 ： 限制外部成员入会人数

        //------ 企业成员功能配置------
        params.inner_waitRoom = false;//企业成员等候室
        params.inner_waterMark=true;//企业成员水印
        params.inner_screenShot = true;//企业成员屏幕共享

        //------ 外部成员功能配置------
        params.external_waitRoom = false;//外部成员等候室
        params.external_screenShot = true;//外部成员屏幕共享
        params.external_waterMark = true; // 外部共享水印
        params.external_meetingShare = true;// 外部会议分享
        return params;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both int limits come right
     * after access_wl, and the two external watermark and screenshot bytes appear in the reverse
     * of their declaration order. Changing either method without the other shifts every later
     * value.
     */
    protected CreateRoomParams(Parcel in) {
        // Any nonzero byte counts as true, so the 1 or 0 written by writeToParcel round-trips
        // exactly.
        access_wl = in.readByte() != 0;
        corp_external_memberLimit = in.readInt();
        external_memberLimit = in.readInt();
        inner_waitRoom = in.readByte() != 0;
        inner_waterMark = in.readByte() != 0;
        inner_screenShot = in.readByte() != 0;
        external_waitRoom = in.readByte() != 0;
        external_waterMark = in.readByte() != 0;
        external_screenShot = in.readByte() != 0;
        external_meetingShare = in.readByte() != 0;
    }

    /**
     * The Android framework uses this CREATOR to rebuild instances from a Parcel; it delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<CreateRoomParams> CREATOR = new Creator<CreateRoomParams>() {
        @Override
        public CreateRoomParams createFromParcel(Parcel in) {
            return new CreateRoomParams(in);
        }

        @Override
        public CreateRoomParams[] newArray(int size) {
            return new CreateRoomParams[size];
        }
    };

    /**
     * Leaves the booleans false and both limits 0, which is not the same as the values
     * createMixLinkRoomParams sets.
     */
    public CreateRoomParams(){

    }


    @Override
    public int describeContents() {
        // A return of 0 tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field requires a write here and a matching read at the same position in the
        // Parcel constructor.
        dest.writeByte((byte) (access_wl ? 1 : 0));
        dest.writeInt(corp_external_memberLimit);
        dest.writeInt(external_memberLimit);
        dest.writeByte((byte) (inner_waitRoom ? 1 : 0));
        dest.writeByte((byte) (inner_waterMark ? 1 : 0));
        dest.writeByte((byte) (inner_screenShot ? 1 : 0));
        dest.writeByte((byte) (external_waitRoom ? 1 : 0));
        dest.writeByte((byte) (external_waterMark ? 1 : 0));
        dest.writeByte((byte) (external_screenShot ? 1 : 0));
        dest.writeByte((byte) (external_meetingShare ? 1 : 0));
    }
}
