/*
 * Collects a feedback text and an optional agreement to attach device logs, then uploads them
 * through MeetingApi.uploadFile. The send button is enabled only while the text box is non-empty.
 * onClick either calls submitFeedback(false) straight away or, when the check box is ticked, calls
 * submitAfterDelay, which records logcat for three seconds before calling submitFeedback(true).
 * submitAfterDelay and onDestroy share submitRunnable so that a pending delayed upload can be
 * cancelled. A successful upload deletes the log zip and closes the screen.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.LogcatRecorder;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.widget.MtTextView;

import java.io.File;

/**
 * 用户反馈
 */
public class FeedbackActivity extends YsBaseActivity {

    @BindView(R2.id.etContent)
    EditText etContent;
    @BindView(R2.id.checkBox)
    MtTextView checkBox;
    @BindView(R2.id.btnOk)
    Button btnOk;
    /**
     * Delayed upload posted by submitAfterDelay; kept so onDestroy can remove it from the shared
     * handler if the screen closes during the three-second window.
     */
    private Runnable submitRunnable;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_feedback;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so whitespace-only text such as two spaces enables the
                // button; onClick then trims it and shows the alert toast instead of submitting.
                btnOk.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Starts unticked, so logs are attached only after the user taps the box or its label.
        checkBox.setChecked(getResources().getString(R.string.ezm_icon_cbx_nor), false);
    }

    @OnClick({R2.id.btnOk, R2.id.checkBox, R2.id.tvAgreeTxt})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnOk) {
            if(TextUtils.isEmpty(etContent.getText().toString().trim())){
                showToast(R.string.ys_mt_my_feedback_alert);
                return;
            }
            // Ticked means the user agreed to send logs, which must be recorded before the upload
            // can start.
            if(checkBox.isChecked()){
                submitAfterDelay();
            }else{
                submitFeedback(false);
            }
        } else if (id == R.id.checkBox || id == R.id.tvAgreeTxt) {
            // The check box and its agreement label toggle the same state; each branch pairs the
            // icon string with the matching boolean.
            if(checkBox.isChecked()){
                checkBox.setChecked(getResources().getString(R.string.ezm_icon_cbx_nor), false);
            }else{
                checkBox.setChecked(getResources().getString(R.string.ezm_icon_selected), true);
            }
        }
    }

    private void submitFeedback(boolean hasLog) {
        String content = etContent.getText().toString();
        String logFilePath = null;
        if (hasLog) {
            logFilePath = LogcatRecorder.getLogFilePath();
        }
        String zipFilePath = null;
        if (hasLog) {
            zipFilePath = LogcatRecorder.getZipFilePath();
        }
        // Final copy needed because zipFilePath is reassigned and the anonymous callback can only
        // capture an effectively final variable; it is null when no log was requested, which skips
        // the deletion below.
        final String uploadedZipPath = zipFilePath;
        showWaitingDialog();
        MeetingApi.uploadFile(content, logFilePath, zipFilePath, new YsCallback<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                dismissWaitingDialog();
                showToast(R.string.ezm_submit_failed_txt);
            }

            @Override
            public void onNext(Boolean succeeded) {
                dismissWaitingDialog();
                if (succeeded) {
                    showToast(R.string.ezm_submit_succeed_txt);
                    // Deletion failures are ignored, so a successful upload still closes the
                    // screen.
                    try {
                        if (uploadedZipPath != null) {
                            File file = new File(uploadedZipPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {

                    }
                    finish();
                } else {
                    showToast(R.string.ezm_submit_failed_txt);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until submitAfterDelay has run; removing it stops a queued upload from running
        // after the activity is destroyed.
        if (submitRunnable != null) {
            EzmSDK.getEzmHandler().removeCallbacks(submitRunnable);
        }
        LogcatRecorder.getInstance().stop();
    }

    private void submitAfterDelay() {
        // The waiting dialog covers the recording delay as well as the upload, because
        // submitFeedback shows it again only after the runnable fires.
        showWaitingDialog();
        LogcatRecorder.getInstance().start();
        EzmSDK.getEzmHandler().postDelayed(submitRunnable = new Runnable() {
            @Override
            public void run() {
                // Recording is stopped before submitFeedback reads the log and zip paths.
                LogcatRecorder.getInstance().stop();
                submitFeedback(true);
            }
        }, 3000);
    }
}
