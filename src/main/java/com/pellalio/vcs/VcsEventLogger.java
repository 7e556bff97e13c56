/*
 * Builds meeting analytics records and queues them with VCSLoggerManager. Callers set the
 * conference log id, trace id, member id and user name in static fields; each log method then
 * creates a VCSLoggerItemModel with a module name, an event type, a body and sometimes a severity,
 * and appendLogger stamps the stored ids plus the current account id onto it. The fill methods
 * apply the same stored state to models built elsewhere. All state is static and shared by every
 * caller, so values set for one meeting stay until replaced or cleared.
 */
package com.pellalio.vcs;

import android.text.TextUtils;

import com.pellalio.vcs.bean.MetricInfo;
import com.pellalio.vcs.log.VCSLoggerItemModel;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.pellalio.vcs.log.VCSMetricItemModel;
import com.pellalio.vcs.log.VCSRedirectItemModel;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.ui.presenter.SharePicController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VCS业务埋点统一工具类
 * VCS视频会议事件统计打点工具
 *
 */
public class VcsEventLogger {

    /**
     * Public, so it can also be read or written directly without going through setConfLogId.
     */
    public static String confLogId;
    private static String traceId;
    private static String memberId;
    private static String userName;

    public static void setConfLogId(String id) {
        confLogId = id;
    }

    public static void setTraceId(String id) {
        traceId = id;
    }

    /**
     * Resets only the conference and trace ids; member id and user name keep their last values
     * until set again.
     */
    public static void clearIds() {
        confLogId = null;
        traceId = null;
    }

    /**
     * Also written into the room number of metric models by fillMetricModel.
     */
    public static void setMemberId(String id) {
        memberId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    // ==================== 公共字段填充 ====================

    public static VCSLoggerItemModel fillCommonFields(VCSLoggerItemModel model) {
        // A null model is replaced with a fresh one, so the result is never null; the five fields
        // set below overwrite any values the model already had.
        if (model == null) {
            model = new VCSLoggerItemModel();
        }
        model.setConf_log_id(confLogId);
        model.setTrace_id(traceId);
        model.setMid(memberId);
        model.setUname(userName);
        // The account id is read from getAccountData().account at call time instead of being kept
        // in a static field like the other ids.
        model.setUid(EzmHelper.getInstance().getAccountData().account.id);
        return model;
    }

    public static VCSMetricItemModel fillMetricModel(VCSMetricItemModel model) {
        if (model == null) {
            model = new VCSMetricItemModel();
        }
        model.setUid(EzmHelper.getInstance().getAccountData().account.id);
        model.setConf_log_id(confLogId);
        model.setTrace_id(traceId);
        // The metric model's room number is filled from memberId.
        model.setRoom_no(memberId);
        // A null share list is skipped; otherwise every remote share gets the same image mode and
        // stream-load flag, read from SharePicController at fill time.
        if (model.getRemote_shares() != null) {
            for (MetricInfo.RemoteShare share : model.getRemote_shares()) {
                share.img_mode = SharePicController.Companion.getReceiveState();
                share.is_load_stream = SharePicController.Companion.getPauseState();
            }
        }


        return model;
    }

    public static VCSRedirectItemModel fillRedirectModel(VCSRedirectItemModel model) {
        if (model == null) {
            model = new VCSRedirectItemModel();
        }
        // Only the conference log id is copied into redirect models, after a null model is
        // replaced with a new one.
        model.setConf_log_id(confLogId);
        return model;
    }

    private static void appendLogger(VCSLoggerItemModel model) {
        // Events are dropped without any record when the account id is null or empty, since
        // TextUtils.isEmpty treats both the same.
        if (!TextUtils.isEmpty(EzmHelper.getInstance().getAccountData().account.id)) {
            model.setConf_log_id(confLogId);
            model.setTrace_id(traceId);
            model.setMid(memberId);
            model.setUname(userName);
            model.setUid(EzmHelper.getInstance().getAccountData().account.id);
            VCSLoggerManager.getInstance().appendLogger(model);
        }
    }

    public static void logSelectMeeting(String meetingRoomNum) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.enter");
        model.setType("select.meeting");
        // String.format writes a null room number as the text "null", so the bracketed part of the
        // body is never empty.
        model.setBody(String.format("选择了会议[%s]", meetingRoomNum));
        appendLogger(model);
    }

