/*
 * Shows a full-width bottom sheet with end, leave and cancel actions, picks the confirmation
 * dialog to show, and passes the actual end or leave to LeaveDialogCallback. Clicks reach onClick
 * once onCreate has bound the layout to the three buttons. The leave path reads two shared
 * sources. The static MeetingRoomPresenter.accountList is scanned for a host and for any account
 * that RoomPresenterUtil.hasMemberType rejects. The current room comes from RoomLiveData.accessor,
 * and its MCU mode and relieve state choose the dialog text. Every path that confirms an action
 * calls the callback, so it must be non-null.
 */
package com.ys7.ezm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.Models.Account;
import com.pellalio.vcs.Models.ConferenceRole;
import com.pellalio.vcs.Models.McuMode;
import com.pellalio.vcs.Models.RelieveAstate;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.RoomLiveData.RoomLiveDataAccessor;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.CommonDialog.CommonDialogBuilder;

/**
 * Bottom sheet offering end meeting, leave meeting or cancel. On leave, the confirmation shown
 * depends on the accounts in MeetingRoomPresenter.accountList and on the current room's
 * MCU and relieve states. The actual end or leave is left to the callback.
 */
public class LeaveDialog extends Dialog {

    /**
     * Receives the chosen action, either directly or from the positive button of a follow-up
     * CommonDialog; this sheet is dismissed by then in every case.
     */
    private LeaveDialogCallback callback;

    /**
     * Set by the caller; when true, a leave by a non-host goes through showRelieveConfirm instead
     * of showLeaveConfirm.
     */
    private boolean endOnLeave;

