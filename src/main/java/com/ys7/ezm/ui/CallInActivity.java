/*
 * Shows an incoming call screen over the lock screen, rings, and lets the user answer with audio
 * or video, reject, or shrink the screen into a floating window. initData reads the RoomParam from
 * the intent and picks a display name. It then publishes a Waiting status for this account, fills
 * the views by call type and starts a 65-second timeout. Answering, rejecting, the timeout, or a
 * matching MtOnWaitingUpdate broadcast each end in finishPage, which stops the ring, cancels the
 * notification and removes the task. The actionTaken flag is shared by the click handler, onStop
 * and the broadcast handler: once the user has acted, repeat clicks and toasts are skipped.
 */
package com.ys7.ezm.ui;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.ActivityPreCreateHelper;
import com.pellalio.vcs.BasicTouchHandler;
import com.pellalio.vcs.CameraPreview2;
import com.pellalio.vcs.FloatViewTouchHandler;
import com.pellalio.vcs.LocaleHelper;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MediaCallNotificationHelper;
import com.pellalio.vcs.NotificationSound;
import com.pellalio.vcs.OverlayPermissionHelper;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.VcsServerUtil;
import com.pellalio.vcs.WindowPopup;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmLifecycleCallback;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.event.MtEnterFailedEvent;
import com.ys7.ezm.event.MtExitRoomEvent;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.event.MtOnWaitingUpdate;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.CallStatusReporter;
import com.ys7.ezm.util.EzmPermissionItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 呼入Activity
 */
public class CallInActivity extends YsBaseActivity {

    /**
     * Set in initData from the intent extra; the click and broadcast handlers read it without a
     * null check, relying on initData having closed the screen when it was missing.
     */
    private RoomParam roomParam;
    /**
     * Taken from the first call target; stays null when the target list is null or empty, and is
     * then sent as "" in the status record.
     */
    private String callId;

    @BindView(R2.id.flRoot)
    FrameLayout flRoot;
    @BindView(R2.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R2.id.tvName)
    TextView tvName;
    @BindView(R2.id.llAudioIn)
    LinearLayout llAudioIn;
    @BindView(R2.id.tvTip)
    TextView tvTip;
    @BindView(R2.id.tvCallInTitle)
    TextView tvCallInTitle;

    /**
     * Handle for the 65-second timer, so cancelTimeout can stop it when the call ends another way.
     */
    private Disposable timeoutDisposable;

    /**
     * Becomes true once the user answers or rejects, so a second tap while an answer request is in
     * flight is dropped. It also suppresses the notification in onStop and the toasts in the
     * broadcast handler, and is reset to false when answerCall reports an error so the user can
     * try again.
     */
    private boolean actionTaken = false;
    private String portrait;
    private String displayName;
    /**
     * Kept so onDestroy clears the SDK's callback only if it is still this one.
     */
    private EzmLifecycleCallback lifecycleCallback;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    /**
     * Status record built once in initData; each later report copies it through toBuilder and
     * changes only the status, so room number, call id and identity match in every update.
     */
    private Register.WaitingAccount waitingAccount;

