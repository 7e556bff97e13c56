/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the client calls for accounts,
 * meetings, webinars, rooms, waiting rooms, corporation directories, recording, AI summary
 * settings and file transfer. Retrofit builds the implementation at runtime, and all methods here
 * send a POST. Each method maps its parameters to form fields, multipart parts or a target URL,
 * and the reply is read into BaseResponse. Methods that return Observable send their request when
 * subscribed, while those that return Call run through execute or enqueue. Several paths are
 * reached by more than one method, and each method sends a different subset of fields, so the
 * method chosen decides what goes into the request body.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtBaseListData;
import com.ys7.ezm.http.response.MtCallInfo;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.MtExternalMemberResponse;
import com.ys7.ezm.http.response.MtIMToken;
import com.ys7.ezm.http.response.MtImageHost;
import com.ys7.ezm.http.response.MtInvolvedResponseData;
import com.ys7.ezm.http.response.MtListMemberResponseData;
import com.ys7.ezm.http.response.MtListOrgHxResponseData;
import com.ys7.ezm.http.response.MtListOrgResponseData;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.MtRoomEnterLogsResponseData;
import com.ys7.ezm.http.response.MtWaitingRoomResponse;
import com.ys7.ezm.http.response.MtWebinarMemberAccessLogsData;
import com.ys7.ezm.http.response.MtWebinarMemberInviteLogsData;
import com.ys7.ezm.http.response.ResponseCertState;
import com.ys7.ezm.http.response.bean.CurMember;
import com.ys7.ezm.http.response.bean.HyperLinkMeetBean;
import com.ys7.ezm.http.response.bean.MtAddFileResponse;
import com.ys7.ezm.http.response.bean.MtAudience;
import com.ys7.ezm.http.response.bean.MtConc;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtCorporation;
import com.ys7.ezm.http.response.bean.MtCorporationAccountChoose;
import com.ys7.ezm.http.response.bean.MtCorporationAllAccount;
import com.ys7.ezm.http.response.bean.MtFileToken;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.http.response.bean.MtReg;
import com.ys7.ezm.http.response.bean.MtWebinarGetMemberBeanResponse;
import com.ys7.ezm.http.response.bean.RecordViewPermission;
import com.ys7.ezm.http.response.bean.ServerTime;
import com.ys7.ezm.http.response.bean.SummaryDefault;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Retrofit.create builds a proxy for this interface, and a method's annotations are parsed the
 * first time it is invoked. Methods that return Observable need an RxJava 2 call adapter factory
 * on the Retrofit instance, because plain Retrofit only returns Call.
 */
public interface VcsApi3 {



    @FormUrlEncoded
    @POST("/vcs/account/login")
    Observable<BaseResponse<MtLoginResponseData>> loginWithPassword(@Field("loginname") String loginname, @Field("dev_type") int dev_type, @Field("password") String password, @Field("vpn_risk") int vpn_risk);


    @POST("/vcs/account/logout")
    Observable<BaseResponse> logout();


    /**
     * Returns a Call rather than an Observable, so the caller chooses between the blocking execute
     * and the callback-based enqueue. A Call instance can run only once; use clone() to send the
     * request again.
     */
    @POST("/vcs/server/time")
    Call<BaseResponse<ServerTime>> getServerTime();


    /**
     * Both ints are sent exactly as passed. No range check happens on this side.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/ai/summary/account/default-set")
    Observable<BaseResponse> setSummaryAccountDefault(@Field("state") int state, @Field("use_state") int use_state);

    /**
     * Reads the setting that setSummaryAccountDefault writes.
     */
    @POST("/rtc/corp/ai/summary/account/default")
    Observable<BaseResponse<SummaryDefault>> getSummaryDefault();

    /**
     * The data type is a boxed Integer, so unboxing a reply that carries no value would throw.
     * setSummaryAutoOpen writes this state.
     */
    @POST("/rtc/corp/ai/summary/account/auto")
    Observable<BaseResponse<Integer>> getSummaryAutoState();

    @FormUrlEncoded
    @POST("/rtc/corp/ai/summary/account/auto-set")
    Observable<BaseResponse> setSummaryAutoOpen(@Field("auto_open") int auto_open);

    /**
     * Uses the same path as setRoomSummaryOpen. This variant also sends state; the other leaves
     * the state field out of the body entirely.
     */
    @FormUrlEncoded
    @POST("/vcs/room/ai/summary/state")
    Observable<BaseResponse> setRoomSummaryState(@Field("state") int state, @Field("open") int open, @Field("room_id") String room_id);

    @FormUrlEncoded
    @POST("/vcs/room/ai/summary/state")
    Observable<BaseResponse> setRoomSummaryOpen(@Field("open") int open, @Field("room_id") String room_id);



