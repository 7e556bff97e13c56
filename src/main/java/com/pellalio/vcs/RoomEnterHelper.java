/*
 * Starts entering a meeting room, or its waiting room when the server asks for one. enterRoom
 * waits for the meeting server connection by retrying once per second, then sends the request
 * whose reply EnterRoomCallback handles. Static fields hold the single password dialog, its views,
 * the retry count and a pending flag. EnterRoomCallback and its listeners read and clear these
 * fields, so they are shared by every entry attempt.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.event.MtEnterWaitingRoomEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtWaitingRoomResponse;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomWaitingActivity;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.ui.widget.VerificationCodeEditText;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.util.ToastUtils2;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RoomEnterHelper {
    /**
     * Read by the password dialog's dismiss listener to decide whether it ends loading;
     * EnterRoomCallback sets it for each reply and resetStartState restores true.
     */
    static boolean startRoomPending = true;
    static CommonDialog dialog;
    static VerificationCodeEditText pwdInput;
    static TextView pwdTitleView;
    /**
     * Shared across calls, so a retry chain left from an earlier attempt counts toward the same
     * limit.
     */
    private static int retryCount = 0;
    public static long startTime;

    static void resetStartState() {
        markStartPending();
    }

    public static void enterRoom(final Activity activity, final RoomParam param, final EzmCallback callback) {
        // Each retry passes through here again and so shows the loading dialog again.
        if (param.isMediaCall()) {
            LoadingDialogHelper.show(activity, activity.getResources().getString(R.string.ys_mt_mediacall_creator_loading), false);
        } else if (!param.isHideLoading()){
            LoadingDialogHelper.show(activity, activity.getResources().getString(R.string.ys_mt_join_ing), false);
        }
        if (!VcsServer.getInstance().isConnectMeetingServer()) {
            // Up to 10 retries 1000 ms apart: counts 1 to 10 are scheduled, and the call that
            // finds the count at 10 gives up, about 10 s after the first attempt.
            if (retryCount < 10) {
                retryCount++;
                EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("enter room retry:"+retryCount);
                        enterRoom(activity, param, callback);
                    }
                },1000);
            } else {
                Logger.d("enter room retry failed:"+retryCount);
                // Giving up resets the count and stops the server. Error -13 goes to the callback
                // only when overrideCallback is true; a false or null value shows a toast instead,
                // and only while logged in.
                retryCount = 0;
                EzmHelper.getInstance().stopServer();
                LoadingDialogHelper.dismiss(activity);
                if (param.getOverrideCallback() != null && param.getOverrideCallback()) {
                    if (callback != null) {
                        callback.onError("-13", activity.getResources().getString(R.string.ezm_login_failed_mqtt_unavailable));
                    }
                } else if (EzmSDK.isLogin()) {
                    ToastUtils2.showMessageRes(R.string.ezm_login_failed_mqtt_unavailable);
                }
                LoadingProxyActivity.Companion.finishLoading();
            }
            return;

        }
        // A connected server resets the retry count, so a later outage starts a fresh limit of 10.
        retryCount = 0;
        String nickName = param.getNickname();
        // An empty nickname is replaced by the current username and written back into param, so a
        // password retry reuses it.
        if (TextUtils.isEmpty(nickName)) {
            nickName = RoomPresenterUtil.getCurrentUsername();
            param.setNickname(nickName);
        }
        MeetingApi.enterRoomByDevice(param.getRoomNo(), param.getPassword(), EzmHelper.getInstance().getDeviceId(), null, EzmHelper.getInstance().getLineGroupId(), nickName, param.getInviterAccId(), EzmSDK.getEzmListener().requestUsernameEn(), param.getWebinarCode(), new EnterRoomCallback(activity, param, callback));
    }

    /**
     * Delays onSuccess by 1000 ms on the SDK handler; a null callback posts nothing.
     */
    static void notifySuccess(final EzmCallback callback, final MtConference conference, final ArrayList<MtCallTarget> targets) {
        if (callback != null) {
            EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(conference, targets);
                }
            },1000);
        }
    }

    /**
     * Returns true only when a password dialog existed and was showing, which sends
     * EnterRoomCallback down its fixed 1000 ms start path.
     */
    static boolean dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * True for any code outside these ten, including success and null. The ten are the failures
     * EnterRoomCallback answers with their own dialog or the waiting room, and that dialog, not
     * the password dialog, ends loading.
     */
    static boolean isRecoverableCode(String code) {
        return !"505".equals(code) && !"501".equals(code) && !"410".equals(code) && !"411".equals(code) && !"413".equals(code) && !"600".equals(code) && !"415".equals(code) && !"416".equals(code) && !"420".equals(code) && !"421".equals(code);
    }

    private static void markStartPending() {
        startRoomPending = true;
    }

    public static void enterWaitingRoom(final Activity activity, final RoomParam param, final ConferenceListener conferenceListener) {
        // The English nickname is used only when the current locale is Locale.ENGLISH; any other
        // locale uses the plain nickname.
        String dataUsername = LocaleHelper.instance.getLocale() == Locale.ENGLISH ? param.getNicknameEn() : param.getNickname();
        LoadingDialogHelper.show(activity, activity.getResources().getString(R.string.ys_entering_waitroom), false);

        MeetingApi.enterWaitingRoom(param.getRoomNo(), dataUsername, param.getInviterAccId(), param.getPassword(),
                EzmHelper.getInstance().getLineGroupId(), EzmHelper.getInstance().getDeviceId(),
                new YsCallback<BaseResponse<MtWaitingRoomResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialogHelper.dismiss(activity);
                LoginErrorToaster.showLoginError(e);
                LoadingProxyActivity.Companion.finishLoading();
            }

            @Override
            public void onNext(BaseResponse<MtWaitingRoomResponse> response) {
                try {
                    LoadingDialogHelper.dismiss(activity);
                    // On success, loading ends first, then the listener runs, so its onSuccess
                    // comes before RoomWaitingActivity starts and the event is posted.
                    if (response.succeed()) {
                        LoadingProxyActivity.Companion.finishLoading();
                        conferenceListener.onConference(response.data.conf);
                        RoomWaitingActivity.start(activity, response.data, param);
                        EventBus.getDefault().post(new MtEnterWaitingRoomEvent(response.data.conf));
                    } else if ("418"
                            .equals(response.code))  {
                        // Code 418 shows a notice whose dismissal ends loading; other failures
                        // toast the server message and end loading at once.
                        new CommonDialog.CommonDialogBuilder(activity)
                                .setTitle(R.string.ys_mt_waiting_refuse_title)
                                .setMessage(R.string.ys_mt_waiting_enter_fail_msg)
                                .setPositiveButton(R.string.ys_mt_waiting_refuse_btn_pos,
                                        null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        LoadingProxyActivity.Companion.finishLoading();
                                    }
                                }).show();
                    } else {
                        ToastUtils2.showMessage(response.msg);
                        LoadingProxyActivity.Companion.finishLoading();
                    }
                } catch (Exception e){
                    // Any exception while handling the reply, such as missing data, still ends
                    // loading.
                    LoadingProxyActivity.Companion.finishLoading();
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Receives the conference of a waiting room once it has been entered.
     */
    public interface ConferenceListener {
        void onConference(MtConference conference);
    }

}
