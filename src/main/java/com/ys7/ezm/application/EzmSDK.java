/*
 * Static entry point holding the SDK's process-wide state: the context, a main-thread Handler,
 * listener and callback references, and beauty-filter setup. init is meant to run first; it stores
 * the context, initializes MMKV, sets up beauty, the app key and id, the VCS server and audio
 * routing, registers an activity lifecycle listener and saves the screen size once. getBusy works
 * out the call or meeting state from the activities that listener reports as running plus the
 * host's lifecycle callback, and logout, hxLogout and isBusyWithToast branch on it. Logout steps
 * are ordered through delayed posts on the main-thread Handler.
 */
package com.ys7.ezm.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.faceunity.core.faceunity.FURenderManager;
import com.faceunity.core.utils.FULogger;
import com.faceunity.ui.FURenderer;
import com.pellalio.vcs.LocaleHelper;
import com.pellalio.vcs.AudioRouterController;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.ListenerHolder;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.RetrofitManager;
import com.pellalio.vcs.Logger;
import com.tencent.mmkv.MMKV;
import com.ys7.ezm.R;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.event.MtExitRoomEvent;
import com.ys7.ezm.event.MtSwitchLanguage;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.strategy.RoomController;
import com.ys7.ezm.strategy.RoomStrategy;
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper;
import com.ys7.ezm.util.MyClazzFormUtil;
import com.ys7.ezm.util.ToastUtils2;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * SDK 主入口类
 */
public class EzmSDK {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private EzmSDK() {}

    /**
     * Set by init only while still null, or replaced by setContext; it is null until one of those
     * runs, and beauty setup and hasCallNotification read it.
     */
    private static Context context;

    /**
     * Created lazily by getEzmHandler; every delayed logout step is posted through it.
     */
    private static Handler ezmHandler;

    /**
     * isDebug ORs this with the DebugConfig flag; init overwrites it from DebugConfig.
     */
    private static boolean debug = false;

    /**
     * Returned by getBusy when no room, incoming-call or media-call activity and no ongoing call
     * is found.
     */
    public static final int BUSY_NONE = 0;
    /**
     * 正在呼出中
     */
    public static final int BUSY_CALLING_OUT = 1;
    /**
     * 呼叫进行中
     */
    public static final int BUSY_CALL_ONGOING = 2;
    /**
     * 正在会议中
     */
    public static final int BUSY_MEETING = 3;
    /**
     * 正在呼入中
     */
    public static final int BUSY_CALLING_IN = 4;

    /**
     * 初始化
     */
    public static void init(Application application, String appKey, String appId,byte[] auth) {
        // A later init call keeps the first context; only setContext replaces it.
        if (context == null) {
            context = application.getApplicationContext();
        }
        // MMKV is initialized on every init call, not just the first.
        MMKV.initialize(application);
        Logger.d("MeetingSDK===init===application:" + application.hashCode());
        // This discards any value given earlier through setDebug.
        debug = DebugConfig.getInstance().isDebug();
        DebugConfig.getInstance().setEcpa(false);
        // The auth bytes stay here until initBeauty consumes them, which can happen after init if
        // setup is skipped below.
        beautyAuth = auth;
        boolean initBeauty = true;
        // Beauty setup is skipped when no token is stored and the package name matches; initBeauty
        // can still be called later, because its guard stays open until a setup succeeds.
        if (TextUtils.isEmpty(AppSettings.getToken2())&&isEzvizLink())
            initBeauty = false;
        if (initBeauty)
            initBeauty();
        EzmHelper.getInstance().setAppKey(appKey);
        EzmHelper.getInstance().setAppId(appId);
        // The VCS server is initialized with the Android terminal type before the helper's own VCS
        // setup.
        com.pellalio.vcs.VcsServer.getInstance().init(application, com.pellalio.vcs.Models.TerminalType.Terminal_Android);
        EzmHelper.getInstance().initVcs(application);
        AudioRouterController.INSTANCE.initAudioRouter(application);
        // Registered only once per init; getBusy and isInMeeting depend on this listener to know
        // which activities are running.
        if (ezmLifecycleListener == null) {
            ezmLifecycleListener = new EzmLifecycleListener();
            application.registerActivityLifecycleCallbacks(ezmLifecycleListener);//Application#registerActivityLifecycleCallbacks
        }
        // Screen size is measured only when either stored value is missing (0); once both are
        // saved, later init calls do not measure again.
        if (MmkvStore.getInt("KEY_SCREEN_HEIGHT_FIXED",0) == 0 || MmkvStore.getInt("KEY_SCREEN_WIDTH_FIXED",0) == 0) {
            int h = SystemUtils2.getScreenHeight(application);
            int w = SystemUtils2.getScreenWidth(application);
            Logger.info("KEY_SCREEN_HEIGHT_FIXED===height:" +h + " width:" + w);
            // Storing max and min makes the values independent of orientation: a 1080x2340
            // portrait reading and a 2340x1080 landscape reading both store height 2340 and width
            // 1080.
            MmkvStore.putInt("KEY_SCREEN_HEIGHT_FIXED",Math.max(h,w));//屏幕较长的高
            MmkvStore.putInt("KEY_SCREEN_WIDTH_FIXED",Math.min(h,w));

        }
    }
    /**
     * Beauty licence bytes from init; set to null after a successful setup.
     */
    private static byte[] beautyAuth;

