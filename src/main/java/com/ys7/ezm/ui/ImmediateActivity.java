/*
 * Lets the user set a meeting title and the starting microphone, camera and speaker states before
 * creating a meeting, with a live camera preview and a face-beauty panel. onCreate picks the
 * opening mode (control panel or beauty panel first) and attaches a keyboard watcher that moves
 * the bottom area, and initData seeds the three toggle flags from AppSettings and opens or closes
 * the camera to match. Clicks flip the flags and redraw their icons, and the OK button hands the
 * title, flags and launch params to the presenter's createRoom. Camera preview work goes through
 * an ImmediatePreviewDelegate, which is released by clearBeautyKit before the page finishes or
 * when the static listener fires.
 */
package com.ys7.ezm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.pellalio.vcs.MeetingRoomPresenter;
import com.pellalio.vcs.FaceBeautyView;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.VcsEventLogger;
import com.pellalio.vcs.CreateMeetingPresenter;
import com.pellalio.vcs.ImmediatePreviewDelegate;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.ActivityPreCreateHelper;
import com.pellalio.vcs.KeyboardHeightWatcher2;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.SystemUtils2;
import com.gyf.immersionbar.ImmersionBar;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.camera2.AutoFitSurfaceView;
import com.ys7.ezm.util.EzmPermissionItem;
import com.ys7.ezm.util.ToastUtils2;

/**
 * 立即开会页面：设置会议主题、音视频开关与美颜
 */
public class ImmediateActivity extends YsBaseActivity implements FaceBeautyView {
    /**
     * Static hook through which outside code can release the preview delegate. It is assigned in
     * initData and set back to null in clearBeautyKit and onDestroy.
     */
    public static BeautyKitListener beautyKitListener;
    @BindView(R2.id.btnOk)
    Button btnOk;
    @BindView(R2.id.afView)
    AutoFitSurfaceView afView;
    @BindView(R2.id.mSurfaceView)
    GLSurfaceView mSurfaceView;
    @BindView(R2.id.etTitle)
    EditText etTitle;
    @BindView(R2.id.btnClear)
    MtTextView btnClear;
    @BindView(R2.id.ivAudio)
    AppCompatImageView ivAudio;
    @BindView(R2.id.tvAudioStat)
    TextView tvAudioStat;
    @BindView(R2.id.ivVideo)
    AppCompatImageView ivVideo;
    @BindView(R2.id.tvVideoStat)
    TextView tvVideoStat;
    @BindView(R2.id.ivSound)
    AppCompatImageView ivSound;
    @BindView(R2.id.tvSoundStat)
    TextView tvSoundStat;
    @BindView(R2.id.clImmediateControl)
    ConstraintLayout clImmediateControl;
    @BindView(R2.id.flAudio)
    FrameLayout flAudio;
    @BindView(R2.id.flVideo)
    FrameLayout flVideo;
    @BindView(R2.id.flSound)
    FrameLayout flSound;
    @BindView(R2.id.llAudio)
    LinearLayout llAudio;
    @BindView(R2.id.llVideo)
    LinearLayout llVideo;
    @BindView(R2.id.llSound)
    LinearLayout llSound;
    @BindView(R2.id.viewCover)
    View viewCover;
    @BindView(R2.id.flRoot)
    FrameLayout flRoot;
    @BindView(R2.id.clBottom)
    ConstraintLayout clBottom;
    @BindView(R2.id.llControl)
    LinearLayout llControl;
    @BindView(R2.id.flContrast)
    FrameLayout flContrast;
    @BindView(R2.id.swBeauty)
    Switch swBeauty;
    @BindView(R2.id.btnClose)
    MtTextView btnClose;
    @BindView(R2.id.llBeauty)
    View llBeauty;
    @BindView(R2.id.viewBeautyConfig)
    View viewBeautyConfig;
    @BindView(R2.id.flBeautyConfig)
    View flBeautyConfig;
    @BindView(R2.id.flNavBack)
    FrameLayout flNavBack;
    @BindView(R2.id.llTitle)
    LinearLayout llTitle;
    @BindView(R2.id.verify_tips)
    FrameLayout verify_tips;
    @BindView(R2.id.btn_verify)
    Button btn_verify;
    @BindView(R2.id.iv_verify_close)
    ImageView iv_verify_close;
    /**
     * Initial states for the meeting. initData seeds them from AppSettings, clicks flip them, and
     * createRoom receives them, but nothing shown here writes them back to AppSettings.
     */
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean soundEnabled;
    private MeetingRoomPresenter presenter;
    private KeyboardHeightWatcher2 keyboardHelper;
    /**
     * Intent extra keys. beautyConfigKey is also the key under which beautyFirst is saved and
     * restored across recreation.
     */
    private static String paramKey = "KEY_PARAM";
    private static String beautyConfigKey = "KEY_BEAUTY_CONFIG";
    private ImmediatePreviewDelegate delegate = new ImmediatePreviewDelegate();
    /**
     * True when the page was opened through startWithBeauty. In that mode the beauty panel shows
     * first, and back closes the page instead of returning to the controls.
     */
    private boolean beautyFirst;
    private BeautyConfigHolder beautyConfigHolder;

