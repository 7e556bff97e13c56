/*
 * Turns host-control notifications into toasts and dialogs. These cover host transfer, host
 * recovery and co-host changes. For another member, it looks up the target in the shared account
 * list under that list's lock to show their nickname. For the local user, it shows a self-directed
 * message or the host-transfer dialog. While screen sharing is on, some messages are delayed by 1
 * second and then dropped if a recording is busy.
 */
package com.ys7.ezm.ui.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomHostEvent;
import com.pellalio.vcs.RoomServer;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel;
import com.ys7.ezm.ui.widget.CommonDialog;

/**
 * 主持人移交/回收/副主持等会控消息处理
 */
public class RoomHostEventListener implements RoomHostEvent {
    private MeetingRoomPresenter presenter;

    public RoomHostEventListener(MeetingRoomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * At most one host-transfer dialog exists at a time. It is cleared on dismiss so the next
     * notification builds a fresh one.
     */
    private CommonDialog commonDialog;

    private void showChangeHostDialog() {
        if (commonDialog == null) {
            // Prefers the top activity so the dialog appears over whatever screen is in front, and
            // falls back to the presenter's activity.
            Activity activity = YsBaseActivity.TOP_ACTIVITY;
            if (activity == null) {
                activity = presenter.view.getActivity();
            }
            commonDialog =
                    new CommonDialog.CommonDialogBuilder(activity)
                            .setTitle(R.string.ys_mt_room_mem_manage_change_host_self_toast)
                            .setPositiveButton(R.string.ezm_known, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    commonDialog = null;
                                }
                            })
                            .create();
        }
        // A repeated notification while the dialog is visible does not show it twice.
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    @Override
    public void onNotifyMoveHost(final RoomServer.RoomMoveHostNotify notify) {
        Logger.debug("onNotifyMoveHost=====");
        // When the target id is not in the account list, nothing is shown for this branch.
        if (!TextUtils.equals(notify.getTargetId(), presenter.myAccount.getId())) {

            synchronized (MeetingRoomPresenter.accountList) {
                for (Models.Account model : MeetingRoomPresenter.accountList) {
                    if (TextUtils.equals(model.getId(), notify.getTargetId())) {
                        String content =
                                String.format(presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_change_host_toast),
                                        AccountBrief.Companion.getNickname(model.getStreamId()));
                        presenter.view.showToast(content);
                        Logger.debug("onNotifyMoveHost===" + content);
                        break;
                    }
                }
            }
        } else {
            String content = presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_change_host_self_toast);
            Logger.debug("onNotifyMoveHost===" + content);
            // Assumes the presenter's activity is a RoomActivity; the cast fails otherwise.
            RoomActivity roomActivity = (RoomActivity) presenter.view.getActivity();
            CertStatusViewModel model = roomActivity.roomViewModel;
            // Only the ON share state triggers the delay. A null or any other state shows the
            // dialog at once.
            if (model.getState().getValue() != null && model.getState().getValue() == CertStatusViewModel.ShareState.ON) {
                //如果有屏幕共享，则稍作延迟处理
                EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delayed task runs, not when the notification arrives.
                        if (!presenter.roomClient.isBusyRecording()) {
                            showChangeHostDialog();
                        }
                    }
                }, 1000);
            } else {
                showChangeHostDialog();
            }
        }
    }

    /**
     * Shows the named recovery toast when the target is found, otherwise a generic recovery toast.
     * The check runs under the account list lock.
     */
    private void showRecycleHostToast(String targetId) {
        boolean flag = false;
        synchronized (MeetingRoomPresenter.accountList) {
            for (Models.Account model : MeetingRoomPresenter.accountList) {
                if (TextUtils.equals(model.getId(), targetId)) {
                    String content =
                            String.format(presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_recycle_host_a_toast),
                                    AccountBrief.Companion.getNickname(model.getStreamId()));
                    presenter.view.showToast(content);
                    Logger.debug("onNotifyRecoveryHost===" + content);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                presenter.view.showToast(R.string.ys_mt_room_mem_manage_recycle_host_c_toast);
            }
        }
    }

    @Override
    public void onNotifyRecoveryHost(final RoomServer.RoomRecoveryHostNotify notify) {
        Logger.debug("onNotifyRecoveryHost=====");
        if (TextUtils.equals(notify.getTargetId(), presenter.myAccount.getId())) {
            // Losing host closes any open host-transfer dialog before showing the recovery toast.
            if (commonDialog != null && commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            presenter.view.showToast(R.string.ys_mt_room_mem_manage_recycle_host_b_toast);
            String content = presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_recycle_host_b_toast);
            Logger.debug("onNotifyRecoveryHost===" + content);
        } else {
            RoomActivity roomActivity = (RoomActivity) presenter.view.getActivity();
            CertStatusViewModel model = roomActivity.roomViewModel;
            if (model.getState().getValue() != null && model.getState().getValue() == CertStatusViewModel.ShareState.ON) {
                EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!presenter.roomClient.isBusyRecording()) {
                            // The target id is read from the captured notification when the
                            // delayed task runs.
                            showRecycleHostToast(notify.getTargetId());
                        }
                    }
                }, 1000);
            } else {
                showRecycleHostToast(notify.getTargetId());
            }
        }
    }

    @Override
    public void onNotifyUnionHost(final RoomServer.RoomUnionHostNotify notify) {
        Logger.debug("onNotifyUnionHost=====");
        if (!TextUtils.equals(notify.getTargetId(), presenter.myAccount.getId())) {

            synchronized (MeetingRoomPresenter.accountList) {
                for (Models.Account model : MeetingRoomPresenter.accountList) {
                    if (TextUtils.equals(model.getId(), notify.getTargetId())) {
                        // The notification state selects the message: true means the member became
                        // co-host, false means co-host was cancelled.
                        if (notify.getState()) {
                            String content =
                                    String.format(presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_set_unionhost_toast),
                                            AccountBrief.Companion.getNickname(model.getStreamId()));
                            presenter.view.showToast(content);
                            Logger.debug("onNotifyUnionHost===" + content);
                        } else {
                            String content =
                                    String.format(presenter.view.getActivity().getResources()
                                                    .getString(R.string.ys_mt_room_mem_manage_cancel_unionhost_format_toast),
                                            AccountBrief.Companion.getNickname(model.getStreamId()));
                            presenter.view.showToast(content);
                            Logger.debug("onNotifyUnionHost===" + content);
                        }
                        break;
                    }
                }
            }
        } else {
            // The self branch uses fixed strings with no nickname lookup, so it never touches the
            // account list.
            if (notify.getState()) {
                presenter.view.showToast(R.string.ys_mt_room_mem_manage_set_unionhost_self_toast);
                String content = presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_set_unionhost_self_toast);
                Logger.debug("onNotifyUnionHost===" + content);
            } else {
                presenter.view.showToast(R.string.ys_mt_room_mem_manage_cancel_unionhost_toast);
                String content = presenter.view.getActivity().getResources().getString(R.string.ys_mt_room_mem_manage_cancel_unionhost_toast);
                Logger.debug("onNotifyUnionHost===" + content);
            }
        }
    }
}
