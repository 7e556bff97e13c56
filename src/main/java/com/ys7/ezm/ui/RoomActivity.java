/*
 * Runs the screen of a live meeting room and implements the VideoCallView callbacks through which
 * the presenter drives that screen. Setup happens in three steps. initView binds views and
 * prepares the window and drawing board. initData checks the SDK and intent data, picks a grid,
 * speaker or audience layout holder, builds MeetingRoomPresenter and cross-wires the holders to
 * it. init is posted to enter the room once the root is laid out. Record and certification state
 * arrive through CertStatusViewModel LiveData, and EventBus events are forwarded to the presenter
 * on the main thread. Lifecycle callbacks reach the presenter and the web bridge, and onDestroy
 * tears down timers, popups and animators before the presenter.
 */
package com.ys7.ezm.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.AudioModePopup;
import com.pellalio.vcs.CallLifecycle;
import com.pellalio.vcs.CallOutPanel;
import com.pellalio.vcs.FloatWindowController;
import com.pellalio.vcs.InfoRemindPopup;
import com.pellalio.vcs.McuRemindPopup;
import com.pellalio.vcs.MeetingCopyUtil;
import com.pellalio.vcs.MeetingView;
import com.pellalio.vcs.MinutesPopupWindow;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.OverlayPermissionHelper;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.RoomEventListener;
import com.pellalio.vcs.SpeechViewListener;
import com.pellalio.vcs.ShareDialog;
import com.pellalio.vcs.SwitchController;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.UnblockDialog;
import com.pellalio.vcs.UnblockingApplyDialog;
import com.pellalio.vcs.VideoCallView;
import com.pellalio.vcs.VolumeTipPopup;
import com.pellalio.vcs.WebViewController;
import com.pellalio.vcs.WebinarMembersViewModel;
import com.pellalio.vcs.AudienceBottomBar;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.RoomDelegateImpl;
import com.pellalio.vcs.board.DrawActionEvent;
import com.pellalio.vcs.board.DrawFrameLayout;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.dsbridge.DWebView;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent;
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtAlbumResultEvent;
import com.ys7.ezm.event.MtAudioModeEvent;
import com.ys7.ezm.event.MtBridgeRequestEvent;
import com.ys7.ezm.event.MtBridgeResponseEvent;
import com.ys7.ezm.event.MtChangeHostEvent;
import com.ys7.ezm.event.MtChangeNicknameEvent;
import com.ys7.ezm.event.MtChatSetsEvent;
import com.ys7.ezm.event.MtCreateEvent;
import com.ys7.ezm.event.MtExitRoomEvent;
import com.ys7.ezm.event.MtHandDownEvent;
import com.ys7.ezm.event.MtHandupHostCtrlEvent;
import com.ys7.ezm.event.MtHandupRefuseEvent;
import com.ys7.ezm.event.MtHostRoomChatEvent;
import com.ys7.ezm.event.MtHostRoomCtrlEvent;
import com.ys7.ezm.event.MtLanActionEvent;
import com.ys7.ezm.event.MtMessageReadEvent;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.event.MtOnWaitingUpdate;
import com.ys7.ezm.event.MtRecycleHostEvent;
import com.ys7.ezm.event.MtSetUnionHostEvent;
import com.ys7.ezm.event.MtSwitchMemberToastEvent;
import com.ys7.ezm.event.MtSwitchStimulationEvent;
import com.ys7.ezm.event.MtSwitchWaterMarkEvent;
import com.ys7.ezm.event.MtToTestEvent;
import com.ys7.ezm.event.MtToggleAudioEvent;
import com.ys7.ezm.event.MtToggleSelfAudioEvent;
import com.ys7.ezm.event.MtToggleVideoEvent;
import com.ys7.ezm.event.MtUpdateHandUpWaitingEvent;
import com.ys7.ezm.event.MtVerifyApplyEvent;
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent;
import com.ys7.ezm.event.ReturnMeetingEvent;
import com.ys7.ezm.event.RoomMuteEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.service.MeetingNotificationService;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.presenter.RoomDelegate;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.ui.widget.LeaveDialog;
import com.ys7.ezm.ui.widget.MemberLeaveDialog;
import com.ys7.ezm.ui.widget.MtHandupWaitingPopupWindow;
import com.ys7.ezm.util.EzmPermissionItem;
import com.ys7.ezm.util.ToastUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActivity extends YsBaseActivity implements VideoCallView {
    /**
     * Intent extra keys. startRoom writes both, and initData and init read them back as Parcelable
     * extras.
     */
    private static final String EXTRA_ROOM_INFO = "EXTRA_ROOM_INFO";
    private static final String EXTRA_ROOM_PARAM = "EXTRA_ROOM_PARAM";
    /**
     * Assigned only through setPresenter. initData reads it on the line after constructing
     * MeetingRoomPresenter, so that constructor must already have called setPresenter by then.
     */
    private ConferencePresenter presenter;

    /**
     * Context built from the newest Configuration in onConfigurationChanged. It stays null until
     * the first change, so most readers fall back to the activity's own resources when it is null.
     */
    private Context configContext;

    /**
     * The next three holders are created inline as arguments to the MeetingRoomPresenter
     * constructor in initData and kept here so later code can rewire them, for example on rotation
     * or a layout mode switch.
     */
    private FloatWindowController callOutController;
    private SpeechViewListener chatHolder;
    private SwitchController talkingHolder;

    /**
     * Created inside the posted init runnable, so it is null before the room is entered.
     * onConfigurationChanged and both mode switches check it for null before calling
     * rebuildMorePopup.
     */
    private CallLifecycle pipMenu;
    /**
     * Room entry data taken from the intent in initData and replaced by updateRoomData. Ban flags,
     * share permissions, role, conference type and the report URL are all read from whichever
     * object is current.
     */
    MtEnterRoomResponseData roomData;
    //点击挂断按钮对话框
    private LeaveDialog hostLeaveDialog;
    private MemberLeaveDialog memberLeaveDialog;
    //分享中点击清空对话框
    private CommonDialog cleanDialog;
    /**
     * Each popup field below holds the instance that is currently showing, or null. Dismiss
     * listeners or the dismiss helpers reset them, which is what the null checks in the show
     * methods and isRemindPopupShowing rely on.
     */
    private InfoRemindPopup infoRemindPopup;
    private McuRemindPopup mcuRemindPopup;
    private VolumeTipPopup moreTipPopup;
    private VolumeTipPopup volumeRegainPopup;
    /**
     * Shared by showMoreTipPopup and showVolumeRegainPopup, so one 5 s timeout closes both tip popups. It
     * is posted on the SDK handler, which is not tied to this activity, so onDestroy removes it.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            dismissMorePopup();
            dismissVolumeRegainPopup();
        }
    };
    private AudioModePopup audioRoutePopup;
    private ShareDialog sharePopup;
    /**
     * Reused while non-null. dismissHandupWindow both dismisses it and nulls it, while the bar
     * animations and onDestroy only dismiss it and keep the instance.
     */
    private MtHandupWaitingPopupWindow handupWindow;
    private MinutesPopupWindow statusFloatPopup;
    private MeetingView modeController;
    private RoomEventListener inputController;
    private AudienceBottomBar audienceBottomController;
    /**
     * Created in init after enterRoom and attached to the transmit web view. Until then it is
     * null, which is why onPause, onResume, the transmit page methods and the bridge event handler
     * all check it.
     */
    private WebViewController bridgeHelper;
    /**
     * Last count passed to setManageCount or setHostManageCount. hideControlBars treats a value of 1 as
     * a special case.
     */
    private int manageCount = 0;

    /**
     * True until the one-shot task posted in initView runs. Nothing else sets it, so that task
     * runs at most once per activity instance.
     */
    private boolean firstLayoutPending = true;
    /**
     * Static, so the 2000 ms guard in startRoom applies across activity instances within the same
     * process, not just within one activity.
     */
    private static long lastStartTime;
    /**
     * The manage dot and the mcu dot share the single viewPoint view. These two flags record which
     * sources still want it shown, so one source hiding does not clear the other.
     */
    private boolean pointFromMcu = false;
    private boolean pointFromManage = false;
    /**
     * How far, in px, the top bar and the float status row slide up when the bars hide.
     * initStatusBar sets it to 50 dp plus the status bar height. For example, if 50 dp is 100 px
     * and the status bar is 24 px, the offset is 124.
     */
    private int floatStatusOffset;
    /**
     * Becomes true in the posted init runnable once enterRoom has run. showRecordNotice returns
     * early until then, so no recording notice can appear before the room is entered.
     */
    private boolean roomReady = false;

    /**
     * The current recording notice dialog. The OFF branch of the record-state observer dismisses
     * it and nulls it, so a later ON can build a new one.
     */
    private CommonDialog recordNoticeDialog;
    /**
     * The looping level animator for the recording-loading icon. It is cancelled on every state
     * change and in onDestroy, so at most one keeps running.
     */
    private ObjectAnimator recordLoadingAnimator;
    /**
     * Points to viewBottom, or to viewBottomAudience for a webinar where roomData.role is 6. The
     * bar slide animations and getBottomView use whichever one is set.
     */
    private View bottomView;
    /**
     * Inflated lazily from vsAudienceEmpty on the first showAudienceEmptyView. A ViewStub can only
     * be inflated once, so later calls only toggle this view's visibility.
     */
    private View audienceEmptyView;
    /**
     * Activity-scoped view model holding the certification status and the record share state. Both
     * are observed in init and handed to the presenter in initData.
     */
    public CertStatusViewModel roomViewModel;
    /**
     * Receives the members picked in the inviter screen through the result callback registered in
     * onCreate.
     */
    private WebinarMembersViewModel inviteViewModel;
    //房间封禁弹框
    private UnblockDialog roomBanDialog;
    /**
     * Built lazily with an empty message string the first time the unban response code 4 arrives,
     * then reused.
     */
    private UnblockingApplyDialog accountBanDialog;

    /**
     * Built once by showSafeControlDialog and reused. hideSafeControl dismisses it if it is
     * showing.
     */
    private CommonDialog safeControlDialog;

    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity is started. Callers get it through getInviterLauncher.
     */
    private ActivityResultLauncher<Intent> inviterLauncher;

    /**
     * The views below are bound by ButterKnife.bind in initView through numeric resource ids. They
     * are null until that call has run.
     */
    @BindView(3869)
    CardView clCallingNumber;

    @BindView(4778)
    TextView tvCallingNumber;

    @BindView(4325)
    LinearLayout llMicro;

    @BindView(4158)
    AppCompatImageView ivMicroState;

    @BindView(4906)
    TextView tvMicroState;

    @BindView(4270)
    LinearLayout llCamera;

    @BindView(4124)
    AppCompatImageView ivCameraState;

    @BindView(4779)
    TextView tvCameraState;

    @BindView(4166)
    AppCompatImageView ivOrientation;

    @BindView(4198)
    AppCompatImageView ivSwitchCamera;

    @BindView(4358)
    LinearLayout llShare;

    @BindView(4177)
    AppCompatImageView ivShare;

    @BindView(5002)
    TextView tvShare;

    @BindView(4324)
    LinearLayout llManage;

    @BindView(4152)
    AppCompatImageView ivKpsLevel;

    @BindView(4790)
    TextView tvConfManage;

    @BindView(4126)
    AppCompatImageView ivConfManage;

    @BindView(5140)
    View viewStatusBar;

    @BindView(4209)
    AppCompatImageView ivWindowAudioState;

    @BindView(4104)
    AppCompatImageView ivAudioMode;

    @BindView(4567)
    RelativeLayout rlSafeControl;

    @BindView(3845)
    Button btnSafeApply;

    @BindView(4217)
    ImageView ivSafeClose;

    @BindView(5097)
    TextView tv_safe_tips;

    @BindView(4272)
    LinearLayout llChatInputRoot;

    @BindView(3997)
    FrameLayout flGroupViewRoot;

    @BindView(4006)
    FrameLayout flRoot;

    @BindView(3996)
    View flFloatRoot;

    @BindView(5143)
    View viewTalkingRoot;

    @BindView(5119)
    View viewExternalEnterToast;

    @BindView(4354)
    LinearLayout llScreenMemberFloat;

    @BindView(3995)
    FrameLayout flDrawParent;

    @BindView(3944)
    DrawFrameLayout drawFrameLayout;

    @BindView(4859)
    TextView tvFlow;

    @BindView(4892)
    TextView tvLeave;

    @BindView(4879)
    TextView tvId;

    @BindView(4379)
    LinearLayout llTransmitPageRoot;

    @BindView(4393)
    LinearLayout llViewTop;

    @BindView(5079)
    TextView tvWatermark;
    //转播的webview
    @BindView(5171)
    DWebView wvTransmit;

    @BindView(4555)
    RelativeLayout rlIndicator;

    @BindView(5128)
    View viewMqttErrorRoot;

    @BindView(5132)
    View viewPointInfo;

    @BindView(5131)
    View viewPoint;

    @BindView(5133)
    View viewPointManage;

    @BindView(5152)
    View viewWeakNetworkToast;

    @BindView(4170)
    AppCompatImageView ivScale;

    @BindView(4340)
    LinearLayout llPictureInPicture;

    @BindView(5149)
    ConstraintLayout viewTop;

    @BindView(5114)
    LinearLayout viewBottom;

    @BindView(5115)
    LinearLayout viewBottomAudience;

    @BindView(5163)
    ViewStub vsAudienceEmpty;

    @BindView(4256)
    LinearLayout llAudienceMore;

    @BindView(3870)
    ConstraintLayout clChatRoot;

    @BindView(3872)
    ConstraintLayout clFloatStatus;

    @BindView(3868)
    View clCallOutRoot;

    @BindView(4300)
    LinearLayout llFloatStatus;

    @BindView(4857)
    AppCompatTextView tvFloatStatusSummary;

    @BindView(4858)
    AppCompatTextView tvFloatStatusTransmit;

    @BindView(4811)
    TextView tvCurrentName;

    @BindView(4226)
    View layout_cert;

    @BindView(3848)
    Button btn_verify;

    @BindView(4221)
    ImageView iv_verify_close;

    @BindView(5104)
    TextView tv_verify_tips;

    @BindView(4568)
    RelativeLayout rl_verify_content;

    @BindView(4373)
    View llStatusToastParent;

    @BindView(4546)
    FrameLayout reportHint;

    @BindView(4545)
    ImageView reportClose;

    @BindView(4547)
    ImageView reportImg;

    @BindView(4548)
    TextView reportTv1;

    @BindView(4549)
    TextView reportTv2;

    @BindView(4544)
    TextView reportBut;

    @BindView(4967)
    AppCompatTextView tvRecordStateFlow;

    /**
     * Three states for the report hint: null means no hint, true means the fraud hint is showing,
     * and false means the violation hint is showing. showReportHint sets it and the report close
     * click clears it to null.
     */
    private Boolean reportSwindle;

    /**
     * Highlighted verification text built in showVerifyTip. It is kept so that adjustVerifyLayout
     * can put it back after rotation instead of the plain hint.
     */
    private SpannableString verifyTipText;

    /**
     * Blocks a second applyFraudUnban request while one is in flight. Both the success and the
     * error callbacks clear it.
     */
    private boolean unbanLoading = false;

    /**
     * Set when a hint of the other kind arrives while one is already showing. The report close
     * click reads it to show the deferred violation hint once the fraud hint is closed.
     */
    private Boolean reportPending = false;

    /**
     * Starts the room in a new, cleared task. A call within 2000 ms of the last accepted call is
     * dropped: with a start at t=0 accepted, a call at t=1500 returns and a call at t=2100 is
     * accepted and moves the mark forward. The call targets travel through a static field on
     * RoomPresenterUtil rather than through the intent.
     */
    public static void startRoom(Activity activity, MtEnterRoomResponseData data, RoomParam param) {
        if (System.currentTimeMillis() - lastStartTime < 2000) {
            Logger.debug("RoomActivity启动间隔过短,return");
            return;
        }
        lastStartTime = System.currentTimeMillis();
        // Only when the SDK has no context yet, reflection writes the application context into
        // EzmSDK's static context field. Exceptions are only printed. If the context is still null
        // afterwards, initData finishes the activity.
        if(EzmSDK.getContext() == null && activity != null){
            try {
                Field field = EzmSDK.class.getField("context");
                field.setAccessible(true);
                field.set(null , activity.getApplicationContext());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, RoomActivity.class);
        RoomPresenterUtil.callTargets = param.getTargets();
        // NEW_TASK with CLEAR_TASK clears any existing activities in the target task before this
        // one starts, so the room becomes the root of its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_ROOM_INFO, data);
        intent.putExtra(EXTRA_ROOM_PARAM, param);
        activity.startActivity(intent);

        // When the caller asked to hide loading, the launch runs with no transition animation.
        if (param.isHideLoading()) {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_room;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initStatusBar();
        if (firstLayoutPending) {
            drawFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstLayoutPending = false;
                    modeController.onConfigurationChanged(getResources().getConfiguration());
                    drawFrameLayout.performClick();
                }
            }, 1000);
        }
        drawFrameLayout.setCustomImgShow(true);
        // A touch on the board that ends in action-up toggles the top and bottom control bars
        // through toggleControlBars.
        drawFrameLayout.setAction(new DrawFrameLayout.Action() {
            @Override
            public void onActionUp() {
                toggleControlBars();
            }
        });
        drawFrameLayout.isFixedLandscape(true);
        drawFrameLayout.setDrawActionEvent(new DrawActionEvent() {
            @Override
            public void onClean() {
                // The clear-board confirmation is built once and reused. Confirming clears the
                // drawing, and cancel does nothing. The dialog is not cancelable, so it closes
                // only through one of its two buttons. The isShowing check stops a second show
                // while it is already open.
                if (cleanDialog == null) {
                    cleanDialog = new CommonDialog.CommonDialogBuilder(RoomActivity.this)
                            .setTitle(R.string.ys_mt_room_share_board_clean_title)
                            .setMessage(R.string.ys_mt_room_share_board_clean_msg)
                            .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    drawFrameLayout.clean();
                                }
                            })
                            .setNegativeButton(R.string.ezm_cancel, null)
                            .setCancelable(false)
                            .create();
                }
                if (!cleanDialog.isShowing()) {
                    cleanDialog.show();
                }
            }
        });
    }

    /**
     * Sizes the status bar spacer to the real status bar height and moves both the float status
     * row and the transmit web view down by that amount. It also fixes floatStatusOffset, which
     * the bar slide animations use as their distance. The local named dpToPx actually holds the
     * status bar height in px.
     */
    private void initStatusBar() {
        ImmersionBar.with(RoomActivity.this).init();
        int dpToPx = ImmersionBar.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewStatusBar.getLayoutParams();
        layoutParams.height = dpToPx;
        floatStatusOffset = UiUtils.dpToPx(this, 50) + dpToPx;
        //调整父控件抬高位置
        FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) clFloatStatus.getLayoutParams();
        llParams.topMargin = floatStatusOffset;
        //调整父控件抬高位置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wvTransmit.getLayoutParams();
        params.topMargin=dpToPx;
    }

    @Override
    protected void initData() {
        if (EzmSDK.getContext() == null || EzmSDK.getEzmListener() == null) {
            Intent intent = new Intent(this, MeetingNotificationService.class);
            stopService(intent);
            finishAndRemoveTask();
            return;
        }
        roomData = getIntent().getParcelableExtra(EXTRA_ROOM_INFO);
        if (roomData == null) {
            Intent intent = new Intent(this, MeetingNotificationService.class);
            stopService(intent);
            finishAndRemoveTask();
            return;
        }
        View itemView;
        boolean isGrid;
        // Grid is chosen only when the saved view-mode setting is off and the conference is not a
        // webinar. A webinar therefore always inflates the speaker layout here.
        if (!AppSettings.isViewMode() && roomData.getConf().type != MtConference.TYPE_WEBINAR) {
            isGrid = true;
            itemView = LayoutInflater.from(this).inflate(R.layout.ys_mt_room_mode_grid, flGroupViewRoot, false);
        } else {
            isGrid = false;
            itemView = LayoutInflater.from(this).inflate(R.layout.ys_mt_room_mode_speaker, flGroupViewRoot, false);
        }
        itemView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        flGroupViewRoot.addView(itemView);
        // Without screenshot permission, FLAG_SECURE makes the window's content blocked from
        // screenshots and from non-secure displays.
        if (roomData != null && !roomData.hasScreenShotPer()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // When the chat input opens, the hand-up window is dismissed. When it closes, an
        // MtUpdateHandUpWaitingEvent is posted, which this activity receives and passes to
        // presenter.handleUpdateHandUpWaiting.
        inputController = new RoomInputViewHolder(llChatInputRoot, new RoomInputViewHolder.InputCallback() {
            @Override
            public void onInputShown() {
                dismissHandupWindow();
            }

            @Override
            public void onInputHidden() {
                EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
            }
        });
        bottomView = viewBottom;
        // A webinar user whose role is 6 gets GroupView plus the audience bottom bar, and the
        // normal bar is hidden. The false branch of setSwitchCameraVisible does not touch
        // presenter, which is still unset at this point. Other webinar users get GroupViewHolder.
        if (roomData.getConf().type == MtConference.TYPE_WEBINAR) {
            if (roomData.role == 6) {
                modeController = new GroupView(flGroupViewRoot);
                bottomView = viewBottomAudience;
                viewBottom.setVisibility(View.GONE);
                setSwitchCameraVisible(false);
            } else {
                modeController = new GroupViewHolder(flGroupViewRoot);
            }
        } else if (isGrid) {
            modeController = new RoomGridViewHolder(flGroupViewRoot, rlIndicator);
        } else {
            modeController = new GroupViewHolder(flGroupViewRoot);
        }
        // 构造时通过 setPresenter 回填 presenter
        new MeetingRoomPresenter(this, modeController, chatHolder = new RoomChatViewHolder(clChatRoot), inputController,
                talkingHolder = new RoomTalkingViewHolder(viewTalkingRoot, llScreenMemberFloat),
                callOutController = new CallOutPanel(clCallOutRoot));
        // These calls read the presenter field, so they must come after the constructor. They
        // connect each holder to the presenter and the chat holder to both the mode holder and the
        // input controller.
        modeController.setAudioController(presenter);
        chatHolder.setPresenter(presenter);
        modeController.setEventListener(chatHolder);
        chatHolder.setInputListener(inputController);
        inputController.setAudioController(presenter);
        callOutController.setTarget(presenter);
        talkingHolder.setListener(presenter);
        roomViewModel = new ViewModelProvider(this).get(CertStatusViewModel.class);
        presenter.setViewModel(roomViewModel);

        // The current member is fetched only when the entry data has a room object. init finishes
        // the activity anyway when it does not.
        if (roomData != null) {
            if (roomData.room != null) {
                presenter.getCurMember(roomData.room.id);
            }
        }

        init();
    }

    /**
     * Posted to flRoot so it runs later on the main thread, once the view is attached, and
     * onLayoutChanged receives flRoot's measured width and height. It enters the room, lays out
     * the holder, attaches the web bridge, marks the room ready, builds the more-menu delegate and
     * bottom bar, and starts the observers.
     */
    private void init() {
        flRoot.post(new Runnable() {
            @Override
            public void run() {
                if (roomData == null || roomData.room == null) {
                    finishAndRemoveTask();
                    return;
                }
                presenter.enterRoom(roomData, (RoomParam) getIntent().getParcelableExtra(EXTRA_ROOM_PARAM));
                modeController.onLayoutChanged(getResources().getConfiguration(), flRoot.getWidth(), flRoot.getHeight(), false);
                bridgeHelper = new WebViewController(RoomActivity.this, presenter);
                bridgeHelper.attachWebView(wvTransmit);
                roomReady = true;
                // Picks which CallLifecycle implementation backs the more menu, depending on
                // presenter.isAudience() at entry time. It is not re-evaluated later.
                if (presenter.isAudience()) {
                    pipMenu = new RoomDelegate(RoomActivity.this, presenter);
                } else {
                    pipMenu = new RoomDelegateImpl(RoomActivity.this, presenter);
                }
                audienceBottomController = new AudienceBottomBar(viewBottomAudience, RoomActivity.this, presenter, pipMenu);
                // Only a certification status of 1 has an effect. It hides the verification
                // banner, restores the float status and writes the value back into roomData's
                // account. Other values are ignored.
                roomViewModel.getCertStatus().observe(RoomActivity.this, certStatus -> {
                    Logger.info("DemoVcs app getCert_status ");
                    if (certStatus == 1) {
                        rl_verify_content.setVisibility(View.GONE);
                        showFloatStatus();
                        roomData.getConf().account.cert_status = certStatus;
                    }
                });
                // Each new record state first cancels any running loading animator, so only the
                // latest state drives the label. A null state does nothing.
                roomViewModel.getState().observe(RoomActivity.this, state -> {
                    if (state != null) {
                        if (recordLoadingAnimator != null) {
                            recordLoadingAnimator.cancel();
                        }
                        switch (state) {
                            case ON:
                                // ON puts the more-menu controller into its on look, shows the
                                // label with the on icon and then may raise the recording notice
                                // through showRecordNotice.
                                pipMenu.getController().show2();
                                Drawable drawable_on = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_mt_svg_record_on_16dp, null);
                                tvRecordStateFlow.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_on, null, null, null);
                                tvRecordStateFlow.setText(R.string.ys_mt_room_more_record_on3);
                                tvRecordStateFlow.setVisibility(View.VISIBLE);
                                showRecordNotice();
                                break;
                            case OFF:
                                // OFF resets the menu, hides the label and closes any notice. It
                                // also nulls the notice, so the next ON builds a fresh dialog.
                                pipMenu.getController().reset();
                                tvRecordStateFlow.setVisibility(View.GONE);
                                if (recordNoticeDialog != null && recordNoticeDialog.isShowing()) {
                                    recordNoticeDialog.dismiss();
                                    recordNoticeDialog = null;
                                }
                                break;
                            case LOADING:
                                pipMenu.getController().hide();
                                Drawable drawable_loading = ResourcesCompat.getDrawable(getResources(), R.drawable.ezm_record_loading_12dp, null);
                                tvRecordStateFlow.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_loading, null, null, null);
                                // Drawable levels run 0 to 10000, so this sweeps one full cycle
                                // every 600 ms, linearly, repeating until the state changes.
                                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(drawable_loading, "level", 0, 10000);
                                recordLoadingAnimator = objectAnimator;
                                objectAnimator.setRepeatCount(-1);
                                objectAnimator.setInterpolator(new LinearInterpolator());
                                objectAnimator.setDuration(600).start();
                                tvRecordStateFlow.setText(R.string.ys_mt_room_more_record_opening2);
                                tvRecordStateFlow.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
                // The LiveData observer above may already have shown the notice when it delivered
                // the current value. In that case this call stops at the isShowing check, and
                // otherwise it covers the case where roomReady was still false at that moment.
                showRecordNotice();
                presenter.observeRoomMembers();
            }
        });
    }

    /**
     * Shows the float status row only while the safe-control banner is GONE. If that banner is
     * visible, calling this has no effect.
     */
    final void showFloatStatus() {
        if (rlSafeControl.getVisibility() == View.GONE) {
            clFloatStatus.setVisibility(View.VISIBLE);
        }
    }


    //录制由他人开启时弹出提示
    private void showRecordNotice() {
        // Shows the "recording started" notice only when the room is set up, the state is ON, no
        // notice is already showing, and someone other than the self account started it. The
        // negative button calls release("mcu refuse").
        if (!roomReady) {
            return;
        }
        if (roomViewModel == null) {
            return;
        }
        CertStatusViewModel.ShareState state = roomViewModel.getState().getValue();
        if (!CertStatusViewModel.ShareState.ON.equals(state)) {
            return;
        }
        if (presenter == null) {
            return;
        }

        if (recordNoticeDialog != null && recordNoticeDialog.isShowing()) {
            return;
        }
        Models.Room room = presenter.getRoom();
        Models.Account account = presenter.getSelfAccount();
        if (room == null || account == null) {
            return;
        }

        if (TextUtils.equals(room.getMcuStartAccId(), account.getId())) {
            return;
        }
        recordNoticeDialog = new CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.ys_mt_room_more_record_notice_title)
                .setMessage(R.string.ys_mt_room_more_record_notice_msg)
                .setNegativeButton(R.string.ys_mt_room_more_record_notice_neg, (dialog, which) -> presenter.release("mcu refuse"))
                .setPositiveButton(R.string.ys_mt_room_more_record_notice_pos, null)
                .create();
        // Only touches outside the dialog are blocked from closing it. The buttons set the
        // outcome: negative calls presenter.release and positive just closes the dialog.
        recordNoticeDialog.setCanceledOnTouchOutside(false);
        recordNoticeDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteViewModel = new ViewModelProvider(this).get(WebinarMembersViewModel.class);
        inviterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
                    IBinder iBinder = result.getData().getExtras().getBinder("KEY_SELECTED_MEMBER");
                    if (iBinder instanceof WebinarInviterListActivity.MemberListBinder) {
                        inviteViewModel.updateMembers(((WebinarInviterListActivity.MemberListBinder) iBinder).getMembers());
                    }
                }
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        Logger.debug("Myorientation:" + orientation);
        adjustSafeLayout(orientation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.resumeVideo();
        Logger.debug("onNewIntent====");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("onConfigurationChanged====screenWidthDp:" + newConfig.screenWidthDp + " screenHeightDp:" + newConfig.screenHeightDp);
        configContext = createConfigurationContext(newConfig);
        modeController.onConfigurationChanged(newConfig);
        chatHolder.onOrientationChanged(newConfig.orientation);
        talkingHolder.select(newConfig.orientation);
        if (pipMenu != null) {
            pipMenu.rebuildMorePopup();
        }
        //上下麦中窗口
        if (handupWindow != null && handupWindow.isShowing()) {
            dismissHandupWindow();
            flRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
                }
            }, 100);
        }
        // Portrait pads the float status 15 dp on the left, top and right. Landscape uses 60 dp
        // left, 10 dp top and 15 dp right, with a bottom padding of 0 in both cases.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int padding = UiUtils.dpToPx(this, 15);
            clFloatStatus.setPadding(padding, padding, padding, 0);
        } else {
            int padding = UiUtils.dpToPx(this, 60);
            clFloatStatus.setPadding(padding, UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 15), 0);
        }
        adjustSafeLayout(newConfig.orientation);
        adjustVerifyLayout(newConfig.orientation);
        adjustReportLayout(newConfig.orientation);
        refreshStatusPopup();
    }


    /**
     * Re-anchors the info remind popup after rotation: dismiss, then show a new one 100 ms later.
     * The dismiss also runs its listener, which nulls the field and calls presenter.checkDeferredTimeout.
     */
    private void refreshStatusPopup() {
        if (infoRemindPopup != null && infoRemindPopup.isShowing()) {
            infoRemindPopup.dismiss();
            EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInfoRemindPopup();
                }
            }, 100);
        }
    }

    /**
     * Builds fresh RelativeLayout params that keep only width and height, so rules from the
     * previous orientation do not carry over. In landscape the apply button sits vertically
     * centred left of the close icon and the text sits left of the button on one row. In portrait
     * the button moves below the text.
     */
    private void adjustSafeLayout(int orientation) {
        ViewGroup.LayoutParams safeLayout = btnSafeApply.getLayoutParams();
        ViewGroup.LayoutParams textViewLayout = tv_safe_tips.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(safeLayout.width, safeLayout.height);
        RelativeLayout.LayoutParams tvConstraintLayoutParams = new RelativeLayout.LayoutParams(textViewLayout.width, textViewLayout.height);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_safe_tips.setText(getResources().getString(R.string.ezm_mt_safe_control_tips_content));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ivSafeClose.getId());
            layoutParams.setMargins(0, 0, 0, 0);
            tvConstraintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            tvConstraintLayoutParams.addRule(RelativeLayout.LEFT_OF, btnSafeApply.getId());
            tvConstraintLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            tv_safe_tips.setText(getResources().getString(R.string.ezm_mt_safe_control_tips_content));
            layoutParams.addRule(RelativeLayout.BELOW, tv_safe_tips.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, tv_safe_tips.getId());
            layoutParams.setMargins(UiUtils.dpToPx(this, 20), 20, 0, UiUtils.dpToPx(this, 12));
            tvConstraintLayoutParams.setMargins(0, 0, UiUtils.dpToPx(this, 16), 0);
        }
        btnSafeApply.setLayoutParams(layoutParams);
        tv_safe_tips.setLayoutParams(tvConstraintLayoutParams);
    }

    //实名认证动态布局
    private void adjustVerifyLayout(int orientation) {
        ViewGroup.LayoutParams safeLayout = btn_verify.getLayoutParams();
        ViewGroup.LayoutParams textViewLayout = tv_verify_tips.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(safeLayout.width, safeLayout.height);
        RelativeLayout.LayoutParams tvConstraintLayoutParams = new RelativeLayout.LayoutParams(textViewLayout.width, textViewLayout.height);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_verify_tips.setText(getResources().getString(R.string.ezm_verify_room_hint));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, iv_verify_close.getId());
            layoutParams.setMargins(0, 0, 0, 0);
            tvConstraintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            tvConstraintLayoutParams.addRule(RelativeLayout.LEFT_OF, btn_verify.getId());
            tvConstraintLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            tv_verify_tips.setText(getResources().getString(R.string.ezm_verify_room_hint));
            layoutParams.addRule(RelativeLayout.BELOW, tv_verify_tips.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, tv_verify_tips.getId());
            layoutParams.setMargins(UiUtils.dpToPx(this, 20), 20, 0, UiUtils.dpToPx(this, 12));
            tvConstraintLayoutParams.setMargins(0, 0, UiUtils.dpToPx(this, 16), 0);
        }
        // A highlighted tip built in showVerifyTip replaces the plain hint, so the highlight
        // survives rotation.
        if (verifyTipText != null) {
            tv_verify_tips.setText(verifyTipText);
        }
        btn_verify.setLayoutParams(layoutParams);
        tv_verify_tips.setLayoutParams(tvConstraintLayoutParams);
    }

    //上报提示动态布局
    private void adjustReportLayout(int orientation) {
        ViewGroup.LayoutParams safeLayout = reportBut.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(safeLayout.width, safeLayout.height);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, reportClose.getId());
            layoutParams.setMargins(0, 0, UiUtils.dpToPx(this, 13), 0);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, reportTv2.getId());
            layoutParams.addRule(RelativeLayout.END_OF, reportImg.getId());
            layoutParams.setMargins(UiUtils.dpToPx(this, 9), 0, 0, UiUtils.dpToPx(this, 12));
        }
        reportBut.setLayoutParams(layoutParams);
    }

    @Override
    public void toggleControlBars() {
        if (inputController.isActive()) {
            return;
        }
        if (llViewTop.getTranslationY() == 0) {
            hideControlBars();
        } else {
            showControlBars();
        }
    }


    @Override
    public void showControlBars() {
        if (llViewTop.getTranslationY() == 0) {
            return;
        }
        // Both show and hide give the report and verification banners the same 24 dp top margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reportHint.getLayoutParams();
        layoutParams.setMargins(0, UiUtils.dpToPx(this, 24), 0, 0);
        reportHint.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams verifyLayoutParams = (ViewGroup.MarginLayoutParams) rl_verify_content.getLayoutParams();
        verifyLayoutParams.setMargins(0, UiUtils.dpToPx(this, 24), 0, 0);
        rl_verify_content.setLayoutParams(verifyLayoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        // After the show animation ends, the system bars are reset to the default ImmersionBar
        // setup and presenter.closeRoom runs.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImmersionBar.with(RoomActivity.this).reset().init();
                presenter.closeRoom();
            }
        });


        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(llViewTop, "translationY", -floatStatusOffset, 0);

        ObjectAnimator floatStatusAnimator = ObjectAnimator.ofFloat(clFloatStatus, "translationY", -floatStatusOffset, 0);
        // The bottom bar's distance is its current height. For example, a 160 px bar animates from
        // 160 to 0. A bar that has not been laid out has height 0 and does not move.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomView.getHeight(), 0);
        AnimatorSet.Builder builder = animatorSet.play(topAnimator).with(bottomAnimator).with(floatStatusAnimator);
        // Each holder factory is called once for the null check and again for the add, so the
        // animator added to the set is the second one returned. Holders that return null add
        // nothing.
        if (modeController != null && modeController.createSlideAnimator(bottomView.getHeight(), true) != null) {
            builder.with(modeController.createSlideAnimator(bottomView.getHeight(), true));
        }
        if (modeController != null && modeController.createFadeAnimator(bottomView.getHeight(), true) != null) {
            builder.with(modeController.createFadeAnimator(bottomView.getHeight(), true));
        }
        animatorSet.setDuration(300);
        animatorSet.start();
        //上下麦中弹框
        if (handupWindow != null && handupWindow.isShowing()) {
            handupWindow.dismiss();
            llViewTop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
                }
            }, 300);
        }
        // Restarts the presenter's hide timer after the bars start showing. hideControlBars
        // cancels that same timer.
        presenter.restartHideTimer();
    }

    @Override
    public void hideControlBars() {
        presenter.cancelHideTimer();
        if (llViewTop.getTranslationY() < 0) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) reportHint.getLayoutParams();
        layoutParams.setMargins(0, UiUtils.dpToPx(this, 24), 0, 0);
        reportHint.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams verifyLayoutParams = (ViewGroup.MarginLayoutParams) rl_verify_content.getLayoutParams();
        verifyLayoutParams.setMargins(0, UiUtils.dpToPx(this, 24), 0, 0);
        rl_verify_content.setLayoutParams(verifyLayoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImmersionBar.with(RoomActivity.this).reset()
                        .hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
                pipMenu.getController().dismiss();
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                presenter.hideControls();
            }
        });
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(llViewTop, "translationY", 0, -floatStatusOffset);

        ObjectAnimator floatStatusAnimator = ObjectAnimator.ofFloat(clFloatStatus, "translationY", 0, -floatStatusOffset);
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", 0, bottomView.getHeight());
        AnimatorSet.Builder builder = animatorSet.play(topAnimator).with(bottomAnimator).with(floatStatusAnimator);
        if (modeController != null && modeController.createSlideAnimator(bottomView.getHeight(), false) != null) {
            builder.with(modeController.createSlideAnimator(bottomView.getHeight(), false));
        }
        if (modeController != null && modeController.createFadeAnimator(bottomView.getHeight(), false) != null) {
            builder.with(modeController.createFadeAnimator(bottomView.getHeight(), false));
        }
        animatorSet.setDuration(300);
        // With a count of 1 and the own video not active, the slide is skipped and
        // presenter.restartHideTimer runs instead.
        if (manageCount == 1 && presenter.getSelfAccount().getVideoState() != Models.DeviceState.DS_Active) {
            presenter.restartHideTimer();
        } else {
            animatorSet.start();
        }
        // The audio route popup is closed right away, whether or not the slide animation was
        // started.
        dismissAudioRoutePopup();

        if (handupWindow != null && handupWindow.isShowing()) {
            handupWindow.dismiss();
            llViewTop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
                }
            }, 300);
        }
    }

    @Override
    public void showTopAndBottomViews() {
        llViewTop.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        flFloatRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAudienceEmptyView() {
        if (audienceEmptyView == null) {
            audienceEmptyView = vsAudienceEmpty.inflate();
        } else {
            audienceEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAudienceEmptyView() {
        if (audienceEmptyView != null) {
            audienceEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setElapsedTime(String time) {
        tvFlow.setText(time);
    }

    @Override
    public String getElapsedTime() {
        return tvFlow.getText().toString();
    }

    @Override
    public void setRoomId(String meetingNo) {
        tvId.setText(meetingNo);
    }

    /**
     * The mic icon state is stored as a drawable level: 0 for on, 1000 for disabled
     * (setMicButtonDisabled) and 10000 for off. getMicStateLevel reads that level back.
     */
    @Override
    public void setMicButtonState(boolean open) {
        if (open) {
            ivMicroState.getDrawable().setLevel(0);
            tvMicroState.setText(R.string.ys_mt_room_mem_manage_audio_close);
        } else {
            ivMicroState.getDrawable().setLevel(10000);
            tvMicroState.setText(R.string.ys_mt_room_mem_manage_audio_open);
        }
    }

    @Override
    public void setMicButtonDisabled() {
        ivMicroState.getDrawable().setLevel(1000);
        tvMicroState.setText(R.string.ys_mt_room_mem_manage_audio_disable);
    }

    @Override
    public int getMicStateLevel() {
        return ivMicroState.getDrawable().getLevel();
    }

    @Override
    public void setCameraButtonState(boolean visible) {
        //摄像头开关展示调整
        if (visible) {
            ivSwitchCamera.setImageResource(R.drawable.ys_mt_svg_switch_camera);
            ivSwitchCamera.setEnabled(true);
            ivSwitchCamera.setVisibility(View.VISIBLE);
            ivCameraState.setImageResource(R.drawable.ys_mt_svg_video_on_33_30dp);
            tvCameraState.setText(R.string.ys_mt_room_mem_manage_video_close);
        } else {
            ivSwitchCamera.setImageResource(R.drawable.ys_mt_svg_switch_camera_disable);
            ivSwitchCamera.setEnabled(false);
            ivSwitchCamera.setVisibility(View.GONE);
            ivCameraState.setImageResource(R.drawable.ys_mt_svg_video_off_33_30dp);
            tvCameraState.setText(R.string.ys_mt_room_mem_manage_video_open);
        }
    }

    @Override
    public void setShareButtonState(boolean canShare, boolean hide ) {
        //分享图标样式处理
        if (canShare) {
            ivShare.setImageResource(hide ? R.drawable.ys_mt_svg_share_on_disable_22_21dp : R.drawable.ys_mt_svg_share_on_22_21dp);
            tvShare.setText(R.string.ys_mt_imm_btn_share_on);
        } else {
            ivShare.setImageResource(R.drawable.ys_mt_svg_share_off_23_21dp);
            tvShare.setText(R.string.ys_mt_imm_btn_share_off);
        }
    }

    /**
     * Hiding always applies. Showing happens only while the own video state is DS_Active, so
     * asking to show while the camera is off leaves the button as it is.
     */
    public void setSwitchCameraVisible(boolean visible) {
        if (visible) {
            if (presenter.getSelfAccount().getVideoState() == Models.DeviceState.DS_Active) {
                ivSwitchCamera.setVisibility(View.VISIBLE);
            }
        } else {
            ivSwitchCamera.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMicStateLevel(int alpha) {
        ivMicroState.getDrawable().setLevel(alpha);
    }

    @Override
    public void setWindowAudioLevel(int intRatio) {
        ivWindowAudioState.getDrawable().setLevel(intRatio);
    }

    @Override
    public void showHostLeaveDialog() {
        // Nulled on dismiss, so each show builds a new dialog with the current
        // presenter.isWebinar() value.
        if (hostLeaveDialog == null) {
            hostLeaveDialog = new LeaveDialog(this, presenter.isWebinar(), new LeaveDialog.LeaveDialogCallback() {
                @Override
                public void endMeeting() {
                    presenter.endCall();
                }

                @Override
                public void leaveMeeting() {
                    presenter.release(Logger.format("showHostLeaveDialog===onLeave"));
                }
            });
            hostLeaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hostLeaveDialog = null;
                }
            });
        }
        hostLeaveDialog.show();
    }

    @Override
    public void showMemberLeaveDialog() {
        // Built once and reused for every later show. Leaving calls presenter.release with a
        // formatted log tag.
        if (memberLeaveDialog == null) {
            memberLeaveDialog = new MemberLeaveDialog(this, new MemberLeaveDialog.MemberLeaveCallback() {
                @Override
                public void leaveMeeting() {
                    presenter.release(Logger.format("showMemberLeaveDialog===onLeave"));
                }
            });
        }
        memberLeaveDialog.show();
    }

    @Override
    public void setCallingNumber(int memberCount) {
        if (memberCount > 0) {
            clCallingNumber.setVisibility(View.VISIBLE);
            tvCallingNumber.setText(String.format(getResources().getString(R.string.ys_mt_room_calling_number_format), memberCount));
        } else {
            clCallingNumber.setVisibility(View.GONE);
        }
    }


    @Override
    public void switchToGridMode() {
        modeController.refresh();
        if (pipMenu != null) {
            pipMenu.rebuildMorePopup();
        }
        flGroupViewRoot.removeAllViews();
        RoomGridViewHolder impl;
        View view = LayoutInflater.from(this).inflate(R.layout.ys_mt_room_mode_grid, flGroupViewRoot, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        flGroupViewRoot.addView(view);
        modeController = (impl = new RoomGridViewHolder(flGroupViewRoot, rlIndicator));
        presenter.setMeetingView(impl);
        modeController.setAudioController(presenter);
        modeController.setEventListener(chatHolder);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Resources res = configContext == null ? getResources() : configContext.getResources();
                modeController.onLayoutChanged(res.getConfiguration(), flRoot.getWidth(), flRoot.getHeight(), true);
            }
        }, 100);
    }

    @Override
    public void switchToSpeakerMode() {
        modeController.refresh();
        if (pipMenu != null) {
            pipMenu.rebuildMorePopup();
        }
        rlIndicator.setVisibility(View.GONE);
        flGroupViewRoot.removeAllViews();
        GroupViewHolder impl;
        View view = LayoutInflater.from(this).inflate(R.layout.ys_mt_room_mode_speaker, flGroupViewRoot, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        flGroupViewRoot.addView(view);
        modeController = (impl = new GroupViewHolder(flGroupViewRoot));
        presenter.setMeetingView(impl);
        modeController.setAudioController(presenter);
        modeController.setEventListener(chatHolder);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Resources res = configContext == null ? getResources() : configContext.getResources();
                modeController.onLayoutChanged(res.getConfiguration(), flRoot.getWidth(), flRoot.getHeight(), true);
            }
        }, 100);
    }

    @Override
    public TextView getWatermarkView() {
        return tvWatermark;
    }

    @Override
    public void setScreenMemberFloatVisible(boolean visible ) {
        if(visible && flDrawParent.getVisibility() != View.VISIBLE){
            llScreenMemberFloat.setVisibility(View.VISIBLE);
        }else if(!visible){
            llScreenMemberFloat.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSoundEnabled(boolean visible) {
        setScreenMemberFloatVisible(visible);
    }

    @Override
    public void showMemberInfo(String name, boolean visible, int status, String summary) {
        showCurrentName(name, status, summary);
    }

    @Override
    public void setPreviewColor2(int intRatio) {
        ivWindowAudioState.getDrawable().setLevel(intRatio);
    }

    @Override
    public void showCurrentName(String name, int status, String summary) {
        tvCurrentName.setText(name);
        if (status == 1) {
            layout_cert.setVisibility(View.VISIBLE);
        } else {
            layout_cert.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWindowAudioState(boolean visible) {
        ivWindowAudioState.getDrawable().setLevel(visible ? 0 : 10000);
    }

    @Override
    public void setKpsLevel(final int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (level < 4) {
                    ivKpsLevel.setVisibility(View.VISIBLE);
                } else {
                    ivKpsLevel.setVisibility(View.GONE);
                }
                ivKpsLevel.getDrawable().setLevel(level < 0 ? 0 : level);
            }
        });
    }

    @Override
    public void setManageCount(int count) {
        // This and setHostManageCount both write manageCount; only the label format differs.
        manageCount = count;
        tvConfManage.setText(String.format(getString(R.string.ys_mt_imm_btn_manage_format), count));
    }

    @Override
    public void setHostManageCount(int level) {
        manageCount = level;
        tvConfManage.setText(String.format(getString(R.string.ys_mt_imm_btn_manage_host_format), level));
    }

    @Override
    public void showInfoPoint() {
        viewPointInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInfoPoint() {
        if (viewPointInfo.getVisibility() == View.VISIBLE) {
            MmkvStore.putBoolean("KEY_SHOW_INFO_REMIND_DOT", false);
            viewPointInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void showManagePoint() {
        viewPointManage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideManagePoint() {
        if (viewPointManage.getVisibility() == View.VISIBLE) {
            MmkvStore.putBoolean("KEY_SHOW_MANAGE_REMIND_DOT", false);
            viewPointManage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPointFromManage() {
        // The manage side of the shared dot. hidePointFromManage clears it and hides the dot only if the
        // mcu side is not also set.
        pointFromManage = true;
        viewPoint.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePointFromManage() {
        pointFromManage = false;
        if (viewPoint.getVisibility() == View.VISIBLE) {
            MmkvStore.putBoolean("KEY_SHOW_MCU_REMIND_DOT", false);
            if (!pointFromMcu) {
                viewPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPointFromMcu() {
        // The mcu side of the shared dot. hidePointFromMcu clears it and hides the dot only if the
        // manage side is not also set.
        pointFromMcu = true;
        viewPoint.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePointFromMcu() {
        pointFromMcu = false;
        if (!pointFromManage) {
            viewPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void startSharePhoto(String resourceId, int shareType, String resourceName, String shareLogo, boolean isAllShare, String shareLogoId) {
        Logger.debug("[startSharePhoto]===" + shareLogoId);
        // Clears the previous bitmap before the new load starts, so an old image is not left on
        // the board while the new one loads.
        drawFrameLayout.getBackView().setImageBitmap(null);
        // override(800) sets both target dimensions to 800 px, which Glide uses to downsample the
        // image. The logo id string is passed as the load source.
        Glide.with(this).asBitmap().override(800).load(shareLogoId).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Logger.debug("[startSharePhoto]===onResourceReady");
                // The result is dropped if presenter.isSharing() is false by the time loading
                // ends.
                if (!presenter.isSharing()) {
                    Logger.debug("[startSharePhoto]===onResourceReady===return");
                    return;
                }
                // The width-to-height ratio is passed to the board. For example, a 1600 by 900
                // bitmap gives about 1.78.
                final float ratio = (float) (resource.getWidth() * 1.0 / resource.getHeight());
                flDrawParent.setVisibility(View.VISIBLE);
                drawFrameLayout.start(resourceId, shareType, resourceName, shareLogo, ratio, isAllShare);
                drawFrameLayout.getBackView().setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Logger.debug("[startSharePhoto]===onLoadFailed");
                if (!presenter.isSharing()) {
                    Logger.debug("[startSharePhoto]===onLoadFailed===return");
                    return;
                }
                showToast(R.string.ys_mt_room_share_load_fail_toast);
                startShareBoard(resourceId, shareType, resourceName, shareLogo, isAllShare);
            }
        });
        // The orientation button stays hidden for as long as a share board is open; stopShareBoardPhoto
        // restores it.
        setOrientationVisible(false);
    }

    @Override
    public void startShareBoard(String resourceId, int shareType, String resourceName, String shareLogo, boolean isAllShare) {
        Logger.debug("[startShareBoard]===");
        drawFrameLayout.startWithDefault(resourceId, shareType, resourceName, shareLogo, isAllShare);
        flDrawParent.setVisibility(View.VISIBLE);
        setOrientationVisible(false);
    }

    @Override
    public boolean isShareBoardShowing() {
        return flDrawParent.getVisibility() == View.VISIBLE;
    }

    @Override
    public void stopShareBoardPhoto() {
        Logger.debug("[stopShareBoardPhoto]===");
        drawFrameLayout.close();
        flDrawParent.setVisibility(View.GONE);
        setOrientationVisible(true);
    }

    @Override
    public void showHandupPopup(int onlineCount, int waitingCount) {
        if (llTransmitPageRoot.getVisibility() == View.VISIBLE) {
            return;
        }
        showHandupWindow(llManage, onlineCount, waitingCount);
    }

    public void setOrientationVisible(boolean visible) {
        if (visible) {
            ivOrientation.setVisibility(View.VISIBLE);
        } else {
            ivOrientation.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVerifyTip(String url) {
        runOnUiThread(
                () -> {
                    rl_verify_content.setVisibility(View.VISIBLE);
                    clFloatStatus.setVisibility(View.GONE);
                    String content = String.format(getString(R.string.ezm_verify_start_content), url);
                    //计算高亮关键字位置
                    verifyTipText = new SpannableString(content);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ezm_BlackBC));
                    int start = verifyTipText.toString().indexOf(url);
                    int end = start + url.length();
                    verifyTipText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    verifyTipText.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    verifyTipText.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_verify_tips.setText(verifyTipText);
                    //设置可点击
                    tv_verify_tips.setMovementMethod(LinkMovementMethod.getInstance());
                    iv_verify_close.setOnClickListener(view -> {
                        rl_verify_content.setVisibility(View.GONE);
                        showFloatStatus();
                    });
                    btn_verify.setOnClickListener(view -> handleVerifyApply(false));
                }
        );
    }

    /**
     * Sends the unban request with the device id. The flag blocks repeats until a response or an
     * error arrives. A successful response goes to handleVerifyResponse, and an error only clears
     * the flag.
     */
    final void requestUnban() {
        if (unbanLoading) {
            Logger.debug("[unbanApply]===isLoading===");
            return;
        }
        unbanLoading = true;
        presenter.applyFraudUnban(EzmHelper.getInstance().getDeviceId(), new YsCallback<BaseResponse<Integer>>() {
            @Override
            public void onNext(BaseResponse<Integer> response) {
                unbanLoading = false;
                handleVerifyResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                unbanLoading = false;
            }
        });
    }

    /**
     * Handles both this activity's own request and the MtVerifyApplyEvent path. Data 1 starts
     * verification with false and 2 with true. Data 3 shows the room ban dialog, and 4 shows the
     * account ban dialog. Codes 3 and 4 also hide the safe banner and restore the float status.
     * Other codes do nothing, and a failed or empty response shows its message.
     */
    private void handleVerifyResponse(BaseResponse<Integer> response) {
        if (response.succeed() && response.data != null) {
            switch (response.data) {
                case 1:
                    handleVerifyApply(false);
                    break;
                case 2:
                    handleVerifyApply(true);
                    break;
                case 3:
                    showBanDialog();
                    rlSafeControl.setVisibility(View.GONE);
                    showFloatStatus();
                    break;
                case 4:
                    if (accountBanDialog == null) {
                        accountBanDialog = new UnblockingApplyDialog(this, "");
                    }
                    accountBanDialog.show();
                    rlSafeControl.setVisibility(View.GONE);
                    showFloatStatus();
                default:
                    break;
            }
        } else {
            ToastUtils2.showMessage(response.msg);
        }
    }

    /**
     * Created once, then on later calls only its text is refreshed from roomData.room_is_in_ban,
     * so it reflects the newest room data.
     */
    private void showBanDialog() {
        if (roomBanDialog == null) {
            roomBanDialog = new UnblockDialog(this, roomData.room_is_in_ban);
        } else {
            roomBanDialog.setRoomBanText(roomData.room_is_in_ban);
        }
        roomBanDialog.show();
    }

    private void openVerify(boolean result) {
        // Moves the room into its floating window before handing off to the verification flow.
        presenter.startPip();
        SetsController.INSTANCE.getAction().openVerify(this,result,true);

    }

    @Override
    public void showSafeControl() {
        runOnUiThread(
                () -> {
                    if (Models.DeviceState.DS_Active == presenter.getSelfAccount().getVideoState()) {
                        presenter.toggleVideo();
                    }
                    rlSafeControl.setVisibility(View.VISIBLE);
                    clFloatStatus.setVisibility(View.GONE);
                    btnSafeApply.setOnClickListener(view -> requestUnban());
                    ivSafeClose.setOnClickListener(view -> {
                        rlSafeControl.setVisibility(View.GONE);
                        showFloatStatus();
                    });
                }
        );
    }

    @Override
    public void hideSafeControl() {
        rlSafeControl.setVisibility(View.GONE);
        showFloatStatus();
        showBanDialog();
        if (safeControlDialog != null) {
            if (safeControlDialog.isShowing()) {
                safeControlDialog.dismiss();
            }
        }
    }

    @Override
    public void updateRoomData(MtEnterRoomResponseData data) {
        roomData = data;
    }

    /**
     * One handler serves every bound click target and branches on view.getId() compared with R.id
     * constants.
     */
    @OnClick({4104, 4198, 4892, 4325, 4270, 4358, 4324, 5114, 5115, 4340, 4170, 3869, 4879, 3884, 4545, 4544, 4166,
            4857, 4858})
    public void onViewClicked(View view) {
        int id = view.getId();
        //退出挂断
        if (id == R.id.tvLeave) {
            Logger.debug(Logger.format("tvLeave===onLeave"));
            presenter.onLeave();
        } else if (id == R.id.llMicro) {
            Logger.debug(Logger.format("llMicro===toggleMicro"));
            presenter.toggleMicrophone();
        } else if (id == R.id.llCamera) {
            Logger.debug(Logger.format("llCamera===toggleCamera"));
            // The camera icon is disabled only while the synchronous toggleVideo call runs, then
            // enabled again.
            ivCameraState.setEnabled(false);
            presenter.toggleVideo();
            ivCameraState.setEnabled(true);
        } else if (id == R.id.ivAudioMode) {
            Logger.debug(Logger.format("ivAudioMode===switchAudioMode"));
            presenter.switchAudioMode();
        } else if (id == R.id.llManage) {
            Logger.debug(Logger.format("llManage===toMemberManage"));
            //会议管理
            presenter.showMembers(configContext);
        } else if (id == R.id.ivSwitchCamera) {
            Logger.debug(Logger.format("ivSwitchCamera===switchCamera"));
            presenter.switchCamera();
        } else if (id == R.id.llShare) {
            Logger.debug(Logger.format("llShare"));
            //显示分享选择弹框
            if (!presenter.isCameraOn()) {
                showSharePopup(viewBottom);
            }
        } else if (id == R.id.viewBottom || id == R.id.viewBottomAudience) {
        } else if (id == R.id.llPictureInPicture) {
            Logger.debug(Logger.format("llPictureInPicture===showMoreWindow"));
            showPipMenu();
        } else if (id == R.id.ivScale) {
            Logger.debug(Logger.format("ivScale"));
            // The floating window needs overlay permission. With it, AirActivity is launched and
            // the presenter starts PiP. Without it, permission is requested and the same steps run
            // only if it is granted.
            if (OverlayPermissionHelper.getInstance().canDrawOverlays(RoomActivity.this)) {
                AirActivity.launch();
                presenter.startPip();
            } else {
                OverlayPermissionHelper.getInstance().requestOverlayPermission(RoomActivity.this, new OverlayPermissionHelper.OverlayResultCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            AirActivity.launch();
                            presenter.startPip();
                        }
                    }
                });
            }
        } else if (id == R.id.clCallingNumber) {
            Logger.debug(Logger.format("clCallingNumber===toMemberManageCalling"));
            presenter.showCallingMembers(configContext);
        } else if (id == R.id.tvId || id == R.id.clickView) {
            Logger.debug(Logger.format("tvId===showMeetingInfoDialog"));
            presenter.showMeetingInfo();
        } else if (id == R.id.ivOrientation) {
            // The orientation comes from configContext when present, since that holds the latest
            // configuration, and otherwise from the activity resources. Portrait requests
            // landscape, and anything else requests portrait.
            int controllerOrientation = getResources().getConfiguration().orientation;
            int orientation = configContext != null ? configContext.getResources().getConfiguration().orientation : controllerOrientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.tvFloatStatusSummary) {
            showStatusFloatPopup(view);
        } else if (id == R.id.tvFloatStatusTransmit) {
            presenter.openTranscript();
        } else if (id == R.id.reportClose) {
            // With the fraud hint showing and a violation hint deferred, closing switches to the
            // violation hint instead of closing. reportSwindle becomes false and reportPending is
            // cleared first, so showReportHint(2) is not deferred again.
            if (reportPending && reportSwindle) {
                reportSwindle = false;
                reportPending = false;
                showReportHint(2);
                return;
            }
            // Otherwise all report state is cleared and the hint is hidden. The PiP hint receives
            // 8, the value of View.GONE. The float status comes back only if the verification
            // banner is gone, and otherwise the row stays hidden.
            reportSwindle = null;
            reportHint.setVisibility(View.GONE);
            presenter.getPipHelper().setHintVisibility(8);
            if (rl_verify_content.getVisibility() == View.GONE) {
                showFloatStatus();
            } else {
                clFloatStatus.setVisibility(View.GONE);
            }
        } else if (id == R.id.reportBut) {
            //打开上报网页
            String vdsType = reportImg.getVisibility() == View.VISIBLE ? "3" : "1";
            HybridActivity.start(RoomActivity.this, AppSettings.buildReportUrl(roomData.room.id, roomData.getConf().account_id, vdsType));
        }
    }

    private void showStatusFloatPopup(View clickView) {
        // When presenter.isHostOrUnionHost() is false the popup is not used and presenter.openSummary
        // runs instead.
        if (!presenter.isHostOrUnionHost()) {
            presenter.openSummary();
        } else {
            presenter.cancelHideTimer();
            if (statusFloatPopup == null) {
                statusFloatPopup = new MinutesPopupWindow(this, presenter);
                // On dismiss, presenter.restartHideTimer runs and float status comes back.
                statusFloatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        presenter.restartHideTimer();
                        showFloatStatus();
                        llFloatStatus.setVisibility(View.VISIBLE);
                    }
                });
            }
            statusFloatPopup.showAt(clickView);
            clFloatStatus.setVisibility(View.GONE);
            llFloatStatus.setVisibility(View.INVISIBLE);
        }

    }

    private void dismissStatusFloat() {
        // Used when a user who is not host loses access to the minutes popup.
        if (statusFloatPopup != null && statusFloatPopup.isShowing()) {
            statusFloatPopup.dismiss();
        }
    }

    @Override
    public void dismissHandupWindow() {
        if (handupWindow != null && handupWindow.isShowing()) {
            handupWindow.dismiss();
        }
        handupWindow = null;
    }


    @Override
    public void updateStatusFloatSummary() {
        if (statusFloatPopup != null) {
            statusFloatPopup.updateSummaryText();
        }
    }
    /**
     * 请求摄像头权限
     */
    @Override
    public void requestCameraPermission() {
        PermissionRequester.Companion.requestPermission(this,
                EzmPermissionItem.CameraMeeting, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // On grant, the notification service is stopped before the camera toggle starts it again
                        // (its foreground type follows the permissions granted when it starts).
                        presenter.stopNotificationService();
                        presenter.toggleVideo();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 请求语音权限
     */
    @Override
    public void requestMicrophonePermission() {
        PermissionRequester.Companion.requestPermission(this,
                EzmPermissionItem.MicrophoneMeeting, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // On grant, the notification service is stopped before the mic toggle (toggleMicrophone) starts it again.
                        presenter.stopNotificationService();
                        presenter.toggleMicrophone();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void requestAudioPermissionAndOpen() {
        PermissionRequester.Companion.requestPermission(this,
                EzmPermissionItem.MicrophoneMeeting, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        presenter.setAudioState(Models.DeviceState.DS_Active);
                        showToast(R.string.ys_mt_room_toast_audio_on);
                        EventBus.getDefault().post(new MtAccountNotifyEvent(presenter.getSelfAccount()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }



    /**
     * desc:展示mqtt状态栏
     */
    @Override
    public void showMqttError() {
        Logger.debug("showMqttError======");
        viewMqttErrorRoot.setVisibility(View.VISIBLE);
    }

    /**
     *  desc:隐藏mqtt状态栏
     */
    @Override
    public void hideMqttError() {
        Logger.debug("hideMqttError======");
        viewMqttErrorRoot.setVisibility(View.GONE);
    }

    @Override
    public void showExternalEnterToast() {
        if (viewExternalEnterToast.getVisibility() != View.VISIBLE && viewExternalEnterToast.getTag() == null) {
            viewExternalEnterToast.setTag(1);
            viewExternalEnterToast.setVisibility(View.VISIBLE);
            viewExternalEnterToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewExternalEnterToast.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    @Override
    public void showWeakNetworkToast() {
        Logger.debug("showWeakNetworkToast======");
        if (roomViewModel.getState().getValue() == CertStatusViewModel.ShareState.ON) {
            viewWeakNetworkToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWeakNetworkToast() {
        viewWeakNetworkToast.setVisibility(View.GONE);
    }

    @Override
    public void showAudioRoutePopup() {
        if (audioRoutePopup == null) {
            audioRoutePopup = new AudioModePopup(this, presenter);
        }
        audioRoutePopup.showAt(llViewTop);
    }

    @Override
    public void dismissAudioRoutePopup() {
        if (audioRoutePopup != null && audioRoutePopup.isShowing()) {
            audioRoutePopup.dismiss();
        }
    }

    @Override
    public void refreshAudioRoutePopup() {
        if (audioRoutePopup != null && audioRoutePopup.isShowing()) {
            audioRoutePopup.refreshRoute();
        }
    }

    @Override
    public void updateAudioDevices(HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> device) {
        if (audioRoutePopup != null && audioRoutePopup.isShowing()) {
            audioRoutePopup.updateHeadsetLabel(device);
        }
    }

    @Override
    public void showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType type) {
        if (isDestroyed() || isFinishing()) {
            Logger.debug("showAudioModeChooseToast===页面正在关闭,return");
            return;
        }
        switch (type) {
            case WIRED_EARPHONE:
                showToast(getString(R.string.ys_sound_play_line));
                break;
            case EARPIECE:
                showToast(getString(R.string.ys_sound_play_headset));
                break;
            case SPEAKER:
                showToast(getString(R.string.ys_sound_play_speaker));
                break;
            case BLUETOOTH_HEADSET:
                showToast(getString(R.string.ys_sound_play_bluetooth));
            default:
                break;
        }
    }

    @Override
    public void showAudioModeButton() {
        ivAudioMode.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAudioModeButton() {
        ivAudioMode.setVisibility(View.INVISIBLE);
    }

    @Override
    public void highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType type) {
        if (isFinishing() || isDestroyed()) return;
        switch (type) {
            case WIRED_EARPHONE:
                ivAudioMode.setImageResource(R.drawable.ezm_audio_mode_line_icon);
                Logger.debug("setSoundStateIcon ：耳机播放");
                break;
            case EARPIECE:
                ivAudioMode.setImageResource(R.drawable.ezm_audio_mode_headset_icon);
                Logger.debug("setSoundStateIcon ：听筒播放");
                break;
            case SPEAKER:
                ivAudioMode.setImageResource(R.drawable.ezm_audio_mode_speaker_icon);
                Logger.debug("setSoundStateIcon ：扬声器播放");
                break;
            case BLUETOOTH_HEADSET:
                ivAudioMode.setImageResource(R.drawable.ezm_audio_mode_bluetooth_icon);
                Logger.debug("setSoundStateIcon ：蓝牙播放");
                break;
            default:
                break;
        }
    }

    @Override
    public void requestBluetoothPermission() {
        //android 12 以上设备兼容
        if (Build.VERSION.SDK_INT >= 31) {
            PermissionRequester.Companion.requestPermission(this,
                    EzmPermissionItem.BluetoothConnect, new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            showControlBars();
                            // The 350 ms delay is just past the 300 ms bar animation started by
                            // showControlBars.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presenter.switchAudioMode();
                                }
                            }, 350);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void postDelayed(Runnable r, long ms) {
        if (r == null) {
            return;
        }
        ivAudioMode.postDelayed(r, ms);
    }


    @Override
    public void onReachMaxVolume() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        presenter.askSwitchToSpeaker();
    }

    @Override
    public void updateSoundButton() {
        presenter.updateSoundButton();
    }

    @Override
    public boolean isRemindPopupShowing() {
        return infoRemindPopup != null && infoRemindPopup.isShowing() || mcuRemindPopup != null && mcuRemindPopup.isShowing();
    }

    @Override
    public void showInfoRemindPopup() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        infoRemindPopup = new InfoRemindPopup(this);
        int offsetX = (viewTop.getMeasuredWidth() - infoRemindPopup.getWidth()) / 2;
        infoRemindPopup.showAsDropDown(viewTop, offsetX, 0);
        infoRemindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                infoRemindPopup = null;
                presenter.checkDeferredTimeout();
            }
        });
    }

    @Override
    public void showMcuRemindPopup(PopupWindow.OnDismissListener listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A new popup is created on each call. Its dismiss nulls the field before forwarding to
        // listener. The anchor is the audience "more" button when presenter.isAudience() is true.
        mcuRemindPopup = new McuRemindPopup(this);
        mcuRemindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mcuRemindPopup = null;
                listener.onDismiss();
            }
        });
        LinearLayout anchorView = presenter.isAudience() ? llAudienceMore : llPictureInPicture;
        // Dropped down from the anchor, aligned to its end edge and moved 6 dp further toward the
        // start.
        mcuRemindPopup.showAsDropDown(anchorView, -UiUtils.dpToPx(this, 6), 0,
                Gravity.END);
    }

    @Override
    public void showMoreTipPopup() {
        if (isFinishing() || isDestroyed() || moreTipPopup != null) {
            return;
        }
        moreTipPopup = new VolumeTipPopup(this, 0);
        LinearLayout anchorView = presenter.isAudience() ? llAudienceMore : llPictureInPicture;
        moreTipPopup.showAsDropDown(anchorView, -UiUtils.dpToPx(this, 16), 0,
                Gravity.END);
        EzmSDK.getEzmHandler().postDelayed(hideTipRunnable, 5000);
    }

    /**
     * Nulling the field is what lets showMoreTipPopup build a new popup next time.
     */
    private void dismissMorePopup() {
        if (moreTipPopup != null && moreTipPopup.isShowing()) {
            moreTipPopup.dismiss();
        }
        moreTipPopup = null;
    }

    @Override
    public void showVolumeRegainPopup() {
        // Same pattern as showMoreTipPopup, with the volume-regain text.
        if (isFinishing() || isDestroyed() || volumeRegainPopup != null) {
            return;
        }
        volumeRegainPopup = new VolumeTipPopup(this, R.string.ys_mt_room_more_volume_regain_tip);
        LinearLayout anchorView = presenter.isAudience() ? llAudienceMore : llPictureInPicture;
        volumeRegainPopup.showAsDropDown(anchorView, -UiUtils.dpToPx(this, 16), 0,
                Gravity.END);
        EzmSDK.getEzmHandler().postDelayed(hideTipRunnable, 5000);
    }

    @Override
    public void dismissVolumeRegainPopup() {
        if (volumeRegainPopup != null && volumeRegainPopup.isShowing()) {
            volumeRegainPopup.dismiss();
        }
        volumeRegainPopup = null;
    }

    /**
     * Reuses the window while it exists; dismissHandupWindow is what drops it.
     */
    private void showHandupWindow(View anchor, int waiting, int onLine) {
        // The window is updated with the counts and anchor given on each call. showHandupPopup
        // passes the online and waiting counts in that order.
        if (handupWindow == null) {
            handupWindow = new MtHandupWaitingPopupWindow(this, presenter);
        }
        handupWindow.updateCounts(waiting, onLine, anchor);
    }

    /**
     * Checks run in this order: a ban stops here, then mobile screen share turned off, then
     * missing share permission, each with its own toast. A webinar goes straight to screen
     * sharing, as does direct-share mode. Otherwise a chooser for screen, picture or whiteboard is
     * centred under the anchor and raised 10 px. For example, a 1080 px anchor and a 700 px popup
     * give an x offset of 190.
     */
    private void showSharePopup(View anchor) {
        if (checkInBan()) {
            return;
        }
        if (roomData != null && !roomData.mobile_screen_share) {
            showToast(R.string.ys_mt_room_share_forbidden_audit);
            return;
        }
        if (roomData != null && !roomData.hasShareScreenPer()) {
            showToast(R.string.ys_mt_room_share_forbidden);
            return;
        }
        boolean isWebinar = roomData != null && roomData.getConf().type == MtConference.TYPE_WEBINAR;
        if (isWebinar) {
            presenter.shareScreen();
            return;
        }
        if (MeetingCopyUtil.isDirectShareMode()) {
            presenter.shareScreen();
        } else {
            if (sharePopup == null) {
                sharePopup = new ShareDialog(this, new ShareDialog.ShareActionListener() {

                    @Override
                    public void onFirstAction() {
                        presenter.shareScreen();
                    }

                    @Override
                    public void onSecondAction() {
                        presenter.sharePicture();
                    }

                    @Override
                    public void onThirdAction() {
                        presenter.shareWhiteboard();
                    }
                });
            }
            if (!sharePopup.isShowing()) {
                int xoff = (anchor.getWidth() - sharePopup.getWidth()) / 2;
                sharePopup.showAsDropDown(anchor, xoff, -10);
            }

        }
    }

    /**
     * Needs overlay permission first, requested if it is missing. Once allowed, it hides the safe
     * banner, restores the float status, launches AirActivity and calls openVerify with unAttach.
     * A denied request does nothing.
     */
    private void handleVerifyApply(boolean unAttach) {
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(RoomActivity.this)) {
            rlSafeControl.setVisibility(View.GONE);
            showFloatStatus();
            AirActivity.launch();
            openVerify(unAttach);
        } else {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(RoomActivity.this, new OverlayPermissionHelper.OverlayResultCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        rlSafeControl.setVisibility(View.GONE);
                        showFloatStatus();
                        AirActivity.launch();
                        openVerify(unAttach);
                    }
                }
            });
        }
    }


    /**
     * Stops the hide timer while the menu is open and restarts it on dismiss. The menu gets the
     * latest orientation, is made focusable only when the dot is shown by the mcu side, and is
     * anchored to the PiP button. Its look follows the record state in the same way as the
     * observer in init.
     */
    private void showPipMenu() {
        presenter.cancelHideTimer();

        if (configContext != null) {
            pipMenu.getController().setOrientation(configContext.getResources().getConfiguration().orientation);
        } else {
            pipMenu.getController().setOrientation(getResources().getConfiguration().orientation);
        }

        pipMenu.getController().setFocusable2(viewPoint.getVisibility() == View.VISIBLE && pointFromMcu);
        pipMenu.getController().setAnchor(llPictureInPicture);
        pipMenu.getController().setOnDismissListener2(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                presenter.restartHideTimer();
            }
        });
        CertStatusViewModel.ShareState state = roomViewModel.getState().getValue();
        if (state == CertStatusViewModel.ShareState.ON) {
            pipMenu.getController().show2();
        } else if (state == CertStatusViewModel.ShareState.LOADING) {
            pipMenu.getController().hide();
        } else {
            pipMenu.getController().reset();
        }
    }

    @Override
    public boolean checkInBan() {
        if (roomData != null && roomData.account_is_in_ban) {
            showSafeControlDialog();
            return true;
        } else if (roomData != null && roomData.room_is_in_ban) {
            ToastUtils2.showMessageRes(R.string.ezm_mt_safe_control_title);
            return true;
        }
        return false;
    }

    /**
     * Built once. The positive button closes the dialog before starting the unban request, and
     * cancel just closes it.
     */
    private void showSafeControlDialog() {
        if (safeControlDialog == null) {
            safeControlDialog = new CommonDialog.CommonDialogBuilder(this)
                    .setTitle(R.string.ezm_mt_safe_control_title)
                    .setMessage(R.string.ezm_mt_safe_control_content)
                    .setPositiveButton(R.string.ezm_mt_safe_control_tips_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestUnban();
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        safeControlDialog.show();
    }

    @Override
    public void setPresenter(ConferencePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getConfigContext() {
        return configContext;
    }

    @Override
    public View getBottomView() {
        return bottomView;
    }

    @Override
    public boolean isTopBarHidden() {
        return llViewTop.getTranslationY() != 0;
    }

    @Override
    public void setLeaveText(int num) {
        tvLeave.setText(num);
    }

    /**
     * Each subscriber below runs on the main thread and, except where noted, hands the event
     * straight to the matching presenter method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtToggleAudioEvent deviceStateEvent) {
        presenter.handleToggleAudio(deviceStateEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtToggleVideoEvent deviceStateEvent) {
        presenter.handleToggleVideo(deviceStateEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtCreateEvent createEvent) {
        presenter.handleCreate(createEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMessageReadEvent messageReadEvent) {
        presenter.handleMessageRead(messageReadEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtOnWaitingBroadcast broadcast) {
        presenter.handleWaitingBroadcast(broadcast);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtOnWaitingUpdate update) {
        presenter.handleWaitingUpdate(update);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtExitRoomEvent event) {
        presenter.handleExitRoom(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtAlbumResultEvent event) {
        presenter.handleUri(event.mUri);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtSwitchStimulationEvent event) {
        presenter.handleSwitchStimulation(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtSwitchMemberToastEvent event) {
        presenter.handleSwitchMemberToast(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtSwitchWaterMarkEvent event) {
        presenter.handleSwitchWaterMark(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHandupHostCtrlEvent event) {
        presenter.handleHandupHostCtrl(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHandDownEvent event) {
        presenter.handleHandDown(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHandupRefuseEvent event) {
        presenter.handleHandupRefuse(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHostRoomCtrlEvent event) {
        presenter.handleHostRoomCtrl(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtToggleSelfAudioEvent event) {
        presenter.handleToggleSelfAudio(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtSetUnionHostEvent event) {
        presenter.handleSetUnionHost(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtRecycleHostEvent event) {
        presenter.handleRecycleHost(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtChangeHostEvent event) {
        presenter.handleChangeHost(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtAudioModeEvent event) {
        presenter.handleAudioMode(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RoomMuteEvent event) {
        presenter.handleRoomMute(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtChangeNicknameEvent event) {
        presenter.handleChangeNickname(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtToTestEvent event) {
        presenter.handleToTest(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtLanActionEvent event) {
        presenter.handleLanAction(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtWaitingRoomSendChatEvent event) {
        presenter.handleWaitingRoomSendChat(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtUpdateHandUpWaitingEvent event) {
        presenter.handleUpdateHandUpWaiting(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtChatSetsEvent chatSetsEvent) {
        presenter.handleChatSets(chatSetsEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHostRoomChatEvent event) {
        presenter.handleHostRoomChat(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExitOutputDeviceChangeEvent event) {
        presenter.handleExitOutputDeviceChange(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveOutputDeviceChangeEvent event) {
        presenter.handleActiveOutputDeviceChange(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtBridgeRequestEvent event) {
        presenter.handleBridgeRequest(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtBridgeResponseEvent event) {
        // The bridge exists only after init has run, so responses that arrive earlier are dropped.
        if (bridgeHelper != null) {
            bridgeHelper.postMessageToWeb(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtVerifyApplyEvent event) {
        // Events without a response body are logged and ignored. Otherwise they follow the same
        // path as the unban request result.
        if (event.integerBaseResponse == null) {
            Logger.debug("MtVerifyApplyEvent:integerBaseResponse==null");
            return;
        }
        handleVerifyResponse(event.integerBaseResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReturnMeetingEvent event) {
        // A return-to-meeting event asks the presenter's PiP helper to bring the room back.
        presenter.getPipHelper().returnToRoom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 4 with a non-empty EXTRA_MEMBERS list updates the
        // presenter's members. Empty or missing lists are ignored.
        if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
            ArrayList callTargets = data.getParcelableArrayListExtra("EXTRA_MEMBERS");
            if (callTargets != null && callTargets.size() > 0) {
                presenter.updateMembers(callTargets);
            }
        }
    }

    @Override
    public void onBackPressed() {
        presenter.onLeave();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        if (bridgeHelper != null) {
            bridgeHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        if (bridgeHelper != null) {
            bridgeHelper.onResume();
        }
        if (roomViewModel != null && roomData != null) {
            MtConference conf = roomData.getConf();
            if (conf != null) {
                MtAccount account = conf.account;
                if (account != null) {
                    String roomId = roomData.room != null ? roomData.room.id : null;
                    String accountId = account.getId();
                    if (roomId != null && accountId != null) {
                        roomViewModel.loadCertStatus(roomId, accountId);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("onKeyDown===keyCode:" + keyCode + " KeyEvent:" + event.toString());
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                presenter.onKeyEvent(event);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                presenter.onVolumeKeyDown();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (llTransmitPageRoot.getVisibility() == View.VISIBLE) {
                    hideTransmitPage();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("RoomActivity===onDestroy");
        EzmSDK.getEzmHandler().removeCallbacks(hideTipRunnable);
        dismissMorePopup();
        dismissVolumeRegainPopup();
        if (recordLoadingAnimator != null) {
            recordLoadingAnimator.cancel();
        }
        if (bridgeHelper != null) {
            bridgeHelper.destroyWebView();
        }
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        if (handupWindow != null && handupWindow.isShowing()) {
            handupWindow.dismiss();
        }
        dismissAudioRoutePopup();
        drawFrameLayout.close();
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public ActivityResultLauncher<Intent> getInviterLauncher() {
        return inviterLauncher;
    }

    @Override
    public void showFloatStatusSummary() {
        if (presenter.isHostOrUnionHost()) {
            Drawable drawable_as = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_mt_svg_more_minutes_16dp, null);
            Drawable drawable_down = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_mt_svg_arrows_small_down, null);
            tvFloatStatusSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_as, null, drawable_down, null);
        } else {
            Drawable drawable_as = ResourcesCompat.getDrawable(getResources(), R.drawable.ys_mt_svg_more_minutes_16dp, null);
            tvFloatStatusSummary.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable_as, null, null, null);
            dismissStatusFloat();
        }
        tvFloatStatusSummary.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatStatusSummary() {
        tvFloatStatusSummary.setVisibility(View.GONE);
    }

    @Override
    public void showFloatStatusTransmit() {
        tvFloatStatusTransmit.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatStatusTransmit() {
        tvFloatStatusTransmit.setVisibility(View.GONE);
    }



    @Override
    public void showTransmitPage() {
        llTransmitPageRoot.setVisibility(View.VISIBLE);
        if (bridgeHelper != null) {
            bridgeHelper.onStart();
        }
        dismissHandupWindow();
    }

    @Override
    public void hideTransmitPage() {
        llTransmitPageRoot.setVisibility(View.GONE);
        if (bridgeHelper != null) {
            bridgeHelper.onStop();
        }
        EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
    }

    /**
     * @desc 是否上报回调
     */
    @Override
    public void showReportHint(int resId) {
        runOnUiThread(() -> {
            //0、1 为诈骗提示，其余为违规提示
            if (resId == 0 || resId == 1) {
                if (reportSwindle != null && !reportSwindle) {
                    reportPending = true;
                }
                reportSwindle = true;
                reportImg.setVisibility(View.VISIBLE);
                reportTv1.setText(R.string.ys_mt_report_swindle);
                reportTv2.setText(R.string.ys_mt_report_swindle_hint);
                presenter.getPipHelper().setHintVisibility(0);
            } else {
                if (reportSwindle != null && reportSwindle) {
                    reportPending = true;
                    return;
                }
                reportSwindle = false;
                reportImg.setVisibility(View.GONE);
                reportTv1.setText(R.string.ys_mt_report_violation);
                reportTv2.setText(R.string.ys_mt_report_violation_hint);
                presenter.getPipHelper().setHintVisibility(8);
            }
            reportHint.setVisibility(View.VISIBLE);
            clFloatStatus.setVisibility(View.GONE);
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setIndicatorVisible(boolean visible) {}

    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
