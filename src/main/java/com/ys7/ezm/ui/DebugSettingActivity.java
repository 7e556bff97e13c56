/*
 * Presents a debug screen whose switches, text fields and rows read and write the shared
 * DebugConfig singleton and a few SDK services. initView binds the views and attaches one listener
 * per control. Each listener writes the new value to DebugConfig, and some also start or stop a
 * component such as LogcatRecorder, UdpClient or the Ezm server. onResume then pushes the current
 * config back into every control, so values changed in sub-screens opened from onClick show up on
 * return. Row clicks either launch another settings activity or open dialogs for audio encoding,
 * notification status and system info, which the private helpers below build.
 */
package com.ys7.ezm.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.LogcatRecorder;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.Noti;
import com.pellalio.vcs.OverlayPermissionHelper;
import com.pellalio.vcs.util.VcsLogUtil;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.service.RealTimeLogService;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.util.UdpClient;
import com.ys7.ezm.util.ToastUtils2;

import java.lang.reflect.Method;
import java.util.List;

public class DebugSettingActivity extends YsBaseActivity {

    @BindView(R2.id.tvSdkVersion)
    TextView tvSdkVersion;

    @BindView(R2.id.swSaveLog)
    Switch swSaveLog;

    @BindView(R2.id.tvToken)
    TextView tvToken;

    @BindView(R2.id.swCallMode)
    Switch swCallMode;

    @BindView(R2.id.swLanListen)
    Switch swLanListen;

    @BindView(R2.id.swLogcat)
    Switch swLogcat;

    @BindView(R2.id.imDebug)
    Switch imDebug;

    @BindView(R2.id.swNetAdapt)
    Switch swNetAdapt;

    @BindView(R2.id.tvLoading)
    TextView tvLoading;

    @BindView(R2.id.tvDelayAdaptation)
    TextView tvDelayAdaptation;

    @BindView(R2.id.etAudioTestStart)
    EditText etAudioTestStart;

    @BindView(R2.id.etAudioTestEnd)
    EditText etAudioTestEnd;

    @BindView(R2.id.swAudioTest)
    Switch swAudioTest;

    @BindView(R2.id.swMqttLog)
    Switch swMqttLog;

    @BindView(R2.id.swPassThroughLog)
    Switch swPassThroughLog;

    @BindView(R2.id.tvServerLine)
    TextView tvServerLine;

    @BindView(R2.id.swSaveAudioFile)
    Switch swSaveAudioFile;

    @BindView(R2.id.swMqttAutoRelease)
    Switch swMqttAutoRelease;

    @BindView(R2.id.swVcsLogUpload)
    Switch swVcsLogUpload;

    @BindView(R2.id.swEcpa)
    Switch swEcpa;

    @BindView(R2.id.tvDownStreamGap)
    TextView tvDownStreamGap;

    @BindView(R2.id.swScanLimit)
    Switch swScanLimit;

    @BindView(R2.id.tvQualityFix)
    TextView tvQualityFix;

    @BindView(R2.id.etNicknameEn)
    EditText etNicknameEn;

    @BindView(R2.id.tvAudioEncode)
    TextView tvAudioEncode;