    /**
     * Only corp_id is sent.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/capacity/current-conc/get")
    Observable<BaseResponse<MtConc>> getCurrentConc(@Field("corp_id") String corp_id);

    /**
     * hand is any int the caller supplies. It is sent as decimal text with room_id.
     */
    @FormUrlEncoded
    @POST("/vcs/room/webinar/handup")
    Observable<BaseResponse> raiseWebinarHand(@Field("room_id") String room_id, @Field("hand") int hand);

    /**
     * offset and limit go out as given. No paging state is kept here, so the caller tracks the
     * next offset itself.
     */
    @FormUrlEncoded
    @POST("/rtc/app/conference/my-involved")
    Observable<BaseResponse<MtInvolvedResponseData>> getMyInvolvedConferences(@Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);

    @Multipart
    @POST
    Call<BaseResponse> uploadFileToUrl(@Url String url, @Part List<MultipartBody.Part> parts);


    /**
     * Same multipart shape as uploadFileToUrl, but with a fixed path. The data is read as a
     * String.
     */
    @Multipart
    @POST("/vcs/file/upload")
    Call<BaseResponse<String>> uploadFile(@Part List<MultipartBody.Part> list);


    /**
     * This Call form and the Observable form fetchCallShow post to the same empty-body endpoint
     * and read the same MtCallInfo type.
     */
    @POST("/vcs/account/call/show/get")
    Call<BaseResponse<MtCallInfo>> getCallInfo();

    @POST("/vcs/account/call/show/get")
    Observable<BaseResponse<MtCallInfo>> fetchCallShow();


    /**
     * Same path as logout, but form-encoded with one int type field.
     */
    @FormUrlEncoded
    @POST("/vcs/account/logout")
    Observable<BaseResponse> logoutByType(@Field("type") int type);



    @FormUrlEncoded
    @POST("/vcs/conference/my-logs")
    Observable<BaseResponse<MtRoomEnterLogsResponseData>> getMyConferenceLogs(@Field("offset") int offset, @Field("limit") int limit);

    /**
     * getCorporationMembers, getCorporationMembersByType, getOrgMembers and
     * getCorporationMembersInOrg all post to this path. Each sends its own field set; this one
     * filters by member_type and org_ids.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/members")
    Observable<BaseResponse<MtListMemberResponseData>> getCorporationMembers(@Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit, @Field("member_type") int member_type, @Field("org_ids") String org_ids);

    /**
     * member_type is a boxed Integer. When it is null, Retrofit leaves the field out of the body
     * instead of sending an empty value. A null ats is dropped the same way.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/members")
    Observable<BaseResponse<MtListMemberResponseData>> getCorporationMembersByType(@Field("corp_id") String corp_id, @Field("member_type") Integer member_type, @Field("offset") int offset, @Field("limit") int limit, @Field("ats") String ats);

    /**
     * Sends pid in place of member_type and org_ids. No member filter is sent at all.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/members")
    Observable<BaseResponse<MtListMemberResponseData>> getOrgMembers(@Field("corp_id") String corp_id, @Field("pid") String pid, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * Takes the same corp_id and pid pair as getOrgs, but reads MtListOrgHxResponseData from a
     * different path.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/list-expose-org")
    Observable<BaseResponse<MtListOrgHxResponseData>> getExposedOrgs(@Field("corp_id") String corp_id, @Field("pid") String pid);


    /**
     * Partial webinar update: only conf_id and corp_external_member_limit are posted. The Java
     * name limit_num has no effect on the field name.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarCorpExternalMemberLimit(@Field("conf_id") String conf_id, @Field("corp_external_member_limit") int limit_num);


    /**
     * The reply is a generic list wrapper parameterised with MtCorporationAccountChoose, unlike
     * the flat member response of getCorporationMembers.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/webinar/members")
    Observable<BaseResponse<MtBaseListData<MtCorporationAccountChoose>>> getWebinarMembers(@Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit, @Field("member_type") int member_type, @Field("org_ids") String org_ids);

    /**
     * set-members is also reached by setConferenceMembers and setConferenceAudienceMembers. This
     * one sends guests_members.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/set-members")
    Observable<BaseResponse<MtConference>> setConferenceGuests(@Field("conf_id") String conf_id, @Field("guests_members") String guests_members);

    /**
     * webinar_role is sent as the caller's int, next to the target account id.
     */
    @FormUrlEncoded
    @POST("/vcs/room/webinar/set-role")
    Observable<BaseResponse> setWebinarRole(@Field("room_id") String room_id, @Field("target_id") String target_id, @Field("webinar_role") int webinar_role);