    /**
     * NEW_TASK with CLEAR_TASK starts the screen in a fresh task, which works from a non-activity
     * context and drops older activities of that task; isAutoAnswer makes initData press audio
     * answer after one second.
     */
    public static void launch(Context context, RoomParam roomParam, boolean isAutoAnswer) {
        Intent intent = new Intent(context, CallInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_CALL_AUTO_ANSWER", isAutoAnswer);
        intent.putExtra("EXTRA_ROOM_PARAM", roomParam);
        context.startActivity(intent);
    }

    /**
     * Unlike launch, sets no flags and no auto-answer extra, leaving both to the caller.
     */
    public static Intent createIntent(Context context, RoomParam roomParam) {
        Intent intent = new Intent(context, CallInActivity.class);
        intent.putExtra("EXTRA_ROOM_PARAM", roomParam);
        return intent;
    }

    @Override
    protected void preOnCreate() {
        ActivityPreCreateHelper.prepare(this);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_call_in;
    }

    @Override
    protected void initView() {
        // Lets the screen appear over the keyguard, wakes the display and keeps it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
    }

    /**
     * From Android 8.1 the activity methods are used for show-when-locked and turn-screen-on;
     * older releases get keep-screen-on and allow-lock flags instead.
     */
    private void showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    @Override
    protected void initData() {
        // The listener is called below to fetch usernames, so without it or the SDK context the
        // screen closes before anything else runs.
        if (EzmSDK.getEzmListener() == null || EzmSDK.getContext() == null) {
            finishPage();
            return;
        }
        // Ringing starts before the intent is checked; finishPage stops it again on the early exit
        // below.
        NotificationSound.SoundHelper.playIncomingSound();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        showOverLockScreen();

        // Clears a call id left from an earlier call; it is set again only when the user answers.
        RoomPresenterUtil.pendingCallId = null;

        roomParam = getIntent().getParcelableExtra("EXTRA_ROOM_PARAM");
        if (roomParam == null) {
            finishPage();
            return;
        }

        // Only the first target supplies the caller's id, name and portrait.
        if (roomParam.getTargets() != null && !roomParam.getTargets().isEmpty()) {
            MtCallTarget mtCallTarget = roomParam.getTargets().get(0);
            callId = mtCallTarget.getCallId();

            String nickname = mtCallTarget.getNickname();
            String nicknameEn = mtCallTarget.getNicknameEn();
            // With the English locale the English nickname is preferred, otherwise the other one;
            // either order falls back to the remaining name when the preferred one is empty.
            if (LocaleHelper.INSTANCE.getLocale() == Locale.ENGLISH) {
                displayName = !TextUtils.isEmpty(nicknameEn) ? nicknameEn : nickname;
            } else {
                displayName = !TextUtils.isEmpty(nickname) ? nickname : nicknameEn;
            }

            portrait = mtCallTarget.getPortrait();
        }

        // Null strings are replaced by "" so the published record carries no null fields.
        waitingAccount = Register.WaitingAccount.newBuilder()
                .setId(EzmHelper.getInstance().getAccountData().account.id)
                .setNickname(EzmSDK.getEzmListener().requestUsername() == null ? "" : EzmSDK.getEzmListener().requestUsername())
                .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(EzmSDK.getEzmListener().requestUsernameEn()))
                .setPortrait(EzmHelper.getInstance().getPortrait())
                .setStatus(Register.InviteStatus.Waiting)
                .setRoomNo(roomParam.getRoomNo() == null ? "" : roomParam.getRoomNo())
                .setCallId(callId == null ? "" : callId)
                .setRoomPwd(roomParam.getPassword() == null ? "" : roomParam.getPassword())
                .setCallType(roomParam.getMediaCallType())
                .build();
        // Publishes Waiting so other parties see this account is ringing.
        VcsServerUtil.INSTANCE.updateAccountStatus(waitingAccount);

        // The avatar shows the name as text; Glide replaces it with the portrait image only when a
        // portrait URL is present.
        ivAvatar.setText(displayName);
        if (!TextUtils.isEmpty(portrait)) {
            Glide.with(this).load(portrait).into(ivAvatar);
        }

        tvName.setText(displayName);

        int mediaCallType = roomParam.getMediaCallType();

        // 1: 语音呼叫 2: 视频呼叫 0/3: 会议
        switch (mediaCallType) {
            // Video calls also open the local camera preview behind the controls.
            case 2:
                tvCallInTitle.setText(R.string.ys_mt_room_call_title_video);
                tvTip.setText(R.string.ys_mt_room_call_without_title);
                showLocalVideo();
                break;
            case 1:
                tvCallInTitle.setText(R.string.ys_mt_room_call_title_audio);
                tvTip.setText(R.string.ys_mt_room_call_audio_without_title);
                break;
            // Types 3 and 0 get the same meeting title and tip; any other value leaves the layout
            // texts unchanged.
            case 3:
                tvCallInTitle.setText(R.string.ys_mt_room_call_title_meeting);
                tvTip.setText(R.string.ys_mt_room_call_with_title);
                break;
            case 0:
                tvCallInTitle.setText(R.string.ys_mt_room_call_title_meeting);
                tvTip.setText(R.string.ys_mt_room_call_with_title);
                break;
            default:
                break;
        }

        // Started after waitingAccount is built, because the timeout report copies it.
        startTimeoutTimer();

        // Stored in lifecycleCallback so onDestroy can tell whether it is still the registered
        // callback.
        EzmSDK.setEzmLifecycleCallback(lifecycleCallback = new EzmLifecycleCallback() {
            @Override
            public void onBackground(boolean isBackground) {
                // The floating window opens automatically only when the app goes to the
                // background, no popup is already visible, the screen is on and unlocked, and
                // overlay permission is granted; otherwise nothing happens.
                if (isBackground && !WindowPopup.isAnyVisible()
                        && powerManager.isInteractive()
                        && !keyguardManager.isKeyguardLocked()
                        && OverlayPermissionHelper.getInstance().canDrawOverlays(CallInActivity.this)) {

                    Logger.d("CallInActivity===startPInP[自动]");
                    enterPip();
                }
            }

            @Override
            public boolean isCallCreator() {
                // Reports this device as the callee and as currently in a call.
                return false;
            }

            @Override
            public boolean isCalling() {
                return true;
            }

            @Override
            public void onActivityResumed(String shortName) {

            }
        });

        // After 1000 ms the audio answer button is clicked, taking the same onViewClicked path as
        // a user tap; the check skips the click if the screen closed in the meantime.
        if (getIntent().getBooleanExtra("EXTRA_CALL_AUTO_ANSWER", false)) {
            llAudioIn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    llAudioIn.performClick();
                }
            }, 1000);
        }
    }

    /**
     * Emits once after 65 seconds on the main thread; unless cancelTimeout disposed it first, it
     * reports Timeout and closes the screen. onSubscribe stores the handle before the delay
     * starts.
     */
    private void startTimeoutTimer() {
        Observable.timer(65, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {
                        VcsServerUtil.INSTANCE.updateAccountStatus(waitingAccount.toBuilder().setStatus(Register.InviteStatus.Timeout).build());
                        cancelAndFinish();
                    }
                });
    }

    /**
     * Asks for camera permission and adds the preview only when it is granted; a cancel leaves the
     * screen without video.
     */
    private void showLocalVideo() {
        // 检查权限
        PermissionRequester.Companion.requestPermission(CallInActivity.this, EzmPermissionItem.CameraMeeting, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                // 如果已经有了cameraPreview，直接return
                if (flRoot.getChildAt(0) instanceof CameraPreview2) {
                    return;
                }
                // Index 0 places the preview beneath the other children of flRoot.
                CameraPreview2 cameraPreview = new CameraPreview2(CallInActivity.this);
                flRoot.addView(cameraPreview, 0);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Dispatches the four buttons by view id. Both answer paths stop the ring, store callId in
     * pendingCallId and call answerCall, whose fourth argument is true for video and false for
     * audio; the screen closes only on success.
     */
    @OnClick({R2.id.llHangUp, R2.id.llVideoIn, R2.id.llAudioIn, R2.id.ivScale})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.llHangUp) {
            if (actionTaken) return;
            actionTaken = true;
            // Reject publishes Rejected, reports the refuse step, opens AirActivity and closes at
            // once, without waiting for either request.
            VcsServerUtil.INSTANCE.updateAccountStatus(waitingAccount.toBuilder().setStatus(Register.InviteStatus.Rejected).build());

            new CallStatusReporter.Builder()
                    .setCalledAccountWithDevice(EzmHelper.getInstance().getAccountId())
                    .setRoomNo(roomParam.getRoomNo())
                    .setStep(CallStatusReporter.CallStep.Receiver_Refuse.getStep())
                    .build()
                    .sendCallStatus();

            AirActivity.launch();
            finishPage();
        } else if (id == R.id.llVideoIn) {
            if (actionTaken) return;
            actionTaken = true;

            NotificationSound.SoundHelper.stopPlaying();
            // Set before answerCall so the answer flow can find the call id that initData cleared.
            RoomPresenterUtil.pendingCallId = callId;

            EzmHelper.getInstance().answerCall(roomParam.getRoomNo(), roomParam.getPassword(), true, true, new EzmCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    actionTaken = false;
                }

                @Override
                public void onSuccess(MtConference mtConference, ArrayList<MtCallTarget> targets) {
                    // Accepted is published only after the SDK confirms; on error nothing is
                    // published and the buttons work again.
                    VcsServerUtil.INSTANCE.updateAccountStatus(waitingAccount.toBuilder().setStatus(Register.InviteStatus.Accepted).build());
                    Logger.d("CallInActivity===视频接听成功，finishPage()");
                    finishPage();
                }
            });

            // The answer step is reported as soon as the request is sent, before its result is
            // known.
            new CallStatusReporter.Builder()
                    .setCalledAccountWithDevice(EzmHelper.getInstance().getAccountId())
                    .setRoomNo(roomParam.getRoomNo())
                    .setStep(CallStatusReporter.CallStep.Receiver_Answer.getStep())
                    .build()
                    .sendCallStatus();
        } else if (id == R.id.llAudioIn) {
            if (actionTaken) return;
            actionTaken = true;

            NotificationSound.SoundHelper.stopPlaying();
            RoomPresenterUtil.pendingCallId = callId;

            EzmHelper.getInstance().answerCall(roomParam.getRoomNo(), roomParam.getPassword(), true, false, new EzmCallback() {
                @Override
                public void onError(String errorCode, String errorMsg) {
                    actionTaken = false;
                }

                @Override
                public void onSuccess(MtConference mtConference, ArrayList<MtCallTarget> callTargets) {
                    VcsServerUtil.INSTANCE.updateAccountStatus(waitingAccount.toBuilder().setStatus(Register.InviteStatus.Accepted).build());
                    Logger.d("CallInActivity===语音接听成功，finishPage()");
                    finishPage();
                }
            });

            new CallStatusReporter.Builder()
                    .setCalledAccountWithDevice(EzmHelper.getInstance().getAccountId())
                    .setRoomNo(roomParam.getRoomNo())
                    .setStep(CallStatusReporter.CallStep.Receiver_Answer.getStep())
                    .build()
                    .sendCallStatus();
        } else if (id == R.id.ivScale) {
            switchToPip();
        }
    }

    /**
     * With overlay permission the floating window opens at once; otherwise the permission is
     * requested and the window opens only if it is granted, so a denial keeps the full screen.
     */
    private void switchToPip() {
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            Logger.d("CallInActivity===startPInP[手动点击]");
            enterPip();
        } else {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(this, new OverlayPermissionHelper.OverlayResultCallback() {
                @Override
                public void onResult(boolean enabled) {
                    if (enabled) {
                        Logger.d("CallInActivity===startPInP[授权成功]");
                        enterPip();
                    }
                }
            });
        }
    }

    /**
     * Shows a floating window at the top end corner, 200 px down, with its touch handler disabled;
     * tapping it brings this screen back and closes all popups. The task then moves to the back so
     * the full screen hides behind other apps.
     */
    private void enterPip() {
        FloatViewTouchHandler touchHandler = new BasicTouchHandler(0);
        touchHandler.setEnabled(false);
        WindowPopup.create(((Application) getApplicationContext()))
                .setContentLayout(R.layout.ezm_call_in_scall)
                .setGravity(Gravity.TOP | Gravity.END)
                .setY(200)
                .setShowListener(touchHandler)
                .setOnClickListener(new WindowPopup.ViewClickListener<View>() {
                    @Override
                    public void onClick(WindowPopup<?> windowPopup, View view) {
                        bringToFront();
                        dismissPip();
                    }

                })
                .show();

        moveTaskToBack(true);
    }

    /**
     * Dismisses every WindowPopup, not only the one this screen opened.
     */
    public void dismissPip() {
        WindowPopup.dismissAll();
    }

    /**
     * Reopens this activity through a PendingIntent; up to Android 10 it also calls the front
     * helper and starts the activity directly. If sending throws, those two direct calls are made
     * instead.
     */
    private void bringToFront() {
        Intent intent = new Intent(CallInActivity.this, CallInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            PendingIntent.getActivity(CallInActivity.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE)
                    .send();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                SystemUtils2.bringActivityToFront(CallInActivity.this, "CallInActivity");
                startActivity(intent);
            }
        } catch (Exception e) {
            SystemUtils2.bringActivityToFront(this, "CallInActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * When the screen stops without finishing and the user has not acted, the incoming call
     * notification is shown so the call can be reopened; this is skipped while the keyguard is
     * locked.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!isFinishing()) {
            // 点接听或拒接时不重复走后台
            if (!actionTaken) {
                if (!keyguardManager.isKeyguardLocked()) { // 手机锁屏时不进后台
                    MediaCallNotificationHelper.Companion.showIncomingCall(this, roomParam, true, false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back to the full screen removes any floating window.
        dismissPip();
    }

    /**
     * Does nothing when the timer never started or was already disposed.
     */
    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d("CallInActivity===============onBackPressed");
        // Clears TOP_ACTIVITY, opens AirActivity and closes without publishing any status.
        TOP_ACTIVITY = null;
        AirActivity.launch();
        finishPage();
    }

    /**
     * finishAndRemoveTask also takes the task out of recents; the ring and notification are
     * stopped first so neither outlives the screen.
     */
    private void finishPage() {
        Logger.d("CallInActivity===============finishPage");
        NotificationSound.SoundHelper.stopPlaying();

        MediaCallNotificationHelper.Companion.cancelNotification();
        finishAndRemoveTask();
    }

    @Override
    protected void onDestroy() {
        // Repeats finishPage's cleanup for any path that ends the activity without it, and also
        // stops the timer and popups.
        Logger.d("CallInActivity===============onDestroy");
        MediaCallNotificationHelper.Companion.cancelNotification();
        NotificationSound.SoundHelper.stopPlaying();

        cancelTimeout();

        // 结束弹窗
        dismissPip();

        // A newer screen may have registered its own callback since; it is left in place.
        if (EzmSDK.getEzmLifecycleCallback() == lifecycleCallback) {
            EzmSDK.setEzmLifecycleCallback(null);
        }

        super.onDestroy();
    }

    @Override
    protected boolean registerEventBus() {
        // Enables the @Subscribe handlers below.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtOnWaitingBroadcast event) {
        // 不处理
    }

    /**
     * Ignores events after finishing and those for another room or another account. Every end
     * status stops the timer and closes the screen, with a toast only when the user has not acted.
     * For example, Canceled for this room and account while ringing shows the canceled toast, then
     * closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtOnWaitingUpdate event) {

        if (isFinishing() || isDestroyed()
                || !TextUtils.equals(event.waitingAccount.getRoomNo(), roomParam.getRoomNo())
                || !TextUtils.equals(event.waitingAccount.getId(), EzmHelper.getInstance().getAccountData().account.id)) {
            return;
        }

        Logger.d("CallInActivity===被呼收到广播===roomNo:" + event.waitingAccount.getRoomNo() + " nickname:" + event.waitingAccount.getNickname() + " status:" + event.waitingAccount.getStatus() + " callId:" + event.waitingAccount.getCallId());

        // 处理状态
        switch (event.waitingAccount.getStatus()) {
            case AcceptedByOther:
                cancelTimeout();
                if (!actionTaken) {
                    showToast(R.string.ys_mt_mediacall_call_answered_by_other_toast);
                }
                dismissPip();
                finishPage();
                break;

            // A Timeout from the broadcast closes without a toast and without publishing again,
            // unlike the local timer, which publishes Timeout first.
            case Timeout:
                cancelTimeout();
                cancelAndFinish();
                break;

            case Canceled:
                cancelTimeout();
                if (!actionTaken) {
                    showToast(R.string.ys_mt_room_call_toast_canceled);
                }
                dismissPip();
                finishPage();
                break;

            case Interrupt:
                cancelTimeout();
                if (!actionTaken) {
                    showToast(R.string.ys_mt_mediacall_calling_other_interrupt_toast);
                }
                dismissPip();
                finishPage();
                break;

            case Rejected:
                cancelTimeout();
                if (!actionTaken) {
                    showToast(R.string.ys_mt_room_call_toast_rejected);
                }
                dismissPip();
                finishPage();
                break;

            case Error:
                cancelTimeout();
                if (!actionTaken) {
                    showToast(R.string.ys_mt_room_call_toast_error);
                }
                dismissPip();
                finishPage();
                break;

            // Other statuses, such as Waiting or Accepted, keep the screen open.
            default:
                break;
        }
    }

    /**
     * Used by both timeout paths; closes any popup before finishing.
     */
    private void cancelAndFinish() {
        dismissPip();
        finishPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtEnterFailedEvent event) {
        // Entering the room failed after answering, so the ringing screen closes.
        finishPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtExitRoomEvent event) {
        // Leaving the room also closes this screen and its floating window.
        dismissPip();
        finishPage();
    }
}
