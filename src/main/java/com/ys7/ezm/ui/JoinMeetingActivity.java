/*
 * Screen where the user enters a meeting number and a display name, sets the audio and video
 * switches and joins; it serves as the view for a MediaSharePresenter. initView binds the views
 * and keeps the join button enabled only while both text fields hold text. initData fills in the
 * stored username, creates a JoinRoomPresenter and passes the intent's data to joinFromLink.
 * Clicks go through onClick to the presenter, and the presenter reads and writes the form through
 * the VcsView2 methods. Later intents either show an ending or kick-out dialog or are handled as
 * another join link, and waiting-room events from the event bus are forwarded to the presenter.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MediaSharePresenter;
import com.pellalio.vcs.MeetingEndDialog;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.VcsEventLogger;
import com.pellalio.vcs.VcsView2;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.event.MtEnterWaitingRoomEvent;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.util.EzmPermissionItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JoinMeetingActivity extends YsBaseActivity implements VcsView2 {
    @BindView(3962)
    EditText etId;
    @BindView(3966)
    EditText etName;
    @BindView(3809)
    Button btnJoin;
    @BindView(4066)
    MtTextView iconClearId;
    @BindView(4067)
    MtTextView iconClearName;
    @BindView(4682)
    Switch switchAudio;
    @BindView(4685)
    Switch switchVideo;
    @BindView(3985)
    FrameLayout flArrow;
    @BindView(4262)
    View llBeauty;

    /**
     * Assigned only in setPresenter. Every call on it in this class assumes that assignment has
     * already happened.
     */
    private MediaSharePresenter presenter;
    private MeetingEndDialog meetingEndDialog;
    private CommonDialog kickOutDialog;
    /**
     * Controls whether the clear-name icon may appear. It changes from true only in initData, from
     * the intent extra, and only when a stored username exists.
     */
    private boolean nameEditable = true;

    /**
     * Starts the screen from the SDK context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. The two extras are read back in initData.
     */
    public static void launch(String roomNo, boolean isEditableName) {
        Intent intent = new Intent(EzmSDK.getContext(), JoinMeetingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_JOIN_NAME_EDITABLE", isEditableName);
        intent.putExtra("EXTRA_JOIN_ROOM_ID", roomNo);
        EzmSDK.getContext().startActivity(intent);
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_join_meeting;
    }

    @Override
    protected void initView() {
        // Must come before the listeners below, because the bound fields are null until bind has
        // run.
        ButterKnife.bind(this);
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The join button is enabled only when both fields hold text. For example, an id
                // of "123" with an empty name leaves it disabled.
                if (s.length() > 0) {
                    btnJoin.setEnabled(etName.getText().length() > 0);
                    iconClearId.setVisibility(View.VISIBLE);
                } else {
                    btnJoin.setEnabled(false);
                    iconClearId.setVisibility(View.INVISIBLE);
                }
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnJoin.setEnabled(etId.getText().length() > 0);
                    // The name clear icon stays hidden while the name is locked, even when the
                    // field has text.
                    iconClearName.setVisibility(nameEditable ? View.VISIBLE : View.INVISIBLE);
                } else {
                    btnJoin.setEnabled(false);
                    iconClearName.setVisibility(View.INVISIBLE);
                }
            }
        });
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Logs the trimmed name each time the field gains focus.
                    VcsEventLogger.logInputName(etName.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without the SDK context or listener the screen closes at once, and none of the setup
        // below runs.
        if (EzmSDK.getContext() == null || EzmSDK.getEzmListener() == null) {
            finish();
        } else {
            String name = RoomPresenterUtil.getCurrentUsername();
            if (!TextUtils.isEmpty(name)) {
                etName.setText(name);
                // A single extra both enables the field and sets nameEditable. It defaults to
                // true, so the name stays editable when the extra is absent.
                etName.setEnabled(nameEditable = getIntent().getBooleanExtra("EXTRA_JOIN_NAME_EDITABLE", true));
            } else {
                etName.setEnabled(true);
            }
            // The constructed object is not kept. The next line works only if presenter was
            // already assigned through setPresenter.
            new JoinRoomPresenter(this, getIntent().getStringExtra("EXTRA_JOIN_ROOM_ID"));
            // When the screen is opened through launch, no data URI is set, so the link passed
            // here is null.
            presenter.joinFromLink(getIntent().getData());
            if(EzmSDK.isBeautyEnable()){
                llBeauty.setVisibility(View.VISIBLE);
            }else {
                llBeauty.setVisibility(View.GONE);
            }
            // Set before requestFocus below, so the focus taken on start is logged as well.
            etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        VcsEventLogger.logInputMeetingId(etId.getText().toString().trim());
                    }
                }
            });
            etId.requestFocus();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents carrying this extra only show a dialog, and unknown action values do nothing.
        // Any other intent is passed on as a join link.
        String action = intent.getStringExtra("KET_RESTART_ACTION");
        if (action != null) {
            switch (action) {
                case "KEY_MEETING_END":
                    // One dialog is reused while it exists. Its close callback clears the field,
                    // so the next meeting-end intent builds a new dialog.
                    if (meetingEndDialog == null) {
                        meetingEndDialog = new MeetingEndDialog(this, new MeetingEndDialog.Callback() {
                            @Override
                            public void onClosed() {
                                meetingEndDialog = null;
                            }
                        });
                    }
                    if (!meetingEndDialog.isShowing()) {
                        meetingEndDialog.show();
                    }
                    break;
                case "KEY_KICK_OUT":
                    showKickOutDialog();
                    break;
            }
        } else {
            presenter.joinFromLink(intent.getData());
        }
    }

    private void showKickOutDialog() {
        // The first call builds and shows a dialog that cannot be cancelled and whose button has
        // no action. Later calls only show it again if it is hidden.
        if (kickOutDialog == null) {
            kickOutDialog = new CommonDialog.CommonDialogBuilder(this)
                    .setMessage(R.string.ys_mt_room_kick_out_msg)
                    .setPositiveButton(R.string.ezm_known, null)
                    .setCancelable(false)
                    .show();
        } else if (!kickOutDialog.isShowing()) {
            kickOutDialog.show();
        }
    }

    @OnClick({3809, 3985, 4066, 4067, 4262})
    public void onClick(View view) {
        // Dispatches on R.id. The annotation above registers this method for the same five views.
        int id = view.getId();
        if (id == R.id.btnJoin) {
            // Only the name is checked, after trimming. The meeting id goes to the presenter
            // untrimmed and unchecked.
            if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                showToast(R.string.ys_mt_join_name_alert);
                return;
            }
            // Hides the keyboard before the join request starts.
            UiUtils.hideSoftInput(etId);
            presenter.join(etId.getText().toString());
        } else if (id == R.id.flArrow) {
            presenter.onArrowClick();
        } else if (id == R.id.iconClearId) {
            etId.setText("");
            etId.requestFocus();
            UiUtils.showSoftInput(etId);
        } else if (id == R.id.iconClearName) {
            etName.setText("");
            etName.requestFocus();
            UiUtils.showSoftInput(etName);
        } else if (id == R.id.llBeauty) {
            // If the SDK reports it is busy, the click is dropped and no permission is requested.
            if (EzmSDK.isBusyWithToast()) {
                Logger.d("JoinMeetingActivity===美颜设置===isBusyWithToast,return");
                return;
            }
            requestBeautyPermission();
        }
    }

    private void requestBeautyPermission() {
        // ImmediateActivity is started with beauty only when the permission is granted. Cancelling
        // does nothing.
        PermissionRequester.Companion.requestPermission(this, EzmPermissionItem.CameraBeauty,new PermissionRequester.PermissionCallback() {

            @Override
            public void onGranted() {
                ImmediateActivity.startWithBeauty(JoinMeetingActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void setPresenter(MediaSharePresenter presenter) {
        this.presenter = presenter;
        // The presenter is started as soon as it is attached, while initData is still running.
        this.presenter.start();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Reports the audio switch. isVideoOn reports the video switch.
     */
    @Override
    public boolean isAudioOn() {
        return switchAudio.isChecked();
    }

    @Override
    public boolean isVideoOn() {
        return switchVideo.isChecked();
    }

    @Override
    public void setAudioOn(boolean audioChecked) {
        switchAudio.setChecked(audioChecked);
    }

    @Override
    public void setVideoOn(boolean checked) {
        switchVideo.setChecked(checked);
    }

    @Override
    public String getNickname() {
        return etName.getText().toString();
    }

    @Override
    public void setArrowVisible(boolean ref) {
        // INVISIBLE hides the arrow but keeps its space, so the layout does not shift.
        flArrow.setVisibility(ref ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setMeetingId(String userId) {
        etId.setText(userId);
        // Moves the cursor to the end of the id that was set.
        etId.setSelection(etId.getText().length());
    }

    @Override
    public void showJoinInfo(String nickName, String phone, String roomNo, boolean checked, boolean mute) {
        // Sets the visitor-login flag that onBackPressed checks later. It then fills the form the
        // same way the user would, so the text watchers update the join button.
        AppSettings.setVisitorLogin(true);
        etName.setText(nickName);
        presenter.setVisitor(nickName, phone);
        setMeetingId(roomNo);
        setVideoOn(checked);
        setAudioOn(mute);
    }

    @Override
    public void performJoin() {
        // Goes through onClick, so the empty-name check and hiding the keyboard apply just as for
        // a tap.
        btnJoin.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtEnterWaitingRoomEvent event) {
        // Any exception, for example from a null conference or room, is swallowed, and then the
        // event has no effect.
        try {
            MtConference conference = event.conference;
            presenter.onEnterWaitingRoom(conference.title, conference.room.no);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a visitor session is also logged out through the SDK
        // listener.
        super.onBackPressed();
        if (AppSettings.isVisitorLogin()) {
            EzmSDK.getEzmListener().logout();
        }
    }
}