    public static void logInputMeetingId(String meetingRoomNum) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.enter");
        model.setType("input.meeting_id");
        model.setBody(String.format("输入了会议ID[%s]", meetingRoomNum));
        appendLogger(model);
    }

    public static void logInputName(String name) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.enter");
        model.setType("input.name");
        model.setBody(String.format("输入了入会姓名[%s]", name));
        appendLogger(model);
    }

    // ==================== 设备控制事件 ====================

    public static void logMicOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.microphone");
        model.setBody("开启了话筒[成功]");
        // Severity 9 here, while the other success events in this group leave the model's default.
        model.setServerity(9);
        appendLogger(model);
    }

    public static void logMicPermissionDenied() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.microphone");
        model.setBody("开启了话筒[麦克风未授权]");
        // The failed attempt keeps the success event type on.microphone and differs only in body
        // and severity 17; every failure variant in this class uses 17.
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logMicDisabledByHost() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.microphone");
        model.setBody("开启了话筒[克风被主持人禁用了]");
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logMicOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.microphone");
        model.setBody("关闭了话筒");
        appendLogger(model);
    }

    public static void logCameraOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.camera");
        model.setBody("开启了摄像[成功]");
        appendLogger(model);
    }

    public static void logCameraBusy() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.camera");
        model.setBody("开启了摄像[正在共享中，暂停使用视频]");
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logCameraPermissionDenied() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.camera");
        model.setBody("开启了摄像[摄像头未授权]");
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logCameraOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.camera");
        model.setBody("关闭了摄像");
        appendLogger(model);
    }

    public static void logBeautyOn(String filterName) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.beauty");
        model.setBody(String.format("开启了美颜[%s]", filterName));
        appendLogger(model);
    }

    public static void logBeautyOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.beauty");
        model.setBody("关闭了美颜");
        appendLogger(model);
    }

    // ==================== 共享控制事件 ====================

    public static void logDesktopShareOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.desktop");
        model.setBody("开启了桌面共享[成功]");
        appendLogger(model);
    }

    public static void logDesktopShareBusy() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.desktop");
        model.setBody("开启了桌面共享[共享中无法发起新的共享]");
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logDesktopShareOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.share.desktop");
        model.setBody("关闭了桌面共享");
        appendLogger(model);
    }

    public static void logWhiteboardOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.whiteboard");
        model.setBody("开启了白板[成功]");
        appendLogger(model);
    }

    public static void logWhiteboardOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.share.whiteboard");
        model.setBody("关闭了白板");
        appendLogger(model);
    }

    public static void logPictureShareOn(String imagePath) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.picture");
        // Plain concatenation, so a null path appears as "null" in the body.
        model.setBody("开启了图片共享[" + imagePath + "]");
        appendLogger(model);
    }

    public static void logPictureShareNoFile() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.picture");
        model.setBody("开启了图片共享[没有选图片]");
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logPictureShareError(String imagePath) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("on.share.picture");
        model.setBody("开启了图片共享[" + imagePath + "]");
        // Type and body match logPictureShareOn for the same path; only severity 17 tells the two
        // records apart.
        model.setServerity(17);
        appendLogger(model);
    }

    public static void logPictureShareOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.op");
        model.setType("off.share.picture");
        model.setBody("关闭了图片共享");
        appendLogger(model);
    }

    // ==================== 静音控制（主持人） ====================

    public static void logSilenceAllStrict() {
        // Host actions use module name room.host; the strict and loose variants differ only in
        // event type and body.
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("on.silence_all_strict");
        model.setBody("开启了全体静音且不允许成员自行解除");
        appendLogger(model);
    }

    public static void logSilenceAllLoose() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("on.silence_all_loose");
        model.setBody("开启了全体静音但允许成员自行解除");
        appendLogger(model);
    }

    public static void logSilenceAllOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("off.silence_all");
        model.setBody("解除了全体静音");
        appendLogger(model);
    }

    public static void logEnterSilenceOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("on.silence_enter");
        model.setBody("开启了入会自动静音");
        appendLogger(model);
    }

    public static void logEnterSilenceSixOn() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("on.silence_enter_six");
        model.setBody("6人以上时启用入会自动静音");
        appendLogger(model);
    }

    public static void logEnterSilenceOff() {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("off.silence_enter");
        model.setBody("关闭了入会自动静音");
        appendLogger(model);
    }

    public static void logMemberSilenced(String userName) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("on.silence_individual");
        model.setBody("静音了成员[" + userName + "]");
        appendLogger(model);
    }

    public static void logMemberUnsilenced(String userName) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("off.silence_individual");
        model.setBody("解静音了成员[" + userName + "]");
        appendLogger(model);
    }

    public static void logTransferEmcee(String userName) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("transfer_emcee");
        model.setBody("转让了主持给[" + userName + "][成功]");
        appendLogger(model);
    }

    public static void logTransferEmceeFailed(String userName, String errorMsg) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("room.host");
        model.setType("transfer_emcee");
        // Success and failure share the type transfer_emcee; the failure puts errorMsg in the
        // second bracket and adds severity 17.
        model.setBody("转让了主持给[" + userName + "][" + errorMsg + "]");
        model.setServerity(17);
        appendLogger(model);
    }

    // ==================== 图片接收 ====================

    public static void logStartReceiveImage(String uid, String uname) {
        // The body is a JSON object string; with Android's JSONObject a null uid or uname removes
        // that key, and a caught JSONException still lets the record go out with whatever keys
        // were put.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("uname", uname);
        } catch (JSONException ignored) {}
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("share_desktop");
        model.setType("start_receive_img");
        model.setBody(body.toString());
        appendLogger(model);
    }

    public static void logReceiveImageSuccess(String uid, String uname, String fileSize) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("uname", uname);
            // The size is stored as the string passed in, not as a number.
            body.put("size", fileSize);
        } catch (JSONException ignored) {}
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("share_desktop");
        model.setType("receive_img_success");
        model.setBody(body.toString());
        appendLogger(model);
    }

    public static void logReceiveImageFail(String uid, String uname) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("uname", uname);
        } catch (JSONException ignored) {}
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("share_desktop");
        model.setType("receive_img_fail");
        model.setBody(body.toString());
        appendLogger(model);
    }

    // ==================== 应用日志 ====================

    public static void logApp(String bodyStr) {
        VCSLoggerItemModel model = new VCSLoggerItemModel();
        model.setMname("app");
        model.setType("log");
        model.setBody(bodyStr);
        // Free-form app entry: the caller's text becomes the body as given, with severity 5.
        model.setServerity(5);
        appendLogger(model);
    }
}