    /**
     * Launches this screen with a plain intent carrying no extras, started from the caller's
     * context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DebugSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_debug_sets;
    }

    @Override
    protected void initView() {
        // Must run before any listener is attached below, because the @BindView fields stay null
        // until binding.
        ButterKnife.bind(this);
        swSaveLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag and the logcat recorder are changed together, so after each toggle the
                // stored flag and the recorder agree.
                DebugConfig.getInstance().setSaveLog(isChecked);
                if (isChecked) {
                    LogcatRecorder.getInstance().start();
                } else {
                    LogcatRecorder.getInstance().stop();
                }
            }
        });

        swCallMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setCallMode(isChecked);
            }
        });

        swLogcat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setDebug(isChecked);
            }
        });

        imDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EzmSDK.setImDebug(isChecked);
            }
        });

        swNetAdapt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setNetAdapt(isChecked);
            }
        });

        swLanListen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is persisted and also drives the UDP client; onResume reads the switch
                // back from UdpClient.isRunning rather than from this flag.
                DebugConfig.getInstance().setLanListen(isChecked);
                if (isChecked) {
                    UdpClient.INSTANCE.start();
                } else {
                    UdpClient.INSTANCE.stop();
                }
            }
        });

        swAudioTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The audio-test switch maps onto the Soft3A flag in DebugConfig.
                DebugConfig.getInstance().setSoft3A(isChecked);
            }
        });

        etAudioTestStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is parsed as a whole int. Empty text, a lone minus sign or a value
                // beyond the int range throws NumberFormatException, which is swallowed, so
                // DebugConfig keeps the last valid level. Example: typing 1 then 2 stores 1 and
                // then 12; deleting both digits stores nothing further, and 12 remains.
                try {
                    int level = Integer.parseInt(s.toString());
                    DebugConfig.getInstance().setExtDeepLevel1(level);
                } catch (Exception e) {

                }
            }
        });

        etAudioTestEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rule as the start field, but it writes level 2.
                try {
                    int level = Integer.parseInt(s.toString());
                    DebugConfig.getInstance().setExtDeepLevel2(level);
                } catch (Exception e) {

                }
            }
        });

        etNicknameEn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored on every edit with no validation, including the empty string when the
                // field is cleared.
                DebugConfig.getInstance().setNicknameEn(s.toString());
            }
        });

        swMqttLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is kept in DebugConfig and is also pushed to VcsServer, so MQTT logging
                // changes at once.
                DebugConfig.getInstance().setShowMqttLog(isChecked);
                VcsServer.getInstance().enableMqttLog(isChecked); //mqtt开关关闭相关日志

            }
        });

        swPassThroughLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setShowPassThroughLog(isChecked);

            }
        });

        swSaveAudioFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setSaveAudioFile(isChecked);
            }
        });

        swMqttAutoRelease.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setMqttAutoRelease(isChecked);
                // 通知SDK
                EzmSDK.setAutoRelease(isChecked);

                // Three outcomes are possible. Turning the switch on while EzmSDK.getBusy()
                // returns 0 stops the server. Turning it on while busy is nonzero only records the
                // flag and informs the SDK. Turning it off always starts the server.
                if (isChecked && EzmSDK.getBusy() == 0) {
                    EzmHelper.getInstance().stopServer();

                } else if (!isChecked) {
                    EzmHelper.getInstance().startServer();
                }
            }
        });


        swVcsLogUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setShowVcsLogUpload(isChecked);
                // VcsLogUtil receives the value read back from DebugConfig, not isChecked, so it
                // follows whatever the config reports after the set.
                VcsLogUtil.getInstance().setEnable(DebugConfig.getInstance().isShowVcsLogUpload());
            }
        });

        swEcpa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setEcpa(isChecked);
            }
        });

        swScanLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setScanLimit(isChecked);
            }
        });
        // swSaveVideoFile is declared at the bottom of the class, but the same ButterKnife.bind
        // call binds it, so it is ready here.
        swSaveVideoFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.getInstance().setSaveVideoFile(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        // The token and the version label are set once per creation, unlike the controls that
        // onResume refreshes.
        tvToken.setText(EzmHelper.getInstance().getToken());
        tvSdkVersion.setText("V2.0.7_2.9.5_1.2.29_bugfix_1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are already attached, so each setChecked that changes a switch's state
        // fires its listener. The listener writes the same value back and repeats any side effect;
        // for example, swSaveLog turning on calls LogcatRecorder.start().
        swSaveLog.setChecked(DebugConfig.getInstance().isSaveLog());
        swCallMode.setChecked(DebugConfig.getInstance().isCallMode());
        // Shows the live UDP client state rather than the stored LanListen flag.
        swLanListen.setChecked(UdpClient.INSTANCE.isRunning());
        swLogcat.setChecked(DebugConfig.getInstance().isDebug());
        imDebug.setChecked(DebugConfig.getInstance().isImDebug());
        swNetAdapt.setChecked(DebugConfig.getInstance().isNetAdapt());
        swAudioTest.setChecked(DebugConfig.getInstance().isSoft3A());
        swMqttLog.setChecked(DebugConfig.getInstance().isShowMqttLog());
        swPassThroughLog.setChecked(DebugConfig.getInstance().isShowPassThroughLog());
        swSaveAudioFile.setChecked(DebugConfig.getInstance().isSaveAudioFile());
        swMqttAutoRelease.setChecked(DebugConfig.getInstance().isMqttAutoRelease());
        swVcsLogUpload.setChecked(DebugConfig.getInstance().isShowVcsLogUpload());
        swEcpa.setChecked(DebugConfig.getInstance().isEcpa());
        swScanLimit.setChecked(DebugConfig.getInstance().isScanLimit());
        swSaveVideoFile.setChecked(DebugConfig.getInstance().isSaveVideoFile());
        // These values are edited in sub-screens launched from onClick and are only displayed
        // here. They are refreshed each time the screen resumes, with ms or s appended as the unit
        // label.
        tvLoading.setText(DebugConfig.getInstance().getLoadingGap() + "ms");
        tvDelayAdaptation.setText(DebugConfig.getInstance().getDelayAdaptation() + "");
        tvDownStreamGap.setText(DebugConfig.getInstance().getDownStreamGap() + "s");
        tvQualityFix.setText(DebugConfig.getInstance().getQualityFix());
        // Any stored type other than 0 is shown as opus.
        tvAudioEncode.setText(DebugConfig.getInstance().getAudioEncodeType() == 0 ? "aac" : "opus");
        // setText fires the TextWatchers attached in initView, so the parsed levels are written
        // back to DebugConfig unchanged.
        etAudioTestStart.setText(DebugConfig.getInstance().getExtDeepLevel1() + "");
        etAudioTestEnd.setText(DebugConfig.getInstance().getExtDeepLevel2() + "");
        etNicknameEn.setText(DebugConfig.getInstance().getNicknameEn());
        // The selected line group comes from AppSettings; a null group shows an empty label.
        showServerLine(AppSettings.getLineGroup());

    }

    private void showServerLine(MtLineGroup mtLineGroup) {
        tvServerLine.setText(mtLineGroup == null ? "" : mtLineGroup.name);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @BindView(R2.id.tvQualityMonitoring)
    TextView tvQualityMonitoring;

    /**
     * The annotation lists R2 constants, as ButterKnife requires in library modules, while the
     * body compares the clicked view's id with the matching R constants.
     */
    @OnClick({R2.id.llRemoteDebug, R2.id.llLoading, R2.id.llDelayAdaptation, R2.id.llNotifications, R2.id.llQualityMonitoring, R2.id.llDownStreamGap, R2.id.llQualityFix, R2.id.llAudioEncode, R2.id.llShowLogcat, R2.id.llCopyToken, R2.id.llVideoParam, R2.id.llLanguage, R2.id.llServerLine, R2.id.llClearServerLine, R2.id.llSystemInfo})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llRemoteDebug) {
            RemoteDebugActivity.start(this);
        } else if (id == R.id.llLoading) {
            LoadingGapActivity.start(this);
        } else if (id == R.id.llDelayAdaptation) {
            DelayAdaptationActivity.start(DebugSettingActivity.this);
        } else if (id == R.id.llQualityMonitoring) {
            QualityMonitoringActivity.start(this);
        } else if (id == R.id.llDownStreamGap) {
            DownStreamGapActivity.start(DebugSettingActivity.this);
        } else if (id == R.id.llQualityFix) {
            QualityFixActivity.launch(this);
        } else if (id == R.id.llAudioEncode) {
            // Resets the selection from config each time the dialog opens, so a choice abandoned
            // by cancel does not carry over. Type 0 maps to index 0, and any other type maps to
            // index 1.
            audioEncodeIndex = DebugConfig.getInstance().getAudioEncodeType() == 0 ? 0 : 1;
            // i keeps the starting index so that the confirm handler can tell whether the
            // selection changed.
            final int i = audioEncodeIndex;
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("请选择音频编码格式")
                    .setSingleChoiceItems(new String[]{"aac", "opus"}, i, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the tapped row; nothing is saved until the positive
                            // button is pressed.
                            audioEncodeIndex = which;
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (audioEncodeIndex != i) {
                                // Example: the stored type is 0, the user taps opus (which is 1)
                                // and confirms. Since 1 differs from 0, 1398100047 is stored and
                                // the label reads opus. Confirming the original choice writes
                                // nothing.
                                DebugConfig.getInstance().setAudioEncodeType(audioEncodeIndex == 0 ? 0 : 1398100047);
                                tvAudioEncode.setText(DebugConfig.getInstance().getAudioEncodeType() == 0 ? "aac" : "opus");
                            }
                        }
                    })
                    .create();
            alertDialog.show();
        } else if (id == R.id.llShowLogcat) {
            // Returns early while the log overlay service reports it is running, so a second tap
            // starts no second instance.
            if (RealTimeLogService.running) {
                return;
            }
            // With overlay permission the service starts at once through the SDK's context.
            // Otherwise the helper requests permission, and the service starts only if the
            // callback reports success.
            if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
                Intent intent = new Intent(this, RealTimeLogService.class);
                EzmSDK.getContext().startService(intent);

            } else {
                OverlayPermissionHelper.getInstance().requestOverlayPermission(this, new OverlayPermissionHelper.OverlayResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            Intent intent = new Intent(DebugSettingActivity.this, RealTimeLogService.class);
                            EzmSDK.getContext().startService(intent);
                        }
                    }
                });
            }
        }
        else if (id == R.id.llCopyToken) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", EzmHelper.getInstance().getToken());
            // The toast appears only when the clipboard service was obtained.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                ToastUtils2.showMessage("已复制token");
            }

        } else if (id == R.id.llVideoParam) {
            VideoParamSetsActivity.start(this);

        } else if (id == R.id.llLanguage) {
            LanguageSetsActivity.start(this);

        } else if (id == R.id.llServerLine) {
            LineSetsActivity.start(this);

        } else if (id == R.id.llClearServerLine) {
            // Clears both the shown label and the stored line, passing null for both arguments to
            // EzmHelper.
            showServerLine(null);
            EzmHelper.getInstance().setServerLine(null, null);

        } else if (id == R.id.llNotifications) {
            showNotificationSettings();

        } else if (id == R.id.llSystemInfo) {
            // The dialog text comes from buildSystemInfo; the dialog has no buttons and closes
            // through the usual cancel actions.
            new AlertDialog.Builder(this)
                    .setTitle("系统信息")
                    .setMessage(buildSystemInfo())
                    .create()
                    .show();
        }
    }

    /**
     * Builds a vertical list: one global row, then, on Android 8.0 and later, one row per
     * notification channel. The list is shown in a dialog that only its OK button closes.
     */
    private void showNotificationSettings() {

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOrientation(LinearLayout.VERTICAL);

        {
            View item = View.inflate(this, R.layout.ezm_layout_item_noti_channel, null);
            TextView tv = item.findViewById(R.id.tvName);
            Button btn = item.findViewById(R.id.btnSets);
            // The first row shows whether notifications are enabled overall, and its button opens
            // the system notification settings.
            tv.setText("总开关:" + Noti.INSTANCE.areNotificationsEnabled(DebugSettingActivity.this));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Noti.INSTANCE.openNotificationSettings(DebugSettingActivity.this);
                }
            });
            root.addView(item);
        }

        // Notification channels exist only from API 26 (O), so older systems show the global row
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            List<NotificationChannel> channels = manager.getNotificationChannels();
            if (channels != null && channels.size() > 0) {
                // The channel variable is final, so each row's click listener opens the settings
                // for its own channel id.
                for (final NotificationChannel channel : channels) {
                    boolean enable = Noti.INSTANCE.isChannelEnabled(this, channel.getId());
                    boolean sound = Noti.INSTANCE.isChannelSoundEnabled(this, channel.getId());
                    boolean vibration = Noti.INSTANCE.isChannelVibrationEnabled(this, channel.getId());
                    String lockType = Noti.INSTANCE.getChannelLockscreenVisibility(this, channel.getId());

                    {
                        View item = View.inflate(this, R.layout.ezm_layout_item_noti_channel, null);
                        TextView tv = item.findViewById(R.id.tvName);
                        Button btn = item.findViewById(R.id.btnSets);
                        // Row text joins the channel name with its enabled, sound and vibration
                        // flags as true or false, plus the lockscreen visibility text returned by
                        // Noti.
                        tv.setText(String.format("%s[开关:%s 声音:%s 震动:%s 锁屏展示:%s]",
                                channel.getName(), enable + "", sound + "", vibration + "", lockType));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Noti.INSTANCE.openChannelSettings(DebugSettingActivity.this, channel.getId());
                            }
                        });
                        root.addView(item);
                    }

                }
            }

        }

        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through OK.
        new AlertDialog.Builder(this)
                .setTitle("通知权限概览")
                .setView(root)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Each line is a label and a value followed by a newline; the last three lines report the
     * three environment probes below.
     */
    private String buildSystemInfo() {
        StringBuilder info = new StringBuilder();
        info.append("系统版本:").append(android.os.Build.VERSION.RELEASE).append("\n");
        info.append("设备名称:").append(Build.MODEL).append("\n");
        info.append("设备ID:").append(Build.ID).append("\n");
        info.append("设备制造商:").append(Build.MANUFACTURER).append("\n");
        info.append("设备品牌:").append(Build.BRAND).append("\n");
        info.append("设备类型:").append(Build.TYPE).append("\n");

        info.append("isRunningOnHarmony:").append(isHarmonyOs()).append("\n");
        info.append("isHarmonyWithAndroidEnv:").append(isHarmonyAndroidEnv()).append("\n");
        info.append("isZhuoyitongEnvironment:").append(isOhosEnvironment()).append("\n");
        return info.toString();
    }

    /**
     * Loads the class by name and invokes getOsBrand through reflection, comparing the result
     * case-insensitively with Harmony. Any failure returns false, including a missing class or
     * method or a non-string result.
     */
    private boolean isHarmonyOs() {
        try {
            Class<?> c = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = c.getMethod("getOsBrand");
            return "Harmony".equalsIgnoreCase((String) getOsBrand.invoke(c));
        } catch (Exception e) {
            return false;
        }
    }

    // 检查是否在HarmonyOS Android兼容环境中运行
    private boolean isHarmonyAndroidEnv() {
        // 1. 检查华为系统类是否存在
        boolean isHuaweiDevice = false;
        try {
            Class.forName("com.huawei.system.BuildEx");
            isHuaweiDevice = true;
        } catch (ClassNotFoundException e) {
            // 非华为设备
        }

        if (!isHuaweiDevice) {
            return false;
        }

        // 2. 验证HarmonyOS兼容层特征
        String vmVersion = System.getProperty("java.vm.version");
        // Both conditions must hold: the class must load, and java.vm.version must be non-null and
        // contain Ark (case-sensitive). Otherwise the result is false.
        if (vmVersion == null || !vmVersion.contains("Ark")) {
            return false; // 非Ark虚拟机
        }
        return true;
    }

    private boolean isOhosEnvironment() {
        try {
            // Returns true only when this class can be loaded in the current process; no method on
            // it is called.
            Class.forName("ohos.utils.system.SystemCapability");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds the dialog's current selection between the list listener and the positive button; 0
     * means aac and 1 means opus.
     */
    private int audioEncodeIndex = 0;

    /**
     * ButterKnife binds this field like the fields at the top; where it sits in the class does not
     * affect binding.
     */
    @BindView(R2.id.swSaveVideoFile)
    Switch swSaveVideoFile;
}
