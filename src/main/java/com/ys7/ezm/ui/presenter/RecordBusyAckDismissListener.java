/*
 * Clears RoomEventPresenter.recordErrorDialog when the dialog for record status "6" or "8" closes,
 * so the next status builds a fresh dialog.
 */
package com.ys7.ezm.ui.presenter;

import android.content.DialogInterface;

class RecordBusyAckDismissListener implements DialogInterface.OnDismissListener {
    final RoomEventPresenter eventPresenter;

    RecordBusyAckDismissListener(RoomEventPresenter eventPresenter) {
        this.eventPresenter = eventPresenter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        eventPresenter.recordErrorDialog = null;
    }
}
