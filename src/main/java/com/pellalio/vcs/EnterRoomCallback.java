/*
 * Handles the reply to an enter-room request sent by RoomEnterHelper.enterRoom. A successful reply
 * adjusts the shared RoomParam and restarts the meeting server connection if it is down. It then
 * posts StartRoomRunnable or StartRoomDelayedRunnable to open the room screen. A failed reply
 * either goes straight to the EzmCallback or shows a dialog chosen by response code. The password
 * dialog and its views live in static fields of RoomEnterHelper. That lets PasswordInputListener
 * resend the request with a password, and lets a later reply of this class update or close the
 * same dialog.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.event.MtEnterFailedEvent;
import com.ys7.ezm.event.MtMeetingEndEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.ui.ImmediateActivity;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

class EnterRoomCallback extends YsCallback<BaseResponse<MtEnterRoomResponseData>> {
    /**
     * activity, param and callback are read back by PasswordInputListener,
     * WaitingConferenceListener and both start runnables, so changes made here to param carry into
     * a resent request.
     */
    final Activity activity;
    final RoomParam param;
    final EzmCallback callback;

    EnterRoomCallback(Activity activity, RoomParam param, EzmCallback callback) {
        this.activity = activity;
        this.param = param;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        LoadingDialogHelper.dismiss(activity);
        // getOverrideCallback has three states: true sends error code 1007 to the callback, false
        // shows a toast for the throwable, and null does neither; loading is finished in every
        // case.
        if (param.getOverrideCallback() != null && param.getOverrideCallback()) {
            if (callback != null) {
                callback.onError("1007", EzmSDK.getContext().getString(R.string.ezm_login_failed_network_error));
            }
        } else if (param.getOverrideCallback() != null && !param.getOverrideCallback()) {
            LoginErrorToaster.showLoginError(e);
        }
        LoadingProxyActivity.Companion.finishLoading();
    }

    @Override
    public void onNext(BaseResponse<MtEnterRoomResponseData> response) {
        boolean onShowDialog = false;
        // A 409 (password needed) or 504 (wrong password) reply leaves any password dialog open.
        // Any other reply first records whether the password dialog's dismiss listener should end
        // loading, then closes that dialog, so the listener sees the value for this reply.
        // Example: a 505 after a password gives false, so only the 505 dialog ends loading; a
        // success gives true.
        if (!TextUtils.equals(response.code, "504") && !TextUtils.equals(response.code, "409")) {
            RoomEnterHelper.startRoomPending = RoomEnterHelper.isRecoverableCode(response.code);
            onShowDialog = RoomEnterHelper.dismissDialog();
        }
        if (response.succeed()) {
            // Start delay in ms: 200 when a beauty-kit listener was notified, plus 1000 when the
            // server connection has to be restarted; both together give 1200.
            int delay = 0;
            if (ImmediateActivity.beautyKitListener != null) {
                ImmediateActivity.beautyKitListener.onSuccess();
                delay = 200;
            }
            // Conference type 3 turns the request into a media call of type 1 with audio on; video
            // is switched off only when it was not already a media call.
            if (response.data.getConf().type == 3) {
                if (!param.isMediaCall()) {
                    param.setVideoOn(false);
                }
                param.setMediaCallType(1);
                param.setMediaCall(true);
                param.setAudioOn(true);
            }
            // When a password dialog was just closed, the room starts after a fixed 1000 ms and
            // StartRoomRunnable reports success at once. Otherwise StartRoomDelayedRunnable uses
            // the computed delay and reports success through notifySuccess, another 1000 ms later.
            if (onShowDialog) {
                Logger.d("start RoomActivity after onShowDialog");
                if (!VcsServer.getInstance().isConnectMeetingServer()) {
                    Logger.d("enter onNext mqtt reconnect1");
                    EzmHelper.getInstance().startServer();
                }
                EzmSDK.getEzmHandler().postDelayed(new StartRoomRunnable(this, response),1000);
            } else {
                if (!VcsServer.getInstance().isConnectMeetingServer()) {
                    Logger.d("enter onNext mqtt reconnect2");
                    EzmHelper.getInstance().startServer();
                    delay += 1000;
                }
                Logger.d("start RoomActivity after " + delay +" ms delay");
                EzmSDK.getEzmHandler().postDelayed(new StartRoomDelayedRunnable(this, response), delay);
            }
        } else {
            // Once the activity is finishing or destroyed, nothing is shown and nothing is
            // reported, not even to the callback.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            LoadingDialogHelper.dismiss(activity);
            // With overrideCallback true the caller handles the failure: no dialog appears and
            // only the callback hears of it.
            if (param.getOverrideCallback() != null && param.getOverrideCallback()) {
                if (callback != null) {
                    callback.onError(response.code, response.msg);
                }
                LoadingProxyActivity.Companion.finishLoading();
               return;
            }

            // Shared by the plain notice dialogs below, so closing any of them ends the loading
            // screen.
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LoadingProxyActivity.Companion.finishLoading();
                }
            };

            if (TextUtils.equals(response.code, "409")) {
                //输入密码
                View customView = LayoutInflater.from(activity).inflate(R.layout.ys_mt_dialog_password, null, false);
                // The views go into static fields so PasswordInputListener and a later 504 reply
                // can reach this dialog.
                RoomEnterHelper.pwdTitleView = customView.findViewById(R.id.tvPwdTitle);
                RoomEnterHelper.pwdInput = customView.findViewById(R.id.etPassword);
                RoomEnterHelper.pwdInput.setOnVerificationCodeChangedListener(new PasswordInputListener(this));
                CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
                builder.setCustomView(customView);
                builder.setNegativeButton(R.string.ezm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoadingProxyActivity.Companion.finishLoading();
                    }
                });

                // On close, the keyboard is hidden and the static references are cleared, so
                // dismissDialog and the 504 branch no longer see this dialog. Loading ends only if
                // the last reply set startRoomPending, and the flag is then reset to true for the
                // next dialog.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (RoomEnterHelper.pwdInput != null) {
                            RoomEnterHelper.pwdInput.hideSoftInput(activity);
                        }
                        RoomEnterHelper.dialog = null;
                        RoomEnterHelper.pwdTitleView = null;
                        RoomEnterHelper.pwdInput = null;
                        if (RoomEnterHelper.startRoomPending) {
                            LoadingProxyActivity.Companion.finishLoading();
                        }
                        RoomEnterHelper.resetStartState();
                    }
                });
                RoomEnterHelper.dialog = builder.show();
                RoomEnterHelper.dialog.setCancelable(true);
                RoomEnterHelper.dialog.setCanceledOnTouchOutside(true);
                // Focus and keyboard are requested after layout via post; the null check covers
                // the dialog having been closed before the post runs.
                RoomEnterHelper.pwdInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RoomEnterHelper.pwdInput != null) {
                            RoomEnterHelper.pwdInput.requestFocus();
                            RoomEnterHelper.pwdInput.showSoftInput(activity);
                        }
                    }
                });

            } else if (TextUtils.equals(response.code, "504")) {
                //密码错误
                if (RoomEnterHelper.dialog != null && RoomEnterHelper.pwdTitleView != null && RoomEnterHelper.pwdInput != null) {
                    // Acts only while all three static references are set, that is, while the
                    // password dialog is still open; the input is cleared for another try.
                    RoomEnterHelper.pwdInput.setText("");
                    RoomEnterHelper.pwdTitleView.setText(R.string.ys_mt_join_pwd_wrong);
                }

            } else if (TextUtils.equals(response.code, "505")) {
                //访问受限
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_access_limit_title)
                        .setMessage(R.string.ys_mt_join_access_limit_msg)
                        .setPositiveButton(R.string.ezm_known, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The enter-failed event is posted only when the positive button
                                // is pressed, not when the dialog is closed some other way.
                                EventBus.getDefault().post(new MtEnterFailedEvent());
                            }
                        }).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "501")) {
                // The meeting-end event carries the room number and is posted before the dialog
                // opens.
                EventBus.getDefault().post(new MtMeetingEndEvent(param.getRoomNo()));
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_end_title)
                        .setMessage(R.string.ys_mt_join_end_msg)
                        .setPositiveButton(R.string.ezm_known, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault().post(new MtEnterFailedEvent());
                            }
                        }).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "410")) {
                //公司人数受限
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_com_limit)
                        .setPositiveButton(R.string.ezm_known, null).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "411")) {
                //会议室被锁
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_room_locked)
                        .setPositiveButton(R.string.ezm_known, null).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "413")) {
                //会议已结束
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_room_stopped)
                        .setPositiveButton(R.string.ezm_known, null).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "600")) {
                //非应邀嘉宾
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_join_access_limit_title)
                        .setMessage(R.string.ys_mt_join_access_limit_external_msg)
                        .setPositiveButton(R.string.ezm_known, null).setOnDismissListener(onDismissListener).show();

            } else if (TextUtils.equals(response.code, "415")) {
                //拒绝入会
                new CommonDialog.CommonDialogBuilder(activity)
                .setTitle(R.string.ys_mt_waiting_refuse_title)
                        .setMessage(R.string.ys_mt_waiting_refuse_msg)
                        .setPositiveButton(R.string.ys_mt_waiting_refuse_btn_pos,
                                null)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
            } else if (TextUtils.equals(response.code, "416")) {
                //开启等候室
                RoomEnterHelper.enterWaitingRoom(activity, param, new WaitingConferenceListener(this));
            } else if (TextUtils.equals(response.code, "420")) {
                //会议超容，无法加入
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_waiting_refuse_title)
                        .setMessage(R.string.ys_mt_enter_refuse_audience_limit)
                        .setPositiveButton(R.string.ys_mt_waiting_refuse_btn_pos,
                                null)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
            } else if (TextUtils.equals(response.code, "421")) {
                //嘉宾数超限，无法加入
                new CommonDialog.CommonDialogBuilder(activity)
                        .setTitle(R.string.ys_mt_waiting_refuse_title)
                        .setMessage(R.string.ys_mt_enter_refuse_guest_limit)
                        .setPositiveButton(R.string.ys_mt_waiting_refuse_btn_pos,
                                null)
                        .setOnDismissListener(onDismissListener)
                        .create().show();
            } else {
                // Any code not listed above shows the server message and ends loading directly,
                // since no dialog will be dismissed to do it.
                ToastUtils2.showMessage(response.msg);
                LoadingProxyActivity.Companion.finishLoading();
            }
            // Reached for every failure that is not overridden, including 409, 504 and the 416
            // waiting-room path. So the callback may get onError while a password dialog stays
            // open, or before WaitingConferenceListener later reports onSuccess.
            if (callback != null) {
                callback.onError(response.code, response.msg);
            }
        }
    }
}
