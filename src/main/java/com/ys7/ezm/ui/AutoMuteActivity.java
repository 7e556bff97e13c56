/*
 * Settings screen that offers three room mute modes and puts a check mark on the current one. The
 * mode arrives as an intent extra and picks the first check mark. Each row tap logs an analytics
 * event, moves the check mark and posts a RoomMuteEvent carrying the chosen mode. Both paths use
 * the same codes: 0 for close, 1 for open, 2 for auto.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.VcsEventLogger;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.event.RoomMuteEvent;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.MtTitleBar;

import org.greenrobot.eventbus.EventBus;

public class AutoMuteActivity extends YsBaseActivity {

    @BindView(R2.id.iconOpen)
    MtTextView iconOpen;
    @BindView(R2.id.iconClose)
    MtTextView iconClose;
    @BindView(R2.id.iconAuto)
    MtTextView iconAuto;
    @BindView(R2.id.titleBar)
    MtTitleBar titleBar;
    /**
     * Mode code read from the intent in initData; taps do not update it.
     */
    private int muteMode;

    public static void start(Context context, int mode, int confType) {
        Intent intent = new Intent(context, AutoMuteActivity.class);
        intent.putExtra("EXTRA_ROOM_MUTE_MODE", mode);
        intent.putExtra("EXTRA_ROOM_CONF_TYPE", confType);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_auto_mute_sets;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // A missing mode extra defaults to 2, the auto option; a value outside 0 to 2 leaves all
        // icons as the layout declares them.
        muteMode = getIntent().getIntExtra("EXTRA_ROOM_MUTE_MODE", 2);
        int confType = getIntent().getIntExtra("EXTRA_ROOM_CONF_TYPE", 0);
        switch (muteMode) {
            case 0:
                updateIconState(iconClose);
                break;
            case 1:
                updateIconState(iconOpen);
                break;
            case 2:
                updateIconState(iconAuto);
                break;
        }
        // Only confType 5 changes the title, to the webinar string; any other value keeps the
        // layout's title.
        if (confType == 5) {
            titleBar.setTitle(R.string.ys_mt_webinar_security_mute_sets);
        }
    }

    /**
     * The screen stays open after a choice, so the user can switch modes again; each tap posts a
     * new event even if the mode did not change.
     */
    @OnClick({R2.id.llOpen, R2.id.llClose, R2.id.llAuto})
    public void onClick(View v) {
        if (R.id.llOpen == v.getId()) {
            VcsEventLogger.logEnterSilenceOn();
            updateIconState(iconOpen);
            EventBus.getDefault().post(new RoomMuteEvent(1));
        } else if (R.id.llClose == v.getId()) {
            VcsEventLogger.logEnterSilenceOff();
            updateIconState(iconClose);
            EventBus.getDefault().post(new RoomMuteEvent(0));
        } else if (R.id.llAuto == v.getId()) {
            VcsEventLogger.logEnterSilenceSixOn();
            updateIconState(iconAuto);
            EventBus.getDefault().post(new RoomMuteEvent(2));
        }
    }

    /**
     * Shows exactly one of the three icons; a view that is none of them changes nothing.
     */
    private void updateIconState(View view) {
        if (view == iconOpen) {
            iconOpen.setVisibility(View.VISIBLE);
            iconClose.setVisibility(View.GONE);
            iconAuto.setVisibility(View.GONE);
        } else if (view == iconClose) {
            iconOpen.setVisibility(View.GONE);
            iconClose.setVisibility(View.VISIBLE);
            iconAuto.setVisibility(View.GONE);
        } else if (view == iconAuto) {
            iconOpen.setVisibility(View.GONE);
            iconClose.setVisibility(View.GONE);
            iconAuto.setVisibility(View.VISIBLE);
        }
    }
}
