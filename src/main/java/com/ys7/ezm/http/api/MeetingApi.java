/*
 * Wraps the meeting service's HTTP endpoints as static calls. Most methods get the VcsApi3
 * interface from the shared RetrofitManager instance and run the request on an RxJava IO thread.
 * They deliver the result to the caller's YsCallback on the Android main thread;
 * updateRecordingLayout instead delivers on an IO thread. A few member-list methods put their own
 * YsCallback in between, which rewrites the list before forwarding it, for example by marking
 * external members or promoting a host. The feedback path submits feedback, zips a log folder and
 * uploads it, while the addFile helpers and uploadFileByResponse run blocking calls and choose a
 * local or a cloud upload, each upload building its own Retrofit client.
 */
package com.ys7.ezm.http.api;

import android.os.Build;
import android.text.TextUtils;

import com.pellalio.vcs.HttpLogger;
import com.pellalio.vcs.VcsApi3;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.devices.utils.NetWorkUtils;
import com.pellalio.vcs.ZipUtils;
import com.pellalio.vcs.HmacSha1Util;
import com.pellalio.vcs.HeaderInterceptor;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.MtRequestInterceptor;
import com.pellalio.vcs.RetrofitManager;
import com.pellalio.vcs.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.ExceptionLog;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtBaseListData;
import com.ys7.ezm.http.response.MtCallInfo;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.MtExternalMemberResponse;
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
import com.ys7.ezm.http.response.bean.HyperLinkMeetBean;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtAddFileResponse;
import com.ys7.ezm.http.response.bean.MtAudience;
import com.ys7.ezm.http.response.bean.MtConc;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtConferenceBody;
import com.ys7.ezm.http.response.bean.MtCorporation;
import com.ys7.ezm.http.response.bean.MtCorporationAccountChoose;
import com.ys7.ezm.http.response.bean.MtCorporationAllAccount;
import com.ys7.ezm.http.response.bean.MtFileInfoCr;
import com.ys7.ezm.http.response.bean.MtFileToken;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.http.response.bean.MtWebinarBody;
import com.ys7.ezm.http.response.bean.MtWebinarGetMemberBeanResponse;
import com.ys7.ezm.http.response.bean.RecordViewPermission;
import com.ys7.ezm.http.response.bean.SummaryDefault;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The class has no fields and never needs an instance, because every member is static. Concurrent
 * calls therefore share no state held here; each call builds its own Observable chain and callback
 * wiring.
 */
public class MeetingApi {