    /**
     * Set only when setup succeeds, so a successful initBeauty turns later calls into no-ops.
     */
    private static boolean isBeautyInit;
    /**
     * Beauty is enabled only for non-null, non-empty auth; with null or empty auth isBeautyEnable
     * becomes false and isBeautyInit stays false, so each later call checks again. Setup uses the
     * stored context, so init or setContext must have run first.
     */
    public static void initBeauty(){
        if (!isBeautyInit) {
            isBeautyEnable = beautyAuth != null && beautyAuth.length > 0;
            Logger.d("initBeauty===isBeautyEnable:"+isBeautyEnable);
            if (isBeautyEnable) {
                FURenderer.getInstance().setup(context, beautyAuth);
                FURenderer.getInstance().initBeautyParam();
                FURenderManager.setKitDebug(FULogger.LogLevel.OFF);
                FURenderManager.setCoreDebug(FULogger.LogLevel.OFF);
                isBeautyInit = true;
                //开启美颜后 这个变量就没有意义了
                beautyAuth = null;
            }
        }
    }
    /**
     * True when the host app's package name contains the given text; init uses it to defer beauty
     * setup while logged out.
     */
    private static boolean isEzvizLink(){
        return  getContext().getPackageName().contains("com.ezviz.mt");
    }

    /**
     * Reflects the last initBeauty check; false until initBeauty has run.
     */
    public static boolean isBeautyEnable() {
        return isBeautyEnable;
    }

    private static boolean isBeautyEnable;
    public static Context getContext() {
        return context;
    }

    /**
     * Accepts any Context and initializes MMKV from its application context. Only when given an
     * Application is the old lifecycle listener unregistered from it and a new one registered, so
     * getBusy then reads the new listener.
     */
    public static void setContext(Context context) {
        EzmSDK.context = context;
        MMKV.initialize(context.getApplicationContext());
        if (context instanceof Application) {
            if (ezmLifecycleListener != null) {
                ((Application) context).unregisterActivityLifecycleCallbacks(ezmLifecycleListener);
            }
            ezmLifecycleListener = new EzmLifecycleListener();
            ((Application) context).registerActivityLifecycleCallbacks(ezmLifecycleListener);
        }
    }

    /**
     * 设置 debug模式
     */
    public static void setDebug(boolean debug) {
        // The next init call overwrites this value.
        EzmSDK.debug = debug;
    }
    /**
     * 设置 im debug模式
     */
    public static void setImDebug(boolean debug) {
        DebugConfig.getInstance().setImDebug(debug);
    }
    /**
     * 获取 im debug模式
     */
    public static boolean isImDebug() {
       return DebugConfig.getInstance().isImDebug();
    }
    /**
     * 设置自动释放
     */
    public static void setAutoRelease(boolean autoRelease) {
        Logger.d("[EzmSDK]setAutoRelease===" + autoRelease);
        EzmHelper.getInstance().setAutoRelease(autoRelease);
    }
    /**
     * 设置token
     */
    public static void setToken(String token) {
        EzmHelper.getInstance().setToken(token);
    }

    /**
     * True if either the local flag or the DebugConfig flag is set.
     */
    public static boolean isDebug() {
        return debug || DebugConfig.getInstance().isDebug();
    }

    private static EzmListener ezmListener;
    private static EzmPermissionListener ezmPermissionListener;
    /**
     * 身份认证接口监听
     */
    public static void register(EzmListener listener) {
        // Replaces any earlier listener, then asks the helper to request the portrait.
        ezmListener = listener;
        EzmHelper.getInstance().requestPortrait();
    }
    public static EzmListener getEzmListener() {
        return ezmListener;
    }