    public LeaveDialog(Context context, boolean endOnLeave, LeaveDialogCallback callback) {
        super(context, R.style.ezmBottomDialog);
        this.endOnLeave = endOnLeave;
        this.callback = callback;

        // The window is set up in the constructor so it is in place before show(); it pins the
        // sheet to the bottom edge, removes decor padding and stretches it to full width with
        // content height.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        // Tapping outside closes the sheet without calling back.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_mt_dialog_leave);

        // Binding must follow setContentView, because the click targets are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btnEndMeeting, R.id.btnLeaveMeeting, R.id.btnCancel})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnEndMeeting) {
            // The sheet is dismissed before the confirmation appears, so cancelling the
            // confirmation returns to the meeting, not to this sheet.
            dismiss();
            // 结束会议
            RoomLiveDataAccessor accessor = RoomLiveData.accessor;
            // Any MCU mode other than McuMode_None selects the second end message; a null room
            // counts as not multi-picture.
            boolean isMultiPic = accessor.getRoom().getValue() != null
                    && accessor.getRoom().getValue().getMcuMode() != McuMode.McuMode_None;
            new CommonDialogBuilder(getContext())
                    .setTitle(R.string.ys_mt_room_dialog_end_meeting2)
                    .setMessage(isMultiPic
                            ? R.string.ys_mt_room_dialog_end_meeting_msg2
                            : R.string.ys_mt_room_dialog_end_meeting_msg)
                    .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.endMeeting();
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .show();
        } else if (id == R.id.btnLeaveMeeting) {
            // Becomes true at the first account in the shared list with the CR_Host role; an empty
            // list leaves it false.
            boolean isConfHost = false;
            for (Account account : MeetingRoomPresenter.accountList) {
                if (account.getRole() == ConferenceRole.CR_Host) {
                    isConfHost = true;
                    break;
                }
            }
            if (!isConfHost) {
                if (endOnLeave) {
                    showRelieveConfirm();
                } else {
                    showLeaveConfirm();
                }
            } else {
                // With a host present, leaving proceeds at once with no confirmation.
                callback.leaveMeeting();
            }
            // The follow-up CommonDialog is its own window, so dismissing the sheet here does not
            // close it.
            dismiss();
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    /**
     * Picks the leave confirmation for a non-host, based on whether the room is in MCU mode and
     * whether any account fails hasMemberType. Without MCU, or with no room yet, both outcomes
     * show a dialog. In MCU mode, an account failing the check leaves at once, and only the
     * opposite case asks first. Each dialog is non-cancelable, so it closes only through its two
     * buttons.
     */
    private void showLeaveConfirm() {
        RoomLiveDataAccessor accessor = RoomLiveData.accessor;
        if (accessor.getRoom().getValue() == null
                || accessor.getRoom().getValue().getMcuMode() == McuMode.McuMode_None) {
            // Each pass overwrites hasMember, but the loop stops at the first true. The result is
            // true if any account fails hasMemberType, and false for an empty list.
            boolean hasMember = false;
            for (Account account : MeetingRoomPresenter.accountList) {
                hasMember = !RoomPresenterUtil.hasMemberType(account);
                if (hasMember) {
                    break;
                }
            }

            if (hasMember) {
                new CommonDialogBuilder(getContext())
                        .setTitle(R.string.ys_mt_room_dialog_leave_meeting_alter_title2)
                        .setMessage(R.string.ys_mt_room_dialog_leave_meeting_alter_msg3)
                        .setPositiveButton(R.string.ys_mt_room_dialog_leave_meeting_pos_certain, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.leaveMeeting();
                            }
                        })
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setCancelable(false)
                        .create()
                        .show();

            } else {

                // This branch is also reached with a null room, and then the second message is
                // used; RelieveAstate_Disabled selects the first.
                boolean isDisableReliveAstate = accessor.getRoom().getValue() != null
                        && accessor.getRoom().getValue().getRelieveAstate() == RelieveAstate.RelieveAstate_Disabled;
                new CommonDialogBuilder(getContext())
                        .setTitle(R.string.ys_mt_room_dialog_leave_meeting_alter_title)
                        .setMessage(isDisableReliveAstate
                                ? R.string.ys_mt_room_dialog_leave_meeting_alter_msg1
                                : R.string.ys_mt_room_dialog_leave_meeting_alter_msg2)
                        .setPositiveButton(R.string.ys_mt_room_dialog_leave_meeting_alter_pos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.leaveMeeting();
                            }
                        })
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        } else {
            boolean hasMember = false;
            for (Account account : MeetingRoomPresenter.accountList) {
                hasMember = !RoomPresenterUtil.hasMemberType(account);
                if (hasMember) {
                    break;
                }
            }

            // In MCU mode, an account that fails hasMemberType means leaving needs no
            // confirmation.
            if (hasMember)
            {
                callback.leaveMeeting();
                dismiss();
            } else {
                new CommonDialogBuilder(getContext())
                        .setTitle(R.string.ys_mt_room_dialog_leave_meeting_alter_title2)
                        .setMessage(R.string.ys_mt_room_dialog_leave_meeting_alter_msg4)
                        .setPositiveButton(R.string.ys_mt_room_dialog_leave_meeting_pos_certain, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.leaveMeeting();
                            }
                        })
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setCancelable(false)
                        .create()
                        .show();
            }

        }

    }

    /**
     * Used when endOnLeave is set. It leaves at once if any account fails hasMemberType. Only when
     * none does, including an empty list, does it ask first, with the message chosen by the room's
     * relieve state as in showLeaveConfirm.
     */
    private void showRelieveConfirm() {
        boolean hasPerson = false;
        for (Account person : MeetingRoomPresenter.accountList) {
            if (!RoomPresenterUtil.hasMemberType(person)) {
                hasPerson = true;
                break;
            }
        }
        RoomLiveDataAccessor accessor = RoomLiveData.accessor;
        boolean isDisableReliveAstate = accessor.getRoom().getValue() != null
                && accessor.getRoom().getValue().getRelieveAstate() == RelieveAstate.RelieveAstate_Disabled;
        if (!hasPerson) {
            new CommonDialogBuilder(getContext())
                    .setTitle(R.string.ys_mt_room_dialog_leave_meeting_alter_title3)
                    .setMessage(isDisableReliveAstate
                            ? R.string.ys_mt_room_dialog_leave_meeting_alter_msg1
                            : R.string.ys_mt_room_dialog_leave_meeting_alter_msg2)
                    .setPositiveButton(R.string.ys_mt_room_dialog_leave_meeting_alter_pos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.leaveMeeting();
                        }
                    })
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            callback.leaveMeeting();
        }
    }

    /**
     * Implemented by the caller. endMeeting runs only after the end confirmation is accepted;
     * leaveMeeting runs either directly or after a confirmation.
     */
    public interface LeaveDialogCallback {
        void endMeeting();

        void leaveMeeting();
    }
}
