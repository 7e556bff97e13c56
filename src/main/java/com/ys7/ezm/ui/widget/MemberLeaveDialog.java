/*
 * Two-button bottom sheet for leaving a meeting. Leave dismisses the sheet and then calls
 * MemberLeaveCallback.leaveMeeting without asking again; cancel or a tap outside only closes it.
 */
package com.ys7.ezm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ys7.ezm.R;

public class MemberLeaveDialog extends Dialog {

    private MemberLeaveCallback callback;

    public MemberLeaveDialog(Context context, MemberLeaveCallback callback) {
        super(context, R.style.ezmBottomDialog);
        this.callback = callback;

        // Pins the sheet to the bottom at full width with content height before it is shown.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_mt_dialog_leave_member);

        // Must follow setContentView so both button ids can be found.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btnLeaveMeeting, R.id.btnCancel})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeaveMeeting) {
            // The sheet is closed before the callback runs, so the callback may safely leave the
            // screen.
            dismiss();
            callback.leaveMeeting();
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    public interface MemberLeaveCallback {
        void leaveMeeting();
    }
}