    public static EzmPermissionListener getEzmPermissionListener() {
        return ezmPermissionListener;
    }

    public static void setEzmPermissionListener(EzmPermissionListener ezmPermissionListener) {
        EzmSDK.ezmPermissionListener = ezmPermissionListener;
    }

    /**
     * 获取 EzmHelper，
     * 并通过EzmHelper来调用该账号的方法
     */
    public static EzmHelper with(String account) {
        Logger.d("[EzmSDK]with===" + account);
        // Binds the account on the shared EzmHelper singleton and returns that same instance, so
        // calls chain on it.
        return EzmHelper.getInstance().with(account);
    }

    public static void setRoomStrategy(RoomStrategy strategy) {
        RoomController.getInstance().setRoomStrategy(strategy);
    }

    /**
     * Double-checked lazy creation; posts run on the main looper whatever the caller's thread.
     */
    public static Handler getEzmHandler() {
        if (ezmHandler == null) {
            synchronized(EzmSDK.class) {
                if (ezmHandler == null) {
                    ezmHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return ezmHandler;
    }

    /**
     * 退出登录
     */
    public static void logout() {
        Logger.d("[EzmSDK]logout===");
        if (getBusy() != BUSY_NONE) {//处于呼叫、会议中
            Logger.d("[EzmSDK]logout===busy===");
            MtExitRoomEvent event = new MtExitRoomEvent();
            EventBus.getDefault().post(event);
            MediaCallInvokeHelper.INSTANCE.hangUp();
            getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoutForce();

                }
            }, 1000);
        } else {
            logoutForce();//若无会议，则清除token，通知
        }
        //退会议计费服务
        try {
            // An exception from this check is logged and does not stop the live logout scheduled
            // below.
            if(MyClazzFormUtil.INSTANCE.checkRtcMinutesServiceDoing()){
                getEzmHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyClazzFormUtil.INSTANCE.setMinutesLogout();
                    }
                },200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EzmSDK", "[EzmSDK]logout=checkRtcMinutesService==error===" + e.getMessage());
        }
        try {
            getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //退出直播
                    MyClazzFormUtil.INSTANCE.liveLogout();
                }
            },200);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EzmSDK", "[EzmSDK]logout=checkRtcMinutesService==error===" + e.getMessage());
        }

    }
    /**
     * Same busy handling as logout, but it finishes with hxLogoutForce, which uses the logout
     * request with type 1, and schedules neither the minutes-service logout nor the live logout.
     */
    public static void hxLogout() {
        Logger.d("[EzmSDK]logout===");
        if (getBusy() != BUSY_NONE) {//处于呼叫、会议中
            Logger.d("[EzmSDK]logout===busy===");
            MtExitRoomEvent event = new MtExitRoomEvent();
            EventBus.getDefault().post(event);
            MediaCallInvokeHelper.INSTANCE.hangUp();
            getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hxLogoutForce();

                }
            }, 1000);
        } else {
            hxLogoutForce();//若无会议，则清除token，通知
        }

    }
    private static void hxLogoutForce() {
        // Does nothing when no token is held, so a call after the token was cleared is a no-op.
        if (!TextUtils.isEmpty(EzmHelper.getInstance().getToken())) {
            Logger.d("[EzmSDK]logoutForce===");
            MeetingApi.logoutByType(1, new YsCallback<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    Logger.d("[EzmSDK]logout===" + JsonUtils.toJson(response));
                }
            });
            // The server reply is only logged; this post runs 200 ms later whether or not the
            // request has finished, and it reads the IM token into the exit event before the token
            // and account data are set to null.
            getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[EzmSDK]logoutForce===setToken null");
                    MtExitRoomEvent event = new MtExitRoomEvent();
                    event.im_token = EzmHelper.getInstance().getAccountData().getImToken();
                    EzmHelper.getInstance().setToken(null);
                    EzmHelper.getInstance().setMtAccountData(null);
                    EventBus.getDefault().post(event);
                }
            }, 200);
        }
    }
    /**
     * Same steps as hxLogoutForce, but with the plain logout request.
     */
    private static void logoutForce() {
        if (!TextUtils.isEmpty(EzmHelper.getInstance().getToken())) {
            Logger.d("[EzmSDK]logoutForce===");
            MeetingApi.logout(new YsCallback<BaseResponse>() {
                @Override
                public void onNext(BaseResponse response) {
                    Logger.d("[EzmSDK]logout===" + JsonUtils.toJson(response));
                }
            });
            getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("[EzmSDK]logoutForce===setToken null");
                    MtExitRoomEvent event = new MtExitRoomEvent();
                    event.im_token = EzmHelper.getInstance().getAccountData().getImToken();
                    EzmHelper.getInstance().setToken(null);
                    EzmHelper.getInstance().setMtAccountData(null);
                    EventBus.getDefault().post(event);
                }

            }, 200);
        }
    }

    /**
     * Reads the token from AppSettings, not EzmHelper; a null or empty token counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(AppSettings.getToken2());
    }

    /**
     * Resets the Retrofit client and clears held listeners, so later requests are built again;
     * setHost calls this after a host change.
     */
    public static void flushHost() {
        RetrofitManager.getInstance().reset();
        ListenerHolder.Companion.clearListener();
    }

    /**
     * Null until init or setContext registers it, and while null getBusy returns BUSY_NONE without
     * checking anything else.
     */
    private static EzmLifecycleListener ezmLifecycleListener;

    public static EzmLifecycleListener getEzmLifecycleListener() {
        return ezmLifecycleListener;
    }

    /**
     * Supplied by the host app; getBusy asks it whether a call is ringing and whether this side
     * created it.
     */
    private static EzmLifecycleCallback ezmLifecycleCallback;

    public static EzmLifecycleCallback getEzmLifecycleCallback() {
        return ezmLifecycleCallback;
    }

    public static void setEzmLifecycleCallback(EzmLifecycleCallback ezmLifecycleCallback) {
        EzmSDK.ezmLifecycleCallback = ezmLifecycleCallback;
    }

    private static EzmBackgroundRunningCallback ezmBackgroundRunningCallback;

    public static EzmBackgroundRunningCallback getEzmBackgroundRunningCallback() {
        return ezmBackgroundRunningCallback;
    }

    public static void setEzmBackgroundRunningCallback(EzmBackgroundRunningCallback ezmBackgroundRunningCallback) {
        EzmSDK.ezmBackgroundRunningCallback = ezmBackgroundRunningCallback;
    }

    private static EzmMediaCallEventCallback ezmMediaCallEventCallback;

    public static EzmMediaCallEventCallback getEzmMediaCallEventCallback() {
        return ezmMediaCallEventCallback;
    }

    public static void setEzmMediaCallEventCallback(EzmMediaCallEventCallback ezmMediaCallEventCallback) {
        EzmSDK.ezmMediaCallEventCallback = ezmMediaCallEventCallback;
    }

    /**
     * 获取当前系统繁忙状态
     *
     * @return 繁忙状态，BUSY_* 之一
     */
    public static int getBusy() {
        // Checks run in this order: RoomActivity, then CallInActivity, then MediaCallActivity,
        // then the helper's calling flag. With RoomActivity and MediaCallActivity both running and
        // no callback, the result is BUSY_MEETING, because the room branch wins.
        if (ezmLifecycleListener != null) {
            if (ezmLifecycleListener.isActivityRunning("RoomActivity")) {
                if (ezmLifecycleCallback != null && ezmLifecycleCallback.isCalling()) {
                    if (ezmLifecycleCallback.isCallCreator()) {
                        Logger.d("getBusy1:BUSY_CALLING_OUT");
                        return BUSY_CALLING_OUT;
                    } else {
                        Logger.d("getBusy1:BUSY_CALLING_IN");
                        return BUSY_CALLING_IN;
                    }
                } else {
                    Logger.d("getBusy2:BUSY_MEETING");
                    return BUSY_MEETING;
                }
            } else if (ezmLifecycleListener.isActivityRunning("CallInActivity")) {
                Logger.d("getBusy3:BUSY_CALLING_IN");
                return BUSY_CALLING_IN;
            } else if (ezmLifecycleListener.isActivityRunning("MediaCallActivity")) {
                // With no callback set, a running MediaCallActivity decides nothing and the helper
                // check below applies.
                if (ezmLifecycleCallback != null) {
                    if (ezmLifecycleCallback.isCalling()) {
                        if (ezmLifecycleCallback.isCallCreator()) {
                            Logger.d("getBusy4:BUSY_CALLING_OUT");
                            return BUSY_CALLING_OUT;
                        } else {
                            Logger.d("getBusy5:BUSY_CALLING_IN");
                            return BUSY_CALLING_IN;
                        }
                    } else {
                        Logger.d("getBusy6:BUSY_CALL_ONGOING");
                        return BUSY_CALL_ONGOING;
                    }
                }
            }
            // Reached when no listed activity settles the state; a call the helper reports counts
            // as incoming.
            if (MediaCallInvokeHelper.INSTANCE.isCalling()) {
                Logger.d("getBusy7:BUSY_CALLING_IN");
                return BUSY_CALLING_IN;
            }
        }
        Logger.d("getBusy8:BUSY_NONE");
        return BUSY_NONE;
    }

    /**
     * Returns true and shows a matching message for every busy state; calling out and calling in
     * share one message.
     */
    public static boolean isBusyWithToast() {
        switch (getBusy()) {
            case BUSY_NONE:
                return false;
            case BUSY_CALLING_OUT:
            case BUSY_CALLING_IN:
                ToastUtils2.showMessageRes(R.string.ys_mt_mediacall_calling_toast);
                return true;
            case BUSY_CALL_ONGOING:
                ToastUtils2.showMessageRes(R.string.ys_mt_mediacall_call_ongoing_toast);
                return true;
            case BUSY_MEETING:
                ToastUtils2.showMessageRes(R.string.ys_mt_meeting_in_toast);
                return true;
        }
        return false;
    }

    /**
     * True whenever RoomActivity is running, so a call that the room branch reports as
     * BUSY_CALLING_OUT or BUSY_CALLING_IN still counts as a meeting.
     */
    public static boolean isInMeeting() {
        if ((getBusy() == BUSY_MEETING) ||
                (ezmLifecycleListener != null && ezmLifecycleListener.isActivityRunning("RoomActivity"))) {
            return true;
        }
        return false;
    }

    /**
     * Scans this app's active notifications for id 1014; returns false while no context is set.
     */
    public static boolean hasCallNotification() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] noti = notificationManager.getActiveNotifications();
        for (int i = 0; i < noti.length; i++) {
            if (noti[i].getId() == 1014) {//呼叫通知的 id
                return true;
            }
        }
        return false;
    }
    /**
     * 设置请求域名
     */
    public static void setHost(String host) {
        Logger.d("[EzmSDK]setHost===" + host);
        // Only a changed host triggers the reset and logger update; setting the same host again
        // leaves the client and listeners in place.
        if (!TextUtils.equals(host, AppSettings.getHost())) {
            AppSettings.setHost(host);
            flushHost();
            EzmHelper.getInstance().changeLoggerDomainUrl();
        }
    }

    /**
     * 随机uuid
     *
     * @return String
     */
    public static String randomUUID() {
        // Gives 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Saves the language, replaces the stored context through setContext with one wrapped in that
     * locale (which also initializes MMKV again and may register a new lifecycle listener), then
     * posts MtSwitchLanguage for subscribers.
     */
    public static void setLanguage(String language) {
        Logger.d("[EzmSDK]setLanguage===" + language);
        AppSettings.setLanguage(language);
        setContext(LocaleHelper.INSTANCE.setLanguage(language).wrapAppContext(getContext()));
        EventBus.getDefault().post(new MtSwitchLanguage());
    }

    public static Context attachBaseContext(Context context) {
        // Reads the preference file directly because this may run before init. When no language is
        // saved, "" is passed on, which means the system language.
        SharedPreferences sp = context.getSharedPreferences("setting_preferences", Context.MODE_PRIVATE);
        String language = sp.getString("KEY_LANGUAGE", "");
        return LocaleHelper.INSTANCE.setLanguage(language).wrapContext(context);
    }

    public static void onConfigurationChanged(Application application) {
        // The wrapped context returned here is not kept.
        LocaleHelper.INSTANCE.wrapContext(application);
    }

    /**
     * Does nothing for a null meeting; otherwise it sends the meeting id with value 1. Request
     * errors go to the login error toaster, and a reply that did not succeed shows its message.
     */
    public static void requestAllowCorpExternalLimit(MtConference meeting) {
        if (meeting == null) return;
        MeetingApi.setConferenceCorpExternalMemberLimit(meeting.id, 1, new YsCallback<BaseResponse<MtConference>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoginErrorToaster.showLoginError(e);
            }

            @Override
            public void onNext(BaseResponse<MtConference> response) {
                if (!response.succeed()) {
                    ToastUtils2.showMessage(response.msg);
                }
            }
        });
    }
}