    /**
     * The SDK's context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
     * start an activity from such a context. The params come back out through getParcelableExtra
     * when OK is tapped.
     */
    public static void startWithParams(CreateRoomParams params) {
        Intent intent = new Intent(EzmSDK.getContext(), ImmediateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(paramKey, params);
        EzmSDK.getContext().startActivity(intent);
    }

    /**
     * Opens in beauty-first mode and puts no room params, so a meeting created from this launch
     * passes null params to createRoom.
     */
    public static void startWithBeauty(Context context) {
        Intent intent = new Intent(context, ImmediateActivity.class);
        intent.putExtra(beautyConfigKey, true);
        context.startActivity(intent);
    }

    @Override
    protected void preOnCreate() {
        ActivityPreCreateHelper.prepare(this);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_immediate;
    }


    /**
     * A saved flag takes precedence over the intent extra, so a recreated page stays in the mode
     * it was in. The keyboard watcher is set up before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(beautyConfigKey)) {
            beautyFirst = savedInstanceState.getBoolean(beautyConfigKey);
        } else {
            beautyFirst = getIntent().getBooleanExtra(beautyConfigKey, false);
        }
        keyboardHelper = new KeyboardHeightWatcher2(this);
        keyboardHelper.attach();
        // 键盘弹出时上移底部区域
        keyboardHelper.setListener(new KeyboardHeightWatcher2.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                // The lift equals the keyboard height, capped so the bottom area stays at least
                // 160dp below the top. For example, with a 2000px screen, 160dp = 480px, clBottom
                // 300px and a 120px nav bar, the cap is 1100px. An 800px keyboard lifts clBottom
                // by 800px, and a 1200px keyboard lifts it by only 1100px.
                int translation = Math.min(SystemUtils2.getScreenHeight(ImmediateActivity.this) -
                        UiUtils.dpToPx(ImmediateActivity.this, 160)
                        - clBottom.getMeasuredHeight()
                        - ImmersionBar.getNavigationBarHeight(ImmediateActivity.this), height);
                clBottom.setTranslationY(-translation);
                // Space left after the bottom area, controls, nav bar and keyboard. With 2000 -
                // 300 - 600 - 120 - 800 = 180 > 100, llControl is shifted 80px down. Nothing in
                // this listener shifts it back.
                int total = SystemUtils2.getScreenHeight(ImmediateActivity.this)
                        - clBottom.getMeasuredHeight()
                        - llControl.getMeasuredHeight()
                        - ImmersionBar.getNavigationBarHeight(ImmediateActivity.this)
                        - height;

                if (total > 100) {
                    llControl.setTranslationY(80);
                }
            }

            @Override
            public void onKeyboardShown(int height) {
                // This callback puts clBottom back at its untranslated position.
                clBottom.setTranslationY(0);
            }
        });
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // Binding has to happen before any @BindView field below is touched.
        ButterKnife.bind(this);
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the untrimmed text, so a title of only spaces enables OK even
                // though createRoom is later given the trimmed, empty string.
                btnOk.setEnabled(s.length() > 0);
                // Typing this keyword, in any letter case, into the title opens the debug settings
                // page.
                if ("ezmdebug".equalsIgnoreCase(s.toString())){
                    DebugSettingActivity.start(ImmediateActivity.this);
                }
            }
        });
        String nickname = RoomPresenterUtil.getCurrentUsername();
        if (TextUtils.isEmpty(nickname)) {
            nickname = getString(R.string.ys_mt_meeting_nickname_null);
        }
        // setText fires the watcher above, so btnOk's enabled state is first set from this
        // generated title.
        etTitle.setText(String.format(getResources().getString(R.string.ys_mt_meeting_immediate_title_format), nickname));
        // 将光标设置到最后
        etTitle.setSelection(etTitle.getText().length());
        etTitle.requestFocus();
        flContrast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true claims the gesture, so the matching UP or CANCEL reaches this
                // listener. flContrast is only visible while swBeauty is checked, so turning
                // beauty back on at release matches the switch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下对比
                        delegate.setBeautyEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        delegate.setBeautyEnabled(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Runs on every layout pass, so the title margin follows the verify banner whenever it
        // appears or goes: 15dp with the banner, 50dp without. The margin is set only when it
        // changes, since setting it asks for another layout pass.
        llControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (verify_tips.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llTitle.getLayoutParams();
                    if (layoutParams.topMargin == UiUtils.dpToPx(ImmediateActivity.this, 15)) return;
                    layoutParams.topMargin = UiUtils.dpToPx(ImmediateActivity.this, 15);
                    llTitle.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llTitle.getLayoutParams();
                    if (layoutParams.topMargin == UiUtils.dpToPx(ImmediateActivity.this, 50)) return;
                    layoutParams.topMargin = UiUtils.dpToPx(ImmediateActivity.this, 50);
                    llTitle.setLayoutParams(layoutParams);
                }
            }
        });
    }


    @Override
    protected void initData() {
        // Without an initialised SDK and listener the page closes at once, and beautyKitListener
        // is never set.
        if (EzmSDK.getContext() == null || EzmSDK.getEzmListener() == null) {
            finish();
            return;
        }
        beautyKitListener = new BeautyKitListener() {
            @Override
            public void onSuccess() {
                clearBeautyKit();
            }
        };
        // The created presenter is not kept here. The presenter field is assigned only in
        // setPresenter, and whatever it holds at this point is passed to the delegate and to
        // BeautyConfigHolder.
        new CreateMeetingPresenter(this);
        // The GLSurfaceView is shown when beauty is supported, and the AutoFitSurfaceView
        // otherwise. Both are passed to the delegate.
        if (EzmSDK.isBeautyEnable()) {
            mSurfaceView.setVisibility(View.VISIBLE);
            afView.setVisibility(View.GONE);
        } else {
            mSurfaceView.setVisibility(View.GONE);
            afView.setVisibility(View.VISIBLE);
        }
        delegate.setUp(this, afView, mSurfaceView, this.presenter);
        // 美颜
        swBeauty.setChecked(AppSettings.isEnableBeauty());
        swBeauty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewBeautyConfig.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                flContrast.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                AppSettings.setEnableBeauty(isChecked);
                delegate.setBeautyEnabled(isChecked);
                // 打点
                if (isChecked) {
                    VcsEventLogger.logBeautyOn("1.0.15");
                } else {
                    VcsEventLogger.logBeautyOff();
                }
            }
        });
        viewBeautyConfig.setVisibility(swBeauty.isChecked() ? View.VISIBLE : View.INVISIBLE);
        flContrast.setVisibility(swBeauty.isChecked() ? View.VISIBLE : View.GONE);
        // The preview is created before updateVideoState below, which opens or closes the camera
        // through the delegate.
        delegate.createPreview();
        audioEnabled = AppSettings.isImmediateAudioState();
        // Video starts on only if it was saved as on and both the system CAMERA grant and the
        // requester's CameraPre item are held. Otherwise the preview is hidden behind viewCover.
        videoEnabled = AppSettings.isImmediateVideoState() && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && PermissionRequester.Companion.hasPermission(EzmPermissionItem.CameraPre));
        soundEnabled = AppSettings.isImmediateSoundState();
        updateAudioState();
        updateSoundState();
        updateVideoState();
        // This must exist before showBeautyConfig runs, since that method calls loadData on it.
        beautyConfigHolder = new BeautyConfigHolder(flBeautyConfig, this.presenter);
        // In beauty-first mode the panel opens, and with it the camera, whatever videoEnabled
        // says. The permission request has no callback, so the panel does not wait for it.
        if (beautyFirst) {
            showBeautyConfig();
            // 先弹出设置页，请求权限
            PermissionRequester.Companion.requestPermission(ImmediateActivity.this, EzmPermissionItem.CameraBeauty, null);
        } else {
            showControlPanel();
        }
        //不支持美颜隐藏入口
        if (EzmSDK.isBeautyEnable()) {
            llBeauty.setVisibility(View.VISIBLE);
        }else {
            llBeauty.setVisibility(View.GONE);
        }
    }

    /**
     * Re-running updateVideoState closes the camera again if video is off, undoing the preview
     * that showBeautyConfig forced open.
     */
    private void showControlPanel() {
        clImmediateControl.setVisibility(View.VISIBLE);
        flBeautyConfig.setVisibility(View.GONE);
        updateVideoState();
    }

    /**
     * The preview is always shown here so beauty changes can be seen, even while the video toggle
     * is off.
     */
    private void showBeautyConfig() {
        SystemUtils2.hideKeyboard(this);
        showCameraPreview();
        clImmediateControl.setVisibility(View.GONE);
        flBeautyConfig.setVisibility(View.VISIBLE);
        beautyConfigHolder.loadData();
    }

    /**
     * Only the surface for the current mode is made visible, and the other keeps the visibility
     * initData gave it.
     */
    private void showCameraPreview() {
        if (EzmSDK.isBeautyEnable()) {
            mSurfaceView.setVisibility(View.VISIBLE);
        } else {
            afView.setVisibility(View.VISIBLE);
        }
        delegate.openCamera();
        viewCover.setVisibility(View.GONE);
    }

    /**
     * Both surfaces are hidden and the cover is shown, so no stale frame stays on screen once the
     * camera is closed.
     */
    private void hideCameraPreview() {
        delegate.closeCamera();
        mSurfaceView.setVisibility(View.GONE);
        afView.setVisibility(View.GONE);
        viewCover.setVisibility(View.VISIBLE);
    }

    private void updateAudioState() {
        if (audioEnabled) {
            ivAudio.setImageResource(R.drawable.ys_mt_svg_audio_on_33_30dp);
            tvAudioStat.setText(R.string.ys_mt_imm_btn_audio_on);
        } else {
            ivAudio.setImageResource(R.drawable.ys_mt_svg_audio_off_33_30dp);
            tvAudioStat.setText(R.string.ys_mt_imm_btn_audio_off);
        }
    }

    /**
     * The video toggle also drives the camera itself: on opens the preview, and off closes it.
     */
    private void updateVideoState() {
        if (videoEnabled) {
            showCameraPreview();
            ivVideo.setImageResource(R.drawable.ys_mt_svg_video_on_33_30dp);
            tvVideoStat.setText(R.string.ys_mt_imm_btn_video_on);
        } else {
            hideCameraPreview();
            ivVideo.setImageResource(R.drawable.ys_mt_svg_video_off_33_30dp);
            tvVideoStat.setText(R.string.ys_mt_imm_btn_video_off);
        }
    }

    private void updateSoundState() {
        if (soundEnabled) {
            ivSound.setImageResource(R.drawable.ys_mt_svg_sound_on_24dp);
        } else {
            ivSound.setImageResource(R.drawable.ys_mt_svg_sound_off_24dp);
        }
    }

    /**
     * The annotation uses R2 ids for ButterKnife, while the comparisons below use the matching R
     * ids at runtime.
     */
    @OnClick(value = {R2.id.btnClose, R2.id.btnClear, R2.id.llAudio, R2.id.llVideo, R2.id.llSound, R2.id.btnOk, R2.id.flRoot, R2.id.llBeauty, R2.id.flNavBack, R2.id.ivSwitchCamera})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnClear) {
            etTitle.setText("");
        } else if (id == R.id.llAudio) {
            audioEnabled = !audioEnabled;
            updateAudioState();
        } else if (id == R.id.llVideo) {
            // 视频选中状态
            if (!videoEnabled) {
                // Turning video on waits for the CameraPre permission, and the flag flips only in
                // onGranted. A cancel leaves video off, and turning it off needs no permission.
                PermissionRequester.Companion.requestPermission(ImmediateActivity.this, EzmPermissionItem.CameraPre, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        videoEnabled = !videoEnabled;
                        updateVideoState();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                videoEnabled = !videoEnabled;
                updateVideoState();
            }
        } else if (id == R.id.llSound) {
            soundEnabled = !soundEnabled;
            updateSoundState();
        } else if (id == R.id.btnOk) {
            SystemUtils2.hideKeyboard(this);
            // Params come from the startWithParams launch and are null for a beauty-first launch.
            presenter.createRoom(etTitle.getText().toString().trim(), audioEnabled, videoEnabled, soundEnabled, (CreateRoomParams) getIntent().getParcelableExtra(paramKey));
        } else if (id == R.id.flRoot) {
            SystemUtils2.hideKeyboard(ImmediateActivity.this);
        } else if (id == R.id.llBeauty) {
            // The beauty panel opens only after CameraBeauty is granted. On cancel the controls
            // stay as they are.
            PermissionRequester.Companion.requestPermission(ImmediateActivity.this, EzmPermissionItem.CameraBeauty, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    showBeautyConfig();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (id == R.id.flNavBack) {
            onBackPressed();
        }else if (id == R.id.ivSwitchCamera){
            delegate.switchCamera();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the launch mode after recreation.
        outState.putBoolean(beautyConfigKey, beautyFirst);
    }


    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
        // Run on every resume. The banner's visibility is what the layout listener in initView
        // reads to choose the title margin.
        ToastUtils2.setupVerifyBanner(verify_tips, btn_verify, iv_verify_close, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.d("onDestroy===ImmediateActivity");
        if (keyboardHelper != null) {
            keyboardHelper.detach();
        }
        // Clearing the static field stops it from holding a listener bound to this destroyed page.
        beautyKitListener = null;
        super.onDestroy();
    }

    @Override
    protected boolean registerEventBus() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back from a beauty panel reached through llBeauty returns to the controls. In
        // beauty-first mode, or from the controls, it goes through closePage, which releases the
        // delegate before finishing.
        if (!beautyFirst && flBeautyConfig.getVisibility() == View.VISIBLE) {
            showControlPanel();
        } else {
            closePage();
        }
    }

    /**
     * Frees the preview delegate and drops the static hook. It runs both from the hook's onSuccess
     * and from closePage.
     */
    private void clearBeautyKit() {
        delegate.release();
        beautyKitListener = null;
        Logger.d("clearBeautyKit===ImmediateActivity");
    }

    /**
     * This is the only place the presenter field is assigned. Both createRoom and the objects
     * built in initData depend on it.
     */
    @Override
    public void setPresenter(MeetingRoomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFaceBeauty(FaceBeauty faceBeauty) {
        delegate.setFaceBeauty(faceBeauty);
    }

    @Override
    public void closePage() {
        // The delegate is released before finish so the camera and beauty resources are given up
        // while the page is still alive.
        clearBeautyKit();
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Single-callback hook. Its onSuccess releases this page's preview delegate through
     * clearBeautyKit.
     */
    public interface BeautyKitListener {
        void onSuccess();
    }
}
