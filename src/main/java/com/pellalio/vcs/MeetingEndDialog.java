/*
 * Wraps a non-cancelable CommonDialog that shows the meeting-ended message with a single
 * acknowledge button. The caller's callback is tied to dismissal rather than to the button.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.content.DialogInterface;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.CommonDialog;

/**
 * “会议已结束”提示框（JoinMeetingActivity 收到 KEY_MEETING_END 时显示）；关闭后回调 Callback.onClosed。
 */
public class MeetingEndDialog {

    public interface Callback {
        void onClosed();
    }

    private final CommonDialog dialog;

    public MeetingEndDialog(Context context, final Callback callback) {
        dialog = new CommonDialog.CommonDialogBuilder(context)
                .setMessage(R.string.ys_mt_room_meeting_end_msg)
                .setPositiveButton(R.string.ezm_known, null)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        callback.onClosed();
                    }
                })
                .create();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
