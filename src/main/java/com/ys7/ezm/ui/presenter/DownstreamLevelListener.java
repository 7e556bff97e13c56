/*
 * Reacts to downlink quality changes and to the average packet-loss rate from the media layer. On
 * each change it updates the presenter's stored values and shows or hides the weak-network hint.
 * It also notifies the web bridge, refreshes the quality dialog and chooses a level-specific
 * toast. It also holds a bullet-comment on/off flag that it never reads itself.
 */
package com.ys7.ezm.ui.presenter;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.impl.DownstreamLevelImpl;
import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtRecordException;

/**
 * 下行网络质量与平均丢包率
 */
public class DownstreamLevelListener implements DownstreamLevelImpl {
    private MeetingRoomPresenter presenter;

    /** 弹幕开关（H5 通过 BridgeEventHandler 读写）。 */
    private boolean danmuEnabled;

    public boolean isDanmuEnabled() {
        return danmuEnabled;
    }

    public void setEnabled(boolean enabled) {
        danmuEnabled = enabled;
    }

    public DownstreamLevelListener(MeetingRoomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDownstreamLevel(int level) {
        Logger.debug("DownstreamLevel====" + level);
        // Repeated reports of the same level are ignored, so toasts and exception records fire
        // only on transitions.
        if (presenter.downstreamLevel != level) {

            // Leaving level 0 records an exception entry of type 1. Returning to 0 uploads the
            // recorded entries.
            if (presenter.downstreamLevel == 0) {
                presenter.addRecordException(MtRecordException.createObject(1));
            }
            else if (level == 0) {
                presenter.uploadRecordExceptions();
            }
            presenter.setDownstreamLevel(level);
            // 弱网提示
            if ((level >= 1) && (presenter.room != null) && (presenter.room.getMcuMode() != Models.McuMode.McuMode_None)) {
                Logger.debug("DownstreamLevel====showWeakNetworkToast===" + level);
                BridgeEventHandler.Companion.postNetStatus(false);
                presenter.view.showWeakNetworkToast();
            } else {
                Logger.debug("DownstreamLevel====hideWeakNetworkToast===" + level);
                BridgeEventHandler.Companion.postNetStatus(true);
                presenter.view.hideWeakNetworkToast();
            }
            //更新实时质量
            if (presenter.monitorDialog != null) {
                presenter.monitorDialog.updateDownLevel(level);
            }
            //更新状态
            presenter.updateNetLevel();
            // Level 2 shows a toast while a share is active; without a share it brings up the
            // meeting controls instead.
            if (presenter.sharingStreamId != 0) {
                if (level == 1) {
                    presenter.view.showToast(R.string.ys_mt_room_down_stream_mid);
                } else if (level == 2) {
                    presenter.view.showToast(R.string.ys_mt_room_down_stream_bad_2);
                }
            } else {
                if (level == 1) {
                    presenter.view.showToast(R.string.ys_mt_room_down_stream_mid);
                } else if (level == 2) {
                    presenter.meetingView.showControls();
                }
            }
        }
    }

    @Override
    public void onAverageLrd(final float averageLrd) {
        // Equal values are skipped. The dialog update is posted to the UI thread because this
        // callback can arrive on another thread.
        if (presenter.avgLost != averageLrd) {
            //丢包率
            presenter.avgLost = averageLrd;
            //更新
            if (presenter.monitorDialog != null) {
                presenter.view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.monitorDialog.updateAvgLost(averageLrd);
                    }
                });
            }
        }
    }
}
