package com.ys7.ezm.ui.presenter;

import android.content.DialogInterface;

/**
 * Clears the record dialog field on dismiss so the next status builds anew.
 */
class RecordBusyDismissListener implements DialogInterface.OnDismissListener {
    final RoomEventPresenter outer;

    RecordBusyDismissListener(RoomEventPresenter outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        outer.recordErrorDialog = null;
    }
}
