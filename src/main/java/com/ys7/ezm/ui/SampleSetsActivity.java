/*
 * Lets the user choose one of four audio sample rates kept in AppSettings, with a visible icon
 * marking the current choice. initData shows the icon for the stored rate. A tap on a row saves
 * that rate at once and moves the mark with selectIcon.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AppSettings;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.widget.MtTextView;

public class SampleSetsActivity extends YsBaseActivity {
    @BindView(4056)
    MtTextView icon44100Hz;
    @BindView(4057)
    MtTextView icon48000Hz;
    @BindView(4055)
    MtTextView icon32000Hz;
    @BindView(4053)
    MtTextView icon22050Hz;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SampleSetsActivity.class));
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_sample_sets;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // A stored rate outside these four values leaves every icon in its layout state.
        switch (AppSettings.getAudioSampleRate()) {
            case 22050:
                this.icon22050Hz.setVisibility(View.VISIBLE);
                return;
            case 32000:
                this.icon32000Hz.setVisibility(View.VISIBLE);
                return;
            case 44100:
                this.icon44100Hz.setVisibility(View.VISIBLE);
                return;
            case 48000:
                this.icon48000Hz.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @OnClick({R.id.ll22050Hz, R.id.ll44100Hz, R.id.ll32000Hz, R.id.ll48000Hz})
    public void onViewClicked(View view) {
        int id = view.getId();
        // The rate is saved before the icon changes, so tapping the row that is already marked
        // still writes the same value again.
        if (id == R.id.ll22050Hz) {
            AppSettings.setAudioSampleRate(22050);
            selectIcon(this.icon22050Hz);
        } else if (id == R.id.ll32000Hz) {
            AppSettings.setAudioSampleRate(32000);
            selectIcon(this.icon32000Hz);
        } else if (id == R.id.ll44100Hz) {
            AppSettings.setAudioSampleRate(44100);
            selectIcon(this.icon44100Hz);
        } else if (id == R.id.ll48000Hz) {
            AppSettings.setAudioSampleRate(48000);
            selectIcon(this.icon48000Hz);
        }
    }

    private void selectIcon(View view) {
        // Tapping the already marked row returns here, leaving all icons as they are.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        // Icons are hidden with INVISIBLE rather than GONE, so the rows keep their layout while
        // exactly one icon shows.
        this.icon22050Hz.setVisibility(View.INVISIBLE);
        this.icon32000Hz.setVisibility(View.INVISIBLE);
        this.icon44100Hz.setVisibility(View.INVISIBLE);
        this.icon48000Hz.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
    }
}