    /**
     * When nickname is null, the field is omitted. getWebinarAccessLogs takes the same four
     * parameters on a different path.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/room/conf/invite/logs")
    Observable<BaseResponse<MtWebinarMemberInviteLogsData>> getWebinarInviteLogs(@Field("conf_log_id") String conf_log_id, @Field("nickname") String nickname, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * This path has no leading slash, so it resolves relative to the base URL's path. With a base
     * path of /api/, it goes to /api/vcs/conference/log-members, whereas the slash-prefixed paths
     * here drop /api/.
     */
    @FormUrlEncoded
    @POST("vcs/conference/log-members")
    Observable<BaseResponse<MtWebinarGetMemberBeanResponse>> getConferenceLogMembers(@Field("conf_id") String conf_id, @Field("log_id") String log_id, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * The same path as getAudienceListByNickname, without the account_nickname filter.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/meeting/audienceList")
    Observable<BaseResponse<MtBaseListData<MtAudience>>> getAudienceList(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);

    /**
     * Same request as getWebinarLogMembersCall, but returned as an Observable. role is an int
     * chosen by the caller.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/log-members")
    Observable<BaseResponse<MtWebinarGetMemberBeanResponse>> getWebinarLogMembers(@Field("log_id") String log_id, @Field("conf_id") String conf_id, @Field("role") int role, @Field("offset") int offset, @Field("limit") int limit);


    @FormUrlEncoded
    @POST("/vcs/corporation/members")
    Observable<BaseResponse<MtListMemberResponseData>> getCorporationMembersInOrg(@Field("corp_id") String corp_id, @Field("pid") String pid, @Field("member_type") int member_type, @Field("offset") int offset, @Field("limit") int limit, @Field("ats") String ats);


    /**
     * Adds account_nickname to the audience query. A null nickname is omitted, which makes the
     * body match getAudienceList.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/meeting/audienceList")
    Observable<BaseResponse<MtBaseListData<MtAudience>>> getAudienceListByNickname(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit, @Field("account_nickname") String account_nickname);

    /**
     * webinar_screen_shot is an int here, while the meeting-side screen_shot field is a boolean.
     * The two are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarScreenShot(@Field("conf_id") String conf_id, @Field("webinar_screen_shot") int screen_shot);


    /**
     * A boolean field is encoded as the text true or false.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarWaterMark(@Field("conf_id") String conf_id, @Field("water_mark") boolean water_mark);

    /**
     * Takes cooperation_corp_id in addition to corp_id. pid and ats are dropped from the body when
     * null.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/cooperation/members")
    Observable<BaseResponse<MtListMemberResponseData>> getCooperationMembers(@Field("corp_id") String corp_id, @Field("cooperation_corp_id") String cooperation_corp_id, @Field("member_type") int member_type, @Field("pid") String pid, @Field("offset") int offset, @Field("limit") int limit, @Field("ats") String ats);

    /**
     * These recording fields use camelCase names (roomId, confId, logId), unlike the snake_case
     * room_id used elsewhere. Retrofit sends them exactly as annotated.
     */
    @FormUrlEncoded
    @POST("/rtc/mcu/manual/stop")
    Observable<BaseResponse> stopManualRecording(@Field("roomId") String roomId, @Field("confId") String confId, @Field("logId") String logId);

    /**
     * state is an int flag that goes with the source and target account ids.
     */
    @FormUrlEncoded
    @POST("/vcs/room/set-room-union-host")
    Observable<BaseResponse> setRoomUnionHost(@Field("room_id") String room_id, @Field("source_id") String source_id, @Field("target_id") String target_id, @Field("state") int state);


    /**
     * All 24 fields are positional. Primitive ones are always sent, and null Strings are omitted.
     * Swapping two adjacent boolean arguments still compiles, so callers must match this order.
     * The Java name move_host maps to the movehost_state field.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/create")
    Observable<BaseResponse<MtConference>> createConference(@Field("corp_id") String corpId,
                                                            @Field("title") String title,
                                                            @Field("content") String content,
                                                            @Field("type") int type,
                                                            @Field("begin_at") long begin_at,
                                                            @Field("duration") long duration,
                                                            @Field("access_pwd") boolean access_pwd,
                                                            @Field("access_wl") boolean access_wl,
                                                            @Field("password") String password,
                                                            @Field("members") String members,
                                                            @Field("water_mark") boolean water_mark,
                                                            @Field("screen_shot") boolean screen_shot,
                                                            @Field("share_screen") boolean share_screen,
                                                            @Field("inside_waiting_room_state") int inside_waiting_room_state,
                                                            @Field("external_waiting_room_state") int external_waiting_room_state,
                                                            @Field("external_member_limit") int external_member_limit,
                                                            @Field("external_members") String external_members,
                                                            @Field("inside_water_mark") boolean inside_water_mark,
                                                            @Field("inside_screen_shot") boolean inside_screen_shot,
                                                            @Field("mute") int mute,
                                                            @Field("corp_external_member_limit") int corp_external_member_limit,
                                                            @Field("member_sensitive_state") boolean member_sensitive_state,
                                                            @Field("movehost_state") int move_host,
                                                            @Field("im_session_id") String im_session_id);


    /**
     * The 21 parameters follow a different order from createConference, and webinar_screen_shot is
     * an int here. Each value is written under its annotated name, so callers must follow this
     * declaration rather than the meeting form.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/create")
    Observable<BaseResponse<MtConference>> createWebinar(
            @Field("access_pwd") boolean access_pwd,
            @Field("audience_members") String audience_members,
            @Field("guests_members") String guests_members,
            @Field("webinar_screen_shot") int webinar_screen_shot,
            @Field("webinar_chat") int webinar_chat,
            @Field("access_wl") boolean access_wl,
            @Field("begin_at") long begin_at,
            @Field("content") String content,
            @Field("corp_external_member_limit") int corp_external_member_limit,
            @Field("corp_id") String corp_id,
            @Field("duration") long duration,
            @Field("external_member_limit") int external_member_limit,
            @Field("external_waiting_room_state") int external_waiting_room_state,
            @Field("inside_waiting_room_state") int inside_waiting_room_state,
            @Field("member_sensitive_state") boolean member_sensitive_state,
            @Field("movehost_state") int movehost_state,
            @Field("mute") int mute,
            @Field("password") String password,
            @Field("title") String title,
            @Field("type") int type,
            @Field("water_mark") boolean water_mark
    );

    /**
     * Takes the same three ids as stopManualRecording, plus aiRecord and three String layout
     * settings. Any null String is omitted.
     */
    @FormUrlEncoded
    @POST("/rtc/mcu/manual/start")
    Observable<BaseResponse> startManualRecording(@Field("roomId") String roomId,
                                                  @Field("confId") String confId,
                                                  @Field("logId") String logId,
                                                  @Field("aiRecord") int aiRecord,
                                                  @Field("subStreamTracks") String subStreamTracks,
                                                  @Field("videoParams") String videoParams,
                                                  @Field("layout") String layout);

    /**
     * Takes no offset or limit, unlike searchColligateMember. A null member_type or ats is left
     * out.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/search-member")
    Observable<BaseResponse<MtListMemberResponseData>> searchCorporationMember(@Field("corp_id") String corp_id, @Field("org_id") String org_id, @Field("search") String search, @Field("member_type") Integer member_type, @Field("ats") String ats);

    /**
     * exceptions is one String built by the caller, sent with the room, conference and log ids.
     */
    @FormUrlEncoded
    @POST("/vcs/mcu/exception_upload")
    Observable<BaseResponse> uploadMcuExceptions(@Field("room_id") String roomId, @Field("conf_id") String conf_id, @Field("log_id") String log_id, @Field("exceptions") String exceptions);


    /**
     * Reads a meeting by conf_id. getWebinar reads the same MtConference type from the webinar
     * path.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/get")
    Observable<BaseResponse<MtConference>> getConference(@Field("conf_id") String conf_id);

    /**
     * Full update: 24 positional fields, adding start but omitting create's movehost_state and
     * im_session_id. Every int and boolean setting is sent on each call. To change one setting
     * without sending the others, use the single-field setters on this path.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> updateConference(@Field("conf_id") String conf_id,
                                                            @Field("corp_id") String corp_id,
                                                            @Field("title") String title,
                                                            @Field("content") String content,
                                                            @Field("type") int type,
                                                            @Field("begin_at") long begin_at,
                                                            @Field("duration") long duration,
                                                            @Field("start") boolean start,
                                                            @Field("access_pwd") boolean access_pwd,
                                                            @Field("access_wl") boolean access_wl,
                                                            @Field("password") String password,
                                                            @Field("members") String members,
                                                            @Field("water_mark") boolean water_mark,
                                                            @Field("screen_shot") boolean screen_shot,
                                                            @Field("share_screen") boolean share_screen,
                                                            @Field("inside_waiting_room_state") int inside_waiting_room_state,
                                                            @Field("external_waiting_room_state") int external_waiting_room_state,
                                                            @Field("external_member_limit") int external_member_limit,
                                                            @Field("external_members") String external_members,
                                                            @Field("inside_water_mark") boolean inside_water_mark,
                                                            @Field("inside_screen_shot") boolean inside_screen_shot,
                                                            @Field("mute") int mute,
                                                            @Field("corp_external_member_limit") int corp_external_member_limit,
                                                            @Field("member_sensitive_state") boolean member_sensitive_state);


    /**
     * A paged search across cooperation_corp_id and org_id. Null Strings and a null member_type
     * are dropped from the body.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/colligate-search-member")
    Observable<BaseResponse<MtListMemberResponseData>> searchColligateMember(@Field("corp_id") String corp_id, @Field("cooperation_corp_id") String cooperation_corp_id, @Field("org_id") String org_id, @Field("search") String search, @Field("member_type") Integer member_type, @Field("ats") String ats, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * Returns the same MtEnterRoomResponseData type as enterRoom, but sends only room_no and
     * line_group_id.
     */
    @FormUrlEncoded
    @POST("/vcs/server/stream")
    Observable<BaseResponse<MtEnterRoomResponseData>> getStream(@Field("room_no") String room_no, @Field("line_group_id") String line_group_id);


    /**
     * All seven fields are Strings, so any null among them is omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/vcs/waitingroom/enter")
    Observable<BaseResponse<MtWaitingRoomResponse>> enterWaitingRoom(@Field("room_no") String room_no, @Field("account_nickname") String account_nickname, @Field("inviter_acc_id") String inviter_acc_id, @Field("password") String password, @Field("line_id") String line_id, @Field("device_id") String device_id, @Field("version") String version);


    /**
     * Identifies the waiting room by room_no, as enterWaitingRoom does.
     */
    @FormUrlEncoded
    @POST("/vcs/waitingroom/exit")
    Observable<BaseResponse> exitWaitingRoom(@Field("room_no") String room_no);


    /**
     * enter_time is a long and is sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/vcs/log/excep-add")
    Observable<BaseResponse> addExceptionLog(@Field("app_name") String app_name, @Field("app_version") String app_version, @Field("meeting_sdk") String meeting_sdk, @Field("client_type") String client_type, @Field("account_id") String account_id, @Field("account_nickname") String account_nickname, @Field("conf_no") String conf_no, @Field("enter_time") long enter_time);


    /**
     * The 17 String fields go out in this order under their annotated names, which differ from
     * several Java names: pwd becomes password, and yunTongxunUploadId becomes upload_id. Null
     * values are omitted.
     */
    @FormUrlEncoded
    @POST("/vcs/room/enter")
    Observable<BaseResponse<MtEnterRoomResponseData>> enterRoom(@Field("room_no") String room_no,
                                                                @Field("password") String pwd,
                                                                @Field("device_id") String deviceId,
                                                                @Field("upload_id") String yunTongxunUploadId,
                                                                @Field("line_group_id") String lineGroupId,
                                                                @Field("device_name") String deviceName,
                                                                @Field("device_model") String deviceModel,
                                                                @Field("os_type") String ostype,
                                                                @Field("os_version") String osVersion,
                                                                @Field("app_version") String appVersion,
                                                                @Field("network_type") String networkType,
                                                                @Field("account_nickname") String nickname,
                                                                @Field("inviter_acc_id") String inviterAccountId,
                                                                @Field("version") String version,
                                                                @Field("account_nickname_en") String nickname_en,
                                                                @Field("webinar_invitation_link_code") String webinar_invitation_link_code,
                                                                @Field("device_type") String device_type);


    /**
     * Checks one account in one room. Both ids are sent as Strings.
     */
    @FormUrlEncoded
    @POST("/vcs/room/get-member-state")
    Observable<BaseResponse<ResponseCertState>> getRoomMemberState(@Field("room_id") String room_id, @Field("account_id") String account_id);

    @FormUrlEncoded
    @POST("/vcs/conference/webinars/get")
    Observable<BaseResponse<MtConference>> getWebinar(@Field("conf_id") String conf_id);


    /**
     * The Java name stream_keys is posted as subStreamTracks, and video_params as videoParams.
     * roomId is the only id sent.
     */
    @FormUrlEncoded
    @POST("/rtc/mcu/manual/update/layout")
    Observable<BaseResponse> updateRecordingLayout(@Field("roomId") String roomId, @Field("subStreamTracks") String stream_keys, @Field("videoParams") String video_params, @Field("layout") String layout);


    /**
     * reenter is encoded as true or false. The room and account are identified by id, not by room
     * number.
     */
    @FormUrlEncoded
    @POST("/vcs/room/kickout")
    Observable<BaseResponse> kickoutMember(@Field("room_id") String room_id, @Field("account_id") String acc_id, @Field("reenter") boolean reenter);


    /**
     * Sends only conf_id and access_wl to the meeting update path. setWebinarAccessWhitelist does
     * the same on the webinar path.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> updateConferenceAccessWhitelist(@Field("conf_id") String conf_id, @Field("access_wl") boolean access_wl);


    /**
     * 19 positional fields. Besides the full set, add_duration and start are sent. Primitive
     * fields are always present, so each call overwrites every int and boolean setting.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> updateWebinar(@Field("conf_id") String conf_id, @Field("access_pwd") boolean access_pwd, @Field("audience_members") String audience_members, @Field("guests_members") String guests_members, @Field("webinar_screen_shot") int webinar_screen_shot, @Field("webinar_chat") int webinar_chat, @Field("access_wl") boolean access_wl, @Field("begin_at") long begin_at, @Field("content") String content, @Field("corp_external_member_limit") int corp_external_member_limit, @Field("duration") long duration, @Field("add_duration") long add_duration, @Field("external_member_limit") int external_member_limit, @Field("member_sensitive_state") boolean member_sensitive_state, @Field("mute") int mute, @Field("password") String password, @Field("title") String title, @Field("water_mark") boolean water_mark, @Field("start") boolean start);



    /**
     * Each map entry becomes one form field, in the map's iteration order. A LinkedHashMap keeps
     * insertion order. A null key or value makes Retrofit throw IllegalArgumentException before
     * anything is sent.
     */
    @FormUrlEncoded
    @POST("/vcs/reg/upload")
    Observable<BaseResponse> uploadRegistration(@FieldMap Map<String, String> params);


    /**
     * Leaves by room_no, while kickoutMember and the other room actions use room_id.
     */
    @FormUrlEncoded
    @POST("/vcs/room/exit")
    Observable<BaseResponse> exitRoom(@Field("room_no") String room_no);


    /**
     * Reads a HyperLinkMeetBean for the room.
     */
    @FormUrlEncoded
    @POST("/vcs/room/share/get")
    Observable<BaseResponse<HyperLinkMeetBean>> getRoomShareLink(@Field("room_id") String room_id);


    /**
     * This setter and the ones after it on the same path each post conf_id with one setting.
     * Fields not declared on a method are absent from the body.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceWaterMark(@Field("conf_id") String conf_id, @Field("water_mark") boolean water_mark);


    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceScreenShot(@Field("conf_id") String conf_id, @Field("screen_shot") boolean screen_shot);


    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceShareScreen(@Field("conf_id") String conf_id, @Field("share_screen") boolean share_screen);

    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceInsideWaterMark(@Field("conf_id") String conf_id, @Field("inside_water_mark") boolean inside_water_mark);

    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceInsideScreenShot(@Field("conf_id") String conf_id, @Field("inside_screen_shot") boolean inside_screen_shot);

    /**
     * The waiting-room states are ints, while the watermark and screenshot setters above take
     * booleans.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceInsideWaitingRoomState(@Field("conf_id") String conf_id, @Field("inside_waiting_room_state") int inside_waiting_room_state);


    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceExternalWaitingRoomState(@Field("conf_id") String conf_id, @Field("external_waiting_room_state") int external_waiting_room_state);


    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceExternalMemberLimit(@Field("conf_id") String conf_id, @Field("external_member_limit") int external_member_limit);


    /**
     * external_members is one String the caller has already built. It is sent unchanged.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceExternalMembers(@Field("conf_id") String conf_id, @Field("external_members") String external_members);


    /**
     * Posts members to set-members and keeps the raw BaseResponse, unlike setConferenceGuests,
     * which reads an MtConference.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/set-members")
    Observable<BaseResponse> setConferenceMembers(@Field("conf_id") String conf_id, @Field("members") String members);

    /**
     * No fields are sent. The list wrapper holds MtLineGroup entries.
     */
    @POST("/vcs/server/line-groups")
    Observable<BaseResponse<MtBaseListData<MtLineGroup>>> getLineGroups();


    /**
     * One of three methods on account/get. Only this one sends line_group_id; the other two post
     * an empty body.
     */
    @FormUrlEncoded
    @POST("/vcs/account/get")
    Observable<BaseResponse<MtLoginResponseData>> getAccountByLineGroup(@Field("line_group_id") String line_group_id);


    /**
     * The blocking Call twin of getAccount, reading the same MtLoginResponseData.
     */
    @POST("/vcs/account/get")
    Call<BaseResponse<MtLoginResponseData>> getAccountInfo();

    @POST("/vcs/account/get")
    Observable<BaseResponse<MtLoginResponseData>> getAccount();


    @POST("/vcs/account/get-url-by-lineid")
    Observable<BaseResponse<MtImageHost>> getImageHostByLineId();


    /**
     * A Call, so the caller chooses blocking or async. The only field is dev_type.
     */
    @FormUrlEncoded
    @POST("/rtc/im/token/get")
    Call<BaseResponse<MtIMToken>> getImToken(@Field("dev_type") int devType);


    /**
     * Posts audience_members to set-members. The reply is read as MtConference.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/set-members")
    Observable<BaseResponse<MtConference>> setConferenceAudienceMembers(@Field("conf_id") String conf_id, @Field("audience_members") String audience_members);


    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceMemberSensitiveState(@Field("conf_id") String conf_id, @Field("member_sensitive_state") boolean member_sensitive_state);


    /**
     * agree and refuse take the same three fields on different paths. targets is one String that
     * may name more than one member.
     */
    @FormUrlEncoded
    @POST("/vcs/waitingroom/host/audit/agree")
    Observable<BaseResponse> agreeWaitingRoomAudit(@Field("room_id") String room_id, @Field("targets") String targets, @Field("state") int state);

    @FormUrlEncoded
    @POST("/vcs/waitingroom/host/audit/refuse")
    Observable<BaseResponse> refuseWaitingRoomAudit(@Field("room_id") String room_id, @Field("targets") String targets, @Field("state") int state);

    /**
     * Unlike the audit calls, this one sends no state field.
     */
    @FormUrlEncoded
    @POST("/vcs/waitingroom/member/move_to_waitingroom")
    Observable<BaseResponse> moveMembersToWaitingRoom(@Field("room_id") String room_id, @Field("targets") String targets);


    /**
     * Same request as getInvitedGuestListCall, but returned as an Observable.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/invited/guestList")
    Observable<BaseResponse<MtWebinarGetMemberBeanResponse>> getInvitedGuestList(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);

    /**
     * Same request as getInvitedAudienceListCall, but returned as an Observable.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/invited/audienceList")
    Observable<BaseResponse<MtWebinarGetMemberBeanResponse>> getInvitedAudienceList(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);


    @FormUrlEncoded
    @POST("/vcs/corporation/detail/get")
    Observable<BaseResponse<MtCorporation>> getCorporationDetail(@Field("corp_id") String corp_id);

    /**
     * getCooperationOrgs adds cooperation_corp_id and uses a different path, but reads the same
     * MtListOrgResponseData.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/list-org")
    Observable<BaseResponse<MtListOrgResponseData>> getOrgs(@Field("corp_id") String corp_id, @Field("pid") String pid);


    @FormUrlEncoded
    @POST("/vcs/corporation/cooperation/list-org")
    Observable<BaseResponse<MtListOrgResponseData>> getCooperationOrgs(@Field("corp_id") String corp_id, @Field("cooperation_corp_id") String cooperation_corp_id, @Field("pid") String pid);


    /**
     * All three filters are single Strings. A null one is omitted.
     */
    @FormUrlEncoded
    @POST("/vcs/corporation/all/members")
    Observable<BaseResponse<MtCorporationAllAccount>> getCorporationAllMembers(@Field("corp_id_list") String corp_id_list, @Field("org_id_list") String org_id_list, @Field("acc_id_list") String acc_id_list);


    /**
     * size is an int, so values above 2147483647 cannot be passed; a long length must be narrowed
     * before calling. expire_at is a long.
     */
    @FormUrlEncoded
    @POST("/vcs/file/add")
    Call<BaseResponse<MtAddFileResponse>> addFile(@Field("name") String name, @Field("unique") String unique, @Field("size") int size, @Field("expire_at") long expire_at);

    /**
     * Same fields as addFile, plus auth_code, on the anonymous path.
     */
    @FormUrlEncoded
    @POST("/vcs/file/anonymous/add")
    Call<BaseResponse<MtAddFileResponse>> addAnonymousFile(@Field("name") String name, @Field("unique") String unique, @Field("size") int size, @Field("expire_at") long expire_at, @Field("auth_code") String auth_code);


    /**
     * Posts content and devType. The reply data is read as MtFileToken.
     */
    @FormUrlEncoded
    @POST("/vcs/account/feedback")
    Observable<BaseResponse<MtFileToken>> submitFeedback(@Field("content") String content, @Field("dev_type") int devType);


    @FormUrlEncoded
    @POST("/vcs/conference/get-external-members")
    Observable<BaseResponse<MtExternalMemberResponse>> getExternalMembers(@Field("conf_id") String conf_id);


    @FormUrlEncoded
    @POST("/vcs/conference/stop")
    Observable<BaseResponse> stopConference(@Field("conf_id") String conf_id);


    /**
     * state is an int. The room is identified by room_no, not by room_id.
     */
    @FormUrlEncoded
    @POST("/vcs/reg/state")
    Observable<BaseResponse> setRegistrationState(@Field("room_no") String room_no, @Field("account_id") String acc_id, @Field("state") int state);


    @FormUrlEncoded
    @POST("/vcs/conference/delete-my-log")
    Observable<BaseResponse> deleteMyConferenceLog(@Field("log_id") String log_id);


    /**
     * lock true or false is sent as text alongside room_id.
     */
    @FormUrlEncoded
    @POST("/vcs/room/lock")
    Observable<BaseResponse> lockRoom(@Field("room_id") String room_id, @Field("lock") boolean lock);


    /**
     * Same three fields as recoverRoomHost, on a different path. setRoomUnionHost adds a state
     * field to the same shape.
     */
    @FormUrlEncoded
    @POST("/vcs/room/set-room-move-host")
    Observable<BaseResponse> setRoomMoveHost(@Field("room_id") String room_id, @Field("source_id") String source_id, @Field("target_id") String target_id);


    @FormUrlEncoded
    @POST("/vcs/room/set-room-recovery-host")
    Observable<BaseResponse> recoverRoomHost(@Field("room_id") String room_id, @Field("source_id") String source_id, @Field("target_id") String target_id);


    /**
     * Sends members through the update path. setConferenceMembers sends the same field through
     * set-members instead.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> updateConferenceMembers(@Field("conf_id") String conf_id, @Field("members") String members);


    @FormUrlEncoded
    @POST("/rtc/corp/room/conf/access/logs")
    Observable<BaseResponse<MtWebinarMemberAccessLogsData>> getWebinarAccessLogs(@Field("conf_log_id") String conf_log_id, @Field("nickname") String nickname, @Field("offset") int offset, @Field("limit") int limit);

    /**
     * The reply data is read as a String. getWebinarInvitationLink takes the resulting info id.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/webinar/setInvitationLink")
    Observable<BaseResponse<String>> setWebinarInvitationLink(@Field("invitation_link_info") String invitation_link_info);


    /**
     * Returns the raw BaseResponse, so the data is not bound to a declared type here.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/webinar/getInvitationLink")
    Observable<BaseResponse> getWebinarInvitationLink(@Field("webinar_invitation_link_info_id") String webinar_invitation_link_info_id);


    /**
     * A partial webinar update. setConferenceExternalMemberLimit sends the same field through the
     * meeting update path.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarExternalMemberLimit(@Field("conf_id") String conf_id, @Field("external_member_limit") int external_member_limit);


    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarAccessWhitelist(@Field("conf_id") String conf_id, @Field("access_wl") boolean access_wl);

    /**
     * webinar_chat is an int, matching the create and full-update forms.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/update")
    Observable<BaseResponse<MtConference>> setWebinarChat(@Field("conf_id") String conf_id, @Field("webinar_chat") int webinar_chat);

    /**
     * The data is declared as ArrayList rather than List, so the converter has to produce that
     * concrete type.
     */
    @FormUrlEncoded
    @POST("/rtc/app/conference/get-members")
    Observable<BaseResponse<ArrayList<MtGetMemberBean>>> getConferenceMembers(@Field("conf_id") String conf_id);

    /**
     * res is a caller-chosen int, sent with room_id.
     */
    @FormUrlEncoded
    @POST("/vcs/mcu/update")
    Observable<BaseResponse> setRecordingResolution(@Field("room_id") String room_id, @Field("res") int res);


    /**
     * The Call twin of getInvitedAudienceList. A Call runs once; clone it to repeat the request.
     */
    @FormUrlEncoded
    @POST("/rtc/corp/conference/invited/audienceList")
    Call<BaseResponse<MtWebinarGetMemberBeanResponse>> getInvitedAudienceListCall(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);


    @FormUrlEncoded
    @POST("/rtc/corp/conference/invited/guestList")
    Call<BaseResponse<MtWebinarGetMemberBeanResponse>> getInvitedGuestListCall(@Field("room_id") String room_id, @Field("corp_id") String corp_id, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * The Call twin of getWebinarLogMembers, with the same five fields in the same order.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/webinars/log-members")
    Call<BaseResponse<MtWebinarGetMemberBeanResponse>> getWebinarLogMembersCall(@Field("log_id") String log_id, @Field("conf_id") String conf_id, @Field("role") int role, @Field("offset") int offset, @Field("limit") int limit);


    /**
     * A Call that sends one line_group_id field and reads MtReg.
     */
    @FormUrlEncoded
    @POST("/vcs/server/reg")
    Call<BaseResponse<MtReg>> registerServer(@Field("line_group_id") String lineGroupId);

    /**
     * The data is a List of CurMember for the given room_id.
     */
    @FormUrlEncoded
    @POST("/rtc/room/cur-members")
    Call<BaseResponse<List<CurMember>>> getRoomCurrentMembers(@Field("room_id") String room_id);

    /**
     * The log is identified by conf_log_id, the same key the access and invite log queries use.
     */
    @FormUrlEncoded
    @POST("/rtc/mcu/conf/permission/view/get")
    Observable<BaseResponse<RecordViewPermission>> getRecordViewPermission(@Field("conf_log_id") String conf_log_id);

    @FormUrlEncoded
    @POST("/vcs/room/ai/speech/state")
    Observable<BaseResponse> setRoomSpeechState(@Field("room_id") String room_id, @Field("state") int state);


    /**
     * isManualApply is a String, not a boolean, so the caller supplies the exact text to send. The
     * data is read as an Integer.
     */
    @FormUrlEncoded
    @POST("/rtc/fraud/detection/unban/apply")
    Observable<BaseResponse<Integer>> applyFraudUnban(@Field("deviceId") String deviceId, @Field("isManualApply") String isManualApply);


    /**
     * The meeting-side counterpart of setWebinarCorpExternalMemberLimit. It posts the same field
     * to the conference update path.
     */
    @FormUrlEncoded
    @POST("/vcs/conference/update")
    Observable<BaseResponse<MtConference>> setConferenceCorpExternalMemberLimit(@Field("conf_id") String conf_id, @Field("corp_external_member_limit") int corp_external_member_limit);

}
