/*
 * Lets a user view and change the server address the SDK uses, pick an IM server from a fixed
 * list, and switch the upgrade channel. The host field stays locked until the clear icon or the
 * change/save button unlocks it, and that button's label also records which mode it is in. Typing,
 * the preset dialog and the title bar action all end in saveHost. saveHost normalizes and
 * validates the text, and only a changed host is pushed to EzmSDK, which logs out a signed-in
 * user. IM hosts skip this path and go straight to AppSettings.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.MtTitleBar;

import okhttp3.HttpUrl;

public class HostSetsActivity extends YsBaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HostSetsActivity.class);
        activity.startActivity(intent);
    }

    @BindView(R2.id.etHost)
    EditText etHost;

    @BindView(R2.id.iconClear)
    MtTextView iconClear;

    @BindView(R2.id.tvSave)
    TextView tvSave;

    @BindView(R2.id.tvEnv)
    TextView tvEnv;

    @BindView(R2.id.tvIMEnv)
    TextView tvIMEnv;

    @BindView(R2.id.tvCaution)
    TextView tvCaution;

    @BindView(R2.id.tvIMHost)
    TextView tvIMHost;

    @BindView(R2.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R2.id.mrbRelease)
    AppCompatRadioButton  mrbRelease;

    @BindView(R2.id.mrbDev)
    AppCompatRadioButton  mrbDev;

    @BindView(R2.id.titleBar)
    MtTitleBar titleBar;

    /**
     * Host picked in the environment dialog but not yet confirmed; each dialog open and each item
     * tap rewrites it, and the confirm button reads it.
     */
    private String selectedEnvHost;
    private String selectedImHost;
    private AlertDialog envDialog;
    private AlertDialog imEnvDialog;
    /**
     * Preset main hosts; the dialog's checked index points straight into this array. Twelve of
     * them end in a slash, and saveHost adds one to any that does not.
     */
    private String[] envHosts = {
            "https://www.meeting-one.example/",
            "https://portal.partner-one.example:9543/",
            "https://test1.conference.example/",
            "https://test2.conference.example/",
            "https://test3.conference.example/",
            "https://test4.conference.example/",
            "https://test5.conference.example/",
            "https://test6.conference.example/",
            "https://rtc.staging-one.example/",
            "https://portal-test.partner-one.example:9543/",
            "https://main.conference.example/",
            "http://vcs.meeting-two.example:5000/",
            "https://www.meeting-three.example",
    };

    /**
     * Preset IM hosts, stored exactly as listed, with no normalization or URL check.
     */
    private String[] imHosts = {
            "https://api.vendor.example/",
            "https://portal.partner-one.example:9543/",
            "https://test12.vendor.example/",
            "http://test13.vendor.example/",
    };

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_host_sets;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Resets the host to AppSettings' web host only when the two differ; if they are already
        // equal, the tap shows no toast and changes nothing.
        titleBar.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.equals(AppSettings.getHost(),AppSettings.getWebHost())){
                            etHost.setText(AppSettings.getWebHost());
                            saveHost();
                        }
                    }
         });
        etHost.setEnabled(false);
        // Returning empty drops inserted text equal to the single-space string, and returning null
        // keeps the input. saveHost strips spaces again, so spaces that reach the field another
        // way are removed at save time.
        InputFilter filter_space = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        etHost.setFilters(new InputFilter[]{filter_space});

        showEnvButtons();
        // The saved choice is restored before the listener is attached, so restoring it does not
        // write it back to DebugConfig.
        if (DebugConfig.getInstance().isUpgradeRelease()) {
            mrbRelease.setChecked(true);
        } else {
            mrbDev.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Release mode becomes true only for the release button; any other checked id
                // stores false.
                DebugConfig.getInstance().setUpgradeRelease(checkedId == R.id.mrbRelease);
            }
        });
    }

    @Override
    protected void initData() {
        etHost.setText(AppSettings.getHost());
        tvIMHost.setText(AppSettings.getImHost());
    }


    @OnClick({R2.id.iconClear, R2.id.tvSave, R2.id.tvEnv,R2.id.tvIMEnv})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iconClear) {
            // Empties and unlocks the field in one step and switches the button to save mode. This
            // matches enableHostEditing except that the old text is discarded.
            etHost.setText("");
            etHost.setEnabled(true);
            tvSave.setText(R.string.ezm_save_txt);
            etHost.requestFocus();
            etHost.setSelection(etHost.getText().length());
            UiUtils.showSoftInput(etHost);
        } else if (id == R.id.tvSave) {
            CharSequence tvSaveTxt = tvSave.getText();
            // The label is the state: the change label means the field is locked, so a tap unlocks
            // it, and any other label means the tap saves.
            if (TextUtils.equals(tvSaveTxt, getString(R.string.ezm_change))) {
                enableHostEditing();
            } else {
                saveHost();
            }
        } else if (id == R.id.tvEnv) {
            showEnvDialog();
        }else if (id == R.id.tvIMEnv) {
            showImEnvDialog();
        }
    }

    private void showEnvButtons() {
        tvEnv.setVisibility(View.VISIBLE);
        tvIMEnv.setVisibility(View.VISIBLE);
    }

    private void showEnvDialog() {
        // The selection is reset to the item the dialog shows as checked each time it opens.
        // Confirming without tapping an item saves that host.
        // Each dialog is built once and reused, so the item listeners always write into the
        // fields, never into locals.
        if (envDialog == null) {
            envDialog = new AlertDialog.Builder(this)
                    .setTitle("选择环境")
                    .setSingleChoiceItems(envHosts, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedEnvHost = envHosts[which];
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etHost.setText(selectedEnvHost);
                            // The chosen preset is written into the field first because saveHost
                            // reads etHost, so it gets the same normalization and check as typed
                            // input.
                            saveHost();
                            envDialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        envDialog.show();
        // On the first open the checked position is the builder's initial index 0, so the first
        // preset starts selected.
        selectedEnvHost = envHosts[envDialog.getListView().getCheckedItemPosition()];
    }

    private void showImEnvDialog() {
        // The selection is reset to the item the dialog shows as checked on every open.
        // Confirming without tapping an item stores that host.
        if (imEnvDialog == null) {
            imEnvDialog = new AlertDialog.Builder(this)
                    .setTitle("选择环境")
                    .setSingleChoiceItems(imHosts, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedImHost = imHosts[which];
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveImHost();
                            imEnvDialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        imEnvDialog.show();
        selectedImHost = imHosts[imEnvDialog.getListView().getCheckedItemPosition()];
    }

    private void saveHost() {
        String host = etHost.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(host)) {
            showToast(R.string.ys_mt_host_empty);
            return;
        } else if (!host.startsWith("http")) {
            host = "http://" + host;
        }
        if (!host.endsWith("/")) {
            host += "/";
        }
        // If the host is invalid, isValidHost has already shown a toast, and the field stays
        // editable for another try.
        if (isValidHost(host)) {
            etHost.setEnabled(false);
            tvSave.setText(R.string.ezm_change);
            showToast(R.string.ys_mt_host_succeed);
            // The lock and success toast happen even for an unchanged host. Only a different host
            // updates EzmSDK and logs out a signed-in user.
            if (!TextUtils.equals(host, AppSettings.getHost())) {
                EzmSDK.setHost(host);
                if (EzmSDK.isLogin()) {
                    EzmSDK.getEzmListener().logout();
                }
            }
        }
    }

    private void saveImHost() {
        // The IM host is not compared with the stored value, so each confirm logs out a signed-in
        // user even when the host is the same.
        AppSettings.setImHost(selectedImHost);
        tvIMHost.setText(selectedImHost);
        showToast(R.string.ys_mt_host_succeed);
        if (EzmSDK.isLogin()) {
            EzmSDK.getEzmListener().logout();
        }
    }


    /**
     * Keeps the current text, puts the cursor at its end and opens the keyboard; the save label
     * makes the next tap on the button save.
     */
    private void enableHostEditing() {
        etHost.setEnabled(true);
        tvSave.setText(R.string.ezm_save_txt);
        etHost.requestFocus();
        etHost.setSelection(etHost.getText().length());
        UiUtils.showSoftInput(etHost);
    }

    /**
     * Returns true only when HttpUrl can parse the address; a null result and a thrown exception
     * both show the same invalid-address toast and return false.
     */
    private boolean isValidHost(String host) {
        try {
            // HttpUrl.parse returns null for a malformed address
            if (HttpUrl.parse(host) != null) {
                return true;
            }
            showToast("服务器地址无效，请重新输入");
        } catch (Exception e) {
            showToast("服务器地址无效，请重新输入");
        }
        return false;
    }
}
