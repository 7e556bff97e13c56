/*
 * Clears RoomEventPresenter.recordErrorDialog when the dialog for record status "5" or "7" closes,
 * so the next status builds a fresh dialog.
 */
package com.ys7.ezm.ui.presenter;

import android.content.DialogInterface;

class RecordBusyDismissListener implements DialogInterface.OnDismissListener {
    final RoomEventPresenter eventPresenter;

    RecordBusyDismissListener(RoomEventPresenter eventPresenter) {
        this.eventPresenter = eventPresenter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        eventPresenter.recordErrorDialog = null;
    }
}
