/*
 * Single callback method that receives a Toast instance through onShow.
 */
package com.pellalio.vcs;

import android.widget.Toast;

public interface ToastCallback {
    void onShow(Toast toast);
}
