/*
 * Single-method callback taking a View, separate from Android's View.OnClickListener.
 */
package com.pellalio.vcs;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