    /**
     * The account string and ua are sent together with two values read at call time: the device
     * type code and the network type, which comes from the SDK context. Because of subscribeOn(io)
     * and observeOn(main), the network work stays off the UI thread, and the callback's onNext or
     * onError can touch views directly.
     */
    public static void login(String account, String ua, YsCallback<BaseResponse<MtLoginResponseData>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .loginWithPassword(account, SystemUtils2.getDeviceTypeCode(), ua,
                        SystemUtils2.getNetworkType(EzmSDK.getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Sends no parameters of its own. The callback receives an untyped BaseResponse, so it can
     * only inspect the status and not any data.
     */
    public static void logout(YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The id is passed through without any check. Its meaning is set by the logoutByType endpoint,
     * not by this class.
     */
    public static void logoutByType(int id, YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .logoutByType(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 获取进入会议需要的信息
     */
    public static void enterRoom(String conf_id, String uuid, YsCallback<BaseResponse<MtEnterRoomResponseData>> callback) {
        // Despite the method name, this calls the getStream endpoint with only the conference id
        // and uuid. enterRoomByDevice is the variant that posts to the enterRoom endpoint together
        // with the device and OS details.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getStream(conf_id, uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Gets the current account with no arguments and returns the same MtLoginResponseData shape as
     * login. Callers can therefore parse both results with one code path.
     */
    public static void getAccountInfo(YsCallback<BaseResponse<MtLoginResponseData>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Same response type as getAccountInfo, but the lookup is scoped by a line group id. The id is
     * passed straight through, so a null or empty lineId goes to the server unchanged.
     */
    public static void getUserInfo(String lineId, YsCallback<BaseResponse<MtLoginResponseData>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getAccountByLineGroup(lineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    /**
     * Takes no line id even though the endpoint is named ByLineId. Any line selection has to come
     * from outside this call.
     */
    public static void getImageHost(YsCallback<BaseResponse<MtImageHost>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getImageHostByLineId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Forwards the conference password and the device identifiers unchanged, and adds the fixed
     * trailing value "9" that enterRoomByDevice also sends. The response type is
     * MtWaitingRoomResponse rather than the enter-room data, so callers must treat waiting-room
     * entry and room entry separately.
     */
    public static void enterWaitingRoom(String conf_id,
                                      String uuid,
                                      String nickname,
                                      String deviceSn,
                                      String deviceCode,
                                      String conf_pwd,
                                      YsCallback<BaseResponse<MtWaitingRoomResponse>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .enterWaitingRoom(conf_id, uuid, nickname, deviceSn, deviceCode, conf_pwd, "9")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Only the conference id is sent. The callback gets a bare BaseResponse once the server has
     * handled the exit.
     */
    public static void exitWaitingRoom(String conf_id, YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .exitWaitingRoom(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Collects a snapshot of the device and environment at call time and sends it with the join
     * parameters. The payload therefore reflects the network and OS at the moment of joining, not
     * the state at login. Each string parameter is forwarded unchanged, including null passwords,
     * gate serial numbers and verify codes.
     */
    public static void enterRoomByDevice(String conf_id,
                                         String uuid,
                                         String nickname,
                                         String deviceSn,
                                         String deviceCode,
                                         String conf_pwd,
                                         String gate_sn,
                                         String verifyCode,
                                         String deviceName,
                                         YsCallback<BaseResponse<MtEnterRoomResponseData>> callback) {

        // One HarmonyOS check decides two things: the reported OS type label and where the OS
        // version string comes from. Both fields therefore always agree with each other.
        boolean isHarmonyOs = SystemUtils2.isHarmonyOs();
        // Note the pairing: the device codename from Build.DEVICE fills register_device_model, and
        // Build.MODEL fills register_brand.
        String register_device_model = Build.DEVICE;
        String register_brand = Build.MODEL;
        String register_os_type = isHarmonyOs ? "Harmony" : "Android";
        // On HarmonyOS the version comes from SystemUtils2.getHarmonyVersion; otherwise it comes
        // from the Android release string, such as "12".
        String register_os_version = isHarmonyOs ? SystemUtils2.getHarmonyVersion() : Build.VERSION.RELEASE;
        String register_software_version = SystemUtils2.getAppVersionName(EzmSDK.getContext());
        // The network type is read through NetWorkUtils here, while login reads it through
        // SystemUtils2.getNetworkType with the SDK context.
        String register_net_type = NetWorkUtils.getNetWorkType();

        // "9" and "2" are fixed values sent as they are. The "9" is the same value enterWaitingRoom
        // sends.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .enterRoom(conf_id, uuid, nickname, deviceSn, deviceCode,
                        register_device_model, register_brand, register_os_type, register_os_version, register_software_version,
                        register_net_type, conf_pwd, gate_sn, "9", verifyCode, deviceName, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    /**
     * Lists organisations under a parent id within a corporation, passing corp_id then pid in that
     * order. Compare getCooperationOrgs, which reorders them.
     */
    public static void listOrganizations(String corp_id, String pid,
                                         YsCallback<BaseResponse<MtListOrgResponseData>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getOrgs(corp_id, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Same arguments as listOrganizations, but calls the exposed-orgs endpoint and parses the
     * result into the Hx-specific response type.
     */
    public static void listHxOrganizations(String corp_id, String pid,
                                           YsCallback<BaseResponse<MtListOrgHxResponseData>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getExposedOrgs(corp_id, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getCooperationOrgs(String corp_id, String pid, String conf_id,
                                      YsCallback<BaseResponse<MtListOrgResponseData>> callback) {
        // The wrapper takes corp_id before pid, but the endpoint receives pid first, then corp_id,
        // then conf_id. Callers must use this method's parameter order, not the endpoint's.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCooperationOrgs(pid, corp_id, conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listMembers(String corp_id, String pid, String conf_id, int page_no, String key,
                                   YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // Again pid goes before corp_id. A fixed 0 is inserted after corp_id, and the page size is
        // fixed at 20. A page_no of 3 therefore asks for the 20 items of that page as the server
        // numbers its pages.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCooperationMembers(pid, corp_id, 0, conf_id, page_no, 20, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listMembersPage(String corp_id, String pid, int page_no,
                                       YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // Paged organisation members with the page size fixed at 20. Unlike listMembers, no
        // conference id is sent here.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getOrgMembers(corp_id, pid, page_no, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void searchMembers(String searchType, String key, int page_no,
                                     String attire_id, YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // The searchType and key are forwarded as given, followed by a fixed 0, the page number, a
        // page size of 20 and the attire_id. An empty key is sent as is.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCorporationMembersInOrg(searchType, key, 0, page_no, 20, attire_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void listMembersByCorp(String key, int page_no,
                                         String corp_id,
                                         YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // Uses a page size of 200, ten times the 20 used by the other member lists. The order
        // after key is page_no, 200, 0 and corp_id.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCorporationMembers(key, page_no, 200, 0, corp_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 返回企业下所有有视讯资格的account
     */
    public static void listAllCorpAccounts(String key, String page_no, String corp_id,
                                           YsCallback<BaseResponse<MtCorporationAllAccount>> callback) {
        // Here page_no is a String, unlike the int page numbers elsewhere, and no page size is
        // sent. Paging is then whatever the endpoint applies by default.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCorporationAllMembers(key, page_no, corp_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Calls the webinar-members endpoint even though the method is named for corporation account
     * choices. The order is corp_id, member_type, page_no, a fixed 0 and conf_id, and no page size
     * is passed.
     */
    public static void listCorpAccountChoices(String corp_id, int member_type, int page_no, String conf_id,
                                              YsCallback<BaseResponse<MtBaseListData<MtCorporationAccountChoose>>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getWebinarMembers(corp_id, member_type, page_no, 0, conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getCorporationMembersByType(String corp_id, Integer member_type, int page_no, String conf_id,
                                                   YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // member_type is an Integer, so callers may pass null. It is forwarded as is, and the page
        // size is fixed at 20.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCorporationMembersByType(corp_id, member_type, page_no, 20, conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getWebinarAccessLogs(String conf_id, String nickname, int page_no,
                                         YsCallback<BaseResponse<MtWebinarMemberAccessLogsData>> callback) {
        // Paged access log for a webinar with the page size fixed at 20. The nickname acts as a
        // filter value passed straight through.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getWebinarAccessLogs(conf_id, nickname, page_no, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 获取当前讲座的邀请记录
     */
    public static void getWebinarInviteLogs(String conf_id, String nickname, int page_no,
                                            YsCallback<BaseResponse<MtWebinarMemberInviteLogsData>> callback) {
        // Mirrors getWebinarAccessLogs in its arguments and its page size of 20, but returns
        // invite records in MtWebinarMemberInviteLogsData.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getWebinarInviteLogs(conf_id, nickname, page_no, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 获取外部与内部成员的混合接口
     **/
    public static void listMembersFull(String corp_id, String pid, String conf_id, String key, Integer member_type, String contains_self, int page_no,
                                       YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // Forwards every filter, including the contains_self string and the nullable member_type,
        // with the page size fixed at 20. The arguments are passed in the same order this method
        // declares them.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .searchColligateMember(corp_id, pid, conf_id, key, member_type, contains_self, page_no, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    /**
     * 搜索接口，只返回内部成员信息
     **/
    public static void listMembersByGroup(String corp_id, String combined_key, String search_type, Integer page_no, String search_key,
                                          YsCallback<BaseResponse<MtListMemberResponseData>> callback) {
        // page_no is an Integer and no page size is sent. The combined_key and search_type select
        // the group and how the search_key is matched on the server.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .searchCorporationMember(corp_id, combined_key, search_type, page_no, search_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getCorporation(String corp_id,
                                      YsCallback<BaseResponse<MtCorporation>> callback) {
        // Gets the full corporation detail by id. The callback receives it as MtCorporation inside
        // BaseResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCorporationDetail(corp_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getInvolvedMeetings(String corp_id,
                                           int type,
                                           int page_no,
                                           YsCallback<BaseResponse<MtInvolvedResponseData>> callback) {
        // The type value is passed unchanged to filter which involved conferences come back.
        // Paging is by page_no only.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getMyInvolvedConferences(corp_id, type, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The member lists are serialised to JSON strings with JsonUtils before sending, because the
     * endpoint takes them as single string fields. The other fields are copied one by one from the
     * body in the order the endpoint expects. A fixed 0 is sent between member_sensitive_state and
     * im_session_id.
     */
    public static void createConference(MtConferenceBody createBody, YsCallback<BaseResponse<MtConference>> callback) {
        String membersJS = JsonUtils.toJson(createBody.members);
        String disMembersJS = JsonUtils.toJson(createBody.external_members);
        RetrofitManager.getInstance().create(VcsApi3.class)
                .createConference(createBody.corp_id, createBody.title, createBody.content,
                        createBody.type, createBody.begin_time, createBody.duration,
                        createBody.access_pwd, createBody.access_wl, createBody.password,
                        membersJS, createBody.water_mark, createBody.screen_shot,
                        createBody.share_screen,
                        createBody.inside_waiting_room_state, createBody.external_waiting_room_state,
                        createBody.external_member_limit, disMembersJS,
                        createBody.inside_water_mark, createBody.inside_screen_shot, createBody.mute,
                        createBody.corp_external_member_limit,
                        createBody.member_sensitive_state, 0, createBody.im_session_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Like createConference, but it also sends conf_id and start. It does not send the fixed 0 or
     * the im_session_id. When adding a field to MtConferenceBody, update both methods and keep
     * each argument list aligned with its endpoint.
     */
    public static void updateConference(MtConferenceBody createBody, YsCallback<BaseResponse<MtConference>> callback) {
        String membersJS = JsonUtils.toJson(createBody.members);
        String disMembersJS = JsonUtils.toJson(createBody.external_members);
        RetrofitManager.getInstance().create(VcsApi3.class)
                .updateConference(createBody.conf_id, createBody.corp_id, createBody.title,
                        createBody.content,
                        createBody.type, createBody.begin_time, createBody.duration,
                        createBody.start, createBody.access_pwd,
                        createBody.access_wl, createBody.password, membersJS,
                        createBody.water_mark, createBody.screen_shot,
                        createBody.share_screen,
                        createBody.inside_waiting_room_state, createBody.external_waiting_room_state,
                        createBody.external_member_limit,
                        disMembersJS, createBody.inside_water_mark, createBody.inside_screen_shot,
                        createBody.mute,
                        createBody.corp_external_member_limit, createBody.member_sensitive_state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getConference(String conf_id, YsCallback<BaseResponse<MtConference>> callback) {
        // Loads a regular conference by id. getWebinar below returns the same MtConference type
        // from a different endpoint.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getConference(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getWebinar(String conf_id, YsCallback<BaseResponse<MtConference>> callback) {
        // Same response type as getConference, so shared parsing works. The caller must still
        // choose the right endpoint for the meeting kind.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getWebinar(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getConcInfo(String conf_id, YsCallback<BaseResponse<MtConc>> callback) {
        // Calls getCurrentConc and returns the conference's concurrency information as MtConc.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getCurrentConc(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void updateWebinarGuests(String conf_id, String guests_members,
                                           YsCallback<BaseResponse<MtConference>> callback) {
        // The member JSON is written to the debug log in full. The log line starts with the same
        // text as updateWebinarAudience's, so only the field name after it tells the two apart.
        Logger.d("updatWebinarAudienceMembers guests_members" + guests_members);
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceGuests(conf_id, guests_members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void updateWebinarAudience(String conf_id, String audience_members,
                                             YsCallback<BaseResponse<MtConference>> callback) {
        // Like updateWebinarGuests, but it sets the audience list. The member string must already
        // be in the form the endpoint expects, because no serialisation happens here.
        Logger.d("updatWebinarAudienceMembers audience_members" + audience_members);
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceAudienceMembers(conf_id, audience_members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void updateConferenceMembers(String conf_id, String members, YsCallback<BaseResponse<MtConference>> callback) {
        // The members argument is a ready-made string sent unchanged. Unlike createConference,
        // nothing is converted to JSON here.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .updateConferenceMembers(conf_id, members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceExternalMembers(String conf_id, String members, YsCallback<BaseResponse<MtConference>> callback) {
        // Replaces the external member list with the given string. The callback receives the
        // updated MtConference.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceExternalMembers(conf_id, members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void updateConferenceAccessWhitelist(String conf_id, boolean flag, YsCallback<BaseResponse<MtConference>> callback) {
        // A boolean switch for the conference access whitelist. setWebinarAccessWhitelist is the
        // webinar counterpart with the same shape.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .updateConferenceAccessWhitelist(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarAccessWhitelist(String conf_id, boolean flag,
                                           YsCallback<BaseResponse<MtConference>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarAccessWhitelist(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceInsideWaitingRoomState(String conf_id, int value,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // The state is an int code rather than a boolean, and it is forwarded as is. Its allowed
        // values are set by the server.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceInsideWaitingRoomState(conf_id, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceInsideWaterMark(String conf_id, boolean enable,
                                           YsCallback<BaseResponse<MtConference>> callback) {
        // Turns the inside watermark on or off. setConferenceWaterMark is a separate endpoint with
        // the same boolean shape.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceInsideWaterMark(conf_id, enable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarWaterMark(String conf_id, boolean flag,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // Boolean watermark switch for webinars. The response is parsed as MtConference.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarWaterMark(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarScreenShot(String conf_id, int level,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // Screenshot control for webinars takes an int level. The conference variants use a
        // boolean flag instead.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarScreenShot(conf_id, level)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarChat(String conf_id, int mode,
                                         YsCallback<BaseResponse<MtConference>> callback) {
        // The chat mode is an int code passed unchanged to the webinar chat endpoint.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarChat(conf_id, mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceInsideScreenShot(String conf_id, boolean flag,
                                           YsCallback<BaseResponse<MtConference>> callback) {
        // Boolean switch for inside screenshots, kept apart from setConferenceScreenShot.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceInsideScreenShot(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceExternalWaitingRoomState(String conf_id, int code,
                                         YsCallback<BaseResponse<MtConference>> callback) {
        // External waiting-room state as an int code, matching the int used by the inside
        // waiting-room setter.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceExternalWaitingRoomState(conf_id, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceWaterMark(String conf_id, boolean flag,
                                            YsCallback<BaseResponse<MtConference>> callback) {
        // General watermark flag for a conference, separate from the inside watermark setter.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceWaterMark(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceScreenShot(String conf_id, boolean flag,
                                            YsCallback<BaseResponse<MtConference>> callback) {
        // General screenshot flag for a conference. The callback receives the updated
        // MtConference.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceScreenShot(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void setConferenceShareScreen(String conf_id, boolean flag,
                                            YsCallback<BaseResponse<MtConference>> callback) {
        // Boolean switch that allows or blocks screen sharing in the conference.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceShareScreen(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceCorpExternalMemberLimit(String conf_id, int count,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // The count is sent as is, with no range check on the client. Zero or negative values are
        // left to the server to accept or reject.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceCorpExternalMemberLimit(conf_id, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarCorpExternalMemberLimit(String conf_id, int count,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // Webinar counterpart of the corporation external member limit. The count is also sent
        // unchecked.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarCorpExternalMemberLimit(conf_id, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void setConferenceExternalMemberLimit(String conf_id, int count,
                                         YsCallback<BaseResponse<MtConference>> callback) {
        // Sets the external member limit for a conference. The int count goes straight to the
        // endpoint.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceExternalMemberLimit(conf_id, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void setWebinarExternalMemberLimit(String conf_id, int count,
                                          YsCallback<BaseResponse<MtConference>> callback) {
        // Webinar version of the external member limit, with the same unchecked int count.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarExternalMemberLimit(conf_id, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setConferenceMemberSensitiveState(String conf_id, boolean flag,
                                           YsCallback<BaseResponse<MtConference>> callback) {
        // Boolean switch for member sensitive state. It is the same field that createConference
        // sends from member_sensitive_state.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceMemberSensitiveState(conf_id, flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void setConferenceMembers(String conf_id, String combined_keys,
                                              YsCallback<BaseResponse> callback) {
        // Sets members by a combined_keys string. The callback receives only an untyped
        // BaseResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setConferenceMembers(conf_id, combined_keys)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getExternalMembers(String conf_id,
                                          YsCallback<BaseResponse<MtExternalMemberResponse>> callback) {
        // Fetches the conference's external members as MtExternalMemberResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getExternalMembers(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    /**
     * Puts an inner callback between the request and the caller so that the member list can be
     * changed before the caller sees it. Errors are passed straight on. Successful and failed
     * responses both go to callback.onNext, so the caller still has to check succeed().
     */
    public static void getMemberList(String conf_id,
                                     YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getConferenceMembers(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<BaseResponse<ArrayList<MtGetMemberBean>>>() {
                    @Override
                    public void onError(Throwable tr) {
                        callback.onError(tr);
                    }

                    @Override
                    public void onNext(BaseResponse<ArrayList<MtGetMemberBean>> value) {

                        // The list is changed only when the call succeeded and the data is
                        // non-null. Otherwise the response is forwarded exactly as it arrived.
                        if (value.succeed() && value.data != null) {
                            boolean hasHost = false;
                            // The first pass only detects whether any member already has role 2.
                            // If one does, no role is changed.
                            for (MtGetMemberBean backup : value.data) {
                                if (backup.role == 2) {
                                    hasHost = true;
                                    break;
                                }
                            }
                            //没有host 要强制提升一个
                            if (!hasHost) {
                                // Only the first role-1 member is promoted. For example, roles [0,
                                // 1, 1] become [0, 2, 1]. A list with no role-1 member, or an
                                // empty list, stays unchanged.
                                for (MtGetMemberBean normal : value.data) {
                                    if (normal.role == 1) {
                                        normal.role = 2;
                                        break;
                                    }
                                }
                            }


                        }

                        // The list is modified in place, so the object the caller receives is the
                        // same one that was mutated.
                        callback.onNext(value);
                    }
                });


    }

    public static void getInvitedAudienceList(String conf_id, String keyword, int page_no, int page_size,
                                         YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>> callback) {
        // Passes the caller's own page size, unlike the methods above with a fixed 20. The results
        // are post-processed before they reach the caller.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getInvitedAudienceList(conf_id, keyword, page_no, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                    @Override
                    public void onError(Throwable tr) {
                        // The base class's onError runs before the caller's, so whatever
                        // YsCallback does by default happens first.
                        super.onError(tr);
                        callback.onError(tr);
                    }

                    @Override
                    public void onNext(BaseResponse<MtWebinarGetMemberBeanResponse> value) {
                        // Items are rewritten only for a successful response with non-null data
                        // and a non-empty item list.
                        if (value.succeed() && value.data != null) {//观众接口特殊处理 外部成员单独标记member_type
                            if (value.data.items != null && !value.data.items.isEmpty()) {
                                for (MtGetMemberBean bean : value.data.items) {
                                    // A member counts as external if it has no account or if its
                                    // invitee_id is null or empty. In either case member_type is
                                    // set to 3.
                                    if (bean.account == null || TextUtils.isEmpty(bean.invitee_id)) {//外部成员
                                        bean.member_type = 3;
                                        // A fresh MtAccount replaces the old one, and only
                                        // cert_status and ip_area are copied over. Any other field
                                        // of the old account object is dropped.
                                        MtAccount account = new MtAccount();
                                        if (bean.account != null) {
                                            account.cert_status = bean.account.cert_status;
                                            account.ip_area = bean.account.ip_area;
                                        }
                                        bean.account = account;
                                        // The phone number shown for external members comes from
                                        // mobileOriginal, written into the new account.
                                        bean.account.mobile = bean.mobileOriginal;
                                    }
                                }
                            }

                        }
                        // The response is forwarded after the rewrite, or unchanged when the call
                        // failed.
                        callback.onNext(value);
                    }
                });
    }

    /**
     * Does the same external-member marking as getInvitedAudienceList, for the guest list. It then
     * applies the role overrides and the same host promotion as getMemberList.
     */
    public static void getInvitedGuestList(String conf_id, String keyword, int page_no, int page_size,
                                                 YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getInvitedGuestList(conf_id, keyword, page_no, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                    @Override
                    public void onError(Throwable tr) {
                        // As in the audience list, the base onError runs first and then the
                        // caller's.
                        super.onError(tr);
                        callback.onError(tr);
                    }

                    @Override
                    public void onNext(BaseResponse<MtWebinarGetMemberBeanResponse> value) {
                        if (value.succeed() && value.data != null) {//成员接口特殊处理 外部成员单独标记member_type，并按邀请角色设置role
                            if (value.data.items != null && !value.data.items.isEmpty()) {
                                for (MtGetMemberBean bean : value.data.items) {
                                    // Uses the same external-member test and account rebuild as
                                    // getInvitedAudienceList, so external guests look the same in
                                    // both lists.
                                    if (bean.account == null || TextUtils.isEmpty(bean.invitee_id)) {//外部成员
                                        bean.member_type = 3;
                                        MtAccount account = new MtAccount();
                                        if (bean.account != null) {
                                            account.cert_status = bean.account.cert_status;
                                            account.ip_area = bean.account.ip_area;
                                        }
                                        bean.account = account;
                                        bean.account.mobile = bean.mobileOriginal;
                                    }
                                    // The invitee_role is applied first and the webinar_role
                                    // second, so webinar_role wins when both are set. For example,
                                    // invitee_role 3 with webinar_role 5 gives role 5, while a
                                    // null webinar_role keeps 3.
                                    if (bean.invitee_role != null) {
                                        bean.role = bean.invitee_role;
                                    }
                                    if (bean.webinar_role != null) {
                                        bean.role = bean.webinar_role;
                                    }
                                }

                                //没有host 要强制提升一个
                                boolean hasHost = false;
                                // The host check runs only after all role overrides, so it sees
                                // the final roles. A member promoted by webinar_role is counted as
                                // the host.
                                for (MtGetMemberBean backup : value.data.items) {
                                    if (backup.role == 2) {
                                        hasHost = true;
                                        break;
                                    }
                                }

                                if (!hasHost) {
                                    for (MtGetMemberBean normal : value.data.items) {
                                        if (normal.role == 1) {
                                            normal.role = 2;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The caller receives the mutated response, or the untouched one when the
                        // call failed or the list was empty.
                        callback.onNext(value);
                    }
                });
    }

    public static void getConferenceLogMembers(String conf_id, String member_status, int member_type,
                                          int page_no, YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>> callback) {
        // Paged by page_no only, with the member_status and member_type filters sent unchanged. No
        // post-processing is done.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getConferenceLogMembers(conf_id, member_status, member_type, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    /**
     * Like the invited lists, this rewrites members before forwarding them, but the external test
     * differs and host promotion depends on the invitee_role argument.
     */
    public static void getWebinarLogMembers(String conf_id, String member_status, int invitee_role,
                                                int member_type, int page_no,
                                                YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getWebinarLogMembers(conf_id, member_status, invitee_role, member_type, page_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<BaseResponse<MtWebinarGetMemberBeanResponse>>() {
                    @Override
                    public void onError(Throwable tr) {
                        // The base onError runs before the caller's onError.
                        super.onError(tr);
                        callback.onError(tr);
                    }

                    @Override
                    public void onNext(BaseResponse<MtWebinarGetMemberBeanResponse> value) {
                        if (value.succeed() && value.data != null) {
                            if (value.data.items != null && !value.data.items.isEmpty()) {
                                for (MtGetMemberBean bean : value.data.items) {
                                    // Only a missing account marks a member as external here; an
                                    // empty invitee_id does not. Since no account existed, a new
                                    // MtAccount is created with just the mobile set from
                                    // mobileOriginal.
                                    if (bean.account == null) {
                                        bean.member_type = 3;
                                        bean.account = new MtAccount();
                                        bean.account.mobile = bean.mobileOriginal;
                                    }
                                }
                                // When the query's invitee_role is 6, no host is promoted. Any
                                // other value runs the same first-role-1-to-role-2 promotion as
                                // getMemberList.
                                if (invitee_role != 6) {
                                    boolean hasHost = false;
                                    for (MtGetMemberBean backup : value.data.items) {
                                        if (backup.role == 2) {
                                            hasHost = true;
                                            break;
                                        }
                                    }
                                    //没有host 要强制提升一个
                                    if (!hasHost) {
                                        for (MtGetMemberBean normal : value.data.items) {
                                            if (normal.role == 1) {
                                                normal.role = 2;
                                                break;
                                            }
                                        }
                                    }

                                }

                            }
                        }
                        // The response is forwarded after any rewrite. Failures go through onNext
                        // as well, so the caller must check succeed().
                        callback.onNext(value);
                    }
                });
    }

    public static void stopConference(String conf_id,
                                    YsCallback<BaseResponse> callback) {
        // Ends the conference by id. The callback receives an untyped BaseResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .stopConference(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);

    }

    public static void kickoutMember(String conf_id, String combined_key, boolean kick_out,
                                     YsCallback<BaseResponse> callback) {
        // The kick_out flag is passed unchanged with the target's combined_key.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .kickoutMember(conf_id, combined_key, kick_out)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void moveMembersToWaitingRoom(String conf_id, String memberKeys,
                                    YsCallback<BaseResponse> callback) {
        // memberKeys is a single string sent unchanged. Its format must match what the endpoint
        // expects.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .moveMembersToWaitingRoom(conf_id, memberKeys)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    public static void exitRoom(String conf_id,
                                     YsCallback<BaseResponse> callback) {
        // Leaves the room by conference id. The server's answer reaches the callback on the main
        // thread.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .exitRoom(conf_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    public static void getRoomEnterLogs(int page_no, int state,
                                        YsCallback<BaseResponse<MtRoomEnterLogsResponseData>> callback) {
        // Calls getMyConferenceLogs with the page number first and the state filter second, the
        // same order this method declares them.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getMyConferenceLogs(page_no, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void deleteMyConferenceLog(String key,
                                      YsCallback<BaseResponse> callback) {
        // Deletes one entry from the caller's conference log by key.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .deleteMyConferenceLog(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    //提交反馈，并把日志文件夹压缩成zip后上传
    public static void uploadFile(String feedback, final String folderPath, final String zipPath, YsCallback<Boolean> callback) {
        //1、上传文件之前，先获取到文件上传token
        RetrofitManager.getInstance().create(VcsApi3.class)
                .submitFeedback(feedback, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<BaseResponse<MtFileToken>, ObservableSource<Boolean>>() {
                    // This flatMap runs on an IO thread because of observeOn(io) before it, so
                    // zipping and the blocking upload stay off the main thread. Only after it does
                    // observeOn(main) deliver the Boolean to the callback. Of the two subscribeOn
                    // calls, the first one (closest to the source) decides where the submit
                    // request runs.
                    @Override
                    public ObservableSource<Boolean> apply(BaseResponse<MtFileToken> response) throws Exception {
                        // A failed feedback submit returns false and skips zipping and upload. A
                        // submit without logs (null folderPath) returns true right after it
                        // succeeds.
                        if (!response.succeed()) return Observable.just(false);
                        //如果不需要上传log
                        if (folderPath == null) return Observable.just(true);
                        // If zipping throws, apply throws, and the caller gets onError instead of
                        // a false value. Errors from the upload itself are caught inside
                        // uploadFileToCloud and come back as false.
                        ZipUtils.zipFolder(folderPath, zipPath);//log文件压缩成zip包
                        //2、拿到token后，就可以把文件上传到服务器了
                        return Observable.just(uploadFileToCloud(response.data, new File(zipPath)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Convenience form that starts at offset 0 and calls the four-argument chunk method on the
     * signed-in endpoint.
     */
    public static MtAddFileResponse addFile(String feedback, final String zipPath, int index) {
        return addFileChunk(feedback, zipPath, index, 0);
    }

    /**
     * The overload with a messageId goes to the anonymous-file endpoint at offset 0, not the
     * signed-in one.
     */
    public static MtAddFileResponse addFile(String feedback, final String zipPath, int index, String messageId) {
        return addFileChunk(feedback, zipPath, index, 0, messageId);
    }

    /**
     * Runs synchronously with execute(), so it blocks the calling thread and must not be called on
     * the Android main thread. It returns null on any failure.
     */
    public static MtAddFileResponse addFileChunk(String feedback, final String zipPath, int index, long offset) {
        MtAddFileResponse fileResponse = null;
        try {
            // A null body from the server makes response.data throw, which the catch below turns
            // into a null return, just like a network or parse error.
            BaseResponse<MtAddFileResponse> response = RetrofitManager.getInstance().create(VcsApi3.class)
                    .addFile(feedback, zipPath, index, offset)
                    .execute()
                    .body();
            fileResponse = response.data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileResponse;
    }

    /**
     * Anonymous counterpart of addFileChunk. It is also blocking, and it also returns null when
     * the call fails or the body is null.
     */
    public static MtAddFileResponse addFileChunk(String feedback, final String zipPath, int index, long offset, String messageId) {
        MtAddFileResponse fileResponse = null;
        try {
            BaseResponse<MtAddFileResponse> response = RetrofitManager.getInstance().create(VcsApi3.class)
                    .addAnonymousFile(feedback, zipPath, index, offset, messageId)
                    .execute()
                    .body();
            // An exception here leaves fileResponse null, so the result matches the explicit
            // return null in the other overload.
            fileResponse = response.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileResponse;
    }

    /**
     * Expects a non-null response, as returned by addFile or addFileChunk; a null response would
     * throw here, since nothing is checked. It blocks for as long as the chosen upload takes.
     */
    public static boolean uploadFileByResponse(MtAddFileResponse response, File zipFile) {
        // A response already marked finished needs no upload and counts as success at once.
        if (response.finished) {
            return true;
        }
        // fileModel 1 selects the local upload, which takes an MtFileInfoCr built from this
        // response's finished, fileinfo and fileModel values. Any other value uses the cloud
        // upload with the response's token.
        if (response.fileModel == 1) {
            MtFileInfoCr fileInfoCr = new MtFileInfoCr();
            fileInfoCr.finished = response.finished;
            fileInfoCr.fileinfo = response.fileinfo;
            fileInfoCr.fileModel = response.fileModel;
            return uploadFileToLocal(fileInfoCr, zipFile);
        } else {
            return uploadFileToCloud(response.token, zipFile);
        }
    }

    /**
     * Blocking upload of one file as a multipart form built from the token's fields. It returns
     * true only for an HTTP 200, and false for any other status or any exception, including a null
     * token.
     */
    public static boolean uploadFileToCloud(MtFileToken token, File zipFile) {
        boolean success = false;
        try {
            // The token's fields go in as form parts before the file. success_action_status is
            // turned into a string by concatenation, so a numeric 201 becomes "201".
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("AWSAccessKeyId", token.AWSAccessKeyId)
                    .addFormDataPart("acl", token.acl)
                    .addFormDataPart("key", token.key)
                    .addFormDataPart("success_action_status", "" + token.success_action_status)
                    .addFormDataPart("Policy", token.Policy)
                    .addFormDataPart("Signature", token.Signature);

            // The whole file is wrapped as a request body, and its file name becomes the file
            // part's filename.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);//将log文件转成MultipartBody.Part类型，用于上传文件
            builder.addFormDataPart("file", zipFile.getName(), body);
            // The parts are taken out of the built form so the endpoint can receive them as a list
            // along with the token's url.
            List<MultipartBody.Part> parts = builder.build().parts();//写文件到服务器时，需要将表单内容加进去

            // A new Retrofit and OkHttp client is built for each upload, with HeaderInterceptor
            // and 20-second connect and read timeouts. Nothing here is cached or reused between
            // uploads.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppSettings.getHost())
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(new HeaderInterceptor())
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))//json
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//rxjava2转换工厂
                    .build();

            // Only the HTTP status code is read. The response body is never parsed, so a body that
            // fails to convert does not affect the result.
            int code = retrofit
                    .create(VcsApi3.class)
                    .uploadFileToUrl(token.url, parts)
                    .execute().code();
            Logger.d("uploadFileCloud===code:" + code);
            // Only exactly 200 counts as success. A 201 or 204, for example, returns false.
            if (code == 200) success = true;
        } catch (Exception e) {
            // Failures are printed and logged as errors, then reported as false, so the caller
            // never sees the exception itself.
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        return success;
    }

    /**
     * Blocking upload to the service's own host. The file is sent with a "cr" part holding
     * fileInfoCr as JSON, and the request is signed by a custom interceptor. It returns true only
     * when the status is 200.
     */
    public static boolean uploadFileToLocal(MtFileInfoCr fileInfoCr, File zipFile) {
        boolean success = false;
        try {
            // The cr part is produced by the same JsonUtils.toJson(fileInfoCr) call that the
            // signature uses, so the signed text and the sent text match as long as fileInfoCr
            // does not change in between.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cr", JsonUtils.toJson(fileInfoCr));

            // The file is added after cr, under its own file name.
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);//将log文件转成MultipartBody.Part类型，用于上传文件
            builder.addFormDataPart("file", zipFile.getName(), body);
            List<MultipartBody.Part> parts = builder.build().parts();//写文件到服务器时，需要将表单内容加进去

            // This client uses its own signing interceptor instead of HeaderInterceptor, with the
            // same 20-second timeouts as the cloud upload.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppSettings.getHost())
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {

                                // Builds a copy of the request with the app id and, when present,
                                // the token headers. A request with a body also gets an HMAC
                                // signature over the sorted parameters. The original request is
                                // left as it was.
                                private Request signRequest(Request request) {
                                    Request.Builder builder = request.newBuilder();
                                    builder.addHeader("Accept", "application/json");
                                    builder.addHeader("vcs-appid", EzmHelper.getInstance().getAppId());
                                    // If there is no token, the vcs-token header is left out
                                    // instead of being sent empty.
                                    if (EzmHelper.getInstance().getToken() != null) {
                                        builder.addHeader("vcs-token", EzmHelper.getInstance().getToken());
                                    }
                                    // The signature is added only when the request has a body. A
                                    // request without a body would go out with only the Accept,
                                    // app id and token headers.
                                    if (request.body() != null) {
                                        List<String> paramList = new ArrayList<>();
                                        // Only appid and the cr JSON are signed. The file bytes
                                        // and the vcs-token header are not part of the signed
                                        // string.
                                        paramList.add("appid=" + EzmHelper.getInstance().getAppId());//转成url时，参数必须按照字母排序
                                        paramList.add("cr=" + JsonUtils.toJson(fileInfoCr));

                                        // Sorting uses the same comparator as
                                        // MtRequestInterceptor, so this signed string follows the
                                        // rule used for the other signed requests.
                                        Collections.sort(paramList, MtRequestInterceptor.paramComparator);//规则排序
                                        StringBuilder sb = new StringBuilder();
                                        for (String param : paramList) sb.append(param).append("&");
                                        // The last trailing '&' is removed. The list always has
                                        // two entries, so the builder is never empty here. For
                                        // example, appid=A and cr=J give "appid=A&cr=J" if the
                                        // comparator keeps that order.
                                        sb.deleteCharAt(sb.length() - 1);

                                        String orgData = sb.toString();
                                        Logger.d("uploadFileLocal签名串:" + orgData);
                                        // HMAC-SHA1 over the joined string, keyed with the app
                                        // key. Both the input string and the signature are written
                                        // to the debug log.
                                        String sign = HmacSha1Util.hmacSha1(orgData, EzmHelper.getInstance().getAppKey());
                                        Logger.d("uploadFileLocal签名结果:" + sign);
                                        builder.addHeader("vcs-signature", sign);
                                    }

                                    Request request2 = builder.build();
                                    // Failures while logging are swallowed, so a logging problem
                                    // cannot stop the upload.
                                    try {
                                        HttpLogger.logRequest(request2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return request2;
                                }

                                // The request is signed each time the interceptor runs, and then
                                // only 200 responses are rewritten.
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();
                                    Response response = chain.proceed(signRequest(request));
                                    //上传成功时，把响应体换成统一格式的BaseResponse
                                    if (response.code() == 200) {
                                        // The original content type is kept, so the converter sees
                                        // the same media type for the new JSON body.
                                        MediaType contentType = response.body().contentType();
                                        BaseResponse baseResponse = new BaseResponse();
                                        baseResponse.code = "200";
                                        String json = new Gson().toJson(baseResponse);
                                        ResponseBody responseBody = ResponseBody.create(contentType, json);
                                        // The original body is closed before it is replaced so
                                        // that the connection is released. After this, only the
                                        // new body is read.
                                        response.body().close();
                                        response = response.newBuilder()
                                                .body(responseBody)
                                                .build();
                                    }
                                    // Any response other than 200 is passed on untouched, and the
                                    // caller then turns its code into false.
                                    return response;
                                }
                            })
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))//json
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//rxjava2转换工厂
                    .build();

            // As with the cloud upload, only the status code decides the result. Because the
            // interceptor changes only the body, that code is still the server's real status.
            int code = retrofit
                    .create(VcsApi3.class)
                    .uploadFile(parts)
                    .execute().code();
            Logger.d("uploadFileLocal===code:" + code);
            // A status other than 200, or any exception, returns false. Unlike the cloud path, the
            // exception is only printed and not sent to Logger.error.
            if (code == 200) success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static void lockRoom(String key, boolean setting,
                                         YsCallback<BaseResponse> callback) {
        // The key and the boolean lock setting are sent as given. The callback receives an untyped
        // BaseResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .lockRoom(key, setting)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void recoverRoomHost(String meetingNumber, String uuid, YsCallback<BaseResponse> callback) {
        // A null is always passed as the endpoint's third argument. Callers cannot supply it
        // through this method.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .recoverRoomHost(meetingNumber, uuid, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRoomMoveHost(String meetingNumber, String uuid, String nickname, YsCallback<BaseResponse> callback) {
        // Moves the host role to the member given by uuid, with their nickname sent along.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setRoomMoveHost(meetingNumber, uuid, nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRoomUnionHost(String meetingNumber, String uuid, String nickname, boolean setting, YsCallback<BaseResponse> callback) {
        // The boolean is turned into 1 or 0 for the endpoint. For example, setting true sends 1 to
        // make the member a joint host.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setRoomUnionHost(meetingNumber, uuid, nickname, setting ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getCallInfo(YsCallback<BaseResponse<MtCallInfo>> callback) {
        // Calls fetchCallShow with no arguments and parses the result as MtCallInfo.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .fetchCallShow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getLineGroups(YsCallback<BaseResponse<MtBaseListData<MtLineGroup>>> callback) {
        // Returns the line groups as an MtBaseListData list. No paging parameters are sent.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getLineGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Each ExceptionLog getter is read once when the call is built. The int client type is turned
     * into a string by concatenation, so 3 becomes "3".
     */
    public static void uploadExceptionLog(ExceptionLog exceptionLog, YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class)
                .addExceptionLog(exceptionLog.getApp_name(),
                        exceptionLog.getApp_version(),
                        exceptionLog.getMeeting_sdk(),
                        exceptionLog.getClient_type() + "",
                        exceptionLog.getAccount_id(),
                        exceptionLog.getAccount_nickname(),
                        exceptionLog.getConf_no(),
                        exceptionLog.getEnter_time()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void agreeWaiting(String conf_id, String combined_key, YsCallback<BaseResponse> callback) {
        // agreeWaiting and agreeWaitingAlways share one endpoint and differ only in the code, 1 or
        // 2. The refuse methods below use a second endpoint with 3 and 4. Keep these four codes in
        // step when changing either endpoint.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .agreeWaitingRoomAudit(conf_id, combined_key, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void agreeWaitingAlways(String conf_id, String combined_key, YsCallback<BaseResponse> callback) {
        // Same audit endpoint as agreeWaiting, with code 2.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .agreeWaitingRoomAudit(conf_id, combined_key, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void refuseWaiting(String conf_id, String combined_key, YsCallback<BaseResponse> callback) {
        // Refusal uses its own endpoint, with code 3 for a single refusal.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .refuseWaitingRoomAudit(conf_id, combined_key, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void refuseWaitingAlways(String conf_id, String combined_key, YsCallback<BaseResponse> callback) {
        // Code 4 on the refuse endpoint, paired with refuseWaiting's 3.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .refuseWaitingRoomAudit(conf_id, combined_key, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void startManualRecording(String conf_id, String inner_key, String target, int style_type, String nickname, String from_rid, String media_type,
                                        YsCallback<BaseResponse> callback) {
        // All seven recording parameters are forwarded in the order they are declared. style_type
        // is the only int.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .startManualRecording(conf_id, inner_key, target, style_type, nickname, from_rid, media_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void updateRecordingLayout(String conf_id, String inner_key, String nickname, String combined_keys, YsCallback<BaseResponse> callback) {
        // Unlike the rest of the class, the result is observed on an IO thread, so the callback
        // runs off the main thread and must post any UI work itself.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .updateRecordingLayout(conf_id, inner_key, nickname, combined_keys)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(callback);
    }

    public static void stopManualRecording(String inner_key, String recordId, String from_rid, YsCallback<BaseResponse> callback) {
        // Stops a recording by its recordId, together with the inner key and from_rid, the same
        // kind of value startManualRecording sends.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .stopManualRecording(inner_key, recordId, from_rid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRecordingResolution(String inner_key, int image_size, YsCallback<BaseResponse> callback) {
        // image_size is an int code sent unchanged.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setRecordingResolution(inner_key, image_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void uploadMcuExceptions(String real_key, String aspect_ratio, String max_count, String recording_remarks, YsCallback<BaseResponse> callback) {
        // All four values are strings, including max_count, so numbers must be formatted by the
        // caller.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .uploadMcuExceptions(real_key, aspect_ratio, max_count, recording_remarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The audience and guest lists are serialised to JSON strings first. The call is then built on
     * a raw Observable, so the generic type is not checked at compile time and the callback type
     * has to match what the endpoint really returns.
     */
    public static void createWebinar(MtWebinarBody createBody, YsCallback<BaseResponse<MtConference>> callback) {
        String audience_members = JsonUtils.toJson(createBody.audience_members);
        String guests_members = JsonUtils.toJson(createBody.guests_members);
        VcsApi3 vcsApi3 = RetrofitManager.getInstance().create(VcsApi3.class);
        // The order is fixed by the endpoint's parameter list, not by MtWebinarBody. Adding or
        // moving a field means editing this call and updateWebinar separately.
        Observable observable = vcsApi3.createWebinar(createBody.access_pwd, audience_members, guests_members,
                createBody.webinar_screen_shot, createBody.webinar_chat, createBody.access_wl, createBody.begin_at, createBody.content,
                createBody.corp_external_member_limit, createBody.corp_id, createBody.duration, createBody.external_member_limit,
                createBody.external_waiting_room_state, createBody.inside_waiting_room_state, createBody.member_sensitive_state,
                createBody.movehost_state, createBody.mute, createBody.password, createBody.title, createBody.type, createBody.water_mark);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Same JSON conversion as createWebinar, plus conf_id, add_duration and start. It leaves out
     * fields that creation sends, such as corp_id, type and the waiting-room states.
     */
    public static void updateWebinar(MtWebinarBody createBody, YsCallback<BaseResponse<MtConference>> callback) {
        String audience_members = JsonUtils.toJson(createBody.audience_members);
        String guests_members = JsonUtils.toJson(createBody.guests_members);
        RetrofitManager.getInstance().create(VcsApi3.class)
                .updateWebinar(createBody.conf_id, createBody.access_pwd, audience_members, guests_members,
                        createBody.webinar_screen_shot, createBody.webinar_chat, createBody.access_wl, createBody.begin_at,
                        createBody.content, createBody.corp_external_member_limit, createBody.duration, createBody.add_duration,
                        createBody.external_member_limit, createBody.member_sensitive_state, createBody.mute,
                        createBody.password, createBody.title, createBody.water_mark, createBody.start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getAudienceList(String conf_id, String status, int page_no, int page_size,
                                       YsCallback<BaseResponse<MtBaseListData<MtAudience>>> callback) {
        // Paged audience list with a status filter. The caller chooses both page_no and page_size.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getAudienceList(conf_id, status, page_no, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getAudienceListBySearch(String conf_id, String status, int page_no, int page_size, String nickname,
                                               YsCallback<BaseResponse<MtBaseListData<MtAudience>>> callback) {
        // Like getAudienceList, with an added nickname filter for searching.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getAudienceListByNickname(conf_id, status, page_no, page_size, nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarInvitationLink(String inner_key, YsCallback<BaseResponse<String>> callback) {
        // The result is typed as BaseResponse<String>. getWebinarInvitationLink returns an untyped
        // BaseResponse from a different endpoint.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarInvitationLink(inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setWebinarRole(String conf_id, String combined_key, int role, YsCallback<BaseResponse> callback) {
        // Sets one member's webinar role, identified by combined_key. The int role is forwarded
        // unchanged.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setWebinarRole(conf_id, combined_key, role)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void raiseWebinarHand(String conf_id, int aready, YsCallback<BaseResponse> callback) {
        // The aready int is forwarded as given.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .raiseWebinarHand(conf_id, aready)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRoomSummaryOpen(String inner_key, YsCallback<BaseResponse> callback) {
        // Always sends 0 as the first argument, together with the inner key.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setRoomSummaryOpen(0, inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRoomSummaryState(int type, String inner_key, YsCallback<BaseResponse> callback) {
        // Always sends 1 as the second argument, after the caller's type.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setRoomSummaryState(type, 1, inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setSummaryAccountDefault(int page_no, int page_size, YsCallback<BaseResponse> callback) {
        // Despite the "set" name, this sends only paging values. The callback receives an untyped
        // BaseResponse.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .setSummaryAccountDefault(page_no, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    //获取会议总结个人配置
    public static void getSummaryDefault(YsCallback<BaseResponse<SummaryDefault>> callback) {
        // Reads the user's summary defaults with no arguments and parses them as SummaryDefault.
        RetrofitManager.getInstance().create(VcsApi3.class).getSummaryDefault()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The automatic-summary state comes back as a bare Integer inside BaseResponse.
     */
    public static void getSummaryAutoState(YsCallback<BaseResponse<Integer>> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class).getSummaryAutoState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Counterpart of getSummaryAutoState. The int state is sent unchanged.
     */
    public static void setSummaryAutoOpen(int state, YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class).setSummaryAutoOpen(state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Always sends 1 with the inner key, so this method can only set that single value.
     */
    public static void setRoomSpeechState(String inner_key, YsCallback<BaseResponse> callback) {
        RetrofitManager.getInstance().create(VcsApi3.class).setRoomSpeechState(inner_key, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void setRegistrationState(String inner_key, String conf_no, int role, YsCallback<BaseResponse> callback) {
        // Passes the inner key, conference number and int role straight through.
        RetrofitManager.getInstance().create(VcsApi3.class).setRegistrationState(inner_key, conf_no, role)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void submitMeetingForm(Map<String, String> map, YsCallback<BaseResponse> callback) {
        // The caller's map is handed over as the request's fields. Any key added to the map is
        // sent, so the caller decides the full form content.
        RetrofitManager.getInstance().create(VcsApi3.class).uploadRegistration(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    // 获取超链接会议信息
    public static void getHyperLinkMeeting(String body, YsCallback<BaseResponse<HyperLinkMeetBean>> callback) {
        // The body string goes unchanged to the room share link endpoint, and the answer is parsed
        // as HyperLinkMeetBean.
        RetrofitManager.getInstance().create(VcsApi3.class).getRoomShareLink(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getWebinarInvitationLink(String inner_key, YsCallback<BaseResponse> callback) {
        // Reads the invitation link that setWebinarInvitationLink sets. The result is untyped, so
        // the caller must pull the link out of the BaseResponse itself.
        RetrofitManager.getInstance().create(VcsApi3.class).getWebinarInvitationLink(inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getCertState(String conf_id, String inner_key, YsCallback<BaseResponse<ResponseCertState>> callback) {
        // Calls getRoomMemberState with the conference id and inner key, and parses the answer as
        // ResponseCertState.
        RetrofitManager.getInstance().create(VcsApi3.class).getRoomMemberState(conf_id, inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void applyFraudUnban(String inner_key, YsCallback<BaseResponse<Integer>> callback) {
        // The second argument is always "0". The Integer result is returned to the callback as
        // given.
        RetrofitManager.getInstance().create(VcsApi3.class).applyFraudUnban(inner_key, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void getRecordViewPermission(String inner_key,
                                               YsCallback<BaseResponse<RecordViewPermission>> callback) {
        // Asks whether recordings may be viewed for the given inner key, and returns a
        // RecordViewPermission.
        RetrofitManager.getInstance().create(VcsApi3.class)
                .getRecordViewPermission(inner_key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

}
